/*
 * Stand-in for BDVideoView (com.boredream.bdvideoplayer): a player over android.widget.VideoView
 * with a VideoControllerView bar at its bottom. startPlayVideo opens the video's path and starts
 * it when autoplay is on (the default); the screens forward onStart / onStop / onDestroy so that
 * playback pauses with the screen and resumes after. OnVPIListener hears true once the video
 * really plays (after it has loaded; never inside the call that started it) and false when it
 * stops, pauses, ends or fails. With an OnBuyListener set, playback is a trial: at VideoControllerView.min
 * seconds it pauses and calls onBuy, and again each time it is played on past that point.
 * In landscape the view takes the full height of its parent, in portrait its own again.
 */
package com.boredream.bdvideoplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.boredream.bdvideoplayer.bean.IVideoInfo;
import com.boredream.bdvideoplayer.view.VideoControllerView;

public class BDVideoView extends FrameLayout {

    public interface OnVPIListener {
        void onVPI(boolean isStart);
    }

    public interface OnBuyListener {
        void onBuy();
    }

    private static final int TICK_MILLIS = 500;

    private final VideoView videoView;
    private final VideoControllerView controller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (buyListener != null && videoView.getCurrentPosition() >= VideoControllerView.min * 1000) {
                stop();
                buyListener.onBuy();
                return;
            }
            if (videoView.isPlaying() && !reportedStart) {
                reportedStart = true;
                if (vpiListener != null) {
                    vpiListener.onVPI(true);
                }
            }
            updateController();
            if (playing) {
                handler.postDelayed(this, TICK_MILLIS);
            }
        }
    };
    private boolean autoPlay = true;
    /** Asked to play (it may still be loading). */
    private boolean playing;
    /** What OnVPIListener was last told: true once the VideoView really plays. */
    private boolean reportedStart;
    private boolean resumeOnStart;
    private int portraitHeight = Integer.MIN_VALUE;
    private OnVPIListener vpiListener;
    private OnBuyListener buyListener;

    public BDVideoView(Context context) {
        this(context, null);
    }

    public BDVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                updateController();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stop();
                return false; // VideoView then says that the video can't be played
            }
        });
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        controller = new VideoControllerView(context, new MediaController.MediaPlayerControl() {
            @Override
            public void start() {
                play();
            }

            @Override
            public void pause() {
                stop();
            }

            @Override
            public int getDuration() {
                return videoView.getDuration();
            }

            @Override
            public int getCurrentPosition() {
                return videoView.getCurrentPosition();
            }

            @Override
            public void seekTo(int pos) {
                videoView.seekTo(pos);
                updateController();
            }

            @Override
            public boolean isPlaying() {
                return playing;
            }

            @Override
            public int getBufferPercentage() {
                return videoView.getBufferPercentage();
            }

            @Override
            public boolean canPause() {
                return true;
            }

            @Override
            public boolean canSeekBackward() {
                return true;
            }

            @Override
            public boolean canSeekForward() {
                return true;
            }

            @Override
            public int getAudioSessionId() {
                return videoView.getAudioSessionId();
            }
        });
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setOnVPIListener(OnVPIListener listener) {
        this.vpiListener = listener;
    }

    public void setOnBuyListener(OnBuyListener listener) {
        this.buyListener = listener;
    }

    /** Whether startPlayVideo starts playing at once; off, it waits for the play button. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void startPlayVideo(IVideoInfo video) {
        startPlayVideo(video, true);
    }

    /** The second argument is taken as the callers pass it; this stand-in opens the video the same way either way. */
    public void startPlayVideo(IVideoInfo video, boolean first) {
        stop();
        videoView.setVideoPath(video.getVideoPath());
        updateController();
        if (autoPlay) {
            play();
        }
    }

    /** Back to the beginning and playing. */
    public void replay() {
        videoView.seekTo(0);
        play();
    }

    public void pause() {
        stop();
    }

    public boolean isLock() {
        return controller.isLock();
    }

    public void onStart() {
        if (resumeOnStart) {
            resumeOnStart = false;
            play();
        }
    }

    public void onStop() {
        resumeOnStart = playing;
        stop();
    }

    public void onDestroy() {
        handler.removeCallbacks(tick);
        playing = false;
        videoView.stopPlayback();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (portraitHeight == Integer.MIN_VALUE) {
                portraitHeight = params.height;
            }
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (portraitHeight != Integer.MIN_VALUE) {
            params.height = portraitHeight;
            portraitHeight = Integer.MIN_VALUE;
        }
        setLayoutParams(params);
        updateController();
    }

    private void play() {
        videoView.start();
        playing = true;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    private void stop() {
        handler.removeCallbacks(tick);
        videoView.pause();
        playing = false;
        if (reportedStart) {
            reportedStart = false;
            if (vpiListener != null) {
                vpiListener.onVPI(false);
            }
        }
        updateController();
    }

    private void updateController() {
        controller.update(videoView.getCurrentPosition(), videoView.getDuration(), playing);
    }
}

/*
 * Stand-in for VideoControllerView (com.boredream.bdvideoplayer.view): the control bar of a
 * BDVideoView, built in code: play/pause, time, seek bar, lock and fullscreen. While locked the
 * other controls don't answer (and back doesn't leave fullscreen, see BDVideoView.isLock).
 * min is the trial length in seconds: a BDVideoView with an OnBuyListener stops there and asks
 * the listener; the app sets it for every player at once.
 */
package com.boredream.bdvideoplayer.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.boredream.bdvideoplayer.utils.DisplayUtils;

import java.util.Locale;

public class VideoControllerView extends LinearLayout {

    public static int min = 30;

    private final MediaController.MediaPlayerControl player;
    private final Button playButton;
    private final TextView timeText;
    private final SeekBar seekBar;
    private final Button lockButton;
    private final Button fullButton;
    private boolean locked;

    public VideoControllerView(Context context, MediaController.MediaPlayerControl player) {
        super(context);
        this.player = player;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x80000000);

        playButton = new Button(context);
        playButton.setText("播放");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VideoControllerView.this.player.isPlaying()) {
                    VideoControllerView.this.player.pause();
                } else {
                    VideoControllerView.this.player.start();
                }
            }
        });
        addView(playButton);

        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        timeText.setText("00:00/00:00");
        addView(timeText);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                VideoControllerView.this.player.seekTo(bar.getProgress());
            }
        });
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        lockButton = new Button(context);
        lockButton.setText("锁定");
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                locked = !locked;
                lockButton.setText(locked ? "解锁" : "锁定");
                playButton.setEnabled(!locked);
                seekBar.setEnabled(!locked);
                fullButton.setEnabled(!locked);
            }
        });
        addView(lockButton);

        fullButton = new Button(context);
        fullButton.setText("全屏");
        fullButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    DisplayUtils.toggleScreenOrientation((Activity) getContext());
                }
            }
        });
        addView(fullButton);
    }

    public boolean isLock() {
        return locked;
    }

    /** Shows where playback is; BDVideoView calls it while playing and on each change. */
    public void update(int positionMs, int durationMs, boolean playing) {
        playButton.setText(playing ? "暂停" : "播放");
        fullButton.setText(DisplayUtils.isPortrait(getContext()) ? "全屏" : "退出全屏");
        seekBar.setMax(Math.max(durationMs, 0));
        seekBar.setProgress(Math.max(positionMs, 0));
        timeText.setText(format(positionMs) + "/" + format(durationMs));
    }

    private static String format(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

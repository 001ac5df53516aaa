/*
 * Plays a video full-screen from the intent's "url", routed through the App's proxy, and shows an
 * animated voice icon only when the intent's "type" is 2. The player's OnVPI callback starts and
 * stops that icon, and the lifecycle calls onStart, onStop and onDestroy are forwarded to the
 * player. Orientation changes toggle the window's full-screen flag. In landscape, back rotates the
 * screen instead of leaving, unless the player is locked.
 */
package com.obdetor.ylplatform.home;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.boredream.bdvideoplayer.BDVideoView;
import com.boredream.bdvideoplayer.utils.DisplayUtils;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.response.VideoDetailInfo;
import com.obdetor.ylplatform.tools.StatusBarUtil;
import com.obdetor.ylplatform.view.VoicePlayingIcon;

public class FullActivity extends BaseActivity {

    private VoicePlayingIcon vpi;
    private BDVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_full);
        initView();
    }


    private void initView() {


        ImageView imageView = (ImageView) findViewById(R.id.iv_full_back);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pushes the back icon down by the status bar's height, so the bar does not cover it.
        rlp.setMargins(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        imageView.setLayoutParams(rlp);
        // Defaults to 1. Only type 2 sets vpi, so vpi stays null otherwise and every later use
        // checks for null.
        int type = getIntent().getIntExtra("type", 1);
        if (type == 2) {
            vpi = (VoicePlayingIcon) findViewById(R.id.voice_play_int_icon);
            vpi.setVisibility(View.VISIBLE);
        }

        String url=getIntent().getStringExtra("url");
        // The player is given the proxy URL, not the raw one.
        String proxyUrl = App.getProxy(FullActivity.this).getProxyUrl(url);

        videoView = (BDVideoView) findViewById(R.id.vv);
        videoView.setOnVPIListener(new BDVideoView.OnVPIListener() {
            @Override
            public void onVPI(boolean start) {
                if (vpi != null) {
                    if (type == 2) {

                        if (start) {
                            vpi.start();
                        } else {
                            vpi.stop();
                        }
                    }
                }
            }
        });


        VideoDetailInfo info = new VideoDetailInfo();
        info.title = "";
        info.videoPath = proxyUrl;
        videoView.startPlayVideo(info);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 切换为竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 切换为横屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoView.onStop();
        if (vpi != null)
            vpi.stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        videoView.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.onDestroy();
        if (vpi != null)
            vpi.stop();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates to portrait unless the player is locked, and the activity
        // stays open either way. Only a back press in portrait leaves. The icon is stopped in
        // every case.
        if (!DisplayUtils.isPortrait(this)) {
            if (!videoView.isLock()) {
                DisplayUtils.toggleScreenOrientation(this);
            }
        } else {
            super.onBackPressed();
        }
        if (vpi != null)
            vpi.stop();
    }


}

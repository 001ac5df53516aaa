/*
 * Shows an invite page with a single button that opens the Umeng share panel. The panel offers a
 * web link card built from the app icon, a title and a description, and lists four platforms.
 * Share outcomes come back through umShareListener and are shown as toasts; the start of a share
 * shows nothing.
 */
package com.obdetor.ylplatform.mine;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.tools.StatusBarUtil;
import com.obdetor.ylplatform.tools.Utils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class InviteActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_invite);
        initView();
    }

    private void initView() {
        // Adjusts for the status bar and switches it to dark mode before the button is wired.
        setStatusBarHeight();
        StatusBarUtil.setDarkMode(InviteActivity.this);
        findViewById(R.id.btn_invite_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_invite_share:
                // The icon is decoded from resources again on every tap and used as the card's
                // thumbnail.
                UMImage image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.icon));
                UMWeb web = new UMWeb("http://www.baidu.com");
                web.setTitle("活动标题");//标题
                web.setThumb(image);  //缩略图
                web.setDescription("活动标题");//描述
                // setCallback must come before open() so the listener receives this share's
                // result.
                new ShareAction(InviteActivity.this).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener).open();
                break;
        }
    }

    /**
     * Created as a field initializer, so it already exists when the first click builds a
     * ShareAction. Each of the result, error and cancel callbacks shows one fixed toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Utils.showToast(InviteActivity.this, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Utils.showToast(InviteActivity.this, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Utils.showToast(InviteActivity.this, "分享已取消");
        }
    };
}

/*
 * Bottom-sheet dialog that asks whether to share as a link or as an image, and reports the choice
 * through OnSelectTypesListener as a boolean. findViewsInit sets up the window and sends all three
 * buttons to onClick. onClick dismisses after every click, including cancel.
 */
package com.obdetor.ylplatform.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.Const;

/**
 * 选择微信分享图片或链接弹窗
 */
public class SelectShareWechatDialog extends Dialog implements View.OnClickListener {

    private Activity context;
    private OnSelectTypesListener onSelectTypesListener;
    /**
     * When true, choosing either share option also sets the shared Const.isClickShare flag.
     */
    private boolean isAuth;

    public void setOnSelectTypesListener(OnSelectTypesListener onSelectTypesListener) {
        this.onSelectTypesListener = onSelectTypesListener;
    }

    /**
     * Takes an Activity rather than a plain Context. The isAuth value is fixed for the dialog's
     * lifetime.
     */
    public SelectShareWechatDialog(Activity context, boolean isAuth) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.isAuth = isAuth;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_wechat_type);
        findViewsInit();
    }

    private void findViewsInit() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);
        //获取window的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置宽、高
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //设置window背景变暗
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        //设置window背景变暗程度(值越大越暗)
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);

        findViewById(R.id.tv_select_share_type_link).setOnClickListener(this);
        findViewById(R.id.tv_select_share_type_image).setOnClickListener(this);
        findViewById(R.id.tv_select_share_type_cancel).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // The link button reports false and the image button reports true. Cancel matches no case
        // and only reaches the dismiss below.
        switch (v.getId()) {
            case R.id.tv_select_share_type_link:
                if (isAuth) {
                    // The flag is set before the listener runs, so the listener already sees it as
                    // true.
                    Const.isClickShare = true;
                }
                if (onSelectTypesListener != null) {
                    onSelectTypesListener.onSelectDone(false);
                }
                break;
            case R.id.tv_select_share_type_image:
                if (isAuth) {
                    Const.isClickShare = true;
                }
                if (onSelectTypesListener != null) {
                    onSelectTypesListener.onSelectDone(true);
                }
                break;
        }
        this.dismiss();
    }

    public interface OnSelectTypesListener {
        void onSelectDone(boolean isShareImage);
    }
}

package com.obdetor.ylplatform.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdetor.ylplatform.R;

/**
 * Told after the real-name check went through: it offers the coupons that come with it. The
 * listener hears which button closed it (true for cancel).
 */
public class AuthDialog extends Dialog implements View.OnClickListener {
    private OnCancelListener onCancelListener;

    public AuthDialog(Activity activity) {
        super(activity, R.style.ShareDialog);
    }

    /** This OnCancelListener is the nested interface, an overload of Dialog's. */
    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tv_dialog_confirm_title)).setText("实名认证成功");
        ((TextView) findViewById(R.id.tv_dialog_confirm_message)).setText("平台已赠送您优惠券，快去看看吧");
        ((TextView) findViewById(R.id.tv_dialog_confirm_ok)).setText("去查看");
        findViewById(R.id.tv_dialog_confirm_cancel).setOnClickListener(this);
        findViewById(R.id.tv_dialog_confirm_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (onCancelListener != null) {
            onCancelListener.onCancelDone(v.getId() == R.id.tv_dialog_confirm_cancel);
        }
    }

    public interface OnCancelListener {
        void onCancelDone(boolean isCancel);
    }
}

/*
 * Reuses the shared confirm layout as a one-button notice that the activity sign-up succeeded; the
 * text is fixed and the only button closes the dialog.
 */
package com.obdetor.ylplatform.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdetor.ylplatform.R;

/** Tells the user the sign-up for the activity went through. */
public class ShowJoinDoneDialog extends Dialog {

    public ShowJoinDoneDialog(Activity activity) {
        super(activity, R.style.ShareDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tv_dialog_confirm_title)).setText("报名成功");
        ((TextView) findViewById(R.id.tv_dialog_confirm_message)).setText("请按时参加活动");
        // The cancel button is hidden, not removed, so the layout keeps a single confirm button.
        findViewById(R.id.tv_dialog_confirm_cancel).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_dialog_confirm_ok)).setText("我知道了");
        findViewById(R.id.tv_dialog_confirm_ok).setOnClickListener(v -> dismiss());
    }
}

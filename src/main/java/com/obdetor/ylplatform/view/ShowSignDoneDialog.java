/*
 * Reuses the shared confirm layout as a one-button notice of a successful daily sign-in. The
 * message line shows the string passed to the constructor, and the only button closes the dialog.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdetor.ylplatform.R;

/** Tells the user the daily sign-in went through, with the server's message. */
public class ShowSignDoneDialog extends Dialog {
    /**
     * Set once in the constructor and shown as given; it is applied in onCreate, so it must be
     * known before the dialog is shown.
     */
    private final String msg;

    public ShowSignDoneDialog(Context context, String msg) {
        super(context, R.style.ShareDialog);
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tv_dialog_confirm_title)).setText("签到成功");
        ((TextView) findViewById(R.id.tv_dialog_confirm_message)).setText(msg);
        // With cancel gone, the confirm button is the only way out besides the back key.
        findViewById(R.id.tv_dialog_confirm_cancel).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_dialog_confirm_ok)).setText("我知道了");
        findViewById(R.id.tv_dialog_confirm_ok).setOnClickListener(v -> dismiss());
    }
}

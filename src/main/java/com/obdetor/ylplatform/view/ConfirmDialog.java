package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdetor.ylplatform.R;

/**
 * A title and a message with a cancel and a confirm button. Either button closes it and tells
 * the OnCancelListener which one was pressed (true for cancel); the confirm button also tells the
 * OnConfirmDoneListener. An empty button text keeps the default word ("取消" / "确定").
 * It holds its Dialog rather than being one, so that a lambda passed to setOnCancelListener
 * means this dialog's listener.
 */
public class ConfirmDialog implements View.OnClickListener {
    private final Dialog dialog;
    private OnCancelListener onCancelListener;
    private OnConfirmDoneListener onConfirmDoneListener;

    public ConfirmDialog(Context context, String title, String message, String cancel, String confirm) {
        this(context, title, message, cancel, confirm, true);
    }

    /** cancelable false: back and a touch outside don't close it, only its buttons do. */
    public ConfirmDialog(Context context, String title, String message, String cancel, String confirm,
                         boolean cancelable) {
        dialog = new Dialog(context, R.style.ShareDialog);
        dialog.setContentView(R.layout.dialog_confirm);
        ((TextView) dialog.findViewById(R.id.tv_dialog_confirm_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_dialog_confirm_message)).setText(message);
        TextView tvCancel = dialog.findViewById(R.id.tv_dialog_confirm_cancel);
        TextView tvOk = dialog.findViewById(R.id.tv_dialog_confirm_ok);
        if (cancel != null && cancel.length() > 0) {
            tvCancel.setText(cancel);
        }
        if (confirm != null && confirm.length() > 0) {
            tvOk.setText(confirm);
        }
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void setOnConfirmDoneListener(OnConfirmDoneListener onConfirmDoneListener) {
        this.onConfirmDoneListener = onConfirmDoneListener;
    }

    @Override
    public void onClick(View v) {
        boolean isCancel = v.getId() == R.id.tv_dialog_confirm_cancel;
        dialog.dismiss();
        if (onCancelListener != null) {
            onCancelListener.onCancelDone(isCancel);
        }
        if (!isCancel && onConfirmDoneListener != null) {
            onConfirmDoneListener.onConfirmDone();
        }
    }

    public interface OnCancelListener {
        /** isCancel: true when cancel was pressed, false for confirm. */
        void onCancelDone(boolean isCancel);
    }

    public interface OnConfirmDoneListener {
        void onConfirmDone();
    }
}

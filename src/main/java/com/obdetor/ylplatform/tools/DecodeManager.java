/*
 * Builds and shows a new dialog on each call; setCancelable(false) means the back key and outside
 * taps do nothing, so its one button is the user's only way out.
 */
package com.obdetor.ylplatform.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Tells the user that the scanned picture held no readable QR code; closing the notice scans
 * again.
 */
public class DecodeManager {

    /**
     * Called on the main thread from the button's click, after dismiss() has run.
     */
    public interface OnRefreshCameraListener {
        void refresh();
    }

    public void showCouldNotReadQrCodeFromScanner(Context context, final OnRefreshCameraListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("未能识别二维码，请重新扫描")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A null listener is allowed: the dialog just closes and nothing else
                        // happens.
                        if (listener != null) {
                            listener.refresh();
                        }
                    }
                })
                .show();
    }
}

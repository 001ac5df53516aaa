/*
 * Shows a centered signature pad (LinePathView) with cancel and confirm buttons and hands the
 * result to OnCancelListener. Cancel passes null, confirm passes the drawn bitmap from
 * getCachebBitmap, and both then dismiss.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obdetor.ylplatform.R;

public class SignDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private LinePathView linePathView;
    /**
     * This listener type differs from Dialog's DialogInterface.OnCancelListener, so
     * setOnCancelListener here is an overload. Back presses and outside touches cancel the dialog
     * without calling onCancelDone.
     */
    private OnCancelListener onCancelListener;

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public SignDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_sign);
        findViewsInit();
    }

    /**
     * 绑定控件id
     */
    private void findViewsInit() {

        Window window = getWindow();
        // Centered rather than anchored to the bottom, and no window animation is set, unlike the
        // sheets above that share the rest of this setup.
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wl.dimAmount = 0.5f;
        window.setAttributes(wl);

        linePathView = findViewById(R.id.lpv_sign_input);
        findViewById(R.id.btn_sign_cancel).setOnClickListener(this);
        findViewById(R.id.btn_sign_confirm).setOnClickListener(this);

    }

    /**
     * Erases the pad. Call it only after onCreate, since linePathView is bound in findViewsInit.
     */
    public void clear() {
        linePathView.clear();
    }

    @Override
    public void onClick(View v) {
        // Each button reports once, and the dialog closes either way.
        switch (v.getId()) {
            case R.id.btn_sign_cancel:
                if (onCancelListener != null) {
                    onCancelListener.onCancelDone(null);
                }
                break;

            case R.id.btn_sign_confirm:
                if (onCancelListener != null) {
                    onCancelListener.onCancelDone(linePathView.getCachebBitmap());
                }
                break;
        }
        dismiss();
    }

    public interface OnCancelListener {
        void onCancelDone(Bitmap bitmap);
    }
}

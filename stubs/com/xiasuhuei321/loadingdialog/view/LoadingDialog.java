/*
 * Stand-in for LoadingDialog (com.xiasuhuei321.loadingdialog.view): a small Dialog, built in code,
 * with a spinning ProgressBar above a line of text. The callers chain
 * setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0), then show() it and close() it
 * when their request ends.
 */
package com.xiasuhuei321.loadingdialog.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

    private final TextView textView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(0, padding / 2, 0, 0);
        layout.addView(textView);
        setContentView(layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** true: the back key and outside taps leave the dialog up; only close() takes it away. */
    public LoadingDialog setInterceptBack(boolean interceptBack) {
        setCancelable(!interceptBack);
        return this;
    }

    public LoadingDialog setLoadingText(String text) {
        textView.setText(text);
        return this;
    }

    /** The callers pass 0, the spinner; this stand-in has that one style. */
    public LoadingDialog setLoadStyle(int style) {
        return this;
    }

    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}

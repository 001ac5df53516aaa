/*
 * Shows a centered dialog with the privacy-policy and user-agreement text, and reports each user
 * choice to OnRuleDoneListener as an integer code. The constructor keeps the context. onCreate
 * inflates the layout on first show, and findViewsInit configures the window, builds the colored
 * sentence with two links and wires the two buttons. Tapping a link sends 0 or 3 and leaves the
 * dialog open. The two buttons send 1 or 2 and then dismiss, so the owner sets the listener before
 * showing the dialog.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdetor.ylplatform.R;

/**
 * 隐私政策和用户协议弹窗
 */
public class SelectRuleDialog extends Dialog implements View.OnClickListener {

    /**
     * Used only to resolve the color resources for the text spans.
     */
    private Context context;
    private OnRuleDoneListener onRuleDoneListener;

    public void setOnRuleDoneListener(OnRuleDoneListener onRuleDoneListener) {
        this.onRuleDoneListener = onRuleDoneListener;
    }

    public SelectRuleDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_rule_dialog);
        findViewsInit();
    }

    private void findViewsInit() {
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        // Outside touches and the back key are both disabled, so the dialog can only be closed
        // through the two buttons wired at the end of findViewsInit.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        //获取window的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置宽、高
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //设置window背景变暗
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        //设置window背景变暗程度(值越大越暗)
        lp.dimAmount = 0.5f;
        // Changes made to lp take effect only once the attributes are written back to the window
        // here.
        window.setAttributes(lp);

        TextView tvLink = findViewById(R.id.tv_rule_link);

        // The sentence is built from five pieces appended in order. Each piece has a color span
        // covering its whole length, and the exclusive flags keep a span from spreading into the
        // next piece.
        SpannableStringBuilder span = new SpannableStringBuilder();
        SpannableString contentStr = new SpannableString("内容详情请参阅");
        contentStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.six)), 0, "内容详情请参阅".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.append(contentStr);
        SpannableString clickablePrivateStr = new SpannableString("《隐私政策》");
        clickablePrivateStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_color)), 0, "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tapping the privacy-policy title reports 0 and does not dismiss, so the dialog stays on
        // screen afterwards.
        clickablePrivateStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (onRuleDoneListener != null) {
                    onRuleDoneListener.onSelectDone(0);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {

            }
        }, 0, "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.append(clickablePrivateStr);
        SpannableString strStr = new SpannableString("和");
        strStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.six)), 0, "和".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.append(strStr);
        SpannableString clickableServiceStr = new SpannableString("《用户协议》");
        clickableServiceStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_color)), 0, "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tapping the user-agreement title reports 3, again without dismissing.
        clickableServiceStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (onRuleDoneListener != null) {
                    onRuleDoneListener.onSelectDone(3);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {

            }
        }, 0, "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.append(clickableServiceStr);
        SpannableString descStr = new SpannableString("，关于密娱图的用户隐私声明。");
        descStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.six)), 0, "，关于密娱图的用户隐私声明。".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.append(descStr);
        tvLink.setText(span);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, and
        // the two titles would not react.
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());
        // The transparent highlight stops the tapped title from flashing a background color.
        tvLink.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明

        findViewById(R.id.tv_rule_check_only).setOnClickListener(this);
        findViewById(R.id.tv_rule_agree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button reports its code before dismissing: the agree button sends 2 and the
        // check-only button sends 1.
        switch (v.getId()) {
            case R.id.tv_rule_agree:    //同意并继续
                onRuleDoneListener.onSelectDone(2);
                this.dismiss();
                break;
            case R.id.tv_rule_check_only:
                onRuleDoneListener.onSelectDone(1);
                this.dismiss();
                break;
        }
    }

    public interface OnRuleDoneListener {
        void onSelectDone(int select);
    }
}

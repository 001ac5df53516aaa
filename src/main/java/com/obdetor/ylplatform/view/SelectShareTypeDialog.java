/*
 * Sets up a full-width sheet at the bottom whose link, image and cancel rows are all handled by
 * one onClick. Each tap dismisses the sheet first. A link or image tap then reports to the
 * listener, true for link and false for image, while cancel reports nothing.
 */
package com.obdetor.ylplatform.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obdetor.ylplatform.R;

/** Bottom sheet: share the invitation as a link or as a picture (isLink tells which). */
public class SelectShareTypeDialog extends Dialog implements View.OnClickListener {
    private OnSelectTypesListener onSelectTypesListener;

    public SelectShareTypeDialog(Activity context) {
        super(context, R.style.ShareDialog);
    }

    public void setOnSelectTypesListener(OnSelectTypesListener onSelectTypesListener) {
        this.onSelectTypesListener = onSelectTypesListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_wechat_type);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touching outside closes the sheet without calling the listener.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_select_share_type_link).setOnClickListener(this);
        findViewById(R.id.tv_select_share_type_image).setOnClickListener(this);
        findViewById(R.id.tv_select_share_type_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Any clicked id other than cancel counts as a choice, and only the link id gives true.
        // With no listener set, the choice is dropped.
        if (v.getId() != R.id.tv_select_share_type_cancel && onSelectTypesListener != null) {
            onSelectTypesListener.onSelectDone(v.getId() == R.id.tv_select_share_type_link);
        }
    }

    public interface OnSelectTypesListener {
        void onSelectDone(boolean isLink);
    }
}

/*
 * Stand-in for TUIChat's TUIC2CChatFragment (com.tencent.qcloud.tuikit.tuichat.classicui.page):
 * the plain one-to-one chat page of TUIBaseChatFragment; its title's "更多" button calls the
 * OnRightListener.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page;

import android.view.View;

import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter;

/**
 * One-to-one chat page. The presenter is only stored. The "更多" button always shows and does
 * nothing until a listener is set.
 */
public class TUIC2CChatFragment extends TUIBaseChatFragment {

    public interface OnRightListener {
        void onRightClick();
    }

    private C2CChatPresenter presenter;
    private OnRightListener onRightListener;

    public void setPresenter(C2CChatPresenter presenter) {
        this.presenter = presenter;
    }

    public void setOnRightClickListener(OnRightListener listener) {
        this.onRightListener = listener;
    }

    @Override
    protected String idLabel() {
        return "ID: ";
    }

    @Override
    protected View.OnClickListener moreClick() {
        return v -> {
            if (onRightListener != null) {
                onRightListener.onRightClick();
            }
        };
    }
}

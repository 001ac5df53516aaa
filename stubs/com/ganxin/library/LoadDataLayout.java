/*
 * Stand-in for LoadDataLayout (com.ganxin.library): a FrameLayout that wraps a screen's content in
 * the layout XML and shows one state at a time. The callers set the states by their names:
 * LOADING (10), SUCCESS (11, the content), EMPTY (12), ERROR (13) and NO_NETWORK (14). Content
 * shows the wrapped children; every other state hides them and shows a TextView with its word,
 * built in code. The empty, error and no-network words can be tapped, which hands the view and the
 * state to the OnReloadListener.
 */
package com.ganxin.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.IdentityHashMap;
import java.util.Map;

public class LoadDataLayout extends FrameLayout {

    public static final int LOADING = 10;
    public static final int SUCCESS = 11;
    public static final int EMPTY = 12;
    public static final int ERROR = 13;
    public static final int NO_NETWORK = 14;

    public interface OnReloadListener {
        void onReload(View v, int status);
    }

    private final TextView stateView;
    /** Visibility each content child had when it was hidden, restored when the content shows again. */
    private final Map<View, Integer> savedVisibility = new IdentityHashMap<>();
    private boolean contentHidden;
    private int status = SUCCESS;
    private String errorText;
    private OnReloadListener onReloadListener;

    public LoadDataLayout(Context context) {
        this(context, null);
    }

    public LoadDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        stateView = new TextView(context);
        stateView.setGravity(Gravity.CENTER);
        stateView.setTextColor(Color.GRAY);
        stateView.setTextSize(15);
        stateView.setVisibility(GONE);
        stateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReloadListener != null && status != LOADING && status != SUCCESS) {
                    onReloadListener.onReload(v, status);
                }
            }
        });
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnReloadListener(OnReloadListener listener) {
        this.onReloadListener = listener;
    }

    /** Text shown by the error state; the state keeps "加载失败" when this is empty. */
    public void setErrorText(String text) {
        this.errorText = text;
        if (status == ERROR) {
            stateView.setText(stateText());
        }
    }

    public void setStatus(int status) {
        this.status = status;
        if (status == SUCCESS) {
            stateView.setVisibility(GONE);
            showContent();
        } else {
            hideContent();
            stateView.setText(stateText());
            stateView.setVisibility(VISIBLE);
            stateView.bringToFront();
        }
    }

    private String stateText() {
        switch (status) {
            case LOADING:
                return "加载中...";
            case EMPTY:
                return "暂无数据";
            case NO_NETWORK:
                return "网络不可用\n点击重试";
            default:
                String text = errorText == null || errorText.length() == 0 ? "加载失败" : errorText;
                return text + "\n点击重试";
        }
    }

    private void hideContent() {
        if (contentHidden) {
            return;
        }
        savedVisibility.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != stateView) {
                savedVisibility.put(child, child.getVisibility());
                child.setVisibility(GONE);
            }
        }
        contentHidden = true;
    }

    private void showContent() {
        if (!contentHidden) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != stateView) {
                Integer visibility = savedVisibility.get(child);
                child.setVisibility(visibility != null ? visibility : VISIBLE);
            }
        }
        savedVisibility.clear();
        contentHidden = false;
    }
}

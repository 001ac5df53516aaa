/*
 * Adds a pull header and a load-more footer to a ListView and drives both from touch and scroll
 * events. onTouchEvent grows the header while the list is at its top and the finger moves down. On
 * release past refreshHeight it calls startRefresh, otherwise the header collapses. The view makes
 * itself its own scroll listener; an idle scroll that ends on the footer, or a tap on it, calls
 * startLoadMore. The refreshing and loadingMore flags stop repeat calls until stopRefresh or
 * stopLoadMore resets them, and no load-more starts while a refresh runs.
 */
package com.obdetor.ylplatform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetor.ylplatform.tools.Utils;

/**
 * A ListView with pull-to-refresh and load-more. Pulling the top of the list down past the
 * header's height and letting go refreshes (IXListViewListener.onRefresh); tapping the footer,
 * or a scroll that comes to rest at the footer, loads more (onLoadMore). The screen ends either
 * with stopRefresh / stopLoadMore (Utils.onLoad does both) and turns load-more on or off with
 * setPullLoadEnable. The header's second line (the "temp view") tells when the list was last
 * refreshed; setTempView(false) hides it.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * The header grows by the finger's travel divided by this: a 90 px pull adds 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private final LinearLayout headerContent;
    private final TextView tvHeaderState, tvHeaderTime;
    private final TextView tvFooter;
    private final int refreshHeight;

    private IXListViewListener listener;
    private OnScrollListener scrollListener;
    private boolean pullRefreshEnable = true, pullLoadEnable = true;
    private boolean refreshing, loadingMore;
    private float lastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A header taller than 60 dp on release starts a refresh, and a refresh holds the header
        // at this height.
        refreshHeight = Utils.dp2px(context, 60);

        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        tvHeaderState = new TextView(context);
        tvHeaderState.setText("下拉刷新");
        tvHeaderTime = new TextView(context);
        tvHeaderTime.setText("最近更新：刚刚");
        tvHeaderTime.setTextSize(12);
        headerContent.addView(tvHeaderState);
        headerContent.addView(tvHeaderTime);
        LinearLayout header = new LinearLayout(context);
        // The inner content starts at height 0 and is resized through its layout params; the outer
        // layout is what the list holds.
        header.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerContent.setVisibility(INVISIBLE);
        // Added as not selectable, and before any adapter is set, so the header is always at
        // position 0.
        addHeaderView(header, null, false);

        tvFooter = new TextView(context);
        tvFooter.setGravity(Gravity.CENTER);
        tvFooter.setText("加载更多");
        // A tap on the footer goes through the same guards as a scroll to the end.
        tvFooter.setOnClickListener(v -> startLoadMore());
        LinearLayout footer = new LinearLayout(context);
        footer.addView(tvFooter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(context, 48)));
        addFooterView(footer, null, false);

        // The list reports its scroll events here; a caller's own listener is kept separately by
        // the setOnScrollListener override.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            // Turning pull-refresh off also collapses a header that is showing.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        tvFooter.setVisibility(enable ? VISIBLE : GONE);
    }

    /** Shows or hides the header's "last refreshed" line. */
    public void setTempView(boolean show) {
        tvHeaderTime.setVisibility(show ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        // The last-refreshed time is updated only when a refresh was actually running, so a stray
        // call does not change it.
        if (refreshing) {
            refreshing = false;
            tvHeaderTime.setText("最近更新：" + Utils.initTime(System.currentTimeMillis(), "HH:mm"));
        }
        tvHeaderState.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        tvFooter.setText("加载更多");
    }

    private void startRefresh() {
        refreshing = true;
        tvHeaderState.setText("正在刷新...");
        // The header stays open at the trigger height until stopRefresh collapses it.
        setHeaderHeight(refreshHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // A second call while loading, or any call during a refresh or with load-more off, does
        // nothing.
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        tvFooter.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int headerHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContent.getLayoutParams();
        // Heights below zero are clamped, so pulling back up past the start just closes the
        // header.
        params.height = Math.max(0, height);
        headerContent.setLayoutParams(params);
        headerContent.setVisibility(params.height > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw Y is used so the distance is measured on screen, not relative to the list as
                // it moves.
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // -1 marks that no down was seen for this gesture; the first move then starts from
                // itself with a distance of zero.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // A pull starts only when the first row is the header and the finger moves down,
                // and it goes on while the header is open, even if the finger then moves up.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight() > 0 || deltaY > 0)) {
                    // When the header first opens, the list is sent a cancel, so its own press or
                    // scroll in progress stops before the header takes the moves.
                    if (headerHeight() == 0) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    setHeaderHeight((int) (headerHeight() + deltaY / PULL_RATIO));
                    tvHeaderState.setText(headerHeight() > refreshHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the list pinned to the top while the header grows, so the pull does
                    // not also scroll the rows.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (pullRefreshEnable && !refreshing && headerHeight() > 0) {
                    // A release past refreshHeight starts a refresh; a shorter pull just closes
                    // the header again.
                    if (headerHeight() > refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The caller's listener is stored and fed from this class's own callbacks, so load-more
        // detection keeps working.
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The last position counts the footer, so this fires when the scroll stops with the footer
        // in view. The count check skips a list that holds only header and footer.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}

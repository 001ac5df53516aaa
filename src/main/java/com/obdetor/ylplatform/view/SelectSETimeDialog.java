/*
 * Lets the user pick a start and an end time of day in a bottom sheet with four cyclic hour and
 * minute wheels, and returns them as HH:mm strings. findViewsInit builds an hour adapter and a
 * minute adapter, attaches each to a pair of wheels and registers one shared scroll listener.
 * Whenever any wheel stops, that listener rebuilds both sTime and eTime. The done button passes
 * the last built pair to OnTimeListener, and every click dismisses. If no wheel was ever scrolled,
 * both times are reported as the constructor default 00:00.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.view.wheeltime.OnWheelScrollListener;
import com.obdetor.ylplatform.view.wheeltime.WheelView;
import com.obdetor.ylplatform.view.wheeltime.adapter.NumericWheelAdapter;

/**
 * 选择开始结束时间
 */
public class SelectSETimeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private WheelView hourStart;
    private WheelView minStart;
    private WheelView hourEnd;
    private WheelView minEnd;
    /**
     * Formatted start time. It is rewritten only when a wheel finishes scrolling, so onClick can
     * read it without querying the wheels.
     */
    private String sTime;
    private String eTime;
    private OnTimeListener onTimeListener;

    public void setOnTimeListener(OnTimeListener onTimeListener) {
        this.onTimeListener = onTimeListener;
    }

    public SelectSETimeDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
        // Both times start at 00:00 and keep that value until some wheel finishes a scroll.
        sTime = "00:00";
        eTime = "00:00";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wheel_s_e_picker);
        findViewsInit();
    }

    private void findViewsInit() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);
        //获取window的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置宽、高
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //设置window背景变暗
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        //设置window背景变暗程度(值越大越暗)
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);

        //小时配置
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, 23, "%02d");
        hourAdapter.setLabel("");
        hourAdapter.setTextSize(16);
        //分钟配置
        NumericWheelAdapter minAdapter = new NumericWheelAdapter(context, 0, 59, "%02d");
        minAdapter.setLabel("");
        minAdapter.setTextSize(16);

        hourStart = findViewById(R.id.wheel_hour_start);
        hourStart.setViewAdapter(hourAdapter);
        hourStart.setCyclic(true);  //是否循环滚动
        hourStart.addScrollingListener(scrollListener);

        minStart = findViewById(R.id.wheel_min_start);
        minStart.setViewAdapter(minAdapter);
        minStart.setCyclic(true);
        minStart.addScrollingListener(scrollListener);

        hourEnd = findViewById(R.id.wheel_hour_end);
        // The end wheels reuse the adapter objects built for the start wheels instead of creating
        // new ones.
        hourEnd.setViewAdapter(hourAdapter);
        hourEnd.setCyclic(true);
        hourEnd.addScrollingListener(scrollListener);

        minEnd = findViewById(R.id.wheel_min_end);
        minEnd.setViewAdapter(minAdapter);
        minEnd.setCyclic(true);
        minEnd.addScrollingListener(scrollListener);

        // Each wheel shows five rows at a time.
        hourStart.setVisibleItems(5);
        minStart.setVisibleItems(5);
        hourEnd.setVisibleItems(5);
        minEnd.setVisibleItems(5);

        findViewById(R.id.tv_wheel_date_done).setOnClickListener(this);
        findViewById(R.id.tv_wheel_date_cancel).setOnClickListener(this);
    }

    /**
     * Only the finish callback does work. Because it rebuilds both strings from all four wheels,
     * it does not matter which wheel stopped.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // The item index is used directly as the value because both adapters start at 0, and
            // values below 10 get a leading zero. For example, hour 7 and minute 5 give 07:05, and
            // hour 23 with minute 40 gives 23:40.
            sTime = (hourStart.getCurrentItem() < 10 ? "0" + hourStart.getCurrentItem() : hourStart.getCurrentItem() + "") + ":" +
                    (minStart.getCurrentItem() < 10 ? "0" + minStart.getCurrentItem() : minStart.getCurrentItem() + "");
            eTime = (hourEnd.getCurrentItem() < 10 ? "0" + hourEnd.getCurrentItem() : hourEnd.getCurrentItem() + "") + ":" +
                    (minEnd.getCurrentItem() < 10 ? "0" + minEnd.getCurrentItem() : minEnd.getCurrentItem() + "");
        }
    };

    @Override
    public void onClick(View v) {
        // Cancel skips the callback but, like done, falls through to dismiss.
        if (v.getId() == R.id.tv_wheel_date_done) {
            if (onTimeListener != null) {
                onTimeListener.onGet(sTime, eTime);
            }
        }
        dismiss();
    }

    public interface OnTimeListener {
        void onGet(String startTime, String endTime);
    }
}

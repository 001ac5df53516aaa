/*
 * Shows a bottom-sheet year/month/day wheel picker seeded from a yyyy-MM-dd string and returns the
 * picked date in the same form. The constructor and findViewsInit fall back to today's date when
 * the input is unusable, then position the wheels from the parsed parts. When the year or month
 * wheel stops, the day wheel is rebuilt for that month's length and the day is clamped. Every
 * finished scroll rewrites birthday. Done passes birthday to OnDateListener, and both done and
 * cancel dismiss.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.wheeltime.OnWheelScrollListener;
import com.obdetor.ylplatform.view.wheeltime.WheelView;
import com.obdetor.ylplatform.view.wheeltime.adapter.NumericWheelAdapter;

import java.util.Calendar;

public class SelectDateDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnDateListener onDateListener;
    /**
     * Date string in yyyy-MM-dd form that the done button reports. It changes only when a wheel
     * finishes scrolling, so closing without scrolling returns the seeded value.
     */
    private String birthday;
    private WheelView year;
    private WheelView month;
    private WheelView day;

    public void setOnDateListener(OnDateListener onDateListener) {
        this.onDateListener = onDateListener;
    }

    public SelectDateDialog(Context context, String birthday) {
        super(context, R.style.ShareDialog);
        this.context = context;
        // Empty strings and strings containing Chinese characters are replaced with today's date,
        // formatted with the pattern yyyy-MM-dd.
        if (!Utils.isEmpty(birthday) && !Utils.isContainChinese(birthday)) {
            this.birthday = birthday;
        } else {
            this.birthday = Utils.initTime(System.currentTimeMillis(), "yyyy-MM-dd");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wheel_date_picker);
        findViewsInit();
    }

    private void findViewsInit() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        // Fall back to today when the date is not in yyyy-MM-dd form
        if (birthday.length() != 10) {
            birthday = Utils.initTime(System.currentTimeMillis(), "yyyy-MM-dd");
        }
        final Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        // These fixed positions assume the yyyy-MM-dd layout. For "1990-03-15" they give y=1990,
        // m=3 and d=15.
        int y = Integer.valueOf(birthday.substring(0, 4));
        int m = Integer.valueOf(birthday.substring(5, 7));
        int d = Integer.valueOf(birthday.substring(8, 10));
        year = (WheelView) findViewById(R.id.wheel_year);
        // Year items run from 1950 to the current year, so a year's item index is the year minus
        // 1950; 1990 is item 40. This wheel does not wrap, while the month and day wheels do.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, 1950, curYear);
        numericWheelAdapter.setLabel("");
        numericWheelAdapter.setTextSize(16);
        year.setViewAdapter(numericWheelAdapter);
        year.setCyclic(false);
        year.addScrollingListener(scrollListener);
        month = (WheelView) findViewById(R.id.wheel_month);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(context, 1, 12, "%02d");
        numericWheelAdapter1.setLabel("");
        numericWheelAdapter1.setTextSize(16);
        month.setViewAdapter(numericWheelAdapter1);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);
        day = (WheelView) findViewById(R.id.wheel_day);
        // The day adapter must be set before day.setCurrentItem, because the wheel's item count
        // depends on the seeded year and month.
        initDay(y, m);
        day.setCyclic(true);
        day.addScrollingListener(scrollListener2);
        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);
        year.setCurrentItem(y - 1950);
        month.setCurrentItem(m - 1);
        day.setCurrentItem(d - 1);
        (findViewById(R.id.tv_wheel_date_done)).setOnClickListener(this);
        (findViewById(R.id.tv_wheel_date_cancel)).setOnClickListener(this);
    }

    /**
     * Returns the number of days in the month. Any year divisible by four is treated as a leap
     * year, which agrees with the Gregorian rule from 1901 to 2099. So February gives 29 for 2000
     * and 2024 and 28 for 2023.
     */
    private int getDay(int year, int month) {
        int day = 30;
        boolean flag = false;
        switch (year % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = flag ? 29 : 28;
                break;
            default:
                day = 30;
        }
        return day;
    }

    private void initDay(int year, int month) {
        // Each call builds a fresh 1..N adapter with two-digit labels and replaces the one already
        // on the day wheel.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, 1, getDay(year, month), "%02d");
        numericWheelAdapter.setLabel("");
        numericWheelAdapter.setTextSize(16);
        day.setViewAdapter(numericWheelAdapter);
    }

    /**
     * Shared by the year and month wheels, because a change to either one can alter the month's
     * length.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            int mYear = year.getCurrentItem() + 1950;
            int mMonth = month.getCurrentItem() + 1;
            int dayItem = day.getCurrentItem();
            initDay(mYear, mMonth);
            int maxDay = getDay(mYear, mMonth);
            // Items are zero-based, so day 31 is item 30. Moving to April gives maxDay 30; since
            // 30 >= 30, the day drops to item 29, which is the 30th.
            if (dayItem >= maxDay) {
                day.setCurrentItem(maxDay - 1);
            }
            // Pads month and day to two digits. For example, items 40, 2 and 4 give "1990-03-05".
            birthday = (year.getCurrentItem() + 1950) + "-" + ((month.getCurrentItem() + 1) < 10 ? "0" + (month.getCurrentItem() + 1) : (month.getCurrentItem() + 1)) + "-" + ((day.getCurrentItem() + 1) < 10 ? "0" + (day.getCurrentItem() + 1) : (day.getCurrentItem() + 1));
        }
    };
    /**
     * Attached only to the day wheel. Scrolling it never changes the month's length, so no rebuild
     * is needed.
     */
    OnWheelScrollListener scrollListener2 = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            birthday = (year.getCurrentItem() + 1950) + "-" + ((month.getCurrentItem() + 1) < 10 ? "0" + (month.getCurrentItem() + 1) : (month.getCurrentItem() + 1)) + "-" + ((day.getCurrentItem() + 1) < 10 ? "0" + (day.getCurrentItem() + 1) : (day.getCurrentItem() + 1));
        }
    };

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_wheel_date_done:
                if (onDateListener != null) {
                    onDateListener.onGet(birthday);
                }
                break;
        }
        // Cancel also reaches this line and closes the dialog without reporting a date.
        dismiss();
    }

    public interface OnDateListener {
        void onGet(String date);
    }
}

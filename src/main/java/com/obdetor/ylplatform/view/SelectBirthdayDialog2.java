/*
 * Shows six scrolling wheels for year, month, day, hour, minute and second, starting from a
 * "yyyy/MM/dd HH:mm:ss" string or from the current time, and keeps that string in birthday in step
 * with the wheels. Each wheel position maps to a value by a fixed offset: the year index plus
 * 1950, the month and day index plus 1, and the time fields as is. The year and month wheels
 * report to scrollListener, which rebuilds the day wheel for the new month length before rewriting
 * the string. The other four report to scrollListener2, which only rewrites it. The done button
 * hands the string to OnDateListener, and every click closes the dialog.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.wheeltime.OnWheelScrollListener;
import com.obdetor.ylplatform.view.wheeltime.WheelView;
import com.obdetor.ylplatform.view.wheeltime.adapter.NumericWheelAdapter;

import java.util.Calendar;

/**
 * 日期时间选择框（年月日时分秒）
 */
public class SelectBirthdayDialog2 extends Dialog implements View.OnClickListener {
    private Context context;
    private OnDateListener onDateListener;
    private WheelView year, month, day, hour, minute, second;
    /**
     * Holds the current selection as text. findViewsInit reads it by fixed character offsets, so
     * every writer must keep the exact "yyyy/MM/dd HH:mm:ss" layout with two-digit padding.
     */
    private String birthday;

    public SelectBirthdayDialog2(Context context,String birthday) {
        super(context, R.style.ShareDialog);
        this.context = context;
        // When Utils.isEmpty reports it empty, the value is replaced by the current time formatted
        // with the same pattern, so the parsing in findViewsInit has a date to read.
        if (Utils.isEmpty(birthday)) {
            this.birthday = Utils.initTime(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss");
        } else {
            this.birthday = birthday;
        }


    }

    /**
     * The listener is read only when done is clicked, so it can be set before or after show. If it
     * is left null, done just closes the dialog.
     */
    public void setOnDateListener(OnDateListener onDateListener) {
        this.onDateListener = onDateListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViewsInit, since every wheel and button there comes
        // from findViewById.
        setContentView(R.layout.wheel_date_picker2);

        findViewsInit();

    }

    private void findViewsInit() {

        // birthday 格式为 yyyy/MM/dd HH:mm:ss
        int Curryear = Calendar.getInstance().get(Calendar.YEAR);
        // For "2001/03/09 14:05:07" the offsets 0-4 give 2001, 5-7 give 03, 8-10 give 09, 11-13
        // give 14, 14-16 give 05 and 17-19 give 07. A shorter string throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        int year_text = Integer.valueOf(birthday.substring(0, 4));
        int month_text = Integer.valueOf(birthday.substring(5, 7));
        int day_text = Integer.valueOf(birthday.substring(8, 10));
        int hour_text = Integer.valueOf(birthday.substring(11, 13));
        int minute_text = Integer.valueOf(birthday.substring(14, 16));
        int second_text = Integer.valueOf(birthday.substring(17, 19));

        year = (WheelView) findViewById(R.id.wheel_year);
        // Years run from 1950 up to the current calendar year, so index 0 is 1950.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(context, 1950, Curryear);
        numericWheelAdapter1.setLabel("年");
        numericWheelAdapter1.setTextSize(16);
        year.setViewAdapter(numericWheelAdapter1);
        year.setCyclic(true);
        year.addScrollingListener(scrollListener);

        month = (WheelView) findViewById(R.id.wheel_month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(context, 1, 12, "%02d");
        numericWheelAdapter2.setLabel("月");
        numericWheelAdapter2.setTextSize(16);
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);

        day = (WheelView) findViewById(R.id.wheel_day);
        // day must be assigned before initDay, which sets its adapter. The day count comes from
        // the parsed year and month, so 2001/02 gives 28 entries.
        initDay(year_text, month_text);
        day.setCyclic(true);
        // Day changes never alter the month length, so the listener that only rewrites the string
        // is enough.
        day.addScrollingListener(scrollListener2);

        hour = (WheelView) findViewById(R.id.wheel_hour);
        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(context, 0, 23, "%02d");
        numericWheelAdapter3.setLabel("时");
        numericWheelAdapter3.setTextSize(16);
        hour.setViewAdapter(numericWheelAdapter3);
        hour.setCyclic(true);
        hour.addScrollingListener(scrollListener2);

        minute = (WheelView) findViewById(R.id.wheel_minute);
        NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(context, 0, 59, "%02d");
        numericWheelAdapter4.setLabel("分");
        numericWheelAdapter4.setTextSize(16);
        minute.setViewAdapter(numericWheelAdapter4);
        minute.setCyclic(true);
        minute.addScrollingListener(scrollListener2);

        second = (WheelView) findViewById(R.id.wheel_second);
        NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(context, 0, 59, "%02d");
        numericWheelAdapter5.setLabel("秒");
        numericWheelAdapter5.setTextSize(16);
        second.setViewAdapter(numericWheelAdapter5);
        second.setCyclic(true);
        second.addScrollingListener(scrollListener2);

        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);
        hour.setVisibleItems(7);
        minute.setVisibleItems(7);
        second.setVisibleItems(7);

        // Values turn back into positions with the same offsets: 2001 gives index 51, month 03
        // gives 2 and day 09 gives 8. Hour, minute and second wheels start at 0, so their values
        // are used directly.
        year.setCurrentItem(year_text-1950);
        month.setCurrentItem(month_text-1);
        day.setCurrentItem(day_text - 1);
        hour.setCurrentItem(hour_text);
        minute.setCurrentItem(minute_text);
        second.setCurrentItem(second_text);


        // Both buttons share onClick, which tells them apart by view id.
        findViewById(R.id.tv_wheel_date_done).setOnClickListener(this);
        findViewById(R.id.tv_wheel_date_cancel).setOnClickListener(this);
        setCanceledOnTouchOutside(true);

    }

    /**
     * 年、月变化时刷新当月天数，并更新所选时间
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }

        public void onScrollingFinished(WheelView wheel) {
            // The day wheel is rebuilt and the day clamped to the new month's last day before the
            // string is built, so it never holds a day the month lacks. For example, index 30 (the
            // 31st) after moving to February 2001 (28 days) is set back to index 27, the 28th.
            int n_year = year.getCurrentItem() + 1950;
            int n_month = month.getCurrentItem() + 1;
            int dayItem = day.getCurrentItem();
            initDay(n_year, n_month);
            int maxDay = getDay(n_year, n_month);
            if (dayItem > maxDay - 1) {
                day.setCurrentItem(maxDay - 1);
            }

            // Each part is rebuilt from the wheel indices with a leading zero under 10, keeping
            // the layout findViewsInit parses. For example, indices 51, 2, 8, 14, 5 and 7 give
            // "2001/03/09 14:05:07".
            birthday = (1950 + year.getCurrentItem()) + "/" + (month.getCurrentItem() + 1 < 10 ? "0" + (month.getCurrentItem() + 1) : month.getCurrentItem() + 1) + "/" +
                    (day.getCurrentItem() + 1 < 10 ? "0" + (day.getCurrentItem() + 1) : day.getCurrentItem() + 1) + " " + (hour.getCurrentItem() < 10 ? "0" + hour.getCurrentItem() : hour.getCurrentItem()) + ":" +
                    (minute.getCurrentItem() < 10 ? "0" + minute.getCurrentItem() : minute.getCurrentItem()) + ":" + (second.getCurrentItem() < 10 ? "0" + second.getCurrentItem() : second.getCurrentItem());
        }
    };
    /**
     * 日、时、分、秒变化时更新所选时间
     */
    OnWheelScrollListener scrollListener2 = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }

        // Builds the same string as scrollListener does, without touching the day wheel.
        public void onScrollingFinished(WheelView wheel) {
            birthday = (1950 + year.getCurrentItem()) + "/" + (month.getCurrentItem() + 1 < 10 ? "0" + (month.getCurrentItem() + 1) : month.getCurrentItem() + 1) + "/" +
                    (day.getCurrentItem() + 1 < 10 ? "0" + (day.getCurrentItem() + 1) : day.getCurrentItem() + 1) + " " + (hour.getCurrentItem() < 10 ? "0" + hour.getCurrentItem() : hour.getCurrentItem()) + ":" +
                    (minute.getCurrentItem() < 10 ? "0" + minute.getCurrentItem() : minute.getCurrentItem()) + ":" + (second.getCurrentItem() < 10 ? "0" + second.getCurrentItem() : second.getCurrentItem());
        }
    };

    /**
     * 根据年月得到天数
     */
    private int getDay(int year, int month) {
        // Any year divisible by 4 counts as leap, giving February 29 days, so 2000 gives 29 and
        // 2001 gives 28. Months outside 1 to 12 fall to the default of 30.
        int day = 30;
        boolean flag;
        switch (year % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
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
                break;
        }
        return day;
    }

    /**
     * Swaps in a new day adapter running from 1 to the month length, with two-digit formatting and
     * the same label and size as the other wheels.
     */
    private void initDay(int arg1, int arg2) {
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
                this.context, 1, getDay(arg1, arg2), "%02d");
        numericWheelAdapter.setLabel("日");
        numericWheelAdapter.setTextSize(16);
        day.setViewAdapter(numericWheelAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only done reports the selection. Cancel falls to the default, and both reach dismiss.
        switch (v.getId()) {
            case R.id.tv_wheel_date_done:
                if (onDateListener != null) {
                    onDateListener.onGet(birthday);
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    public interface OnDateListener {
        void onGet(String birthday);
    }


}

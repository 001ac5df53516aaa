/*
 * Exercises custom views directly in a bare Activity, with no server. It covers XListView's
 * load-more footer through Utils.onLoad, SelectDateDialog's wheels under synthetic touches,
 * SelectEditTitleContentDialog's price check, and LineBreakLayout's wrapping and tag picking. The
 * main looper is idled after each change, so layout and posted work have run before views are
 * read. turnOn drags a wheel by whole rows, and withText finds a view by its exact text.
 */
package com.obdetor.ylplatform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.wheeltime.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The views' rules that the (not yet built) screens rest on, driven in a plain Activity with the
 * calls those screens make: a list's load-more, the date wheels, the tag list.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private static Activity activityWith(View content) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(content);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aFullPageTurnsLoadMoreOnAndTheFooterAsksForTheNextPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity);
        List<String> rows = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        // Load-more starts off, so the test can see Utils.onLoad switch it on once a full page
        // arrives.
        list.setPullLoadEnable(false);
        // A one-element array lets the anonymous listener count its calls, since captured locals
        // must be effectively final.
        final int[] loadMore = {0};
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadMore[0]++;
            }
        });
        activity.setContentView(list);

        for (int i = 0; i < 10; i++) {
            rows.add("row " + i);
        }
        // Ten rows come back, taken here as a full page, and the footer is then expected to
        // appear.
        Utils.onLoad(true, 10, list);
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // The user scrolls to the end of the list.
        list.setSelection(rows.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(Screens.visibleTexts(activity).contains("加载更多"));

        withText(list, "加载更多").performClick();
        assertEquals(1, loadMore[0]);
        assertTrue(Screens.visibleTexts(activity).contains("正在加载..."));

        rows.add("row 10");
        // A one-row answer falls short of a page, so the footer must show neither of its texts.
        Utils.onLoad(true, 1, list);
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = Screens.visibleTexts(activity);
        assertFalse(texts.toString(), texts.contains("加载更多") || texts.contains("正在加载..."));
    }

    @Test
    public void turningTheYearWheelPicksTheDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectDateDialog dialog = new SelectDateDialog(activity, "1990-05-07");
        final String[] picked = {null};
        dialog.setOnDateListener(date -> picked[0] = date);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        // Dragging up by two rows turns the wheel on by two years.
        turnOn(dialog.findViewById(R.id.wheel_year), 2);
        dialog.findViewById(R.id.tv_wheel_date_done).performClick();

        // 1990 turned on by two rows gives 1992, with the month and day kept.
        assertEquals("1992-05-07", picked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theDayStopsAtTheLastDayOfAShorterMonth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectDateDialog dialog = new SelectDateDialog(activity, "1990-01-31");
        final String[] picked = {null};
        dialog.setOnDateListener(date -> picked[0] = date);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        turnOn(dialog.findViewById(R.id.wheel_month), 1);
        dialog.findViewById(R.id.tv_wheel_date_done).performClick();

        // January 31 turned on by one month lands in February 1990, which has 28 days, so the day
        // is held at 28 instead of rolling into March.
        assertEquals("1990-02-28", picked[0]);
    }

    private static void turnOn(WheelView wheel, int rows) {
        // A row is taken as one seventh of the wheel's height, which assumes seven visible rows; a
        // 700 px wheel gives 100 px steps.
        int row = wheel.getHeight() / 7;
        long now = SystemClock.uptimeMillis();
        // All events share one timestamp and start at y 300, and each ACTION_MOVE climbs one row,
        // so the upward drag turns the wheel forward.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
        for (int i = 1; i <= rows; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 300 - i * row, 0));
        }
        // ACTION_UP at the last position ends the drag; with rows 2 and 100 px rows it lifts at y
        // 100.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 300 - rows * row, 0));
    }

    @Test
    public void aDecimalCoursePriceIsRefusedWithAToast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectEditTitleContentDialog dialog = new SelectEditTitleContentDialog(activity, "331", "如何与家人沟通", "19", "倾听与表达", 1);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_edit_title_content_price)).setText("19.5");
        dialog.findViewById(R.id.btn_edit_title_content_submit).performClick();

        assertEquals("请输入大于0的正整数价格", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void tagsWrapIntoRowsWhenTheWidthRunsOut() {
        Activity probe = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(probe);
        LineBreakLayout tags = new LineBreakLayout(probe);
        // A fixed 240 px width makes the twelve labels run out of room and wrap.
        root.addView(tags, new LinearLayout.LayoutParams(240, ViewGroup.LayoutParams.WRAP_CONTENT));
        probe.setContentView(root);
        tags.setLoveLabels(new String[]{"不吸烟", "喜欢旅行", "有房", "独生子女", "爱运动",
                "不喝酒", "会做饭", "爱读书", "养猫", "早睡早起", "喜欢音乐", "有车"});
        shadowOf(Looper.getMainLooper()).idle();

        int rowsSeen = 0;
        int lastTop = -1;
        // Children are walked in order, and a new top marks a new row. Every row must start at
        // left 0, and no tag may pass the right edge.
        for (int i = 0; i < tags.getChildCount(); i++) {
            View tag = tags.getChildAt(i);
            assertTrue(tag.getRight() <= tags.getWidth());
            if (tag.getTop() != lastTop) {
                rowsSeen++;
                lastTop = tag.getTop();
                assertEquals(0, tag.getLeft());
            }
        }
        assertTrue("rows: " + rowsSeen, rowsSeen > 1);
        // The layout's height must end exactly at the last tag's bottom, leaving no space below
        // the final row.
        assertEquals(tags.getChildAt(tags.getChildCount() - 1).getBottom(), tags.getHeight());
    }

    @Test
    public void tappingTagsPicksAndUnpicksThem() {
        Activity probe = Robolectric.buildActivity(Activity.class).setup().get();
        LineBreakLayout tags = new LineBreakLayout(probe);
        probe.setContentView(tags);
        List<StrTypesResponse> labels = new ArrayList<>();
        for (String name : Arrays.asList("温柔", "幽默", "顾家")) {
            StrTypesResponse label = new StrTypesResponse();
            label.name = name;
            labels.add(label);
        }
        // The third label is chosen before setLabels(labels, true), so the layout starts with one
        // tag picked.
        tags.labelSelected.add(labels.get(2));
        tags.setLabels(labels, true);
        shadowOf(Looper.getMainLooper()).idle();

        withText(tags, "温柔").performClick();
        withText(tags, "顾家").performClick();
        // Tapping the first label picks it and tapping the already-picked third unpicks it, which
        // leaves one.
        assertEquals(1, tags.labelSelected.size());
        assertEquals("温柔", tags.labelSelected.get(0).name);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, or null
     * when none matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

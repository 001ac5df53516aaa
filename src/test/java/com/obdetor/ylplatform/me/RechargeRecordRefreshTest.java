/*
 * Loads RechargeRecordActivity's bill list, checks both entry kinds, and checks that no load-more
 * text shows. It then fakes a pull-down gesture with raw touch events. The list must show 正在刷新...
 * right after release and clear it once the replies arrive. It must also request page 1 again and
 * still hold two data rows.
 */
package com.obdetor.ylplatform.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.view.XListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StubServer;

/** The bill list's XListView: pulling it down reloads the first page; a short page loads no more. */
@RunWith(RobolectricTestRunner.class)
public class RechargeRecordRefreshTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Sends one synthetic event at x=100 through dispatchTouchEvent, so the list's own touch
     * handling runs; MotionEvent.obtain hands out pooled events, hence the recycle.
     */
    private static void touch(XListView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullingTheBillDownRefreshesItAndAShortPageOffersNoMore() {
        RechargeRecordActivity screen = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        Screens.waitForNetwork();
        List<String> texts = Screens.visibleTexts(screen);
        assertTrue(texts.toString(), texts.contains("充值") && texts.contains("赠送礼物"));
        // Two rows are less than a page: no load-more footer.
        assertFalse(texts.toString(), texts.contains("加载更多"));

        XListView list = screen.findViewById(R.id.xlv_recharge_record);
        // Down at y=10, then moves to 150 and 300: the 290-pixel drag pulls the header far enough
        // that the release starts a refresh, as the next assert shows.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 150);
        touch(list, MotionEvent.ACTION_MOVE, 300);
        touch(list, MotionEvent.ACTION_UP, 300);
        assertTrue(Screens.visibleTexts(screen).contains("正在刷新..."));

        Screens.waitForNetwork();
        texts = Screens.visibleTexts(screen);
        assertFalse(texts.toString(), texts.contains("正在刷新..."));
        // A refresh starts over at page 1, not at the next page.
        assertEquals("1", StubServer.lastRequest("api/Recharge/bill").get("page"));
        // Header and footer views are subtracted, so two means the refreshed page replaced the old
        // rows instead of appending to them.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}

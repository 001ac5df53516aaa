/*
 * Robolectric test of booking an expert's discounted service. It chooses the discounted tab on the
 * teacher's details, books the first goods row, checks the minutes and price shown by
 * TeacherBookActivity, and pays with Alipay. The onlineAdd order must carry duration 15 and course
 * 804, while the pay result is a failure.
 */
package com.obdetor.ylplatform.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.tools.MyPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Booking an expert's discounted service: its minutes and price go to the booking, which stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class TeacherBookTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void aDiscountedServiceIsBookedForItsMinutes() {
        // A signed-in token is stored before the details screen is built.
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setToken("token-1001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherDetailsActivity.class)
                .putExtra("teacherId", "2001");
        TeacherDetailsActivity details = Robolectric.buildActivity(TeacherDetailsActivity.class, intent).setup().get();
        Screens.waitForNetwork();

        // Clicking the discounted radio button switches the goods list, and the wait lets its data
        // arrive before the rows are read.
        details.findViewById(R.id.rb_teacher_details_service_yh).performClick();
        Screens.waitForNetwork();
        ((ViewGroup) details.findViewById(R.id.mlv_teacher_details_goods)).getChildAt(0)
                .findViewById(R.id.btn_adapter_goods_book).performClick();
        // Takes the intent started by the first row's book button. TeacherBookActivity is built
        // from it, so the chosen service's minutes and price arrive with it.
        Intent book = shadowOf(details).getNextStartedActivity();
        TeacherBookActivity screen = Robolectric.buildActivity(TeacherBookActivity.class, book).setup().get();
        Screens.waitForNetwork();
        // The service's 15 minutes and ￥9.9 price must show before paying.
        assertEquals("15分钟", ((TextView) screen.findViewById(R.id.tv_teacher_book_hour)).getText().toString());
        assertEquals("￥9.9", ((TextView) screen.findViewById(R.id.tv_teacher_book_money)).getText().toString());

        // The pay ways: wallet, WeChat, then Alipay.
        ((ViewGroup) screen.findViewById(R.id.rg_teacher_book_pay)).getChildAt(2).performClick();
        screen.findViewById(R.id.btn_teacher_book_pay).performClick();
        Screens.waitForNetwork();

        // The order sends the minutes as duration "15", without the "分钟" label, and the service as
        // course_id 804.
        assertEquals("15", StubServer.lastRequest("api/Order/onlineAdd").get("duration"));
        assertEquals("804", StubServer.lastRequest("api/Order/onlineAdd").get("course_id"));
        // No paid status is set on PayTask here, so the booking is expected to end with the "支付失败"
        // toast.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Exercises Vip1V1Activity's ordering against StubServer. The first test reaches the screen
 * through the love 我的 tab's booking row and picks the second plan and the second pay way. It then
 * ticks the rule and submits, and checks the vip_id sent and the failure toast. The second test
 * builds the screen directly and orders with the first pay way. It then plays WeChat's success
 * answer by pausing the screen, starting WXPayEntryActivity with a PayResp bundle, and resuming.
 * The plan group must still hold two entries afterwards, so a reload on resume must replace the
 * plans rather than append to them.
 */
package com.obdetor.ylplatform.love;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.tools.MyPreferences;
import com.obdetor.ylplatform.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Buying a 1v1 VIP plan from the love 我的 tab: the picked plan is ordered, and the payment stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class Vip1V1Test {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void thePickedPlanIsOrdered() {
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setToken("token-1001");
        LoveMainActivity love = Robolectric.buildActivity(LoveMainActivity.class).setup().get();
        love.findViewById(R.id.rb_love_main_me).performClick();
        Screens.waitForNetwork();
        love.findViewById(R.id.layout_love_me_book).performClick();
        Vip1V1Activity screen = Robolectric.buildActivity(Vip1V1Activity.class,
                shadowOf(love).getNextStartedActivity()).setup().get();
        Screens.waitForNetwork();

        ((ViewGroup) screen.findViewById(R.id.rg_vip_1v1)).getChildAt(1).performClick();
        // The pay ways without the wallet: WeChat, then Alipay.
        ((ViewGroup) screen.findViewById(R.id.rg_vip_1v1_pay)).getChildAt(1).performClick();
        ((CheckBox) screen.findViewById(R.id.cb_vip_1v1_rule)).setChecked(true);
        // The rule checkbox is ticked before this tap; the order request is then read back from
        // the stub.
        screen.findViewById(R.id.btn_vip_1v1_submit).performClick();
        Screens.waitForNetwork();

        // Child 1 of the plan group is the second plan, so the order must carry "2" and not the
        // first plan's id.
        assertEquals("2", StubServer.lastRequest("api/Order/vipOrder").get("vip_id"));
        // No WXPayEntryActivity is started in this test, unlike the next one, so the round trip
        // ends on the failure toast.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidPlanReloadsThePlansWithoutDoublingThem() {
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setToken("token-1001");
        // The controller is kept so the screen can be paused and resumed around the simulated
        // payment answer.
        ActivityController<Vip1V1Activity> controller = Robolectric.buildActivity(Vip1V1Activity.class).setup();
        Vip1V1Activity screen = controller.get();
        Screens.waitForNetwork();
        ViewGroup plans = screen.findViewById(R.id.rg_vip_1v1);
        // Two plans on first load; the same view group is counted again at the end to catch
        // duplicated rows.
        assertEquals(2, plans.getChildCount());

        // WeChat is the first pay way shown.
        ((ViewGroup) screen.findViewById(R.id.rg_vip_1v1_pay)).getChildAt(0).performClick();
        ((CheckBox) screen.findViewById(R.id.cb_vip_1v1_rule)).setChecked(true);
        screen.findViewById(R.id.btn_vip_1v1_submit).performClick();
        Screens.waitForNetwork();
        // Pausing first matches leaving the app for the payment client; the later resume is the
        // point at which the success toast and a reload are expected.
        controller.pause();
        // Test code alone plays WeChat here: it starts the result entry with a paid answer.
        PayResp paid = new PayResp();
        // ERR_OK is the WeChat SDK's success code; toBundle writes the response into extras in the
        // form WXPayEntryActivity receives them.
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle answer = new Bundle();
        paid.toBundle(answer);
        Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(answer)).setup();
        controller.resume();
        Screens.waitForNetwork();

        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The same group as before the resume: two children means the reload replaced the plans
        // instead of adding a second copy.
        assertEquals(2, plans.getChildCount());
    }
}

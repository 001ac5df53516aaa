/*
 * Opens VipPayActivity directly with a hand-built Vip1V1Response as the "level" extra plus a
 * union_id, picks the second shown pay way, and submits. The stub's last vipOrder request must
 * carry that pay way's code and the level's id. The screen must show 支付失败 and must not be
 * finishing.
 */
package com.obdetor.ylplatform.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.response.Vip1V1Response;
import com.obdetor.ylplatform.tools.MyPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Buying a love VIP level: the order goes to the payment app, which leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class VipPayTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void aVipBoughtWithAlipayStaysUnpaid() {
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setToken("token-1001");
        // Only id, vip and price are filled; id is the value the order request must echo as
        // vip_id.
        Vip1V1Response level = new Vip1V1Response();
        level.id = "2";
        level.vip = "季度会员";
        level.price = "88.00";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipPayActivity.class)
                .putExtra("level", level).putExtra("union_id", "1");
        VipPayActivity screen = Robolectric.buildActivity(VipPayActivity.class, intent).setup().get();
        Screens.waitForNetwork();

        // The pay ways without the wallet: WeChat, then Alipay.
        ((ViewGroup) screen.findViewById(R.id.layout_vip_pay)).getChildAt(1).performClick();
        screen.findViewById(R.id.btn_vip_pay_submit).performClick();
        Screens.waitForNetwork();

        // The pay_way value is pinned as sent for the second shown option; a changed mapping from
        // rows to codes fails here.
        assertEquals("5", StubServer.lastRequest("api/Order/vipOrder").get("pay_way"));
        assertEquals("2", StubServer.lastRequest("api/Order/vipOrder").get("vip_id"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // isFinishing false shows the failure path did not close the screen.
        assertFalse(screen.isFinishing());
    }
}

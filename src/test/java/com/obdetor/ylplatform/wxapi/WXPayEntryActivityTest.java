/*
 * Checks that a paid WeChat answer reaches the web screen that asked for it. WebActivityTest opens
 * a page and starts a WeChat payment, then the screen is paused. A WXPayEntryActivity is built
 * with a PayResp bundle as its extras. On resume the web screen must show the success toast and
 * load the sign-submit page with a token.
 */
package com.obdetor.ylplatform.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.activity.WebActivityTest;
import com.obdetor.ylplatform.tools.MyPreferences;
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

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void aPaidWechatAnswerReachesTheScreenThatAsked() {
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setShowRule(true);
        ActivityController<WebActivity> controller = WebActivityTest.openPage();
        WebActivityTest.payFromPage(controller, "微信支付");
        // The web screen is paused first, so the answer arrives while it is in the background and
        // must be picked up on resume.
        controller.pause();

        // Test code alone plays WeChat here: it starts the result entry with a paid answer.
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle answer = new Bundle();
        // PayResp.toBundle writes errCode and the other response fields into the bundle, which
        // then becomes the entry activity's intent extras.
        paid.toBundle(answer);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(answer)).setup().get();
        // The entry activity must finish at once after passing the result on.
        assertTrue(entry.isFinishing());

        controller.resume();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(WebActivityTest.shownUrl(controller.get())
                .startsWith("https://app.example/#/pages/index/exam_sign_submit?token="));
    }
}

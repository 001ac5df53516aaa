/*
 * Robolectric tests of the web screen: the login agreement link, signing an agreement with a drawn
 * signature, and paying for an exam sign-up through a call from the page script. The public static
 * helpers work together: openPage builds the screen at PAGE, payFromPage drives the pay dialog,
 * and shownUrl reads the last URL the web view loaded. All tests share the stub server, started
 * once for the class, and the static PayTask.testResultStatus, which is cleared after each test.
 */
package com.obdetor.ylplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.tools.MyPreferences;
import com.obdetor.ylplatform.view.FixWebView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * URL loaded by openPage. The unpaid tests expect the web view to still show exactly this URL
     * after the payment attempt.
     */
    public static final String PAGE = "https://app.example/#/pages/index/exam_sign";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void clearSeam() {
        // testResultStatus is static, so a value such as "9000" set in one test would carry into
        // the next one without this reset.
        PayTask.testResultStatus = null;
    }

    /** Opens the sign-up page, whose script asks to pay (payForSign), and picks a way in the pay dialog. */
    public static Dialog payFromPage(ActivityController<WebActivity> controller, String way) {
        FixWebView webView = controller.get().findViewById(R.id.webView);
        // The activity itself is registered on the web view as the "android" JavaScript interface,
        // so calling payForSign on it reaches the same entry point the page script uses.
        WebActivity page = (WebActivity) shadowOf(webView).getJavascriptInterface("android");
        // Type, level and price. A paid result puts the type and level at the end of the form URL,
        // and the WeChat test expects the price in the dialog as "支付金额：￥199.00".
        page.payForSign("心理咨询师", "2", "199.00");
        Screens.waitForNetwork();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup rows = dialog.findViewById(R.id.rg_sign_pay);
        // Each row of the pay group is matched by its label text, and every row whose label equals
        // way is clicked. If no label matches, the dialog's current choice is left as it is.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (way.equals(((TextView) row.findViewById(R.id.tv_pay_text)).getText().toString())) {
                row.performClick();
            }
        }
        // Submits, then waits, so the order request and the pay result have both finished before
        // the dialog is returned.
        dialog.findViewById(R.id.btn_sign_pay_submit).performClick();
        Screens.waitForNetwork();
        return dialog;
    }

    public static ActivityController<WebActivity> openPage() {
        return Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("title", "考试报名").putExtra("url", PAGE)).setup();
    }

    public static String shownUrl(WebActivity web) {
        // Reads the shadow's last loaded URL, so a later loadUrl, such as the form opened after a
        // paid result, replaces PAGE here.
        return shadowOf((FixWebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void theAgreementLinkOfLoginOpensItsPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_rule).performClick();
        // The link starts WebActivity through an intent. That same intent is used to build the
        // screen, so its extras decide the URL and the title.
        Intent intent = shadowOf(login).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertEquals("https://platform.example/#/pages/index/user_rule", shownUrl(web));
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.tv_view_title)).getText().toString());
    }

    @Test
    public void signingTheAgreementUploadsTheSignature() {
        // Camera and storage permissions are granted before the screen is built, so the signing
        // flow runs with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setUserId("10001");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("title", "平台专家入驻协议").putExtra("url", "https://platform.example/#/pages/index/zxs_rule")
                .putExtra("showSign", true)).setup().get();
        // The web view is scrolled by 10 px before the check. The test expects the sign button to
        // be visible after this scroll.
        web.findViewById(R.id.webView).scrollTo(0, 10);
        View sign = web.findViewById(R.id.btn_web_sign);
        assertEquals(View.VISIBLE, sign.getVisibility());
        sign.performClick();
        Screens.waitForNetwork();

        Dialog pad = ShadowDialog.getLatestDialog();
        View input = pad.findViewById(R.id.lpv_sign_input);
        long now = SystemClock.uptimeMillis();
        // A down, a move and an up at points that keep moving away from the start draw one stroke
        // on the pad. This gives confirm a drawn signature to send.
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 80, 60, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 120, 90, 0));
        pad.findViewById(R.id.btn_sign_confirm).performClick();
        Screens.waitForNetwork();

        // The drawing is uploaded as base64, and more than 100 chars means real image data was
        // sent. The path the upload returns, a png under uploads, must then reach consultUpdate as
        // sign_path.
        assertTrue(StubServer.lastRequest("api/common/uploadBase64").get("file").length() > 100);
        assertTrue(StubServer.lastRequest("api/consult/consultUpdate").get("sign_path").matches("https://app.example/uploads/\\w+\\.png"));
        assertEquals("签约成功", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }

    @Test
    public void payingByAlipayEndsUnpaid() {
        ActivityController<WebActivity> controller = openPage();
        payFromPage(controller, "支付宝支付");

        // The sign-up order carries pay_way "5" for Alipay and "4" for WeChat in the test below.
        assertEquals("5", StubServer.lastRequest("api/user/signFromOrder").get("pay_way"));
        // No paid status is set on PayTask here. The result therefore counts as a failure: the
        // toast says "支付失败" and the page stays at PAGE.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(PAGE, shownUrl(controller.get()));
    }

    @Test
    public void aPaidAlipayAnswerOpensTheSignUpForm() {
        // With "9000" as the result status the payment counts as paid. The web view then loads the
        // sign-up form with a token, followed by the type and level that were passed to
        // payForSign.
        PayTask.testResultStatus = "9000";
        ActivityController<WebActivity> controller = openPage();
        payFromPage(controller, "支付宝支付");

        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shownUrl(controller.get()).startsWith("https://app.example/#/pages/index/exam_sign_submit?token="));
        assertTrue(shownUrl(controller.get()).endsWith("&type=心理咨询师&level=2"));
    }

    @Test
    public void payingByWechatEndsUnpaid() {
        MyPreferences.getInstance(RuntimeEnvironment.getApplication()).setShowRule(true);
        ActivityController<WebActivity> controller = openPage();
        Dialog dialog = payFromPage(controller, "微信支付");
        assertEquals("4", StubServer.lastRequest("api/user/signFromOrder").get("pay_way"));

        // WeChat is not installed: nothing is paid, and coming back finds the page still asking.
        controller.pause().resume();
        // Waits so any request made on resume has finished before the toast and the URL are read.
        Screens.waitForNetwork();
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PAGE, shownUrl(controller.get()));
        // The pay dialog is left showing, and its submit button still reads the total of 199.00.
        assertTrue(dialog.isShowing());
        assertEquals("支付金额：￥199.00", ((TextView) dialog.findViewById(R.id.btn_sign_pay_submit)).getText().toString());
    }
}

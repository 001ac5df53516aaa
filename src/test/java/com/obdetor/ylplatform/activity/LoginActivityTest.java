/*
 * Drives LoginActivity's code mode and password mode against StubServer, checking what is sent,
 * what MyPreferences stores and how the screen ends. Sign-in is expected only once the agreement
 * box is checked. A successful sign-in stores the token and user id, logs the user into
 * V2TIMManager, sends the JPush registration id to setUserTags and finishes with RESULT_OK. The
 * phone number decides the server's answer: 13900139001 returns stub-token-10002, and the screen
 * then opens AreaActivity and finishes only after an area is picked.
 */
package com.obdetor.ylplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.me.AreaActivity;
import com.obdetor.ylplatform.response.AreaResponse;
import com.obdetor.ylplatform.tools.MyPreferences;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * Builds a new LoginActivity through create, start and resume for each test, so no view state
     * carries over between tests.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Casts to EditText, so the id must be a text field on that screen, or the test fails with a
     * ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void getCodeSendsThePhoneAndStartsTheCountdown() {
        LoginActivity login = open();
        type(login, R.id.et_login_phone, "13800138011");
        TextView get = login.findViewById(R.id.tv_login_get);
        get.performClick();
        Screens.waitForNetwork();

        // The code request must carry the typed phone.
        assertEquals("13800138011", StubServer.lastRequest("api/user/sendSms").get("mobile"));
        assertFalse(get.isEnabled());
        // Only the trailing "s" of the countdown text is checked, not the number of seconds left.
        assertTrue(get.getText().toString().endsWith("s"));
    }

    @Test
    public void emptyPhoneAsksForTheNumberAndSendsNothing() {
        LoginActivity login = open();
        // Only blanks are typed, so the screen must treat a whitespace-only phone as empty.
        type(login, R.id.et_login_phone, "   ");
        Map<String, String> before = StubServer.lastRequest("api/user/sendSms");
        login.findViewById(R.id.tv_login_get).performClick();
        Screens.waitForNetwork();

        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // assertSame proves that no new sendSms request was recorded, since a new request would
        // give a new map; it also holds when there was none before, as both are then null.
        assertSame(before, StubServer.lastRequest("api/user/sendSms"));
    }

    @Test
    public void loginWaitsForTheAgreementBox() {
        LoginActivity login = open();
        type(login, R.id.et_login_phone, "13800138012");
        type(login, R.id.et_login_code, "123456");
        login.findViewById(R.id.btn_login_submit).performClick();
        Screens.waitForNetwork();

        // The toast asks the user to read and agree to the user agreement and privacy policy
        // first; the screen stays open and the stored token stays the empty string.
        assertEquals("请先阅读并同意《云帆用户协议》《隐私政策》", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", MyPreferences.getInstance(login).getToken());
    }

    @Test
    public void loginByCodeSignsInStoresTheUserAndBindsPush() {
        LoginActivity login = open();
        type(login, R.id.et_login_phone, "13800138000");
        type(login, R.id.et_login_code, "123456");
        ((CheckBox) login.findViewById(R.id.cb_login_rule)).setChecked(true);
        login.findViewById(R.id.btn_login_submit).performClick();
        Screens.waitForNetwork();

        Map<String, String> sent = StubServer.lastRequest("api/user/loginReg");
        assertEquals("13800138000", sent.get("mobile"));
        assertEquals("123456", sent.get("code"));
        MyPreferences preferences = MyPreferences.getInstance(login);
        // The token and user id come from StubServer's answer for this phone.
        assertEquals("stub-token-10001", preferences.getToken());
        assertEquals("10001", preferences.getUserId());
        assertEquals("10001", V2TIMManager.getInstance().getLoginUser());
        // Comparing with JPushInterface.getRegistrationID lets the test accept whatever id the
        // push library gives under Robolectric.
        assertEquals(JPushInterface.getRegistrationID(login),
                StubServer.lastRequest("api/common/setUserTags").get("registration_id"));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginByPasswordSendsThePassword() {
        LoginActivity login = open();
        ((RadioButton) login.findViewById(R.id.rb_login_pwd)).setChecked(true);
        type(login, R.id.et_login_phone, "13800138000");
        type(login, R.id.et_login_pwd, "secret99");
        ((CheckBox) login.findViewById(R.id.cb_login_rule)).setChecked(true);
        login.findViewById(R.id.btn_login_submit).performClick();
        Screens.waitForNetwork();

        // In password mode the request goes to api/user/login instead of loginReg and carries the
        // password instead of a code.
        Map<String, String> sent = StubServer.lastRequest("api/user/login");
        assertEquals("13800138000", sent.get("mobile"));
        assertEquals("secret99", sent.get("password"));
        assertEquals("stub-token-10001", MyPreferences.getInstance(login).getToken());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aUserWithoutAreaPicksOneBeforeLoginEnds() {
        LoginActivity login = open();
        type(login, R.id.et_login_phone, "13900139001");
        type(login, R.id.et_login_code, "123456");
        ((CheckBox) login.findViewById(R.id.cb_login_rule)).setChecked(true);
        login.findViewById(R.id.btn_login_submit).performClick();
        Screens.waitForNetwork();

        assertEquals("stub-token-10002", MyPreferences.getInstance(login).getToken());
        // The token is already stored, but login stays open until the area is chosen.
        assertFalse(login.isFinishing());
        Intent areaIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(AreaActivity.class.getName(), areaIntent.getComponent().getClassName());

        AreaActivity area = Robolectric.buildActivity(AreaActivity.class, areaIntent).setup().get();
        Screens.waitForNetwork();
        // Picks the province, then the city, then the district; after the district the area screen
        // finishes with RESULT_OK.
        pick(area, "广东省");
        pick(area, "深圳市");
        pick(area, "南山区");
        assertTrue(area.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());

        // The area screen's code and data are passed back to login by hand, because Robolectric
        // does not route results between separately built activities.
        shadowOf(login).receiveResult(areaIntent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The default of true means this passes only if the login result sets showCouponDialog to
        // false explicitly.
        assertFalse(shadowOf(login).getResultIntent().getBooleanExtra("showCouponDialog", true));
        assertTrue(login.isFinishing());
    }

    /**
     * Searches the list's adapter for the AreaResponse with that name, clicks its row with the
     * index as both position and id, and waits for the next level to load; a missing name fails
     * the test.
     */
    private static void pick(AreaActivity area, String name) {
        ListView list = area.findViewById(R.id.lv_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((AreaResponse) list.getAdapter().getItem(i)).name)) {
                list.performItemClick(null, i, i);
                Screens.waitForNetwork();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}

/*
 * Walks the forgotten-password path against StubServer, starting from the login screen in password
 * mode. It goes through ForgetActivity, which requests and checks a code, and then
 * ForgetSubmitActivity, which sends the new password. Each request is read back with
 * StubServer.lastRequest. Each next screen is built from the intent the previous one fired,
 * because Robolectric does not launch it. The submit screen's result is handed back by hand to
 * show that a finished reset closes the forgot screen but leaves login open.
 */
package com.obdetor.ylplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

    @BeforeClass
    public static void startServer() {
        // Started once before any test in this class runs.
        StubServer.start();
    }

    @Test
    public void resetThePasswordFromLoginAndComeBackToIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((RadioButton) login.findViewById(R.id.rb_login_pwd)).setChecked(true);
        login.findViewById(R.id.tv_login_forget).performClick();
        Intent forgetIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetActivity.class.getName(), forgetIntent.getComponent().getClassName());

        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, forgetIntent).setup().get();
        ((EditText) forget.findViewById(R.id.et_forget_phone)).setText("13600136000");
        forget.findViewById(R.id.btn_forget_code).performClick();
        Screens.waitForNetwork();
        // lastRequest gives the fields of the latest request to that path; the code request must
        // carry the phone typed above.
        assertEquals("13600136000", StubServer.lastRequest("mapi/index.php/login/get_verify_coder").get("mobile"));

        ((EditText) forget.findViewById(R.id.et_forget_code)).setText("112233");
        forget.findViewById(R.id.btn_forget_submit).performClick();
        Screens.waitForNetwork();
        assertEquals("112233", StubServer.lastRequest("mapi/index.php/login/check_find_coder").get("mobile_code"));
        // The submit screen is started for a result, so the forgot screen can react when it ends.
        Intent submitIntent = shadowOf(forget).getNextStartedActivityForResult().intent;
        assertEquals(ForgetSubmitActivity.class.getName(), submitIntent.getComponent().getClassName());

        ForgetSubmitActivity submit = Robolectric.buildActivity(ForgetSubmitActivity.class, submitIntent).setup().get();
        ((EditText) submit.findViewById(R.id.et_forget_submit_pwd)).setText("reset123");
        submit.findViewById(R.id.btn_forget_submit).performClick();
        Screens.waitForNetwork();
        Map<String, String> sent = StubServer.lastRequest("mapi/index.php/login/find_pwd");
        // The phone typed on the forgot screen is sent again together with the new password.
        assertEquals("13600136000", sent.get("mobile"));
        assertEquals("reset123", sent.get("password"));
        assertEquals("ok", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isFinishing());

        // Robolectric does not deliver results between activities built separately, so the submit
        // screen's result code is passed to the forgot screen by hand; null data is enough for it
        // to finish.
        shadowOf(forget).receiveResult(submitIntent, shadowOf(submit).getResultCode(), null);
        assertTrue(forget.isFinishing());
        assertFalse(login.isFinishing());
    }
}

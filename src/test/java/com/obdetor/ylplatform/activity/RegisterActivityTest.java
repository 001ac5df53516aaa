/*
 * Follows registration from RegisterActivity to RegisterPwdActivity against StubServer. The rule
 * link opens a page given by a url extra, and the code is requested and checked with the typed
 * phone. The password screen then sends phone, code, password, name and sex, and stores the
 * returned token and user id. As in the other flows, the next screen is built from the started
 * intent, and its result is handed back by hand; after that, the register screen finishes with
 * RESULT_OK.
 */
package com.obdetor.ylplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.tools.MyPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void registerWithCodeThenSetAPassword() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.tv_register_rule).performClick();
        // Only the url extra of the started intent is checked, not which activity shows the page.
        assertEquals("https://platform.example/#/pages/index/user_rule", shadowOf(register).getNextStartedActivity().getStringExtra("url"));
        ((EditText) register.findViewById(R.id.et_register_phone)).setText("13700137000");
        register.findViewById(R.id.btn_register_code).performClick();
        Screens.waitForNetwork();
        assertEquals("13700137000", StubServer.lastRequest("mapi/index.php/login/get_verify_coder").get("mobile"));
        // The code button is disabled once a code has been requested.
        assertFalse(register.findViewById(R.id.btn_register_code).isEnabled());

        ((EditText) register.findViewById(R.id.et_register_code)).setText("654321");
        register.findViewById(R.id.btn_register_submit).performClick();
        Screens.waitForNetwork();
        // The check request must carry both the typed phone and the typed code.
        Map<String, String> checked = StubServer.lastRequest("mapi/index.php/login/check_verify_coder");
        assertEquals("13700137000", checked.get("mobile"));
        assertEquals("654321", checked.get("mobile_code"));

        // The password screen is started for a result, so the register screen can end when it
        // does.
        Intent next = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(RegisterPwdActivity.class.getName(), next.getComponent().getClassName());
        RegisterPwdActivity pwd = Robolectric.buildActivity(RegisterPwdActivity.class, next).setup().get();
        ((EditText) pwd.findViewById(R.id.et_register_pwd_pwd)).setText("newpass1");
        ((EditText) pwd.findViewById(R.id.et_register_pwd_name)).setText("小新");
        ((RadioButton) pwd.findViewById(R.id.rb_register_pwd_woman)).setChecked(true);
        pwd.findViewById(R.id.btn_register_pwd_submit).performClick();
        Screens.waitForNetwork();

        // The phone and code typed on the first screen are sent again together with the password
        // and name.
        Map<String, String> sent = StubServer.lastRequest("mapi/index.php/register/index");
        assertEquals("13700137000", sent.get("mobile"));
        assertEquals("654321", sent.get("mobile_code"));
        assertEquals("newpass1", sent.get("user_pwd"));
        assertEquals("小新", sent.get("user_name"));
        // Choosing the woman button must send sex as "0".
        assertEquals("0", sent.get("sex"));
        MyPreferences preferences = MyPreferences.getInstance(pwd);
        // The token and user id come from StubServer's answer and are stored by the password
        // screen.
        assertEquals("stub-token-10001", preferences.getToken());
        assertEquals("10001", preferences.getUserId());
        assertTrue(pwd.isFinishing());

        // Only the result code is passed back, with null data, because the register screen's
        // reaction depends on the code alone.
        shadowOf(register).receiveResult(next, shadowOf(pwd).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(register.isFinishing());
    }
}

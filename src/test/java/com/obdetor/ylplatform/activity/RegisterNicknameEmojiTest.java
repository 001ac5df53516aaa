/*
 * Opens the password step of registration with a phone and code already in the intent, types a
 * nickname followed by an emoji, and checks that the emoji is neither kept by the field nor sent
 * as user_name in the register request the stub server records.
 */
package com.obdetor.ylplatform.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The nickname field (a ContainsEmojiEditText) keeps emoji out of what is registered. */
@RunWith(RobolectricTestRunner.class)
public class RegisterNicknameEmojiTest {

    @BeforeClass
    public static void startServer() {
        // The stub server is started once for the class, and the last assertion reads the request
        // it recorded.
        StubServer.start();
    }

    @Test
    public void anEmojiTypedIntoTheNicknameIsDropped() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterPwdActivity.class)
                .putExtra("phone", "13700137001").putExtra("code", "123456");
        RegisterPwdActivity screen = Robolectric.buildActivity(RegisterPwdActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_register_pwd_pwd)).setText("newpass1");
        EditText name = screen.findViewById(R.id.et_register_pwd_name);
        name.setText("小新");
        // The emoji is appended as one surrogate pair, two UTF-16 chars, after the plain text is
        // set. The assertion expects the field to be left with only the two Chinese characters.
        name.getText().append("\uD83D\uDE00");
        assertEquals("小新", name.getText().toString());

        screen.findViewById(R.id.btn_register_pwd_submit).performClick();
        // Waits so the submit's request has finished before the stub server's record of it is
        // read.
        Screens.waitForNetwork();
        assertEquals("小新", StubServer.lastRequest("mapi/index.php/register/index").get("user_name"));
    }
}

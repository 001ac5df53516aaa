/*
 * Checks that an expired login is handled when MainActivity opens. With the token "expired" and a
 * user id saved, StubServer's answer must make the app show the expired-login toast and clear both
 * values. It must also stop JPush and start a new MainActivity while the old one finishes.
 */
package com.obdetor.ylplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.tools.MyPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void anExpiredLoginLogsOutBackToMain() {
        MyPreferences preferences = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setToken("expired");
        preferences.setUserId("10001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitForNetwork();

        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", preferences.getToken());
        assertEquals("", preferences.getUserId());
        // The push stop can only be seen through a "push stopped" line logged under the JPush tag,
        // which ShadowLog records.
        assertTrue(ShadowLog.getLogsForTag("JPush").stream().anyMatch(log -> log.msg.equals("push stopped")));
        Intent next = shadowOf(main).getNextStartedActivity();
        // A new MainActivity replaces the finishing one, so the user lands on the main screen
        // signed out.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}

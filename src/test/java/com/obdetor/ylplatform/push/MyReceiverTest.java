/*
 * Checks that the push receiver sends its registration id to the server only when a user is logged
 * in. register broadcasts a registration intent with a given id and returns the id from the last
 * recorded setUserTags request, or null if there is none. The stub server is shared for the class,
 * so a request recorded earlier still counts as the last one.
 */
package com.obdetor.ylplatform.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.Intent;

import com.obdetor.ylplatform.Screens;
import com.obdetor.ylplatform.tools.MyPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private String register(Context context, String regId) {
        // The action, explicit package and category matching the app's package are set so the
        // broadcast reaches the app's own receiver as a registration event.
        context.sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION")
                .setPackage(context.getPackageName())
                .addCategory(context.getPackageName())
                .putExtra("cn.jpush.android.REGISTRATION_ID", regId));
        Screens.waitForNetwork();
        Map<String, String> sent = StubServer.lastRequest("api/common/setUserTags");
        // A null map means no setUserTags request has been recorded yet.
        return sent == null ? null : sent.get("registration_id");
    }

    @Test
    public void registrationIdIsBoundOnlyForALoggedInUser() {
        Context context = RuntimeEnvironment.getApplication();
        // With no token, the id must not be the one just broadcast. The result may be null or an
        // earlier recorded value.
        assertNotEquals("reg-out", register(context, "reg-out"));

        MyPreferences.getInstance(context).setToken("t-1");
        // After a token is stored, the next registration is expected to be sent with its id.
        assertEquals("reg-in", register(context, "reg-in"));
    }
}

/*
 * Stand-in for the JPush SDK (cn.jpush.android.api): no push service can be reached here. The
 * device gets a local registration id, made once per install; nothing is sent or received.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    /** Nothing is being received, so there is nothing to stop. */
    public static void stopPush(Context context) {
        Log.i("JPush", "push stopped");
    }
}

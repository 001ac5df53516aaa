package com.obdetor.ylplatform.tools;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the IM user signature (UserSig) that TUILogin.login takes for a user id.
 * <p>
 * The secret key and the IM app id come from settings, never from this code: the system
 * properties {@code ylplatform.im.secretkey} and {@code ylplatform.im.sdkappid} (0 when unset).
 * With no key set the signature is empty.
 * <p>
 * The signed text names the user id, app id, issue time and expiry (seconds):
 * "identifier:ID\nsdkappid:N\ntime:T\nexpire:E\n". Its HMAC-SHA256 under the key, base64, is
 * added as "sig:S\n", and the whole text, base64 (URL-safe), is the signature.
 */
public class GenerateTestUserSig {

    /** How long a signature stays valid: 7 days. */
    private static final long EXPIRE_SECONDS = 7 * 24 * 3600;

    public static String genTestUserSig(String userId) {
        String key = System.getProperty("ylplatform.im.secretkey", "");
        if (key.isEmpty()) {
            Log.w("GenerateTestUserSig", "no IM secret key set (ylplatform.im.secretkey): empty UserSig");
            return "";
        }
        try {
            long sdkAppId = Long.parseLong(System.getProperty("ylplatform.im.sdkappid", "0"));
            long time = System.currentTimeMillis() / 1000;
            String content = "identifier:" + userId + "\n"
                    + "sdkappid:" + sdkAppId + "\n"
                    + "time:" + time + "\n"
                    + "expire:" + EXPIRE_SECONDS + "\n";
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sig = Base64.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            return Base64.encodeToString((content + "sig:" + sig + "\n").getBytes(StandardCharsets.UTF_8),
                    Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Exception e) {
            Log.e("GenerateTestUserSig", "UserSig not made", e);
            return "";
        }
    }
}

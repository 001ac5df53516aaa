/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): the Alipay app and its payment
 * service can't be had, so every payment answers as one the user cancelled, never as paid:
 * resultStatus "6001", result "" and a memo.
 *
 * Test seam (for test code only): set PayTask.testResultStatus = "9000" before the payment to make
 * the next answer a paid one. It answers that status once and is then cleared. A paid answer's
 * result carries alipay_trade_app_pay_response with the order's app_id, out_trade_no and
 * total_amount, read from the order info the app passed in.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Test seam: the status of the next answer ("9000" = paid); null answers cancelled. */
    public static volatile String testResultStatus;

    private static final String TAG = "PayTask";

    public PayTask(Activity activity) {
    }

    /**
     * Answers at once (the callers run it on a worker thread). showLoading is ignored: no Alipay
     * screen is shown.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = testResultStatus;
        testResultStatus = null;
        Map<String, String> answer = new HashMap<>();
        if (status == null) {
            answer.put("resultStatus", "6001");
            answer.put("result", "");
            answer.put("memo", "支付宝不可用，支付已取消");
        } else {
            answer.put("resultStatus", status);
            answer.put("result", "9000".equals(status) ? paidResult(orderInfo) : "");
            answer.put("memo", "");
        }
        Log.i(TAG, "payV2 " + orderInfo + " -> " + answer);
        return answer;
    }

    /** The order info is form-encoded (key=value&...); biz_content is a JSON object. */
    private static String paidResult(String orderInfo) {
        try {
            Map<String, String> order = new HashMap<>();
            for (String pair : (orderInfo == null ? "" : orderInfo).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JSONObject biz = order.containsKey("biz_content")
                    ? new JSONObject(order.get("biz_content")) : new JSONObject();
            JSONObject response = new JSONObject();
            response.put("code", "10000");
            response.put("msg", "Success");
            response.put("app_id", order.get("app_id"));
            response.put("out_trade_no", biz.optString("out_trade_no"));
            response.put("total_amount", biz.optString("total_amount"));
            return new JSONObject().put("alipay_trade_app_pay_response", response).toString();
        } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
            Log.w(TAG, "order info not readable: " + orderInfo, e);
            return "";
        }
    }
}

/*
 * Posts one image file, with the stored token, as a multipart form, blocking the calling thread
 * until the answer arrives. It then posts the outcome to the listener through a main-looper
 * Handler. The protected constructor lets a subclass pick another endpoint while reusing the whole
 * upload path.
 */
package com.obdetor.ylplatform.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传图片: sends one picked (compressed) picture to the backend. uploadFile blocks, so the
 * screens call it from a background task; the listener hears on the main thread the answer's
 * data, {"status":..,"public_url":..} (status "0" is a refused upload), or "" when the upload failed.
 */
public class UploadImage {

    private static final String URL = "https://www.platform.example/mapi/index.php?act=upload&act_2=image";

    public interface OnUploadImageDoneListener {
        void onUpLoadImageDone(String result);
    }

    private Context context;
    private final String url;
    private OnUploadImageDoneListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public UploadImage(Context context) {
        this(context, URL);
    }

    protected UploadImage(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void setOnUploadImageDoneListener(OnUploadImageDoneListener listener) {
        this.listener = listener;
    }

    public void uploadFile(File file) {
        // The result starts as the failure value. Any exception below, such as no network, a
        // missing body or text that is not JSON, leaves it as "".
        String result = "";
        try {
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("token", MyPreferences.getInstance(context).getToken())
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                    .build();
            Request request = new Request.Builder().url(url).post(body).build();
            // try-with-resources closes the response once its body has been read, even when
            // parsing throws.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                JSONObject answer = new JSONObject(response.body().string());
                int code = answer.optInt("code");
                JSONObject data = answer.optJSONObject("data");
                // Either code counts as success, and only then is the data kept. For example
                // {"code":1,"data":{"status":"1"}} yields {"status":"1"}, while code 200 without a
                // data object still yields "".
                if ((code == 200 || code == 1) && data != null) {
                    result = data.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied into a final local so the posted Runnable can capture it.
        final String done = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the Runnable runs on the main thread, not when it was
                // posted. So one set in between still hears the result, and with none set the
                // result is silently dropped.
                if (listener != null) {
                    listener.onUpLoadImageDone(done);
                }
            }
        });
    }
}

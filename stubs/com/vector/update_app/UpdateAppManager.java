/*
 * Stand-in for UpdateAppManager (com.vector.update_app): update() asks the update URL through the
 * given HttpManager and reads the answer as the backend gives version data: the envelope's "data"
 * object (or the answer itself) with "newversion", "downloadurl", "content" (what changed) and
 * "enforce" (1: the update can't be put off), the names of the app's VersionResponse. When
 * newversion is above the app's versionName (compared number by number), an AlertDialog offers
 * the download, which the system DownloadManager fetches into the app's external Download folder.
 * No newer version, a failed request or an unreadable answer shows nothing.
 */
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the library, which parses the answer through an UpdateCallback and downloads with its own
 * dialog and service, update() here has a fixed parsing and version test built in.
 */
public class UpdateAppManager {

    private static final String TAG = "UpdateAppManager";

    private final Activity activity;
    private final String updateUrl;
    private final HttpManager httpManager;

    private UpdateAppManager(Builder builder) {
        this.activity = builder.activity;
        this.updateUrl = builder.updateUrl;
        this.httpManager = builder.httpManager;
    }

    public void update() {
        httpManager.asyncGet(updateUrl, new HttpManager.Callback() {
            @Override
            public void onResponse(final String result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        check(result);
                    }
                });
            }

            @Override
            public void onError(String error) {
                Log.w(TAG, "update check failed: " + error);
            }
        });
    }

    private void check(String result) {
        if (activity.isFinishing()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                data = json;
            }
            String newVersion = data.optString("newversion");
            String current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            if (TextUtils.isEmpty(newVersion) || compare(newVersion, current) <= 0) {
                return;
            }
            showDialog(newVersion, data.optString("content"), data.optString("downloadurl"),
                    data.optInt("enforce") == 1);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            Log.w(TAG, "update answer not readable", e);
        }
    }

    private void showDialog(String version, String log, final String url, boolean enforce) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 v" + version)
                .setMessage(TextUtils.isEmpty(log) ? "是否升级到新版本？" : log)
                .setCancelable(!enforce)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(url);
                    }
                });
        if (!enforce) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private void download(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        Toast.makeText(activity, "正在下载新版本", Toast.LENGTH_SHORT).show();
    }

    /** Compares dotted versions number by number: "1.10.0" is above "1.9". */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // A missing part counts as 0, so "1.0" against "1" gives 0, which shows no dialog.
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        // Non-digits are dropped first, so "3rc1" reads as 31 and "beta" reads as 0.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public static class Builder {

        private Activity activity;
        private String updateUrl;
        private HttpManager httpManager;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        /**
         * Nothing is checked here, unlike the library's build(), which throws when the activity,
         * HttpManager or URL is missing. Here, a missing one fails later, in update() or check().
         */
        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}

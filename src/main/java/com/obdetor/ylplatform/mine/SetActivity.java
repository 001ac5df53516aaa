/*
 * Settings screen offering a version check, cache clearing, an about page and logout. On open it
 * silently asks the server about the installed version and, if a newer one exists, marks the
 * version label in red. Tapping the version row repeats the check with isShow true, which adds
 * toasts and hands off to UpdateAppManager. Logout and cache clearing each go through a
 * ConfirmDialog. Logout wipes the stored preferences and all record lists, starts MainActivity and
 * calls App.exit. Cache clearing empties Glide's caches and four record lists.
 */
package com.obdetor.ylplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragmentActivity;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.VersionResponse;
import com.obdetor.ylplatform.tools.UpdateAppHttpUtil;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.vector.update_app.UpdateAppManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置页面
 */
public class SetActivity extends BaseFragmentActivity implements ConfirmDialog.OnConfirmDoneListener {

    private TextView tvVersion;

    /**
     * Created on the first logout request and reused afterwards, with this activity as its
     * listener.
     */
    private ConfirmDialog confirmDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_mine_set);
        initView();
        // Passing false keeps the startup check silent: only the version label can change, with no
        // parse-error toast or update prompt.
        getVersionData(false);
    }

    private void initView() {
        setTitles("设置");
        tvVersion = (TextView) findViewById(R.id.tv_set_version);
        // getVersionName can throw; in that case the label keeps the text from the layout.
        try {
            tvVersion.setText("当前版本：v" + Utils.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.layout_set_version).setOnClickListener(this);
        findViewById(R.id.tv_set_clear).setOnClickListener(this);
        findViewById(R.id.tv_set_about).setOnClickListener(this);
        findViewById(R.id.tv_set_exit).setOnClickListener(this);
    }

    /**
     * 确认退出登录弹窗
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "小主", "真的要退出登录吗？", "", "");
            confirmDialog.setOnConfirmDoneListener(this);
        }
        confirmDialog.show();
    }

    @Override
    public void onConfirmDone() {
        // Clears the general preferences and every record list, including the merchant and report
        // records that cache clearing leaves alone.
        preferences.clear();
        preferences.clearMovementRecord();
        preferences.clearFreeRecord();
        preferences.clearPostRecord();
        preferences.clearLoveRecord();
        preferences.clearMerchantRecord();
        preferences.clearReportRecord();
        startActivity(new Intent(this, MainActivity.class));
        App.getInstance().exit();
    }

    /**
     * 获取版本信息
     */
    public void getVersionData(final boolean isShow) {
        // isShow separates the silent startup check from the check the user triggers. Only when it
        // is true do the latest-version and parse-error toasts appear and the update flow start.
        Map<String, String> params = new HashMap<>();

        params.put("dev_type", "android");
        try {
            params.put("version", Utils.getVersionName(this));
        } catch (Exception e) {
            // If the installed version name cannot be read, 1.0 is reported instead.
            params.put("version", "1.0");
            e.printStackTrace();
        }
        AsynHttpRequest.httpPost(true, this, "https://api.example/mapi/index.php?act=version&act_2=index", params,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String data, String describe) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            VersionResponse response = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), VersionResponse.class);
                            // isUpdate equal to "1" means a newer version exists, and any other
                            // value counts as current. A null isUpdate throws here and is handled
                            // by the catch.
                            if (response.isUpdate.equals("1")) {
                                // Html.fromHtml lets one TextView show the version in grey and the
                                // new-version notice in red.
                                tvVersion.setText(Html.fromHtml("<font color=\"#808080\">当前版本：v" + Utils.getVersionName(SetActivity.this)
                                        + "</font><font color=\"#E43A3D\">" + "(有新版本)" + "</font>"));
                                if (isShow) {
                                    getVersionDataNew();
                                }
                            } else if (isShow) {
                                Utils.showToast(SetActivity.this, "当前为最新版本");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (isShow) {
                                Utils.showToast(SetActivity.this, "请求失败或解析数据错误");
                            }
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        // Unlike the parse-error path, the server-failure and transport-error
                        // toasts appear even during the silent startup check.
                        Utils.showToast(SetActivity.this, describe);
                    }
                }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(SetActivity.this, "请求失败或解析数据错误");
            }
        });
    }


    /**
     * Builds an UpdateAppManager whose URL puts dev_type and the current version name in the query
     * string. It is reached only when a newer version was found and the user tapped the version
     * row.
     */
    public void getVersionDataNew() {

        try {
            UpdateAppManager updateAppManager = new UpdateAppManager
                    .Builder()
                    .setActivity(this)
                    .setUpdateUrl("http://api.example/mapi/index.php?act=version&act_2=index&dev_type=android&version=" + Utils.getVersionName(this))
                    .setHttpManager(new UpdateAppHttpUtil())
                    .build();
            updateAppManager.update();
        } catch (Exception e) {
            // If getVersionName or the builder throws, no update flow starts and the user sees
            // nothing.
            e.printStackTrace();
        }
    }

    /**
     * 清除缓存
     */
    private void showClearDialog() {
        // A new dialog is built on each tap, unlike the cached logout dialog.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, "小主", "确定要清除缓存吗？", "", "");
        confirmDialog.setOnConfirmDoneListener(new ConfirmDialog.OnConfirmDoneListener() {
            @Override
            public void onConfirmDone() {
                // The toast appears at once, before the disk clearing on the worker thread has
                // finished.
                Utils.showToast(SetActivity.this, "清除缓存成功");
                // Glide requires clearMemory on the main thread and clearDiskCache off it, hence
                // the split between this call and the thread below.
                Glide.get(SetActivity.this).clearMemory();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(SetActivity.this).clearDiskCache();
                        // Only four record lists are cleared; merchant and report records and the
                        // login preferences survive, unlike on logout.
                        preferences.clearMovementRecord();
                        preferences.clearFreeRecord();
                        preferences.clearPostRecord();
                        preferences.clearLoveRecord();
                    }
                }).start();
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_set_version:// 版本信息
                getVersionData(true);
                break;
            case R.id.tv_set_clear:// 清除缓存
                showClearDialog();
                break;
            case R.id.tv_set_about:// 关于
                startActivity(new Intent(this, WebActivity.class)
                        .putExtra("index", 0));
                break;
            case R.id.tv_set_exit:// 退出登录
                showConfirmDialog();
                break;
            default:
                break;
        }
    }

}

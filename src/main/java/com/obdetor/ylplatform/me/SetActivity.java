/*
 * Settings screen that opens sub-screens and web pages, shows and clears the image cache, checks
 * for app updates, logs out and deletes the account. onCreate builds the views and then runs a
 * silent version check that only toggles the new-version marker. Tapping the version row repeats
 * the check with isShow true, so it also opens the update flow or an up-to-date toast. Logout and
 * account deletion each pass through a lazily built ConfirmDialog. Both end by logging out of the
 * Tencent IM SDK and then calling AsynHttpRequest.exit. Deletion first posts to the server and
 * continues only when that request succeeds.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragmentActivity;
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.VersionResponse;
import com.obdetor.ylplatform.tools.GlideCacheUtil;
import com.obdetor.ylplatform.tools.UpdateAppHttpUtil;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.vector.update_app.UpdateAppManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置
 */
public class SetActivity extends BaseFragmentActivity {

    /**
     * Marker that each version-check callback shows or hides, so it must be found before the first
     * request is made.
     */
    private View vNew;
    /**
     * Each of the three dialogs is built on first use and reused, so its confirm listener is
     * attached exactly once.
     */
    private ConfirmDialog confirmDialog;
    private ConfirmDialog confirmClearDialog;
    private ConfirmDialog confirmQuitDialog;
    private TextView tvSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_set);
        initViews();
        // Runs after initViews because its callback writes vNew. Passing false keeps this startup
        // check quiet apart from the marker and the error toasts.
        getVersionData(false);
    }

    private void initViews() {
        setTitles("设置");
        setRightMenu("注销账户");

        tvSize = findViewById(R.id.tv_set_cache_size);
        tvSize.setText(GlideCacheUtil.getInstance().getCacheSize(this));

        TextView tv = findViewById(R.id.tv_set_version);
        // getVersionName can throw; the exception is only printed, and the label then keeps the
        // text the layout gave it.
        try {
            tv.setText("v" + Utils.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        vNew = findViewById(R.id.v_set_version_new);

        findViewById(R.id.tv_set_black).setOnClickListener(this);
        findViewById(R.id.tv_set_pwd).setOnClickListener(this);
        findViewById(R.id.tv_set_rule).setOnClickListener(this);
        findViewById(R.id.tv_set_secret).setOnClickListener(this);
        findViewById(R.id.tv_set_about).setOnClickListener(this);
        findViewById(R.id.layout_set_version).setOnClickListener(this);
        findViewById(R.id.layout_set_cache).setOnClickListener(this);
        findViewById(R.id.tv_set_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 修改密码
            case R.id.tv_set_pwd:
                startActivity(new Intent(this, ResetActivity.class));
                break;

            // 黑名单
            case R.id.tv_set_black:
                startActivity(new Intent(this, BlackActivity.class));
                break;

            // 用户协议
            case R.id.tv_set_rule:
                startActivity(new Intent(this, WebActivity.class).putExtra("title", "用户协议").putExtra("url", "https://platform.example/#/pages/index/user_rule"));
                break;

            // 隐私政策
            case R.id.tv_set_secret:
                startActivity(new Intent(this, WebActivity.class).putExtra("title", "隐私政策").putExtra("url", "https://platform.example/#/pages/index/user_secret"));
                break;

            // 关于我们
            case R.id.tv_set_about:
                startActivity(new Intent(this, WebActivity.class).putExtra("title", "关于我们").putExtra("url", "https://platform.example/#/pages/index/about"));
                break;

            // 检查更新
            case R.id.layout_set_version:
                // true makes the check visible: a newer version opens the update dialog, otherwise
                // an up-to-date toast appears.
                getVersionData(true);
                break;

            // 清除缓存
            case R.id.layout_set_cache:
                showClearDialog();
                break;

            // 退出登录
            case R.id.tv_set_logout:
                showConfirmDialog();
                break;

            // 注销账户
            case R.id.tv_view_title_menu:
                // The title menu set through setRightMenu in initViews leads to account deletion,
                // not to logout.
                showQuitConfirmDialog();
                break;

            default:
                break;
        }
    }

    /**
     * 0.确认清除图片缓存
     */
    private void showClearDialog() {
        if (confirmClearDialog == null) {
            confirmClearDialog = new ConfirmDialog(this, "提示", "确定要清理缓存吗？", "取消", "确定");
            confirmClearDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        // 清除本地缓存
                        GlideCacheUtil.getInstance().clearImageAllCache(SetActivity.this);
                        // The label is set to a fixed zero value rather than measured again with
                        // getCacheSize.
                        tvSize.setText("0.0mb");
                    }
                }
            });
        }
        confirmClearDialog.show();
    }

    /**
     * 1.检查版本更新
     *
     * @param isShow 是否弹出更新或提示结果
     */
    public void getVersionData(boolean isShow) {
        // This endpoint is fetched here for the comparison and again by UpdateAppManager through
        // UpdateAppHttpUtil when the update flow is started.
        AsynHttpRequest.httpGet(this, "https://platform.example/api/common/appVersion", VersionResponse.class, new JsonHttpRepSuccessListener<VersionResponse>() {
            @Override
            public void onRequestSuccess(VersionResponse obj, String describe) {
                try {
                    // Both versions become integers with the dots removed: newversion 1.2.4 gives
                    // 124 and a current 1.2.3 gives 123, so the marker shows. A null field or a
                    // non-numeric part throws into the catch below, leaving vNew as it was.
                    int newVersion = Integer.parseInt(obj.newversion.replace(".", ""));
                    int currentVersion = Integer.parseInt(Utils.getVersionName(SetActivity.this).replace(".", ""));
                    if (newVersion > currentVersion) {

                        vNew.setVisibility(View.VISIBLE);

                        // Only an explicit check opens the update dialog; the startup check just
                        // shows the marker.
                        if (isShow) {
                            new UpdateAppManager.Builder()
                                    // 当前Activity
                                    .setActivity(SetActivity.this)
                                    // 更新地址
                                    .setUpdateUrl("https://platform.example/api/common/appVersion")
                                    // 实现httpManager接口的对象
                                    .setHttpManager(new UpdateAppHttpUtil())
                                    .build()
                                    .update();
                        }

                    } else {
                        vNew.setVisibility(View.GONE);

                        if (isShow) {
                            Utils.showToast(SetActivity.this, "当前已是最新版本");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // Server failures and the network-error callback passed as the last argument both
                // toast whether or not isShow is set, so the startup check can show them too.
                Utils.showToast(SetActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
    }

    /**
     * 2.显示退出登录弹框
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "提示", "确定要退出登录吗？", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // On confirm, the IM logout is requested first, and the app session ends from
                    // inside its callback.
                    if (!isCancel) {
                        //IMSDK注销
                        V2TIMManager.getInstance().logout(new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                Log.e("imsdk", "success");

                                AsynHttpRequest.exit(SetActivity.this, "");
                            }

                            @Override
                            public void onError(int code, String desc) {
                                // The IM error is only logged, and exit is still called, so the
                                // local logout completes even if the IM logout fails.
                                Log.e("imsdk", "failure, code:" + code + ", desc:" + desc);

                                AsynHttpRequest.exit(SetActivity.this, "");
                            }
                        });

                    }
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * 3.显示注销账户弹框
     */
    private void showQuitConfirmDialog() {
        if (confirmQuitDialog == null) {
            confirmQuitDialog = new ConfirmDialog(this, "提示", "确定要注销此账户吗？", "取消", "确定");
            confirmQuitDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        // quit is reached only after the user confirms in this dialog.
                        quit();
                    }
                }
            });
        }
        confirmQuitDialog.show();
    }

    /**
     * 4.注销账户接口
     */
    private void quit() {
        // An empty map is posted; this screen adds nothing to it.
        Map<String, Object> param = new HashMap<>();

        String url = "https://platform.example/api/user/userWrite";
        AsynHttpRequest.httpPostMAP(this, url, param, Object.class, new JsonHttpRepSuccessListener<Object>() {
            // The IM logout and exit run only after the server reports success; on failure only
            // the server's message is shown and nothing else runs.
            @Override
            public void onRequestSuccess(Object obj, String describe) {

                //IMSDK注销
                V2TIMManager.getInstance().logout(new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        Log.e("imsdk", "success");

                        AsynHttpRequest.exit(SetActivity.this, "");
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // As with logout, exit is called on IM error too, so a successful deletion
                        // ends the session in both callback branches.
                        Log.e("imsdk", "failure, code:" + code + ", desc:" + desc);

                        AsynHttpRequest.exit(SetActivity.this, "");
                    }
                });

            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(SetActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
    }
}

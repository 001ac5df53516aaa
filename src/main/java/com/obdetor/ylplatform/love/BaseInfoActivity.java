/*
 * Collects a nickname, sex, birth date, optional avatar and optional self-description, then posts
 * them to a registration endpoint. Tapping the avatar area checks camera and storage permissions.
 * If any is missing, an explanation dialog comes before the system request; once all are granted,
 * a picture dialog opens. A picked image returns through onActivityResult and is uploaded as a
 * multipart POST on an OkHttp worker thread; the returned URL goes into headStr and is shown. On a
 * successful post the activity opens a next screen chosen by the fromMsg extra and finishes.
 */
package com.obdetor.ylplatform.love;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.msg.AddGroupUserActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.RoundImageView;
import com.obdetor.ylplatform.view.SelectDateDialog;
import com.obdetor.ylplatform.view.SelectPictureDialog;
import com.obdetor.ylplatform.view.SelectStrTypesDialog;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用：基本资料
 */
public class BaseInfoActivity extends BaseActivity {

    /**
     * Read from the launching intent, -1 when the extra is absent; submit compares it with 4 to
     * pick the next screen.
     */
    private int fromMsg;
    private RoundImageView ivHead;
    private EditText etName;
    private TextView tvSex;
    private TextView tvAge;
    private EditText etAbout;
    /**
     * Id of the chosen option, "1" or "2" from the sex dialog list; it stays null until a choice
     * is made, and submit stops while it is empty.
     */
    private String sexId;
    private SelectPictureDialog selectPictureDialog;
    /**
     * All three must be granted together before the picture dialog opens.
     */
    private final String[] PERMISSION_CAMERA = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set only from an upload response whose code is 1, then sent as the avatar parameter on
     * submit.
     */
    private String headStr;
    private SelectStrTypesDialog selectTypesDialog;
    private SelectDateDialog selectDateDialog;
    /**
     * Written just before upload runs, because upload reads it synchronously to build its File.
     */
    private String filePathForUpload;
    /**
     * Each picked image gets a new dialog here; the upload callbacks or the catch block close
     * whichever one the field holds.
     */
    private LoadingDialog loadingDialog;
    private ConfirmDialog confirmDialog;//警告对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_base_info);
        initViews();
    }

    private void initViews() {
        setTitles("基本资料");
        fromMsg = getIntent().getIntExtra("fromMsg", -1);
        ivHead = findViewById(R.id.iv_base_info_head);
        findViewById(R.id.layout_base_info_head).setOnClickListener(this);
        etName = findViewById(R.id.et_base_info_name);
        tvSex = findViewById(R.id.tv_base_info_sex);
        tvSex.setOnClickListener(this);
        tvAge = findViewById(R.id.tv_base_info_age);
        tvAge.setOnClickListener(this);
        etAbout = findViewById(R.id.et_base_info_about);
        findViewById(R.id.btn_base_info_submit).setOnClickListener(this);
    }

    /**
     * Requests all three permissions in one call; the picture dialog opens only when every one is
     * granted, while a partial grant just shows a toast.
     */
    private void requestPermissions() {
        XXPermissions.with(this).permission(PERMISSION_CAMERA).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean all) {
                if (!all) {
                    Utils.showToast(BaseInfoActivity.this, "获取部分权限成功，但部分权限未正常授予");
                    return;
                }
                showPhotoDialog();
            }

            @Override
            public void noPermission(List<String> denied, boolean never) {
                // A permanent denial means the system won't prompt again, so the user is sent to
                // the app's permission settings page instead.
                if (never) {
                    Utils.showToast(BaseInfoActivity.this, "被永久拒绝授权，请手动授予权限");
                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                    XXPermissions.gotoPermissionSettings(BaseInfoActivity.this, true);
                } else {
                    Utils.showToast(BaseInfoActivity.this, "获取权限失败");
                }
            }
        });
    }

    //显示拍照对话框
    private void showPhotoDialog() {
        // Created on first use and reused on later taps.
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(BaseInfoActivity.this, true);
        }
        selectPictureDialog.show();
    }

    //显示选择下拉对话框
    private void showSelectSexDialog() {
        // The dialog, its option list and its listener are built once; the listener indexes that
        // same list, so position 1 gives id "2" and the label 女.
        if (selectTypesDialog == null) {
            List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse sr = new StrTypesResponse();
            sr.name = "男";
            sr.id = "1";
            list.add(sr);
            StrTypesResponse sr2 = new StrTypesResponse();
            sr2.name = "女";
            sr2.id = "2";
            list.add(sr2);
            selectTypesDialog = new SelectStrTypesDialog(BaseInfoActivity.this, list, 0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int position) {
                    StrTypesResponse select = list.get(position);
                    sexId = select.id;
                    tvSex.setText(select.name);
                }
            });
        }
        selectTypesDialog.show();
    }

    //提交
    private void submit() {
        // Checks run in the order nickname, sex, birth date; the first missing one shows its toast
        // and stops. The about text and avatar are not checked.
        String name = etName.getText().toString().trim();
        if (Utils.isEmpty(name)) {
            Utils.showToast(BaseInfoActivity.this, "请输入昵称");
            return;
        }
        if (Utils.isEmpty(sexId)) {
            Utils.showToast(BaseInfoActivity.this, "请选择性别");
            return;
        }
        // The birth date is read back from the label, so it is whatever string the date dialog
        // last set there.
        String date = tvAge.getText().toString().trim();
        if (Utils.isEmpty(date)) {
            Utils.showToast(BaseInfoActivity.this, "请选择出生日期");
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("nickname", name);
        param.put("gender", sexId);
        param.put("birthday", date);
        // headStr is null until an avatar upload succeeds, and the map receives that value as it
        // is.
        param.put("avatar", headStr);
        param.put("about_me", etAbout.getText().toString().trim());
        AsynHttpRequest.httpPostMAP(BaseInfoActivity.this, "https://app.example/api/love/loveUserReg", param, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                // An extra of 4 goes to AddGroupUserActivity; any other value, including the
                // default -1, goes to LoveMainActivity.
                if (fromMsg == 4) {
                    startActivity(new Intent(BaseInfoActivity.this, AddGroupUserActivity.class));
                } else {
                    startActivity(new Intent(BaseInfoActivity.this, LoveMainActivity.class));
                }
                // Finishing removes the form from the back stack once registration succeeds.
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // The server's describe text is shown and the form stays open for another try.
                Utils.showToast(BaseInfoActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(BaseInfoActivity.this, "网络开小差啦"));
    }

    //显示选择日期对话框
    private void showSelectDateDialog() {
        // Created once; each picked date string goes straight into the age label, where submit
        // reads it.
        if (selectDateDialog == null) {
            selectDateDialog = new SelectDateDialog(BaseInfoActivity.this, "");
            selectDateDialog.setOnDateListener(new SelectDateDialog.OnDateListener() {
                @Override
                public void onGet(String date) {
                    tvAge.setText(date);
                }
            });
        }
        selectDateDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the picture selector's choose request is handled here.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
            if (localMedias != null && localMedias.size() > 0) {
                // One loading dialog and one upload call per picked item, each new dialog
                // replacing the previous one in the field.
                for (LocalMedia media : localMedias) {
                    try {
                        loadingDialog = new LoadingDialog(BaseInfoActivity.this);
                        loadingDialog.setInterceptBack(true)
                                .setLoadingText("加载中...")
                                .setLoadStyle(0);
                        loadingDialog.show();
                        filePathForUpload = media.getCompressPath();
                        upload();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog != null) {
                            loadingDialog.close();
                        }
                        Utils.showToast(BaseInfoActivity.this, "上传文件失败");
                    }
                }
            }
        }
    }

    /**
     * 上传
     */
    private void upload() {
        File file = new File(filePathForUpload);
        // The call is enqueued, so both callbacks below run on an OkHttp worker thread rather than
        // the UI thread.
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
        MultipartBody mb = builder.build();
        Request request = new Request.Builder()
                .url("https://app.example/api/common/upload")
                .post(mb)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                try {
                    // Dialogs and toasts must be touched on the UI thread, so failure handling is
                    // posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.close();
                            }
                            Utils.showToast(BaseInfoActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (loadingDialog != null) {
                        loadingDialog.close();
                    }
                    Utils.showToast(BaseInfoActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread before switching threads; string()
                // consumes the stream, so it can be read only once.
                String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (loadingDialog != null) {
                                loadingDialog.close();
                            }
                            // Expects JSON with an int code. Code 1 means success, and data is
                            // parsed into UploadResponse, whose fullurl becomes the avatar. Any
                            // other code shows msg, or a generic message when msg is empty.
                            if (!Utils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                if (code == 1) {
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    UploadResponse uploadResponse = new Gson().fromJson(dataObject.toString(), UploadResponse.class);
                                    headStr = uploadResponse.fullurl;
                                    Utils.showImage(BaseInfoActivity.this, headStr, R.drawable.no_banner, ivHead);
                                } else {
                                    String s = jsonObject.getString("msg");
                                    if (Utils.isEmpty(s)) {
                                        s = "上传文件失败";
                                    }
                                    Utils.showToast(BaseInfoActivity.this, s);
                                }
                            } else {
                                Utils.showToast(BaseInfoActivity.this, "上传文件失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (loadingDialog != null) {
                                loadingDialog.close();
                            }
                            Utils.showToast(BaseInfoActivity.this, "上传文件失败");
                        }
                    }
                });

            }
        });
    }

    //显示确认取消对话框
    private void showCD() {
        // Explains camera and album access before any system prompt; confirming (isCancel false)
        // leads to the permission request, and cancelling does nothing.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(BaseInfoActivity.this, "提示", "为了正常地使用设置头像功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        requestPermissions();
                    }
                }
            });
        }
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each click is first passed to the base class, then this switch handles this screen's
        // four clickable views.
        switch (v.getId()) {
            case R.id.layout_base_info_head:
                // With any permission missing, the explanation dialog comes first; otherwise
                // requestPermissions runs and, with everything granted, opens the picture dialog
                // directly.
                if (!XXPermissions.isHasPermission(BaseInfoActivity.this, PERMISSION_CAMERA)) {
                    showCD();
                    return;
                }
                requestPermissions();
                break;
            case R.id.tv_base_info_sex:
                showSelectSexDialog();
                break;
            case R.id.tv_base_info_age:
                showSelectDateDialog();
                break;
            // All validation and the network post happen inside submit, so the button itself has
            // no enabled state to manage.
            case R.id.btn_base_info_submit:
                submit();
                break;
        }
    }
}

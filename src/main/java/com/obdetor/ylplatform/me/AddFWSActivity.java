/*
 * Collects a company's details and three document photos, uploads the photos, then submits
 * everything in one request to open an agent account. On start it fills company name, email and
 * phone from the user-info request. Tapping a photo slot records which slot was tapped, runs the
 * permission steps, then opens the picture dialog. Each picked picture is posted as multipart form
 * data, and the returned URL is stored in that slot's string field and shown in its view. The
 * address comes back from SetAreaActivity under request code 0, and addFWS posts only once every
 * required field and all three URLs are present.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectPictureDialog;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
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

public class AddFWSActivity extends BaseActivity {

    private EditText etCompany;
    private EditText etPeople;
    private EditText etPhone;
    private EditText etEmail;
    private TextView tvAddress;
    private ImageView ivFront;
    private ImageView ivBehind;
    private ImageView ivLicense;
    /**
     * Starts empty and is never changed in this class, so both pay helpers below return it
     * unchanged.
     */
    private String payType = "";
    /**
     * URL from the server for the ID front photo after a successful upload. It stays empty until
     * then, and addFWS checks it; the same holds for the next two fields.
     */
    private String fontStr = "";
    private String behindStr = "";
    private String licenseStr = "";
    /**
     * Taken from the launching intent's "addType" extra and sent as the "type" parameter.
     */
    private String addType = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the app-wide activity list kept by App.
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_fws);
        initViews();
        getUserInfo();
    }

    private void initViews() {
        setTitles(getIntent().getStringExtra("title"));
        // The title extra is read here and again in the submit success toast, so both show the
        // same action name.
        addType = getIntent().getStringExtra("addType");
        etCompany = findViewById(R.id.et_add_fws_company);
        etPeople = findViewById(R.id.et_add_fws_people);
        etPhone = findViewById(R.id.et_add_fws_phone);
        etEmail = findViewById(R.id.et_add_fws_email);
        tvAddress = findViewById(R.id.tv_add_fws_address);
        findViewById(R.id.layout_add_fws_address).setOnClickListener(this);
        ivFront = findViewById(R.id.iv_add_fws_front);
        ivFront.setOnClickListener(this);
        ivBehind = findViewById(R.id.iv_add_fws_behind);
        ivBehind.setOnClickListener(this);
        ivLicense = findViewById(R.id.iv_add_fws_license);
        ivLicense.setOnClickListener(this);
        findViewById(R.id.btn_add_fws_pay).setOnClickListener(this);
        findViewById(R.id.tv_add_fws_rule).setOnClickListener(this);
    }

    private void getUserInfo() {
        Map<String, String> map = new HashMap<>();
        // An empty parameter map is enough; the response fills the form. The account's username
        // goes into the company field and can be edited before submit.
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/user/userInfoo", map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {

            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                etCompany.setText(obj.username);
                etEmail.setText(obj.email);
                etPhone.setText(obj.mobile);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(AddFWSActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(AddFWSActivity.this, "网络开小差啦"));
    }

    private void requestPermissions() {
        XXPermissions.with(this)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // If only some of the camera and storage permissions are granted, the
                        // picker is not opened, because taking and reading photos needs all three.
                        if (!isAll) {
                            Utils.showToast(AddFWSActivity.this, "获取部分权限成功，但部分权限未正常授予");
                            return;
                        }
                        showPhotoDialog();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // quick is true when the denial is permanent, so asking again is no use
                        // and the user is sent to the system settings page.
                        if (quick) {
                            Utils.showToast(AddFWSActivity.this, "被永久拒绝授权，请手动授予权限");
                            //如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(AddFWSActivity.this, true);
                        } else {
                            Utils.showToast(AddFWSActivity.this, "获取权限失败");
                        }
                    }
                });
    }

    /**
     * Created on first use and reused after that, so repeated taps show one dialog.
     */
    private SelectPictureDialog selectPictureDialog;

    private void showPhotoDialog() {
        if (selectPictureDialog == null)
            selectPictureDialog = new SelectPictureDialog(this);
        selectPictureDialog.show();
    }

    /**
     * The explanation dialog is also created once. Its cancel listener gets false when the confirm
     * button is pressed, and only then does the permission request run.
     */
    private ConfirmDialog cd;

    private void showCD() {
        if (cd == null) {
            (cd = new ConfirmDialog(this, "提示", "为了正常地使用上传图片功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定")).setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        requestPermissions();
                    }
                }
            });
        }
        cd.show();
    }

    /**
     * Shared between the click handler and the upload callback. It must be set before the picker
     * opens so the async response knows which URL field and image view to fill. Its values are
     * "font", "behind" and "license".
     */
    private String typeStr = "";
    /**
     * Camera plus external storage read and write, checked together. Missing any one of them shows
     * the explanation dialog first.
     */
    private final String[] PERMISSION_CAMERA = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_add_fws_behind:
                typeStr = "behind";
                // Even when the permissions are already held, requestPermissions is still called.
                // Its hasPermission callback is what opens the photo dialog.
                if (!(XXPermissions.isHasPermission(this, PERMISSION_CAMERA))) {
                    showCD();
                } else {
                    requestPermissions();
                }
                break;
            case R.id.iv_add_fws_front:
                typeStr = "font";
                if (!(XXPermissions.isHasPermission(this, PERMISSION_CAMERA))) {
                    showCD();
                } else {
                    requestPermissions();
                }
                break;
            case R.id.iv_add_fws_license:
                typeStr = "license";
                if (!(XXPermissions.isHasPermission(this, PERMISSION_CAMERA))) {
                    showCD();
                } else {
                    requestPermissions();
                }
                break;
            case R.id.layout_add_fws_address:
                // Request code 0 is matched in onActivityResult, which reads the chosen area's
                // "name" extra into the address text.
                startActivityForResult(new Intent(this, SetAreaActivity.class), 0);
                break;
            case R.id.btn_add_fws_pay:
                addFWS();
                break;
            case R.id.tv_add_fws_rule:
                startActivity(new Intent(this, WebActivity.class).putExtra("title", "用户协议").putExtra("url", "https://app.example/#/pages/index/user_rule"));
                break;
        }
    }

    /**
     * Maps payType "2" to "4" and returns any other value as is. For example, "1" stays "1".
     */
    private String getPayWay() {
        if (payType.equals("2"))
            return "4";
        else
            return payType;
    }

    /**
     * Maps payType "5" to "3" and returns any other value as is.
     */
    private String getPayment() {
        if (payType.equals("5")) {
            return "3";
        } else
            return payType;
    }

    /**
     * Checks the fields in the order they appear on screen and stops at the first empty one with
     * its own toast. Email is not checked, so an empty email is sent as an empty string.
     */
    private void addFWS() {
        String company = etCompany.getText().toString();
        if (Utils.isEmpty(company)) {
            Utils.showToast(this, "请输入公司名称");
            return;
        }//address
        String address = tvAddress.getText().toString();
        if (Utils.isEmpty(address)) {
            Utils.showToast(this, "请点击选择公司地址");
            return;
        }
        String people = etPeople.getText().toString();
        if (Utils.isEmpty(people)) {
            Utils.showToast(this, "请输入法人姓名");
            return;
        }
        String phone = etPhone.getText().toString();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入联系电话");
            return;
        }
        String email = etEmail.getText().toString();

        // These three values are server URLs, not local paths. They are non-empty only after an
        // upload for that slot returned code 1.
        if (Utils.isEmpty(fontStr)) {
            Utils.showToast(this, "请上传身份证正面");
            return;
        }
        if (Utils.isEmpty(behindStr)) {
            Utils.showToast(this, "请上传身份证背面");
            return;
        }
        if (Utils.isEmpty(licenseStr)) {
            Utils.showToast(this, "请上传营业执照");
            return;
        }
        // The parameter names are what the agentDredge endpoint reads. The ID images and the
        // licence go up as their uploaded URLs.
        Map<String, String> parMap = new HashMap();
        parMap.put("company_name", company);
        parMap.put("company_addr", address);
        parMap.put("contact_name", people);
        parMap.put("idcard_front_img", fontStr);
        parMap.put("idcard_back_img", behindStr);
        parMap.put("mobile", phone);
        parMap.put("email", email);
        parMap.put("permit", licenseStr);
        parMap.put("type", addType);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Agent/agentDredge", parMap, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                // Shows the launching title with "成功" added, then closes the screen.
                Utils.showToast(AddFWSActivity.this, getIntent().getStringExtra("title") + "成功");
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(AddFWSActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(AddFWSActivity.this, "网络开小差啦"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so backing out of the picker or the area screen
        // leaves the earlier values as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        // Each picked item gets a new loading dialog and its own upload. All of
                        // them share the current typeStr, so with several picks the response that
                        // arrives last sets the slot's URL.
                        for (LocalMedia localMedia : selectList) {
                            try {
                                ld = new LoadingDialog(this);
                                ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                                ld.show();
                                // upload reads this field when it is called, so the path must be
                                // set right before the call.
                                filePathForUpload = localMedia.getRealPath();
                                upload();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (ld != null) {
                                    ld.close();
                                }
                                Utils.showToast(this, "上传文件失败");
                            }
                        }
                    }
                    break;
                case 0:
                    // data is read without a null check. This relies on SetAreaActivity returning
                    // an intent with RESULT_OK.
                    tvAddress.setText(data.getStringExtra("name"));
                    break;
            }
        }
    }

    //    图片文件路径
    private String filePathForUpload;
    /**
     * Loading dialog for the upload in progress. Both callbacks close it on the UI thread.
     */
    private LoadingDialog ld;

    /**
     * Builds a multipart form with the file under the part name "file" and posts it to the common
     * upload endpoint. enqueue returns at once, so the result is handled in the callback.
     */
    private void upload() {
        File file = new File(filePathForUpload);
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)//设置类型为表单
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
        Request request1 = new Request.Builder().url("https://app.example/api/common/upload")
                .post(requestBody).build();
        // OkHttp calls these callbacks on a background thread, so every view and toast change is
        // posted through runOnUiThread.
        client.newCall(request1).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // If posting to the UI thread throws, the fallback closes the dialog and shows the
                // toast straight from the background thread.
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ld != null)
                                ld.close();
                            Utils.showToast(AddFWSActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (ld != null)
                        ld.close();
                    Utils.showToast(AddFWSActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, on the network thread, before switching threads. A
                // response body can be read only once, and reading it is blocking I/O.
                String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The dialog is closed first so it does not stay open on any of the
                            // result paths below.
                            if (ld != null)
                                ld.close();
                            if (!Utils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                // The server marks success with code 1. Any other code shows its
                                // "msg", or the default failure text when msg is empty.
                                if (code == 1) {
                                    Gson gson = new Gson();
                                    // Only the "data" object is parsed into UploadResponse. Its
                                    // fullurl becomes both the value sent with the form and the
                                    // image shown in the slot.
                                    UploadResponse uploadResponse = gson.fromJson(jsonObject.getJSONObject("data").toString(), UploadResponse.class);
                                    // typeStr is read when the response arrives, not when the
                                    // upload starts. If another slot is tapped in between, the URL
                                    // goes to that slot.
                                    switch (typeStr) {
                                        case "font":
                                            fontStr = uploadResponse.fullurl;
                                            Utils.showImage(AddFWSActivity.this, fontStr, R.drawable.no_banner, ivFront);
                                            break;
                                        case "behind":
                                            behindStr = uploadResponse.fullurl;
                                            Utils.showImage(AddFWSActivity.this, behindStr, R.drawable.no_banner, ivBehind);
                                            break;
                                        case "license":
                                            licenseStr = uploadResponse.fullurl;
                                            Utils.showImage(AddFWSActivity.this, licenseStr, R.drawable.no_banner, ivLicense);
                                            break;
                                    }
                                } else {
                                    String meg = jsonObject.getString("msg");
                                    if (Utils.isEmpty(meg))
                                        meg = "上传文件失败";
                                    Utils.showToast(AddFWSActivity.this, meg);
                                }
                            } else
                                Utils.showToast(AddFWSActivity.this, "上传文件失败");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (ld != null)
                                ld.close();
                            Utils.showToast(AddFWSActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }
}

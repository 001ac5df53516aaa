/*
 * Runs the form for applying to open a union leader account. On start it prefills name, gender,
 * phone and email from the consultant details request. Three pictures (cover and both sides of the
 * ID card) are picked after a permission check, uploaded one by one, and their returned URLs kept
 * in fields. Submission validates every required input in a fixed order, posts the form, then uses
 * the user info request to choose between the agreement page and the checking screen. The shared
 * typeStr, set by the last image tapped, decides which URL field an upload result fills.
 */
package com.obdetor.ylplatform.me;

import android.Manifest.permission;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeTypeResponse;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.response.TeacherDetailsResponse;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectAskTypesDialog;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 开通联盟盟主
 */
public class ApplyUnionMasterActivity extends BaseActivity {
    private EditText etLNName, etName, etPhone, etID, etEmail;
    private ImageView ivImg, ivFront, ivBehind;
    private TextView tvSex, tvWell, tvTime;
    private SelectStrTypesDialog selectTypesDialog;
    private SelectAskTypesDialog selectAskTypesDialog;
    private SelectDateDialog selectDateDialog;
    /**
     * Category options for the union type picker; filled by getTypes, and an empty list means they
     * have not been loaded yet, so the next tap fetches them.
     */
    private List<HomeTypeResponse> typeList;
    /**
     * sexId and pWellId hold the ids sent on submit; imgStr, fontStr and behindStr hold the full
     * URLs from the upload responses and stay empty until an upload succeeds, which blocks
     * submission.
     */
    private String sexId, pWellId, imgStr, fontStr, behindStr;
    private ConfirmDialog cd;
    /**
     * filePathForUpload is set just before upload() reads it; typeStr is "img", "font" or "behind"
     * from the last image tapped and routes the upload result to the matching field and view.
     */
    private String filePathForUpload, typeStr;
    /**
     * Loading dialog created for each selected file in onActivityResult and closed by the upload
     * callbacks; only the most recently created one is referenced.
     */
    private LoadingDialog ld;
    private String tgyStr111 = "0";
    private SelectPictureDialog selectPictureDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_apply_union_master);
        initViews();
        getTeacherDetails();
    }

    /**
     * Finds the form views and makes this activity the click listener for every tappable row,
     * image and the submit button, so all taps arrive in onClick.
     */
    private void initViews() {
        setTitles("开通联盟盟主");
        Const.isClickShare = false;
        typeList = new ArrayList<>();
        ivImg = findViewById(R.id.iv_zxs_auth_lm_image);
        etLNName = findViewById(R.id.et_zxs_auth_lm_name);
        etName = findViewById(R.id.et_zxs_auth_name);
        etPhone = findViewById(R.id.et_zxs_auth_phone);
        etID = findViewById(R.id.et_zxs_auth_id);
        etEmail = findViewById(R.id.et_zxs_auth_email);
        tvSex = findViewById(R.id.tv_zxs_auth_sex);
        tvWell = findViewById(R.id.tv_zxs_auth_well);
        tvTime = findViewById(R.id.tv_zxs_auth_time);
        ivFront = findViewById(R.id.iv_zxs_auth_front);
        ivBehind = findViewById(R.id.iv_zxs_auth_behind);
        ivImg.setOnClickListener(this);
        ivFront.setOnClickListener(this);
        ivBehind.setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_sex).setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_time).setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_well).setOnClickListener(this);
        Button button = findViewById(R.id.btn_zxs_auth_submit);
        button.setText("提交");
        button.setOnClickListener(this);
    }

    /**
     * Posts the stored user id and fills the form from the consultant record; a failed request is
     * ignored so the fields stay empty for manual entry, and only a network error shows a toast.
     */
    private void getTeacherDetails() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/consult/consultDetail", map,
                TeacherDetailsResponse.class, new JsonHttpRepSuccessListener<TeacherDetailsResponse>() {
                    @Override
                    public void onRequestSuccess(TeacherDetailsResponse obj, String describe) {
                        etName.setText(obj.consult_name);
                        // sexId is set only for gender values that show a label, so the later
                        // "select sex" check still applies when no valid gender was prefilled.
                        sexId = (obj.gender == 1 || obj.gender == 2) ? String.valueOf(obj.gender) : null;
                        if (obj.gender == 1) {
                            tvSex.setText("男");
                        } else if (obj.gender == 2) {
                            tvSex.setText("女");
                        } else {
                            tvSex.setText("");
                        }
                        etPhone.setText(obj.consult_tel);
                        etEmail.setText(obj.email);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {

                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ApplyUnionMasterActivity.this, "网络开小差啦"));
    }

    /**
     * Called only after the application is posted. A non-empty sign_path on consult_info means the
     * agreement is already signed, so the checking screen opens with request code 0; otherwise the
     * agreement page opens with signing enabled under request code 11011, and onActivityResult
     * chains on to the checking screen from there.
     */
    private void getUserInfo() {
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/user/userInfoo", new HashMap<String, String>(),
                UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String describe) {
                        if (obj.consult_info != null&&!Utils.isEmpty(obj.consult_info.sign_path)) {
                            startActivityForResult(new Intent(ApplyUnionMasterActivity.this, CheckingActivity.class), 0);
                        } else {
                            startActivityForResult(new Intent(ApplyUnionMasterActivity.this, WebActivity.class)
                                            .putExtra("title", "平台专家入驻协议")
                                            .putExtra("url", "https://app.example/#/pages/index/zxs_rule")
                                            .putExtra("showSign", true)
                                    , 11011);
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(ApplyUnionMasterActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ApplyUnionMasterActivity.this, "网络开小差啦"));
    }

    /**
     * Camera and both storage permissions are requested and checked as one group, so a grant
     * counts only when all three are held.
     */
    private final String[] PERMISSION_CAMERA = new String[]{permission.CAMERA, permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The photo dialog opens only when every permission is granted; a partial grant just shows a
     * toast. When quick is true the denial is permanent, so the user is sent to the system
     * permission settings instead.
     */
    private void requestPermissions() {
        XXPermissions.with(this)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (isAll) {
                            showPhotoDialog();
                        } else {
                            Utils.showToast(ApplyUnionMasterActivity.this, "获取部分权限成功，但部分权限未正常授予");
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            Utils.showToast(ApplyUnionMasterActivity.this, "被永久拒绝授权，请手动授予权限");
                            XXPermissions.gotoPermissionSettings(ApplyUnionMasterActivity.this, true);
                        } else {
                            Utils.showToast(ApplyUnionMasterActivity.this, "获取权限失败");
                        }
                    }
                });
    }

    /**
     * Built once and reused; onActivityResult handles PictureConfig.CHOOSE_REQUEST results and
     * uploads each selected file.
     */
    private void showPhotoDialog() {
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(this);
        }
        selectPictureDialog.show();
    }

    /**
     * The two fixed options carry ids "1" and "2", the same gender codes getTeacherDetails
     * prefills, so both paths leave sexId in one format. The dialog is built once, and the
     * listener index points into the same local list, so index 1 sets sexId to "2".
     */
    private void showSelectTypeDialog() {
        if (selectTypesDialog == null) {
            final List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse response = new StrTypesResponse();
            response.name = "男";
            response.id = "1";
            list.add(response);
            response = new StrTypesResponse();
            response.name = "女";
            response.id = "2";
            list.add(response);
            selectTypesDialog = new SelectStrTypesDialog(this, list, 0);
            selectTypesDialog.setOnSelectTypesListener(index -> {
                StrTypesResponse response1 = list.get(index);
                sexId = response1.id;
                tvSex.setText(response1.name);
            });
        }
        selectTypesDialog.show();
    }

    /**
     * Built on first use around the shared typeList; the chosen type's id goes to pWellId, which
     * submission requires, and its name to the label.
     */
    private void showSelectAskTypesDialog() {
        if (selectAskTypesDialog == null) {
            selectAskTypesDialog = new SelectAskTypesDialog(this, typeList, "请选择联盟类型");
            selectAskTypesDialog.setOnSelectTypesListener(type -> {
                tvWell.setText(type.name);
                pWellId = type.id;
            });
        }
        selectAskTypesDialog.show();
    }

    /**
     * Clears typeList first so a repeated load does not duplicate entries, converts each array
     * element to HomeTypeResponse through Gson, then opens the picker. If a JSONException stops
     * the loop, the list keeps the entries parsed before it and no picker is shown.
     */
    private void getTypes() {
        AsynHttpRequest.httpGet(this, "https://app.example/api/common/consultCategory", JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String describe) {
                        try {
                            typeList.clear();
                            for (int i = 0, j = obj.length(); i < j; i++) {
                                JSONObject object = obj.getJSONObject(i);
                                HomeTypeResponse response = new Gson().fromJson(object.toString(), HomeTypeResponse.class);
                                typeList.add(response);
                            }
                            showSelectAskTypesDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(ApplyUnionMasterActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ApplyUnionMasterActivity.this, "网络开小差啦"));
    }

    /**
     * The picked date string is written straight into tvTime, and submission reads that text back
     * as work_time.
     */
    private void showSelectDateDialog() {
        if (selectDateDialog == null) {
            selectDateDialog = new SelectDateDialog(this, "");
            selectDateDialog.setOnDateListener(dateStr -> tvTime.setText(dateStr));
        }
        selectDateDialog.show();
    }

    /**
     * Checks run in a fixed order and stop at the first missing value with a single toast, so a
     * user missing both the cover image and the name is told only about the image. Email is the
     * one field not required and is sent as typed, even when empty.
     */
    private void submitZFHAuth() {
        if (Utils.isEmpty(imgStr)) {
            Utils.showToast(this, "请上传联盟图片");
            return;
        }
        String zfhNameStr = etLNName.getText().toString();
        if (Utils.isEmpty(zfhNameStr)) {
            Utils.showToast(this, "请输入联盟盟主姓名");
            return;
        }
        String nameStr = etName.getText().toString();
        if (Utils.isEmpty(nameStr)) {
            Utils.showToast(this, "请输入咨询师姓名");
            return;
        }
        if (Utils.isEmpty(sexId)) {
            Utils.showToast(this, "请选择性别");
            return;
        }
        String phoneStr = etPhone.getText().toString();
        if (Utils.isEmpty(phoneStr)) {
            Utils.showToast(this, "请输入联系电话");
            return;
        }
        String emailStr = etEmail.getText().toString();
        String idStr = etID.getText().toString();
        if (Utils.isEmpty(idStr)) {
            Utils.showToast(this, "请输入身份证号码");
            return;
        }
        // Accepts ID numbers of 15 or 18 characters. Content is not checked.
        if (idStr.length() != 15 && idStr.length() != 18) {
            Utils.showToast(this, "请输入有效的身份证号码");
            return;
        }
        if (Utils.isEmpty(fontStr)) {
            Utils.showToast(this, "请上传身份证正面");
            return;
        }
        if (Utils.isEmpty(behindStr)) {
            Utils.showToast(this, "请上传身份证背面");
            return;
        }
        if (Utils.isEmpty(pWellId)) {
            Utils.showToast(this, "请选择联盟类型");
            return;
        }
        String timeStr = tvTime.getText().toString();
        if (Utils.isEmpty(timeStr)) {
            Utils.showToast(this, "请选择从业时间");
            return;
        }
        // Keys are the server's field names; gender carries "1" or "2", and the image fields carry
        // the full URLs returned by the earlier uploads.
        Map<String, String> maps = new HashMap<>();
        maps.put("consult_name", nameStr);
        maps.put("gender", sexId);
        maps.put("consult_tel", phoneStr);
        maps.put("email", emailStr);
        maps.put("card_f_img", fontStr);
        maps.put("card_b_img", behindStr);
        maps.put("class_id", pWellId);
        maps.put("idcard", idStr);
        maps.put("work_time", timeStr);
        // Constant type value sent with every application from this screen.
        maps.put("type", "17");
        maps.put("name", zfhNameStr);
        maps.put("cover_image", imgStr);
        // A successful post is followed by getUserInfo, which decides whether the agreement still
        // needs signing.
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/consult/openZfh", maps, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        getUserInfo();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(ApplyUnionMasterActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ApplyUnionMasterActivity.this, "网络开小差啦"));
    }

    /**
     * Only RESULT_OK results are handled; a cancelled picker, agreement page or checking screen
     * leaves the form as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // picture selector result
                case PictureConfig.CHOOSE_REQUEST:
                    // Each selected item shows a loading dialog and starts its own upload;
                    // upload() builds its File from filePathForUpload during the call, so setting
                    // the path right before the call passes this item's path.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        for (LocalMedia localMedia : selectList) {
                            try {
                                ld = new LoadingDialog(ApplyUnionMasterActivity.this);
                                ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                                ld.show();
                                filePathForUpload = localMedia.getRealPath();
                                upload();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (ld != null) {
                                    ld.close();
                                }
                                Utils.showToast(ApplyUnionMasterActivity.this, "上传文件失败");
                            }
                        }
                    }
                    break;
                // The agreement page returned OK, so the flow moves on to the checking screen
                // under request code 0, the same code used when the agreement was already signed.
                case 11011:
                    startActivityForResult(new Intent(this, CheckingActivity.class), 0);
                    break;
                // The checking screen returned OK, so this activity reports OK to its own caller
                // and closes.
                case 0:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * Sends the file as a multipart form part named "file" through a new OkHttpClient. The enqueue
     * callbacks run off the main thread, so every view and dialog change is posted with
     * runOnUiThread.
     */
    private void upload() {
        File file = new File(filePathForUpload);
        OkHttpClient client = new OkHttpClient();
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
        Request request = new Request.Builder()
                .url("https://app.example/api/common/upload")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // If posting the failure handling to the UI thread throws, the dialog is closed
                // and the toast shown directly as a fallback.
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(ApplyUnionMasterActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(ApplyUnionMasterActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully here on the background thread, and only the resulting
                // string is handed to the UI thread.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ld != null) {
                                ld.close();
                            }
                            if (!Utils.isEmpty(result)) {
                                JSONObject object = new JSONObject(result);
                                // A code of 1 marks success, and the uploaded file's data object
                                // is then converted to UploadResponse; a missing code or data key
                                // throws JSONException and reaches the catch below.
                                if (object.getInt("code") == 1) {
                                    UploadResponse uploadResponse = new Gson().fromJson(object.getJSONObject("data").toString(), UploadResponse.class);
                                    // Example: tapping the ID front image set typeStr to "font",
                                    // so the URL goes into fontStr and is shown in ivFront with
                                    // the no_banner placeholder.
                                    switch (typeStr) {
                                        case "img":
                                            imgStr = uploadResponse.fullurl;
                                            Utils.showImage(ApplyUnionMasterActivity.this, imgStr, R.drawable.no_banner, ivImg);
                                            break;
                                        case "font":
                                            fontStr = uploadResponse.fullurl;
                                            Utils.showImage(ApplyUnionMasterActivity.this, fontStr, R.drawable.no_banner, ivFront);
                                            break;
                                        case "behind":
                                            behindStr = uploadResponse.fullurl;
                                            Utils.showImage(ApplyUnionMasterActivity.this, behindStr, R.drawable.no_banner, ivBehind);
                                            break;
                                    }
                                } else {
                                    // The server message is shown when present; an empty one falls
                                    // back to the generic upload failure text, and a missing key
                                    // throws into the catch.
                                    String msg = object.getString("msg");
                                    if (Utils.isEmpty(msg)) msg = "上传文件失败";
                                    Utils.showToast(ApplyUnionMasterActivity.this, msg);
                                }
                            } else {
                                Utils.showToast(ApplyUnionMasterActivity.this, "上传文件失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(ApplyUnionMasterActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Shown when the camera and storage group is not fully granted, to explain the need before
     * asking. Confirming (isCancel false) starts the permission request, while cancelling does
     * nothing. The dialog is created once.
     */
    private void showCD() {
        if (cd == null) {
            cd = new ConfirmDialog(this, "提示", "为了正常地使用上传图片功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
            cd.setOnCancelListener(isCancel -> {
                if (!isCancel) {
                    requestPermissions();
                }
            });
        }
        cd.show();
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handling runs first, then the ids specific to this form.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_zxs_auth_submit:
                submitZFHAuth();
                break;
            case R.id.iv_zxs_auth_lm_image:
                // typeStr is recorded before the permission flow because the later upload result
                // reads it to decide which picture was replaced.
                typeStr = "img";
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {
                    showCD();
                } else {
                    requestPermissions();
                }
                break;
            case R.id.iv_zxs_auth_front:
                typeStr = "font";
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {
                    showCD();
                } else {
                    requestPermissions();
                }
                break;
            case R.id.iv_zxs_auth_behind:
                typeStr = "behind";
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {
                    showCD();
                } else {
                    requestPermissions();
                }
                break;
            case R.id.layout_zxs_auth_sex:
                showSelectTypeDialog();
                break;
            case R.id.layout_zxs_auth_well:
                // Categories are fetched on the first tap only; getTypes opens the picker itself
                // after loading, and later taps reuse the loaded list.
                if (typeList.size() == 0) {
                    getTypes();
                } else {
                    showSelectAskTypesDialog();
                }
                break;
            case R.id.layout_zxs_auth_time:
                showSelectDateDialog();
                break;
        }
    }
}

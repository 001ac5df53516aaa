/*
 * Runs the lecturer certification form. It pre-fills name, gender, phone and email from the
 * existing record, and refreshes the user record each time the screen resumes. The user picks
 * gender, a specialty and a work start date from dialogs. Front and back ID photos are uploaded
 * through OkHttp and kept as returned URLs. Submission requires the share flag, a bound union and
 * every required field. After that, it leads through an agreement-signing web page when none is
 * signed yet, then to a checking screen whose OK result closes this one.
 */
package com.obdetor.ylplatform.me;

import android.Manifest;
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
import com.obdetor.ylplatform.team.ShareActivity;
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
 * 讲师版认证
 */
public class JSAuthActivity extends BaseActivity {
    private ConfirmDialog cd;
    /**
     * typeStr is "font" or "behind" and is set by the last photo slot tapped. fontStr and
     * behindStr hold the uploaded image URLs that submission requires. filePathForUpload carries
     * the picked file's path into upload().
     */
    private String typeStr, filePathForUpload, fontStr, behindStr;
    private ImageView ivFront, ivBehind;
    private EditText etName, etPhone, etID, etEmail;
    private TextView tvSex, tvWell, tvTime;
    private SelectStrTypesDialog selectTypesDialog;
    private SelectAskTypesDialog selectAskTypesDialog;
    private SelectDateDialog selectDateDialog;
    private SelectPictureDialog selectPictureDialog;
    /**
     * sexId and pWellId stay null until a picker or the prefill sets them, and submission rejects
     * them while empty.
     */
    private String sexId, pWellId, tgyStr111 = "0";
    /**
     * Latest user record from getUserInfo(). Submission needs it for union_id and to decide
     * whether the agreement still has to be signed.
     */
    private UserInfoResponse obj;
    /**
     * Filled once by getTypes(). The same list instance is handed to the specialty dialog, so it
     * must be cleared and refilled in place rather than replaced.
     */
    private List<HomeTypeResponse> typeList;
    /**
     * Only the most recently created loading dialog is kept. The upload callbacks close whichever
     * one this field holds.
     */
    private LoadingDialog ld;
    /**
     * All three permissions are requested together, and the photo dialog opens only when every one
     * is granted.
     */
    private final String[] PERMISSION_CAMERA = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_js_auth);
        initViews();
        // Prefill runs only on creation and not in onResume, so text the user has typed is not
        // overwritten when returning from another screen.
        getTeacherDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, for example after coming back from the share screen or the
        // settings page, so union_id and consult_info reflect the latest server state at submit
        // time.
        getUserInfo();
    }

    private void initViews() {
        setTitles("讲师认证");
        // The flag is cleared each time this screen is created, so a share done before opening it
        // does not count; submission waits until something sets it true again.
        Const.isClickShare = false;
        typeList = new ArrayList<>();
        etName = (EditText) findViewById(R.id.et_zxs_auth_name);
        etPhone = (EditText) findViewById(R.id.et_zxs_auth_phone);
        etID = (EditText) findViewById(R.id.et_zxs_auth_id);
        etEmail = (EditText) findViewById(R.id.et_zxs_auth_email);
        tvSex = (TextView) findViewById(R.id.tv_zxs_auth_sex);
        tvWell = (TextView) findViewById(R.id.tv_zxs_auth_well);
        tvTime = (TextView) findViewById(R.id.tv_zxs_auth_time);
        ivFront = (ImageView) findViewById(R.id.iv_zxs_auth_front);
        ivBehind = (ImageView) findViewById(R.id.iv_zxs_auth_behind);
        ivFront.setOnClickListener(this);
        ivBehind.setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_sex).setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_time).setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_well).setOnClickListener(this);
        Button btnSubmit = (Button) findViewById(R.id.btn_zxs_auth_submit);
        btnSubmit.setText("提交");
        btnSubmit.setOnClickListener(this);

    }

    /**
     * 获取详情
     */
    private void getTeacherDetails() {
        // Posts the current user id and copies the existing consultant name, gender, phone and
        // email into the form. The ID number, photos, specialty and work time are never prefilled
        // and must always be entered by the user.
        Map<String, String> param = new HashMap<>();
        param.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(this,
                "https://platform.example/api/consult/consultDetail", param, TeacherDetailsResponse.class,
                new JsonHttpRepSuccessListener<TeacherDetailsResponse>() {

                    @Override
                    public void onRequestSuccess(TeacherDetailsResponse obj, String describe) {
                        etName.setText(obj.consult_name);
                        // sexId takes the numeric gender as text only when it is a picker id.
                        // For example, gender 0 leaves it unset.
                        if (obj.gender == 1 || obj.gender == 2) {
                            sexId = obj.gender + "";
                        }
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

                    // A server-side failure is ignored on purpose here, leaving the form blank for
                    // manual entry; only a network failure shows a toast.
                    @Override
                    public void onRequestFail(int code, Object data, String describe) {

                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(JSAuthActivity.this,
                        "网络开小差啦"));
    }

    /**
     * 获取用户信息
     *
     */
    private void getUserInfo() {
        // Sends an empty parameter map, so the request relies on whatever identity the shared HTTP
        // helper attaches. A failure leaves obj as it was, which may still be null.
        AsynHttpRequest.httpPostMAP(this,
                "https://platform.example/api/user/userInfoo", new HashMap<>(), UserInfoResponse.class,
                new JsonHttpRepSuccessListener<UserInfoResponse>() {

                    @Override
                    public void onRequestSuccess(UserInfoResponse userInfoResponse, String describe) {
                        obj = userInfoResponse;
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(JSAuthActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(JSAuthActivity.this,
                        "网络开小差啦"));
    }

    /**
     * 获取权限
     */
    private void requestPermissions() {
        // Called both after the explanation dialog is confirmed and directly when permissions are
        // already held. In the latter case the library reports them as granted, and the photo
        // dialog opens.
        XXPermissions.with(this)
                // 申请多个权限
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // A partial grant only shows a toast and does not open the picker, so the
                        // user must tap the photo again after granting the rest.
                        if (!isAll) {
                            Utils.showToast(JSAuthActivity.this, "获取部分权限成功，但部分权限未正常授予");
                        } else {
                            showPhotoDialog();
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // quick means the denial is permanent, so the only remaining path is the
                        // system settings page; onResume then reloads the user record on return.
                        if (quick) {
                            Utils.showToast(JSAuthActivity.this, "被永久拒绝授权，请手动授予权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(JSAuthActivity.this, true);
                        } else {
                            Utils.showToast(JSAuthActivity.this, "获取权限失败");
                        }
                    }
                });
    }

    /**
     * 显示选择照片对话框
     */
    private void showPhotoDialog() {
        // The dialog is created once and reused. Picked images come back through onActivityResult
        // under PictureConfig.CHOOSE_REQUEST.
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(this);
        }
        selectPictureDialog.show();
    }

    /**
     * 显示选择性别对话框
     */
    private void showSelectTypeDialog() {
        // The two options are built once, together with the dialog. Position 0 maps to id "1" and
        // position 1 to id "2", and 0 is passed as the initial position.
        if (selectTypesDialog == null) {
            List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse obj = new StrTypesResponse();
            obj.name = "男";
            obj.id = "1";
            list.add(obj);
            obj = new StrTypesResponse();
            obj.name = "女";
            obj.id = "2";
            list.add(obj);
            selectTypesDialog = new SelectStrTypesDialog(this, list, 0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {

                @Override
                public void onSelectDone(int position) {
                    // This local obj hides the UserInfoResponse field of the same name, so
                    // selecting a gender never touches the user record.
                    StrTypesResponse obj = list.get(position);
                    sexId = obj.id;
                    tvSex.setText(obj.name);
                }
            });
        }
        selectTypesDialog.show();
    }

    /**
     * 显示选择专长方向对话框
     */
    private void showSelectAskTypesDialog() {
        if (selectAskTypesDialog == null) {
            // Created only after typeList has been loaded. Later clicks reuse this instance, which
            // reads the same list object.
            selectAskTypesDialog = new SelectAskTypesDialog(this, typeList, "请选择专长方向");
            selectAskTypesDialog.setOnSelectTypesListener(new SelectAskTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(HomeTypeResponse type) {
                    tvWell.setText(type.name);
                    pWellId = type.id;
                }
            });
        }
        selectAskTypesDialog.show();
    }

    /**
     * 获取专长方向列表
     */
    private void getTypes() {
        // Each array element is converted to a HomeTypeResponse with Gson, and the dialog opens as
        // soon as loading finishes. A malformed element aborts the loop before the dialog is
        // shown.
        AsynHttpRequest.httpGet(this,
                "https://platform.example/api/common/consultCategory", JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {

                    @Override
                    public void onRequestSuccess(JSONArray obj, String describe) {
                        try {
                            int length = obj.length();
                            // Clearing first keeps a repeated fetch from duplicating entries. If
                            // the server returns an empty array, the list stays empty and every
                            // click on the specialty row fetches again.
                            typeList.clear();
                            for (int i = 0; i < length; i++) {
                                HomeTypeResponse temp = new Gson()
                                        .fromJson(obj.getJSONObject(i).toString(), HomeTypeResponse.class);
                                typeList.add(temp);
                            }
                            showSelectAskTypesDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(JSAuthActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(JSAuthActivity.this,
                        "网络开小差啦"));
    }

    /**
     * 显示选择日期框
     */
    private void showSelectDateDialog() {
        // The chosen date string goes straight into tvTime, and submission later reads that text
        // back as work_time.
        if (selectDateDialog == null) {
            selectDateDialog = new SelectDateDialog(this, "");
            selectDateDialog.setOnDateListener(new SelectDateDialog.OnDateListener() {
                @Override
                public void onGet(String date) {
                    tvTime.setText(date);
                }
            });
        }
        selectDateDialog.show();
    }

    /**
     * 提交讲师身份认证
     */
    private void submitZFHAuth() {
        // A missing user record usually means the resume request failed; it is requested again and
        // the user has to press submit once more.
        if (obj == null) {
            Utils.showToast(this, "网络开小差啦");
            getUserInfo();
            return;
        }
        // The checks run in the order of the form, and only the first missing item is reported.
        // Email is read but never checked, so an empty value is sent as is.
        if (Utils.isEmpty(obj.union_id)) {
            Utils.showToast(this, "请先绑定联盟");
            return;
        }
        String name = etName.getText().toString();
        if (Utils.isEmpty(name)) {
            Utils.showToast(this, "请输入咨询师姓名");
            return;
        }
        if (Utils.isEmpty(sexId)) {
            Utils.showToast(this, "请选择性别");
            return;
        }
        String phone = etPhone.getText().toString();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入联系电话");
            return;
        }
        String email = etEmail.getText().toString();
        String id = etID.getText().toString();
        if (Utils.isEmpty(id)) {
            Utils.showToast(this, "请输入身份证号码");
            return;
        }
        // Only the length is checked, and 15 or 18 characters are accepted. For example,
        // 15 or 18 characters pass and 16 or 19 fail. The characters themselves are not checked.
        if (id.length() != 15 && id.length() != 18) {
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
            Utils.showToast(this, "请选择专长方向");
            return;
        }
        String time = tvTime.getText().toString();
        if (Utils.isEmpty(time)) {
            Utils.showToast(this, "请选择从业时间");
            return;
        }

        // Every value sent comes either from the validated fields or from obj. The image fields
        // carry the URLs returned by upload(), not local paths.
        Map<String, String> param = new HashMap<>();
        param.put("consult_name", name);
        param.put("gender", sexId);
        param.put("consult_tel", phone);
        param.put("email", email);
        param.put("card_f_img", fontStr);
        param.put("card_b_img", behindStr);
        param.put("class_id", pWellId);
        param.put("idcard", id);
        param.put("work_time", time);
        // The type value is a fixed literal sent with every submission from this screen.
        param.put("type", "21");
        param.put("union_id", obj.union_id);

        AsynHttpRequest.httpPostMAP(this,
                "https://platform.example/api/consult/openZfh", param, Object.class,
                new JsonHttpRepSuccessListener<Object>() {

                    @Override
                    public void onRequestSuccess(Object o, String describe) {
                        // Uses the user record fetched before submitting. Without consult_info or
                        // a sign_path, the user first signs the agreement in WebActivity, whose OK
                        // result (11011) leads on to the checking screen.
                        if (obj.consult_info == null
                                || Utils.isEmpty(obj.consult_info.sign_path)) {
                            startActivityForResult(new Intent(JSAuthActivity.this, WebActivity.class)
                                    .putExtra("title", "平台专家入驻协议")
                                    .putExtra("url", "https://platform.example/#/pages/index/zxs_rule")
                                    .putExtra("showSign", true), 11011);
                        } else {
                            startActivityForResult(new Intent(JSAuthActivity.this, CheckingActivity.class),
                                    0);
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(JSAuthActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(JSAuthActivity.this,
                        "网络开小差啦"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code, so backing out of any
        // child screen simply leaves the form as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // An OK result from the checking screen is passed back to this screen's caller
                // before closing.
                case 0:
                    setResult(RESULT_OK);
                    finish();
                    break;
                // Reached after the agreement page returns OK, which is taken as the signature
                // being done; the checking screen opens next.
                case 11011:
                    startActivityForResult(new Intent(JSAuthActivity.this, CheckingActivity.class),
                            0);
                    break;
                // Each selected item starts its own upload. With the usual single pick this is one
                // upload for the slot named by typeStr.
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        for (LocalMedia result : selectList) {
                            try {
                                ld = new LoadingDialog(this);
                                ld.setInterceptBack(true).setLoadingText("加载中...")
                                        .setLoadStyle(0);
                                ld.show();
                                // upload() turns this path into a File before returning, so the
                                // path must be assigned before the call, even though the request
                                // itself finishes later.
                                filePathForUpload = result.getRealPath();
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
            }
        }
    }

    /**
     * 上传文件
     */
    private void upload() {
        // A new OkHttpClient is built for each upload. The file is sent as a single multipart part
        // named "file" under its own file name.
        final File file = new File(filePathForUpload);
        OkHttpClient mOkHttpClient = new OkHttpClient();
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
        final Request request = new Request.Builder().url("https://platform.example/api/common/upload").post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                try {
                    JSAuthActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(JSAuthActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(JSAuthActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp worker thread, and all view and field updates are
                // then posted to the UI thread.
                final String result = response.body().string();
                JSAuthActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The loading dialog is closed before parsing, so every outcome below,
                            // success or error, leaves it closed.
                            if (ld != null) {
                                ld.close();
                            }
                            if (Utils.isEmpty(result)) {
                                Utils.showToast(JSAuthActivity.this, "上传文件失败");
                            } else {
                                JSONObject jb = new JSONObject(result);
                                if (jb.getInt("code") == 1) {
                                    UploadResponse obj = new Gson()
                                            .fromJson(jb.getJSONObject("data").toString(), UploadResponse.class);
                                    // typeStr is read when the response arrives, not when the
                                    // picture was picked, so the URL goes to the slot that was
                                    // tapped last. Any other value stores nothing.
                                    switch (typeStr) {
                                        case "font":
                                            fontStr = obj.fullurl;
                                            Utils.showImage(JSAuthActivity.this, fontStr, R.drawable.no_banner,
                                                    ivFront);
                                            break;
                                        case "behind":
                                            behindStr = obj.fullurl;
                                            Utils.showImage(JSAuthActivity.this, behindStr, R.drawable.no_banner,
                                                    ivBehind);
                                            break;
                                    }
                                } else {
                                    // A non-success code shows the server's msg, or the generic
                                    // failure text if msg is empty. A body that is not JSON, or
                                    // lacks code, ends in the JSONException branch instead.
                                    String msg = jb.getString("msg");
                                    if (Utils.isEmpty(msg)) {
                                        msg = "上传文件失败";
                                    }
                                    Utils.showToast(JSAuthActivity.this, msg);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(JSAuthActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * 显示权限说明对话框
     */
    private void showCD() {
        // Built once and reused. It explains why camera and storage access is needed before the
        // system prompt appears.
        if (cd == null) {
            cd = new ConfirmDialog(this, "提示",
                    "为了正常地使用上传图片功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
            cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {

                @Override
                public void onCancelDone(boolean isCancel) {
                    // isCancel false corresponds to the confirm button, and only then are
                    // permissions requested; cancelling just closes the dialog.
                    if (!isCancel) {
                        requestPermissions();
                    }
                }
            });
        }
        cd.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_zxs_auth_front:
                typeStr = "font";
                // When permissions are already held, the explanation dialog is skipped and the
                // request call leads straight to the photo dialog.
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
                // The specialty list is loaded lazily on the first click. Once it holds entries,
                // the cached list and dialog are reused without another request.
                if (typeList.size() == 0) {
                    getTypes();
                } else {
                    showSelectAskTypesDialog();
                }
                break;
            case R.id.layout_zxs_auth_time:
                showSelectDateDialog();
                break;
            case R.id.btn_zxs_auth_submit:
                // Submission is blocked until the share flag is set. Otherwise the share screen
                // opens with isAuth true, and the refreshed state is picked up when this screen
                // resumes.
                if (Const.isClickShare) {
                    submitZFHAuth();
                } else {
                    Utils.showToast(this, "请先完成微信分享");
                    startActivity(new Intent(JSAuthActivity.this, ShareActivity.class)
                            .putExtra("isAuth", true));
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Runs a form for applying as a new-media lecturer. It collects name, gender, phone, email, ID
 * number, front and back ID photos, a speciality category and a start-of-work date, and posts them
 * once every check passes. On creation it prefills the form from the user's stored consult record,
 * and on each resume it reloads user info, which submit needs for union_id. The dialogs and upload
 * callbacks write sexId, pWellId, fontStr and behindStr, and submitZFHAuth reads those fields
 * back. Submit is gated by Const.isClickShare. After a successful submit, the flow chains through
 * result codes 11011 and 0 and ends with RESULT_OK.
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

public class ApplyNewMediaJSActivity extends BaseActivity {

    /**
     * The three permissions are checked and requested as one group, and the photo dialog opens
     * only when every one of them is granted.
     */
    private final String[] PERMISSION_CAMERA = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private EditText etName,etPhone,etID, etEmail;
    private TextView tvSex, tvWell, tvTime;
    private ImageView ivFront, ivBehind;
    private List<HomeTypeResponse> typeList;
    private SelectStrTypesDialog selectTypesDialog;
    private SelectPictureDialog selectPictureDialog;
    private SelectAskTypesDialog selectAskTypesDialog;
    private SelectDateDialog selectDateDialog;
    /**
     * typeStr is "font" or "behind", set by the image tapped, and it picks which slot the next
     * upload result fills. fontStr and behindStr hold the uploaded image URLs. sexId is "1" or
     * "2", and pWellId is the chosen category id.
     */
    private String typeStr, pWellId, filePathForUpload, fontStr, behindStr, sexId;
    private LoadingDialog ld;
    private ConfirmDialog cd;
    /**
     * Null until the first getUserInfo success; submit refetches instead of proceeding while it is
     * null.
     */
    private UserInfoResponse obj;

    private String tgyStr111 = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_js_auth);
        initViews();
        // The prefill request runs once per creation, while user info is reloaded on every resume.
        getTeacherDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取用户信息，提交前需确认已绑定联盟
        getUserInfo();
    }

    private void initViews() {
        setTitles("开通新媒体授课老师");
        // Clearing the flag here means that every new instance of this screen blocks submit until
        // Const.isClickShare is set to true again.
        Const.isClickShare=false;
        typeList = new ArrayList<>();

        etName = findViewById(R.id.et_zxs_auth_name);
        etPhone = findViewById(R.id.et_zxs_auth_phone);
        etID = findViewById(R.id.et_zxs_auth_id);
        etEmail = findViewById(R.id.et_zxs_auth_email);
        tvSex = findViewById(R.id.tv_zxs_auth_sex);
        tvWell = findViewById(R.id.tv_zxs_auth_well);
        tvTime = findViewById(R.id.tv_zxs_auth_time);
        ivFront = findViewById(R.id.iv_zxs_auth_front);
        ivBehind = findViewById(R.id.iv_zxs_auth_behind);

        ivFront.setOnClickListener(this);
        ivBehind.setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_sex).setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_time).setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_well).setOnClickListener(this);

        Button btn = findViewById(R.id.btn_zxs_auth_submit);
        btn.setText("提交");
        btn.setOnClickListener(this);
    }

    private void getTeacherDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getUserId());

        String url = "https://platform.example/api/consult/consultDetail";
        // On failure the callback does nothing, so a failed prefill leaves the form empty with no
        // message; only a network error shows a toast.
        AsynHttpRequest.httpPostMAP(this, url, params, TeacherDetailsResponse.class,
                new JsonHttpRepSuccessListener<TeacherDetailsResponse>() {
                    @Override
                    public void onRequestSuccess(TeacherDetailsResponse obj, String describe) {
                        // Prefills the form from the stored consult record. Gender 1 and 2 get
                        // labels, and any other value leaves the label blank and sexId unset, so
                        // the user has to pick one.
                        etName.setText(obj.consult_name);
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
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders)
                        -> Utils.showToast(this, "网络开小差啦"));
    }

    /**
     * Sends an empty parameter map, and each success replaces obj, so a union binding made on
     * another screen is seen after returning here.
     */
    private void getUserInfo() {
        String url = "https://platform.example/api/user/userInfoo";
        Map<String, String> params = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, url, params, UserInfoResponse.class,
                new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String describe) {
                        // Qualified with the outer class because the callback parameter obj
                        // shadows the field.
                        ApplyNewMediaJSActivity.this.obj = obj;
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(ApplyNewMediaJSActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders)
                        -> Utils.showToast(this, "网络开小差啦"));
    }

    private void requestPermissions() {
        // All granted opens the photo dialog; a partial grant only toasts; a permanent denial
        // toasts and opens the settings page; any other denial toasts a failure.
        XXPermissions.with(this).permission(PERMISSION_CAMERA).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> permissions, boolean all) {
                if (!all) {
                    Utils.showToast(ApplyNewMediaJSActivity.this,
                            "获取部分权限成功，但部分权限未正常授予");
                    return;
                }

                showPhotoDialog();
            }

            @Override
            public void noPermission(List<String> permissions, boolean never) {
                if (never) {
                    Utils.showToast(ApplyNewMediaJSActivity.this, "被永久拒绝授权，请手动授予权限");
                    XXPermissions.gotoPermissionSettings(ApplyNewMediaJSActivity.this, true);
                } else {
                    Utils.showToast(ApplyNewMediaJSActivity.this, "获取权限失败");
                }
            }
        });
    }

    /**
     * The picture dialog is built once and reused; picked files are handled in onActivityResult
     * under PictureConfig.CHOOSE_REQUEST.
     */
    private void showPhotoDialog() {
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(this);
        }
        selectPictureDialog.show();
    }

    /**
     * The two options are built once; their ids "1" and "2" match the gender codes that the
     * prefill turns into labels.
     */
    private void showSelectTypeDialog() {
        if (selectTypesDialog == null) {
            List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse dto = new StrTypesResponse();
            dto.name = "男";
            dto.id = "1";
            list.add(dto);
            StrTypesResponse dto2 = new StrTypesResponse();
            dto2.name = "女";
            dto2.id = "2";
            list.add(dto2);

            selectTypesDialog = new SelectStrTypesDialog(this, list, 0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int index) {
                    // The index maps into the captured list, e.g. index 1 gives sexId "2" and
                    // label 女.
                    StrTypesResponse type = list.get(index);
                    sexId = type.id;
                    tvSex.setText(type.name);
                }
            });
        }
        selectTypesDialog.show();
    }

    private void showSelectAskTypesDialog() {
        if (selectAskTypesDialog == null) {
            // The dialog keeps the typeList reference it was built with, and onClick only reaches
            // this after typeList has entries.
            selectAskTypesDialog = new SelectAskTypesDialog(ApplyNewMediaJSActivity.this, typeList, "请选择专长方向");
            selectAskTypesDialog.setOnSelectTypesListener(new SelectAskTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(HomeTypeResponse type) {
                    tvWell.setText(type.name);
                    // Only the id is kept for submit, where it is sent as class_id; the name is
                    // shown in tvWell only.
                    pWellId = type.id;
                }
            });
        }
        selectAskTypesDialog.show();
    }

    /**
     * Each element is parsed with Gson and added to the cleared typeList, then the dialog opens.
     * If a JSONException occurs, the dialog does not open. Items parsed before it stay in
     * typeList, so the next tap skips the fetch.
     */
    private void getTypes() {
        String url = "https://platform.example/api/common/consultCategory";
        // The response is parsed as a JSONArray of category objects, each converted to
        // HomeTypeResponse.
        AsynHttpRequest.httpGet(this, url, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String describe) {
                        try {
                            int len = obj.length();
                            // Clearing before the loop stops a repeated fetch from doubling the
                            // list.
                            typeList.clear();
                            for (int i = 0; i < len; i++) {
                                JSONObject json = obj.getJSONObject(i);
                                HomeTypeResponse dto = new Gson().fromJson(json.toString(),
                                        HomeTypeResponse.class);
                                typeList.add(dto);
                            }

                            // The dialog opens only after the whole array parsed, so the first tap
                            // on the speciality row both loads and shows the list.
                            showSelectAskTypesDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(ApplyNewMediaJSActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders)
                        -> Utils.showToast(this, "网络开小差啦"));
    }

    private void showSelectDateDialog() {
        if (selectDateDialog == null) {
            selectDateDialog = new SelectDateDialog(this, "");
            selectDateDialog.setOnDateListener(new SelectDateDialog.OnDateListener() {
                @Override
                public void onGet(String date) {
                    // The chosen date is stored nowhere but this label; submit reads tvTime's text
                    // back as work_time.
                    tvTime.setText(date);
                }
            });
        }
        selectDateDialog.show();
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and stops. The order is
     * user info, union binding, name, gender, phone, ID number, both ID images, speciality and
     * date. Email is the only field not checked.
     */
    private void submitZFHAuth() {
        // With no user info yet, this only starts a fetch and returns without a message, so the
        // user must tap submit again after it arrives.
        if (obj == null) {
            getUserInfo();
            return;
        }
        if (Utils.isEmpty(obj.union_id)) {
            Utils.showToast(this, "请先绑定联盟");
            return;
        }

        String name = etName.getText().toString();
        if (Utils.isEmpty(name)) {
            Utils.showToast(this, "请输入咨询师姓名");
            return;
        }

        if(Utils.isEmpty(sexId)){
            Utils.showToast(this, "请选择性别");
            return;
        }

        String phone = etPhone.getText().toString();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入联系电话");
            return;
        }

        // Email is optional and is sent even when empty.
        String email = etEmail.getText().toString();

        String code = etID.getText().toString();
        if (Utils.isEmpty(code)) {
            Utils.showToast(this, "请输入身份证号码");
            return;
        }
        // Only the length is checked: 15 or 18 characters pass whatever they contain.
        if(code.length()!=15 && code.length()!=18){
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

        if(Utils.isEmpty(pWellId)){
            Utils.showToast(this, "请选择专长方向");
            return;
        }

        String time = tvTime.getText().toString();
        if (Utils.isEmpty(time)) {
            Utils.showToast(this, "请选择从业时间");
            return;
        }

        // Each value comes from the field or label set earlier: gender from sexId, image URLs from
        // the upload results, class_id from pWellId. type is fixed at "21" and union_id comes from
        // the loaded user info.
        Map<String, String> params = new HashMap<>();
        params.put("consult_name", name);
        params.put("gender", sexId);
        params.put("consult_tel", phone);
        params.put("email", email);
        params.put("card_f_img", fontStr);
        params.put("card_b_img", behindStr);
        params.put("class_id", pWellId);
        params.put("idcard", code);
        params.put("work_time", time);
        params.put("type","21");
        params.put("union_id", obj.union_id);

        String url = "https://platform.example/api/consult/openZfh";
        AsynHttpRequest.httpPostMAP(this, url, params, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        // The branch uses user info loaded before submit. If a sign_path is
                        // already on record, the checking screen opens with request 0. Otherwise
                        // the agreement page opens with signing enabled under request 11011, and
                        // its OK result leads to the checking screen.
                        if(ApplyNewMediaJSActivity.this.obj.consult_info != null
                        && !Utils.isEmpty(ApplyNewMediaJSActivity.this.obj.consult_info.sign_path)){
                            startActivityForResult(new Intent(ApplyNewMediaJSActivity.this,
                                    CheckingActivity.class), 0);
                        }else{
                            startActivityForResult(new Intent(ApplyNewMediaJSActivity.this,
                                    WebActivity.class)
                                            .putExtra("title","平台专家入驻协议")
                                            .putExtra("url","https://platform.example/#/pages/index/zxs_rule")
                                            .putExtra("showSign",true),
                                    11011);
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(ApplyNewMediaJSActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders)
                        -> Utils.showToast(this, "网络开小差啦"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result is dropped, so a cancelled picker, an unsigned agreement or a checking
        // screen closed without OK leaves this screen as it is.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.size() > 0) {
                    // Each selected item shows a loading dialog and starts its own upload, and ld
                    // then refers to the newest dialog.
                    for (LocalMedia media : selectList) {
                        try {
                            ld = new LoadingDialog(ApplyNewMediaJSActivity.this);
                            ld.setInterceptBack(true)
                                    .setLoadingText("加载中...")
                                    .setLoadStyle(0);
                            ld.show();

                            // upload reads filePathForUpload when it builds the File, before it
                            // returns, so each request carries the path set just before it.
                            filePathForUpload = media.getRealPath();
                            upload();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(ApplyNewMediaJSActivity.this, "上传文件失败");
                        }
                    }
                }
                break;
            // The checking screen returned OK, so this screen passes RESULT_OK to its own caller
            // and closes.
            case 0:
                setResult(RESULT_OK);
                finish();
                break;
            // The agreement page returned OK, so the checking screen opens under request 0, and
            // its OK result is handled by case 0 above.
            case 11011:
                startActivityForResult(new Intent(ApplyNewMediaJSActivity.this,
                        CheckingActivity.class), 0);
                break;
        }
    }

    /**
     * Posts the file as one multipart form part named "file", through a new OkHttpClient per call.
     * OkHttp runs the callbacks off the main thread, so every dialog and view change is posted
     * with runOnUiThread.
     */
    private void upload() {
        File file = new File(filePathForUpload);

        OkHttpClient client = new OkHttpClient();
        // The part is sent with content type multipart/form-data whatever kind of image was
        // picked.
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        Request request = new Request.Builder().url("https://platform.example/api/common/upload")
                .post(multipartBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                try {
                    ApplyNewMediaJSActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ld != null) {
                                ld.close();
                            }

                            Utils.showToast(ApplyNewMediaJSActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();

                    if (ld != null) {
                        ld.close();
                    }

                    Utils.showToast(ApplyNewMediaJSActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a string on the background thread, and the Runnable below
                // uses that captured string.
                String result = response.body().string();
                ApplyNewMediaJSActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ld != null) {
                                ld.close();
                            }

                            if (Utils.isEmpty(result)) {
                                Utils.showToast(ApplyNewMediaJSActivity.this, "上传文件失败");
                                return;
                            }

                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            // Only code 1 counts as success; the URL is taken from data.fullurl.
                            if (code == 1) {
                                UploadResponse upload = new Gson().fromJson((jsonObject
                                        .getJSONObject("data")).toString(), UploadResponse.class);
                                // typeStr is read when the response arrives, not when the image
                                // was picked, so the result goes to whichever slot was tapped
                                // last.
                                switch (typeStr) {
                                    case "font":
                                        fontStr = upload.fullurl;
                                        Utils.showImage(ApplyNewMediaJSActivity.this, fontStr,
                                                R.drawable.no_banner, ivFront);
                                        break;
                                    case "behind":
                                        behindStr = upload.fullurl;
                                        Utils.showImage(ApplyNewMediaJSActivity.this, behindStr,
                                                R.drawable.no_banner, ivBehind);
                                        break;
                                }
                            } else {
                                // If msg is missing, getString throws and the catch below shows
                                // the generic failure text; if msg is empty, the generic text is
                                // used instead.
                                String msg = jsonObject.getString("msg");
                                msg = Utils.isEmpty(msg) ? "上传文件失败" : msg;
                                Utils.showToast(ApplyNewMediaJSActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            if (ld != null) {
                                ld.close();
                            }

                            Utils.showToast(ApplyNewMediaJSActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * The explanation dialog is built once and reused. isCancel false means the confirm button was
     * pressed, and only then are permissions requested.
     */
    private void showCD() {
        if (cd == null) {
            cd = new ConfirmDialog(this, "提示",
                    "为了正常地使用上传图片功能，需要访问设备摄像头以及访问您的设备相册，" +
                            "如果您拒绝则无法正常使用此功能",
                    "取消", "确定");
            cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // Cancelling leaves the image slot unchanged and requests nothing.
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
            case R.id.layout_zxs_auth_well://专长领域
                // Categories are fetched only while the list is empty, and the fetch callback
                // opens the dialog itself.
                if (typeList.size() == 0) {
                    getTypes();
                } else {
                    showSelectAskTypesDialog();
                }
                break;
            case R.id.iv_zxs_auth_front://身份证正面
                typeStr = "font";
                // Without the permissions, the explanation dialog is shown first; with them
                // already held, the request path runs directly, and its granted branch opens the
                // photo dialog.
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {
                    showCD();
                } else {
                    requestPermissions();
                }
                break;
            case R.id.iv_zxs_auth_behind://身份证背面
                typeStr = "behind";
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {
                    showCD();
                } else {
                    requestPermissions();
                }
                break;
            case R.id.layout_zxs_auth_sex://性别
                showSelectTypeDialog();
                break;
            case R.id.layout_zxs_auth_time://从业时间
                showSelectDateDialog();
                break;
            case R.id.btn_zxs_auth_submit://提交
                // Submit is allowed only after Const.isClickShare has been set to true. Until
                // then, each tap toasts and opens ShareActivity with isAuth set to true.
                if(Const.isClickShare){
                    submitZFHAuth();
                }else{
                    Utils.showToast(ApplyNewMediaJSActivity.this, "请先完成微信分享");
                    startActivity(new Intent(this,ShareActivity.class)
                            .putExtra("isAuth",true));

                }
                break;
        }
    }

}

/*
 * Collects a consultant's identity details for the qualification kind named by the "type" extra,
 * fills in what the server already has, uploads photos of both sides of the ID card, and posts the
 * form. onCreate binds the views and reads the type, then fetches saved details into the fields.
 * Tapping a card image records the side in typeStr, goes through the permission explanation and
 * request, and opens the picture dialog. The picked file returns through onActivityResult and is
 * uploaded with OkHttp, and the returned URL is stored in fontStr or behindStr according to
 * typeStr. Submitting needs the share flag set, checks every required field, posts the form, then
 * opens a follow-up screen whose OK result closes this one.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeTypeResponse;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.response.TeacherDetailsResponse;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.team.ShareActivity;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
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
 * 占卜师/风水师/红娘资格认证
 */
public class ZFHAuthActivity extends BaseActivity {
    private EditText etName, etPhone, etID, etEmail;
    private ImageView ivFront, ivBehind;
    private TextView tvSex, tvTime;
    private String typeStr;// 当前上传的是身份证正面还是背面
    private SelectStrTypesDialog selectTypesDialog;
    private SelectDateDialog selectDateDialog;
    private SelectPictureDialog selectPictureDialog;
    private String sexId;// 性别类型id
    /**
     * Full URLs returned by the upload endpoint for the front and back card images. Only a
     * successful upload reply sets them, and submission needs both to be non-empty.
     */
    private String fontStr, behindStr;
    private String type;// 类型3占卜、4风水，其余为红娘
    private List<HomeTypeResponse> typeList;
    private String wellId11, pWellId11;
    private String pWellName11;
    private TextView tvWell11;
    private ConfirmDialog cd;
    private String tgyStr = "0";// 0:否 1：是
    /**
     * These are checked as a group, so the explanation dialog is skipped only when every one of
     * the three is already granted.
     */
    private final String[] PERMISSION_CAMERA = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_zfh_auth);
        // initViews has to run before getTeacherDetails, because the success callback writes into
        // etName, tvSex, etPhone and etEmail.
        initViews();
        getTeacherDetails();
    }

    private void initViews() {
        // The extra has to be present, because type.equals is called on it directly. "3" and "4"
        // each get their own title, and any other value falls through to the matchmaker title.
        type = getIntent().getStringExtra("type");
        if (type.equals("3"))
            setTitles("占卜师资格认证");
        else if (type.equals("4"))
            setTitles("风水师资格认证");
        else
            setTitles("红娘资格认证");

        // Clears the share flag each time this screen opens, so onClick sends the user to the
        // share screen before it allows a submit.
        Const.isClickShare = false;
        typeList = new ArrayList<>();
        etName = findViewById(R.id.et_zxs_auth_name);
        etPhone = findViewById(R.id.et_zxs_auth_phone);
        etID = findViewById(R.id.et_zxs_auth_id);
        etEmail = findViewById(R.id.et_zxs_auth_email);
        tvSex = findViewById(R.id.tv_zxs_auth_sex);
        tvTime = findViewById(R.id.tv_zxs_auth_time);
        ivFront = findViewById(R.id.iv_zxs_auth_front);
        ivBehind = findViewById(R.id.iv_zxs_auth_behind);
        ivFront.setOnClickListener(this);
        ivBehind.setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_sex).setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_time).setOnClickListener(this);
        CheckBox cb = findViewById(R.id.cb_zfh_tgy);
        // The "0"/"1" string set here goes unchanged into the drainage_matchmaker field on submit.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tgyStr = isChecked ? "1" : "0";
            }
        });

        Button btn = findViewById(R.id.btn_zxs_auth_submit);
        // Type "5" reads as a next step because, after a successful submit, that type opens
        // CheckingActivity instead of the question screen.
        if (type.equals("5"))
            btn.setText("下一步");
        else
            btn.setText("提交");
        btn.setOnClickListener(this);
    }

    /**
     * Loads the logged-in user's saved consultant details and fills in name, gender, phone and
     * email. The ID number, card images and work time are not filled from this reply. When the
     * server rejects the request, the fields stay as they are with no message, and only a network
     * error shows a toast.
     */
    private void getTeacherDetails() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/consult/consultDetail", map, TeacherDetailsResponse.class, new JsonHttpRepSuccessListener<TeacherDetailsResponse>() {
            @Override
            public void onRequestSuccess(TeacherDetailsResponse response, String describe) {
                etName.setText(response.consult_name);
                // The label shows 男 for 1 and 女 for 2 and is cleared otherwise, while sexId keeps
                // the raw number as text, or is cleared when the value is neither.
                sexId = String.valueOf(response.gender);
                if (response.gender == 1)
                    tvSex.setText("男");
                else if (response.gender == 2)
                    tvSex.setText("女");
                else {
                    sexId = null;
                    tvSex.setText("");
                }
                etPhone.setText(response.consult_tel);
                etEmail.setText(response.email);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {

            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ZFHAuthActivity.this, "网络开小差啦"));
    }

    /**
     * Asks for camera and storage access together. The picture dialog opens only when all of them
     * are granted, and a partial grant just shows a toast. A permanent denial (quick is true) also
     * opens the app's permission settings.
     */
    private void requestPermissions() {
        XXPermissions.with(this).permission(PERMISSION_CAMERA).request(new OnPermission() {

            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                if (isAll)
                    showPhotoDialog();
                else
                    Utils.showToast(ZFHAuthActivity.this, "获取部分权限成功，但部分权限未正常授予");
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                if (quick) {
                    Utils.showToast(ZFHAuthActivity.this, "被永久拒绝授权，请手动授予权限");
                    //跳转到应用设置界面
                    XXPermissions.gotoPermissionSettings(ZFHAuthActivity.this, true);
                } else
                    Utils.showToast(ZFHAuthActivity.this, "获取权限失败");
            }
        });
    }

    /**
     * The dialog is created on first use and then reused for both card sides. Which side the
     * picked image fills is decided later from typeStr, when the upload reply arrives.
     */
    private void showPhotoDialog() {
        if (selectPictureDialog == null)
            selectPictureDialog = new SelectPictureDialog(this);
        selectPictureDialog.show();
    }

    /**
     * The two-entry list is built once, along with its listener. Its ids "1" and "2" are the same
     * gender codes read in getTeacherDetails, so a value filled from the server and one picked
     * here are submitted the same way.
     */
    private void showSelectTypeDialog() {
        if (selectTypesDialog == null) {
            List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse response1 = new StrTypesResponse();
            response1.name = "男";
            response1.id = "1";
            list.add(response1);
            StrTypesResponse response2 = new StrTypesResponse();
            response2.name = "女";
            response2.id = "2";
            list.add(response2);
            selectTypesDialog = new SelectStrTypesDialog(this, list, 0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int index) {
                    // index is a position in this list. For example, picking the second entry sets
                    // sexId to "2" and the label to 女.
                    StrTypesResponse r = list.get(index);
                    sexId = r.id;
                    tvSex.setText(r.name);
                }
            });
        }
        selectTypesDialog.show();
    }

    /**
     * Creates the date dialog once. The text it returns goes into tvTime, and submitZFHAuth reads
     * it back from there as work_time.
     */
    private void showSelectDateDialog() {
        if (selectDateDialog == null) {
            selectDateDialog = new SelectDateDialog(this, "");
            selectDateDialog.setOnDateListener(new SelectDateDialog.OnDateListener() {
                @Override
                public void onGet(String text) {
                    tvTime.setText(text);
                }
            });
        }
        selectDateDialog.show();
    }

    /**
     * Checks the fields in screen order and stops at the first one that fails, so each tap shows
     * at most one toast. Email is read but never checked, so it may be sent empty. The body of a
     * successful reply is ignored, and a server rejection shows its describe text.
     */
    private void submitZFHAuth() {
        // 检查输入正确性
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
        // Accepts 15 or 18 characters only, so any other length is rejected. No
        // other format check is made.
        if (id.length() != 15 && id.length() != 18) {
            Utils.showToast(this, "请输入有效的身份证号码");
            return;
        }
        // Both image URLs are set only in upload's success path, so passing these two checks means
        // both card photos finished uploading.
        if (Utils.isEmpty(fontStr)) {
            Utils.showToast(this, "请上传身份证正面");
            return;
        }
        if (Utils.isEmpty(behindStr)) {
            Utils.showToast(this, "请上传身份证背面");
            return;
        }
        String time = tvTime.getText().toString();
        if (Utils.isEmpty(time)) {
            Utils.showToast(this, "请选择从业时间");
            return;
        }

        // 提交
        Map<String, String> map = new HashMap<>();
        map.put("consult_name", name);
        map.put("gender", sexId);
        map.put("consult_tel", phone);
        map.put("email", email);
        map.put("card_f_img", fontStr);
        map.put("card_b_img", behindStr);
        map.put("idcard", id);
        map.put("work_time", time);
        map.put("type", type);
        // The logged-in user id is sent as consult_id, the same id used to fetch details in
        // getTeacherDetails.
        map.put("consult_id", preferences.getUserId());
        map.put("drainage_matchmaker", tgyStr);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/consult/openZfh", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object object, String describe) {
                // Both follow-up screens use request code 0, and an OK result from either one
                // finishes this screen through onActivityResult. For types other than "5",
                // classify is "1" for type "3" and "2" for everything else, so type "4" sends "2".
                if (type.equals("5"))
                    startActivityForResult(new Intent(ZFHAuthActivity.this, CheckingActivity.class), 0);
                else
                    startActivityForResult(new Intent(ZFHAuthActivity.this, QuestionActivity.class).putExtra("classify", type.equals("3") ? "1" : "2"), 0);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ZFHAuthActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ZFHAuthActivity.this, "网络开小差啦"));
    }

    /**
     * Results other than RESULT_OK are ignored. CHOOSE_REQUEST is the picker's result and starts
     * one upload for each picked file. Request code 0 is the follow-up screen opened after a
     * submit, and its OK is passed on to this screen's caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                    if (images != null && images.size() > 0) {
                        // Each file gets a new loading dialog stored in ld before its upload
                        // starts. upload only queues the request, so this catch handles exceptions
                        // thrown before queuing, while network and reply errors are handled in
                        // upload's callbacks.
                        for (LocalMedia media : images) {
                            try {
                                ld = new LoadingDialog(ZFHAuthActivity.this);
                                ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                                ld.show();
                                // upload takes its path from this field instead of a parameter, so
                                // the field must be set just before each call.
                                filePathForUpload = media.getRealPath();
                                upload();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (ld != null) {
                                    ld.close();
                                }
                                Utils.showToast(ZFHAuthActivity.this, "上传文件失败");
                            }
                        }
                    }
                    break;
                case 0:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * ld is the most recently created loading dialog, which upload's callbacks close.
     * filePathForUpload is the file path that upload reads.
     */
    private LoadingDialog ld;
    private String filePathForUpload;

    /**
     * Sends the file as a multipart form part named "file" and handles the reply on the UI thread,
     * because OkHttp runs enqueue callbacks on a background thread. A reply with code 1 holds a
     * data object whose fullurl is stored and shown in the image for the side in typeStr. Any
     * other code shows the server's msg, or a default message when msg is empty.
     */
    private void upload() {
        File file = new File(filePathForUpload);

        final OkHttpClient client = new OkHttpClient();
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file",
                        file.getName(),
                        RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
        Request request = new Request.Builder()
                .url("https://platform.example/api/common/upload")
                .post(requestBody)
                .build();
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call failedCall, IOException e) {
                e.printStackTrace();
                try {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (ld != null)
                                ld.close();
                            Utils.showToast(ZFHAuthActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception e2) {
                    e2.printStackTrace();
                    if (ld != null)
                        ld.close();
                    Utils.showToast(ZFHAuthActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call responseCall, Response response) throws IOException {
                // The body is read once here, on the background thread, and the captured string is
                // handed to the UI thread. string() consumes the body, so it cannot be read again
                // later.
                final String result = response.body().string();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (ld != null)
                                ld.close();
                            if (!Utils.isEmpty(result)) {
                                JSONObject jo = new JSONObject(result);
                                // For example, with typeStr "font", a reply of
                                // {"code":1,"data":{"fullurl":...}} sets fontStr and loads that
                                // URL into ivFront with the no_banner placeholder.
                                if (jo.getInt("code") == 1) {
                                    UploadResponse response = new Gson().fromJson(jo.getJSONObject("data").toString(), UploadResponse.class);
                                    switch (typeStr) {
                                        case "font":
                                            fontStr = response.fullurl;
                                            Utils.showImage(ZFHAuthActivity.this, fontStr, R.drawable.no_banner, ivFront);
                                            break;
                                        case "behind":
                                            behindStr = response.fullurl;
                                            Utils.showImage(ZFHAuthActivity.this, behindStr, R.drawable.no_banner, ivBehind);
                                            break;
                                    }
                                } else {
                                    // getString throws JSONException when msg is missing, which
                                    // sends control to the catch below and its default failure
                                    // toast.
                                    String msg = jo.getString("msg");
                                    if (Utils.isEmpty(msg))
                                        msg = "上传文件失败";
                                    Utils.showToast(ZFHAuthActivity.this, msg);
                                }
                            } else
                                Utils.showToast(ZFHAuthActivity.this, "上传文件失败");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (ld != null)
                                ld.close();
                            Utils.showToast(ZFHAuthActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    // 显示权限说明对话框
    private void showCD() {
        // Explains why camera and album access is needed before the system prompt appears. The
        // dialog is built once and reused, and only the confirm button (isCancel false) goes on to
        // requestPermissions.
        if (cd == null) {
            cd = new ConfirmDialog(this, "提示", "为了正常地使用上传图片功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
            cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel)// 确定
                        requestPermissions();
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
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {
                    showCD();
                } else
                    requestPermissions();
                break;
            case R.id.iv_zxs_auth_behind:
                typeStr = "behind";
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {
                    showCD();
                } else
                    requestPermissions();
                break;
            case R.id.layout_zxs_auth_sex:
                showSelectTypeDialog();
                break;
            case R.id.layout_zxs_auth_time:
                showSelectDateDialog();
                break;
            case R.id.btn_zxs_auth_submit:
                // Submit runs only when Const.isClickShare is true. initViews resets the flag to
                // false on each open, and until it is true the share screen opens with isAuth set
                // to true.
                if (Const.isClickShare) {
                    submitZFHAuth();
                } else {
                    Utils.showToast(this, "请先完成微信分享");
                    startActivity(new Intent(this, ShareActivity.class).putExtra("isAuth", true));
                }
                break;
        }
    }
}

/*
 * Runs the consultant qualification form: it prefills name, gender, phone and email from the
 * consultant detail record, lets the user pick gender, specialty categories, a title and a
 * work-start date through dialogs built on first use, and uploads images into three slots before
 * sending everything in one POST. The image slots share one path: onClick records the slot in
 * typeStr, the permission checks lead to the picture dialog, onActivityResult hands each chosen
 * file to upload(), and the upload callback stores the returned URL in the field that typeStr
 * names. The user info held in obj must have arrived before submitZXSAuth proceeds, because the
 * merged category fields append the new choice to those already in obj.consult_info. Submitting
 * also needs Const.isClickShare to be set, and this screen resets it to false when created. After
 * a successful submit, the answer flag chooses between the question screen and the checking
 * screen.
 */
package com.obdetor.ylplatform.me;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obdetor.ylplatform.adapter.AdapterWell2;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeTypeResponse;
import com.obdetor.ylplatform.response.JobItemResponse;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.response.TeacherDetailsResponse;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.team.ShareActivity;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectDateDialog;
import com.obdetor.ylplatform.view.SelectPictureDialog;
import com.obdetor.ylplatform.view.SelectStrTypesDialog;
import com.obdetor.ylplatform.view.SelectWellDialog;
import com.obdetor.ylplatform.view.SelectZCDialog;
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
 * <p>
 * 类描述：咨询师资格认证
 */
public class ZXSAuthActivity extends BaseActivity {

    private EditText etName, etPhone, etEmail;
    private TextView tvSex, tvWell, tvZC, tvTime,tvTip,tvTip2,tvTip3;
    private ConfirmDialog cd;
    private ImageView ivFront, ivBehind, ivSkill;

    /**
     * Gender code sent as "gender": "1" or "2" once known, and empty until the detail record or
     * the gender dialog supplies one.
     */
    private String sexId = "";
    /**
     * Filled by getJobs and read by SelectZCDialog; while it is empty, tapping the title row
     * fetches the list instead of opening the dialog.
     */
    private List<JobItemResponse.JobItem> jobList;
    /**
     * Filled by getTypes with only the categories the user does not already hold; while it is
     * empty, tapping the specialty row fetches instead of opening the dialog.
     */
    private List<HomeTypeResponse> typeList;
    /**
     * pWellName and pWellId hold the parent category from the well dialog, and wellId holds the
     * comma-joined child ids. zcId is the chosen title id. answerStr and classifyId come from
     * onSelectZSDone and decide where a successful submit leads.
     */
    private String pWellName = "", pWellId = "", wellId = "", zcId = "", answerStr = "", classifyId = "";

    private LinearLayout layoutSkill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_zxs_auth);

        // initViews must run before the two requests, because their callbacks write into the views
        // and lists it creates. The two requests are asynchronous, so either may answer first.
        initViews();
        getUserInfo();
        getTeacherDetails();
    }

    private void initViews() {
        setTitles("咨询师资格认证");
        // Reset on every creation, so the submit button sends the user to ShareActivity until the
        // flag is true again.
        Const.isClickShare = false;
        jobList = new ArrayList<>();
        typeList = new ArrayList<>();
        etName = findViewById(R.id.et_zxs_auth_name);
        etPhone = findViewById(R.id.et_zxs_auth_phone);
        etEmail = findViewById(R.id.et_zxs_auth_email);
        tvSex = findViewById(R.id.tv_zxs_auth_sex);
        tvWell = findViewById(R.id.tv_zxs_auth_well);
        tvZC = findViewById(R.id.tv_zxs_auth_skill);
        tvTime = findViewById(R.id.tv_zxs_auth_time);
        ivFront = findViewById(R.id.iv_zxs_auth_front);
        ivBehind = findViewById(R.id.iv_zxs_auth_behind);
        ivSkill = findViewById(R.id.iv_zxs_auth_skill);

        ivFront.setOnClickListener(this);
        ivBehind.setOnClickListener(this);
        ivSkill.setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_sex).setOnClickListener(this);
        layoutSkill = findViewById(R.id.layout_zxs_auth_skill);
        layoutSkill.setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_time).setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_well).setOnClickListener(this);
        findViewById(R.id.btn_zxs_auth_submit).setOnClickListener(this);
        tvTip=findViewById(R.id.tv_zxs_auth_tip);
        tvTip2=findViewById(R.id.tv_zxs_auth_tip2);
        tvTip3=findViewById(R.id.tv_zxs_auth_tip3);
        // AdapterWell2.selectList is static and outlives this screen, so selections left from an
        // earlier use are dropped before this screen's well dialog is built.
        if (AdapterWell2.selectList != null) {
            AdapterWell2.selectList.clear();
        }

    }

    /**
     * Current user info. submitZXSAuth will not send while this is null, and the getAll* helpers
     * read its consult_info to merge old and new categories.
     */
    private UserInfoResponse obj;

    private void getUserInfo() {

        // On success, stores the response and splits consult_info.class_id on commas into
        // myClassIds, for example "3,7" gives ["3","7"], which getTypes uses to hide categories
        // already held. On failure, obj stays null and only a toast is shown.
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/userInfoo", new HashMap<>(), UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                ZXSAuthActivity.this.obj = obj;
                if (obj.consult_info != null)
                    if (!Utils.isEmpty(obj.consult_info.class_id)) {
                        myClassIds = obj.consult_info.class_id.split(",");
                    }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ZXSAuthActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ZXSAuthActivity.this, "网络开小差啦"));
    }


    private void getTeacherDetails() {
        Map map = new HashMap();
        // Looks up the detail record by the logged-in user's id from preferences.
        map.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/consult/consultDetail", map, TeacherDetailsResponse.class, new JsonHttpRepSuccessListener<TeacherDetailsResponse>() {
            @Override
            public void onRequestSuccess(TeacherDetailsResponse obj, String describe) {

                // Fills the editable fields so the user only corrects values the server already
                // has.
                etName.setText(obj.consult_name);
                // sexId takes the gender only when it is 1 or 2. Any other value leaves it empty,
                // so the sex check in submitZXSAuth asks the user to pick one.
                if (obj.gender == 1) {
                    sexId = String.valueOf(obj.gender);
                    tvSex.setText("男");
                } else if (obj.gender == 2) {
                    sexId = String.valueOf(obj.gender);
                    tvSex.setText("女");
                } else {
                    sexId = "";
                    tvSex.setText("");
                }
                etPhone.setText(obj.consult_tel);
                etEmail.setText(obj.email);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ZXSAuthActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ZXSAuthActivity.this, "网络开小差啦"));

    }

    /**
     * Camera plus both storage permissions are requested as one group; the picker opens only when
     * all of them are granted.
     */
    private final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private void requestPermissions() {
        XXPermissions.with(this)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // isAll is false when at least one permission in the group was refused, so
                        // the picture dialog is not opened.
                        if (!isAll) {
                            Utils.showToast(ZXSAuthActivity.this, "获取部分权限成功，但部分权限未正常授予");
                            return;
                        }
                        showPhotoDialog();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // quick is true when the denial is permanent; the system prompt cannot
                        // appear again, so the app settings page is opened instead.
                        if (quick) {
                            Utils.showToast(ZXSAuthActivity.this, "被永久拒绝授权，请手动授予权限");
                            //如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(ZXSAuthActivity.this, true);
                        } else {
                            Utils.showToast(ZXSAuthActivity.this, "获取权限失败");
                        }
                    }
                });
    }

    private SelectPictureDialog selectPictureDialog;

    private void showPhotoDialog() {
        // One picture dialog is reused for all three image slots. The slot that receives the
        // result is decided by typeStr, which onClick sets before this runs.
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(this);
        }
        selectPictureDialog.show();
    }

    private SelectStrTypesDialog selectTypesDialog;

    private void showSelectTypeDialog() {
        // The option list is built only once, inside the null check. The listener captures this
        // same local list, so the index from the dialog maps straight onto it: index 1 gives id
        // "2" and name 女.
        if (selectTypesDialog == null) {
            List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse item = new StrTypesResponse();
            item.name = "男";
            item.id = "1";
            list.add(item);

            StrTypesResponse item2 = new StrTypesResponse();
            item2.name = "女";
            item2.id = "2";
            list.add(item2);

            selectTypesDialog = new SelectStrTypesDialog(this, list, 0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int index) {
                    StrTypesResponse type = list.get(index);
                    sexId = type.id;
                    tvSex.setText(type.name);
                }
            });
        }
        selectTypesDialog.show();
    }

    private SelectWellDialog selectWellDialog;

    /**
     * Joins ids with commas and no trailing comma: ids 4, 9 and 12 give "4,9,12". An empty list
     * gives "". getSelectNames below follows the same rule for names.
     */
    private String getSelectIds(List<HomeTypeResponse> list) {
        int num = list.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < num; i++) {
            sb.append(list.get(i).id);
            if (i != num - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private String getSelectNames(List<HomeTypeResponse> list) {
        int num = list.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < num; i++) {
            sb.append(list.get(i).name);
            if (i != num - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private void showWellDialog() {
        if (selectWellDialog == null) {
            // The dialog keeps the typeList object itself, which getTypes clears and refills in
            // place rather than replacing.
            selectWellDialog = new SelectWellDialog(this, typeList);
            selectWellDialog.setOnSelectWellListener(new SelectWellDialog.OnSelectZCListener() {
                @Override
                public void onSelectDone(List<HomeTypeResponse> list, String pName, String pId) {
                    // Stores the chosen child ids and shows their names, and records the parent
                    // name and id that getAllPName and getAllPid append to the existing values.
                    wellId = getSelectIds(list);
                    pWellName = pName;
                    tvWell.setText(getSelectNames(list));
                    pWellId = pId;
                }

                @Override
                public void onSelectZSDone(String is_certificate, String answer, String id) {
                    // is_certificate "1" shows the title row and marks the title and certificate
                    // labels as required with a red asterisk. Any other value hides the row and
                    // switches to the non-required label strings. submitZXSAuth checks zcId and
                    // skillStr only when the value is "1".
                    ZXSAuthActivity.this.is_certificate=is_certificate;
                    answerStr = answer;
                    classifyId = id;
                    if (is_certificate.equals("1")) {
                        layoutSkill.setVisibility(View.VISIBLE);
                        tvTip.setText(Html.fromHtml("<font color='#FF0000'>*</font>职称证书："));
                        tvTip2.setText(Html.fromHtml("<font color='#FF0000'>*</font>上传证书："));
                        tvTip3.setText(getResources().getString(R.string.zxs_zgzs));
                    } else{
                        layoutSkill.setVisibility(View.GONE);
                        tvTip.setText(getResources().getString(R.string.zxs_zczs_false));
                        tvTip2.setText(getResources().getString(R.string.zxs_sczs_false));
                        tvTip3.setText(getResources().getString(R.string.zxs_zgzs_false));
                    }
                }
            });
        }
        selectWellDialog.show();
    }

    /**
     * Category ids the user already holds. This stays null until getUserInfo succeeds with a
     * non-empty class_id.
     */
    private String myClassIds[];

    /**
     * Linear scan with string equality. A null array gives false, so categories fetched before
     * getUserInfo has answered are all kept.
     */
    private boolean isInArray(String id) {
        if (myClassIds != null) {
            for (String classId : myClassIds) {
                if (id.equals(classId)) {
                    return true;
                }
            }
        }
        return false;
    }


    private void getTypes() {
        // Rebuilds typeList from the category array, skipping ids found in myClassIds, and then
        // opens the well dialog. A JSONException stops the loop and the dialog is not shown.
        AsynHttpRequest.httpGet(this, "https://platform.example/api/common/consultCategory", JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int length = obj.length();
                    typeList.clear();
                    for (int i = 0; i < length; i++) {
                        HomeTypeResponse item = new Gson().fromJson(obj.getJSONObject(i).toString(), HomeTypeResponse.class);
                        if (!isInArray(item.id)) {
                            typeList.add(item);
                        }
                    }
                    showWellDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ZXSAuthActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ZXSAuthActivity.this, "网络开小差啦"));
    }

    private SelectZCDialog selectZCDialog;

    private void showZcDialog() {
        if (selectZCDialog == null) {
            // Built once around jobList, which getJobs also clears and refills in place.
            selectZCDialog = new SelectZCDialog(this, jobList);
            selectZCDialog.setOnSelectBankListener(new SelectZCDialog.OnSelectZCListener() {
                @Override
                public void onSelectDone(String name, String id) {
                    // zcId is what submit checks when a certificate is required; the name shown
                    // here is sent as certificate_title.
                    zcId = id;
                    tvZC.setText(name);
                }
            });
        }
        selectZCDialog.show();
    }


    private void getJobs() {
        // Loads the full title list with no filtering, then opens the title dialog. A parse error
        // leaves the dialog closed.
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/common/professionalCategory", new HashMap<>(), JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int length = obj.length();
                    jobList.clear();
                    for (int i = 0; i < length; i++) {
                        JobItemResponse.JobItem item = new Gson().fromJson(obj.getJSONObject(i).toString(), JobItemResponse.JobItem.class);
                        jobList.add(item);
                    }
                    showZcDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ZXSAuthActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ZXSAuthActivity.this, "网络开小差啦"));
    }

    private SelectDateDialog selectDateDialog;

    private void showSelectDateDialog() {
        if (selectDateDialog == null) {
            selectDateDialog = new SelectDateDialog(this, "");
            selectDateDialog.setOnDateListener(new SelectDateDialog.OnDateListener() {
                @Override
                public void onGet(String date) {
                    // The picked date lives only in tvTime. Submit reads it back from the text as
                    // work_time, so an empty text means no date was chosen.
                    tvTime.setText(date);
                }
            });
        }
        selectDateDialog.show();
    }

    /**
     * Appends the newly chosen parent id to the ids already held: existing "3,7" with pWellId "9"
     * gives "3,7,9", and with nothing existing it gives "9". The three helpers below use the same
     * pattern. They read obj without a null check, so they depend on the check at the start of
     * submitZXSAuth.
     */
    private String getAllPid() {
        if (obj.consult_info != null)
            if (!Utils.isEmpty(obj.consult_info.class_id))
                return obj.consult_info.class_id + "," + pWellId;
        return pWellId;
    }

    private String getAllPName() {
        if (obj.consult_info != null)
            if (!Utils.isEmpty(obj.consult_info.class_name))
                return obj.consult_info.class_name + "," + pWellName;
        return pWellName;
    }

    private String getAllIdTwo() {
        if (obj.consult_info != null)
            if (!Utils.isEmpty(obj.consult_info.class_two_id))
                return obj.consult_info.class_two_id + "," + wellId;
        return wellId;
    }

    /**
     * Takes the child names from the caller, which passes the text shown in tvWell, rather than
     * from a field.
     */
    private String getAllNameTwo(String name) {
        if (obj.consult_info != null)
            if (!Utils.isEmpty(obj.consult_info.class_two_name))
                return obj.consult_info.class_two_name + "," + name;
        return name;
    }

    /**
     * fontStr, behindStr and skillStr hold the fullurl values stored by the upload callback; each
     * stays empty until an upload for its slot succeeds.
     */
    private String fontStr = "", behindStr = "", skillStr = "", licenseStr = "";

    private void submitZXSAuth() {
        // If user info has not arrived yet, the method asks for it again and stops, and the user
        // must tap submit again later.
        if (obj == null) {
            getUserInfo();
            Utils.showToast(this, "网络开小差啦");
            return;
        }
        // Checks run in a fixed order, and the first failure shows its own toast and stops: name,
        // gender, phone, front image, back image, specialty, title, work time, certificate image.
        // Email is read but may be empty.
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
        if (Utils.isEmpty(fontStr)) {
            Utils.showToast(this, "请上传身份证正面");
            return;
        }
        if (Utils.isEmpty(behindStr)) {
            Utils.showToast(this, "请上传身份证背面");
            return;
        }
        String well = tvWell.getText().toString();
        if (Utils.isEmpty(wellId)) {
            Utils.showToast(this, "请选择专长方向");
            return;
        }
        String zc = tvZC.getText().toString();
        // is_certificate starts as "", so until the well dialog reports "1" the title and
        // certificate image checks are skipped.
        if (Utils.isEmpty(zcId)&&is_certificate.equals("1")) {
            Utils.showToast(this, "请选择职称证书");
            return;
        }
        String time = tvTime.getText().toString();
        if (Utils.isEmpty(time)) {
            Utils.showToast(this, "请选择从业时间");
            return;
        }
        if (Utils.isEmpty(skillStr)&&is_certificate.equals("1")) {
            Utils.showToast(this, "请上传资格证书");
            return;
        }
        // The category fields carry the merged old-plus-new values. certificate_title and
        // certificate_id are added only when a certificate is required, while certificate_img is
        // always sent, even when empty.
        Map map = new HashMap();
        map.put("consult_name", name);
        map.put("gender", sexId);
        map.put("consult_tel", phone);
        map.put("email", email);
        map.put("card_f_img", fontStr);
        map.put("card_b_img", behindStr);
        map.put("class_name", getAllPName());
        map.put("class_id", getAllPid());
        map.put("class_two_name", getAllNameTwo(well));
        map.put("class_two_id", getAllIdTwo());
        if (is_certificate.equals("1")) {
            map.put("certificate_title", zc);
            map.put("certificate_id", zcId);
        }
        map.put("work_time", time);
        map.put("certificate_img", skillStr);
        map.put("business_license", licenseStr);
        map.put("consult_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/consult/consultAttestation", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                // answerStr "1" opens QuestionActivity with request code 0 and the classify id,
                // and this screen stays open for its result. Any other value goes straight to the
                // checking screen and closes this one with RESULT_OK.
                if (!Utils.isEmpty(answerStr) && answerStr.equals("1")) {
                    startActivityForResult(new Intent(ZXSAuthActivity.this, QuestionActivity.class).putExtra("classify", classifyId), 0);
                } else {
                    startActivity(new Intent(ZXSAuthActivity.this, CheckingActivity.class));
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ZXSAuthActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ZXSAuthActivity.this, "网络开小差啦"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled picks or questions leave the screen as it
        // is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 0 is the question screen started after submit. Finishing it
                // successfully also closes this screen with RESULT_OK.
                case 0:
                    setResult(RESULT_OK);
                    finish();
                    break;
                // image picker result
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                    if (list != null && list.size() > 0) {
                        // Each chosen file gets its own loading dialog and upload call.
                        for (LocalMedia localMedia : list) {
                            try {
                                ld = new LoadingDialog(this);
                                ld.setInterceptBack(true)
                                        .setLoadingText("加载中...")
                                        .setLoadStyle(0);
                                ld.show();
                                // upload() reads this field as soon as it builds its File, so it
                                // must be set right before the call.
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
            }
        }
    }

    private LoadingDialog ld;
    private String filePathForUpload = "";

    /**
     * Sends the file as a single multipart part named "file" through a new OkHttpClient. The
     * callbacks run off the main thread, so every view update is posted with runOnUiThread.
     */
    private void upload() {
        File file = new File(filePathForUpload);
        OkHttpClient client = new OkHttpClient();
        RequestBody newRequestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
        Request request = new Request.Builder()
                .url("https://platform.example/api/common/upload")
                .post(newRequestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                try {
                    // Closes the loading dialog and shows the failure toast on the main thread; no
                    // field changes, so the slot keeps its previous image.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ld != null)
                                ld.close();
                            Utils.showToast(ZXSAuthActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception e2) {
                    e2.printStackTrace();
                    if (ld != null)
                        ld.close();
                    Utils.showToast(ZXSAuthActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread before switching, because string()
                // consumes it once.
                String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ld != null)
                                ld.close();
                            if (!Utils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                // A code of 1 means success, and data.fullurl is stored. typeStr
                                // is read when the response arrives, so the URL goes to whichever
                                // slot was tapped last.
                                if (jsonObject.getInt("code") == 1) {
                                    UploadResponse uploadResponse = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), UploadResponse.class);
                                    switch (typeStr) {
                                        case "font":
                                            fontStr = uploadResponse.fullurl;
                                            Utils.showImage(ZXSAuthActivity.this, fontStr, R.drawable.no_banner, ivFront);
                                            break;
                                        case "behind":
                                            behindStr = uploadResponse.fullurl;
                                            Utils.showImage(ZXSAuthActivity.this, behindStr, R.drawable.no_banner, ivBehind);
                                            break;
                                        case "skill":
                                            skillStr = uploadResponse.fullurl;
                                            Utils.showImage(ZXSAuthActivity.this, skillStr, R.drawable.no_banner, ivSkill);
                                            break;
                                    }
                                } else {
                                    // Shows the server's msg, or a generic failure text when msg
                                    // is empty.
                                    String msg = jsonObject.getString("msg");
                                    if (Utils.isEmpty(msg)) {
                                        msg = "上传文件失败";
                                    }
                                    Utils.showToast(ZXSAuthActivity.this, msg);
                                }
                            } else {
                                Utils.showToast(ZXSAuthActivity.this, "上传文件失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (ld != null)
                                ld.close();
                            Utils.showToast(ZXSAuthActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    private void showCD() {
        // Explains why camera and album access are needed before the system prompt. Confirming,
        // when isCancel is false, goes on to requestPermissions, and cancelling does nothing.
        if (cd == null) {
            cd = new ConfirmDialog(this, "提示", "为了正常地使用上传图片功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
            cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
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
     * Image slot for the next upload result: "font", "behind" or "skill". Any other value makes
     * the upload callback store nothing.
     */
    private String typeStr = "";
    /**
     * "1" means the chosen category requires a title and certificate. It stays "" until
     * onSelectZSDone reports.
     */
    private String is_certificate="";
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Each image slot records typeStr first. Without the permissions, the explanation
            // dialog is shown; with them, requestPermissions finds them all granted and opens the
            // picture dialog.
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
            case R.id.iv_zxs_auth_skill:
                typeStr = "skill";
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
                // Categories are fetched on first use; getTypes opens the dialog itself once the
                // list is filled.
                if (typeList.size() == 0) {
                    getTypes();
                } else {
                    showWellDialog();
                }
                break;
            case R.id.btn_zxs_auth_submit:
                // Submitting is allowed only after the share step has set Const.isClickShare.
                // Otherwise ShareActivity opens with isAuth set to true.
                if (Const.isClickShare) {
                    submitZXSAuth();
                } else {
                    Utils.showToast(this, "请先完成微信分享");
                    startActivity(new Intent(this, ShareActivity.class).putExtra("isAuth", true));
                }
                break;
            case R.id.layout_zxs_auth_skill:
                // Titles are fetched on first use, and getJobs then opens the dialog.
                if (jobList.size() == 0) {
                    getJobs();
                } else {
                    showZcDialog();
                }
                break;
            case R.id.layout_zxs_auth_time:
                showSelectDateDialog();
                break;
        }
    }

}

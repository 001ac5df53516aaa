/*
 * Runs a counselor certification form. On create it prefills name, gender, phone and email from
 * the existing counselor profile. Each resume reloads the account's user info, whose current
 * category ids are used to hide already-held specialty categories. The job, title and specialty
 * pickers fetch their option list on first use and then reuse one cached dialog, which writes the
 * chosen id and label back into fields. Image taps set typeStr, pass through a permission check,
 * open a picture chooser and upload the pick in onActivityResult, where typeStr decides which slot
 * gets the returned URL. Submit validates the fields, merges new specialty picks with the
 * account's existing ones, posts the form, then routes to a question, agreement-signing or review
 * screen and finishes with RESULT_OK once that chain returns OK.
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
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.adapter.AdapterWell2;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeTypeResponse;
import com.obdetor.ylplatform.response.JobItemResponse;
import com.obdetor.ylplatform.response.JobResponse;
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
import com.obdetor.ylplatform.view.SelectTypesDialog;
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
 * State here is shared between click handlers, dialog listeners and network callbacks; the form
 * values that submit reads are the id and URL strings, not only the visible text.
 */
public class ZXSAuthNewActivity extends BaseActivity {
    private EditText etName;
    private EditText etPhone;
    private EditText etEmail;
    private TextView tvJob;
    private TextView tvArea;
    private TextView tvSex;
    /**
     * Holds "1" or "2" once a gender is known and is cleared to empty otherwise, which makes
     * submit ask for a gender.
     */
    private String sexId = "";
    private ImageView ivFront;
    private ImageView ivBehind;
    private TextView tvWell;
    private TextView tvZC;
    private TextView tvTime;

    private String pWellName = "";  //专长方向一级名称
    private String pWellId = "";    //专长方向一级名称id集合
    private String wellId = ""; //专长方向二级id
    private String zcId = "";   //职称id
    private String answerStr = "";  //是否填写答案字符串

    /**
     * Set by the specialty dialog and passed as the "classify" extra when the question screen is
     * opened after submit.
     */
    private String classifyId = "";  //分类id

    /**
     * URL of the uploaded ID-card front, set only by a successful upload with typeStr "font";
     * submit rejects an empty value.
     */
    private String fontStr = "";
    /**
     * URL of the uploaded ID-card back, set only by a successful upload with typeStr "behind";
     * submit rejects an empty value.
     */
    private String behindStr = "";

    private ImageView ivSkill;
    private LinearLayout layoutSkill;
    /**
     * Uploaded qualification certificate URL; it is required only when is_certificate is "1" but
     * is sent as certificate_img in every submit.
     */
    private String skillStr = "";
    private String licenseStr = "";
    /**
     * One of "font", "behind" or "skill", set by the image tap before the permission and picker
     * flow; the upload response handler reads it later to choose which field and ImageView receive
     * the URL, so it must still hold the tapped slot when the upload finishes.
     */
    private String typeStr = "";

    /**
     * The same three permissions are used both for the pre-check in onClick and for the runtime
     * request.
     */
    private final String[] PERMISSION_CAMERA = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private SelectPictureDialog selectPictureDialog;

    /**
     * Specialty categories; an empty list is the signal to fetch from the server, and once filled
     * it is reused for the dialog.
     */
    private List<HomeTypeResponse> typeList;
    /**
     * Job options for the job picker; fetched on first tap while empty.
     */
    private List<JobResponse> workList;
    /**
     * Title options; cleared and refilled in place, so the dialog built on this same list object
     * sees new contents.
     */
    private List<JobItemResponse.JobItem> jobList;
    private SelectWellDialog selectWellDialog;
    private SelectZCDialog selectZCDialog;
    private SelectTypesDialog selectWorkTypesDialog;
    /**
     * Stays unset until the job picker reports a choice; submit requires it.
     */
    private String jobId;
    private SelectDateDialog selectDateDialog;
    private SelectStrTypesDialog selectTypesDialog;
    private LoadingDialog ld;
    /**
     * Written immediately before upload(), which turns it into a File at the start of that call.
     */
    private String filePathForUpload = "";
    private TextView tvTip, tvTip2, tvTip3;

    /**
     * Latest user info; refreshed on every resume. Submit refuses to proceed while it is null
     * because the merge helpers read consult_info from it.
     */
    private UserInfoResponse obj;
    /**
     * Category ids the account already has, from splitting class_id on commas, e.g. "3,7" gives
     * ["3","7"]; stays null until user info with a non-empty class_id arrives.
     */
    private String[] myClassIds;

    private String is_certificate = ""; // 是否有职称 1 有

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the app-wide activity list before inflating the layout.
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_zxs_auth_new);
        initViews();
        // The profile prefill runs once per creation; user info is loaded separately in onResume.
        getTeacherDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so user info is fetched on first display and again
        // whenever the user returns from the share, address or other screens.
        getUserInfo();
    }

    private void initViews() {
        setTitles("咨询师资格认证");
        // The submit button checks this flag; resetting it here means every fresh visit starts
        // unshared, and nothing in this activity sets it back to true.
        Const.isClickShare = false;
        jobList = new ArrayList<>();
        typeList = new ArrayList<>();
        workList = new ArrayList<>();
        etName = findViewById(R.id.et_zxs_auth_name);
        etPhone = findViewById(R.id.et_zxs_auth_phone);
        etEmail = findViewById(R.id.et_zxs_auth_email);
        tvArea = findViewById(R.id.tv_add_zxs_area);
        tvJob = findViewById(R.id.tv_add_zxs_job);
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

        findViewById(R.id.layout_add_zxs_job).setOnClickListener(this);
        findViewById(R.id.layout_add_zxs_area).setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_sex).setOnClickListener(this);
        layoutSkill = findViewById(R.id.layout_zxs_auth_skill);
        layoutSkill.setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_time).setOnClickListener(this);
        findViewById(R.id.layout_zxs_auth_well).setOnClickListener(this);
        findViewById(R.id.btn_zxs_auth_submit).setOnClickListener(this);

        tvTip = findViewById(R.id.tv_zxs_auth_tip);
        tvTip2 = findViewById(R.id.tv_zxs_auth_tip2);
        tvTip3 = findViewById(R.id.tv_zxs_auth_tip3);

        // selectList is static and outlives this screen, so it is emptied to keep picks from an
        // earlier visit out of the specialty dialog.
        if (AdapterWell2.selectList != null) {
            AdapterWell2.selectList.clear();
        }
    }

    private void getUserInfo() {
        Map<String, Object> paramMap = new HashMap<>();
        // Posts with no parameters; the server identifies the user from the request context
        // handled by AsynHttpRequest.
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/userInfoo", paramMap, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse userInfoResponse, String describe) {
                obj = userInfoResponse;
                // With no consult_info or an empty class_id, myClassIds keeps its previous value,
                // so no categories get filtered on a first-time applicant.
                if (obj.consult_info != null && !Utils.isEmpty(obj.consult_info.class_id)) {
                    myClassIds = userInfoResponse.consult_info.class_id.split(",");
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ZXSAuthNewActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ZXSAuthNewActivity.this, "网络开小差啦"));
    }

    private void getTeacherDetails() {
        Map<String, Object> paramMap = new HashMap<>();
        // Requests the detail of the logged-in user's own counselor record to prefill the form.
        paramMap.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/consult/consultDetail", paramMap, TeacherDetailsResponse.class, new JsonHttpRepSuccessListener<TeacherDetailsResponse>() {
            @Override
            public void onRequestSuccess(TeacherDetailsResponse response, String describe) {
                etName.setText(response.consult_name);
                // gender 1 maps to male and 2 to female; any other value such as 0 clears both
                // sexId and the label so the user must pick.
                sexId = String.valueOf(response.gender);
                if (response.gender == 1) {
                    tvSex.setText("男");
                } else if (response.gender == 2) {
                    tvSex.setText("女");
                } else {
                    sexId = "";
                    tvSex.setText("");
                }
                etPhone.setText(response.consult_tel);
                etEmail.setText(response.email);
            }

            // A failed lookup is silent and simply leaves the form blank for manual entry.
            @Override
            public void onRequestFail(int code, Object data, String describe) {
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ZXSAuthNewActivity.this, "网络开小差啦"));
    }

    private void requestPermissions() {
        // The photo dialog opens only when all three permissions are granted; a partial grant
        // shows a toast and stops there.
        XXPermissions.with(this).permission(PERMISSION_CAMERA).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                if (!isAll) {
                    Utils.showToast(ZXSAuthNewActivity.this, "获取部分权限成功，但部分权限未正常授予");
                } else {
                    showPhotoDialog();
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                // quick is true when the denial is permanent, in which case the app settings page
                // is opened so the user can grant manually.
                if (quick) {
                    Utils.showToast(ZXSAuthNewActivity.this, "被永久拒绝授权，请手动授予权限");
                    //被永久拒绝时跳转到权限设置界面
                    XXPermissions.gotoPermissionSettings(ZXSAuthNewActivity.this, true);
                } else {
                    Utils.showToast(ZXSAuthNewActivity.this, "获取权限失败");
                }
            }
        });
    }

    private void showPhotoDialog() {
        // Created lazily and reused for every image slot; which slot it serves is decided by
        // typeStr.
        if (selectPictureDialog == null)
            selectPictureDialog = new SelectPictureDialog(this);
        selectPictureDialog.show();
    }

    private void showSelectTypeDialog() {
        List<StrTypesResponse> list;
        // The two options and their listener are built only with the first dialog; the listener
        // captures this local list, which later calls keep using.
        if (selectTypesDialog == null) {
            list = new ArrayList<>();
            StrTypesResponse typesResponse = new StrTypesResponse();
            typesResponse.name = "男";
            typesResponse.id = "1";
            list.add(typesResponse);
            StrTypesResponse typesResponse2 = new StrTypesResponse();
            typesResponse2.name = "女";
            typesResponse2.id = "2";
            list.add(typesResponse2);
            selectTypesDialog = new SelectStrTypesDialog(this, list, 0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int pos) {
                    // pos indexes the list built above, e.g. pos 1 yields id "2" with the female
                    // label, which sets sexId and the visible text.
                    StrTypesResponse typesResponse = list.get(pos);
                    sexId = typesResponse.id;
                    tvSex.setText(typesResponse.name);
                }
            });
        }
        selectTypesDialog.show();
    }

    /**
     * Joins the ids with commas and no trailing separator, e.g. ids 4 and 9 give "4,9"; an empty
     * list gives an empty string.
     */
    private String getSelectIds(List<HomeTypeResponse> list) {
        int len = list.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            HomeTypeResponse bankResponse = list.get(i);
            sb.append(bankResponse.id);
            if (i != len - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Same joining as getSelectIds but over names, producing the text shown in tvWell and sent as
     * the new part of class_two_name.
     */
    private String getSelectNames(List<HomeTypeResponse> list) {
        int len = list.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            HomeTypeResponse bankResponse = list.get(i);
            sb.append(bankResponse.name);
            if (i != len - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private void showWellDialog() {
        if (selectWellDialog == null) {
            // The dialog keeps the typeList reference passed here, and it is built only once,
            // after getTypes has filled the list.
            selectWellDialog = new SelectWellDialog(this, typeList);
            selectWellDialog.setOnSelectWellListener(new SelectWellDialog.OnSelectZCListener() {
                @Override
                public void onSelectDone(List<HomeTypeResponse> list, String pName, String pId) {
                    // Second-level ids and names come from the selected list, while the
                    // first-level name and id arrive as ready strings from the dialog.
                    wellId = getSelectIds(list);
                    pWellName = pName;
                    tvWell.setText(getSelectNames(list));
                    pWellId = pId;
                }

                @Override
                public void onSelectZSDone(String is_certificate, String str, String id) {
                    ZXSAuthNewActivity.this.is_certificate = is_certificate;
                    answerStr = str;
                    classifyId = id;

                    // When a certificate is required the title row is shown and the labels get a
                    // red asterisk to mark them required; otherwise the row is hidden and the
                    // optional label texts are used.
                    if (is_certificate.equals("1")) {
                        layoutSkill.setVisibility(View.VISIBLE);
                        tvTip.setText(Html.fromHtml("<font color='#FF0000'>*</font>职称证书："));
                        tvTip2.setText(Html.fromHtml("<font color='#FF0000'>*</font>上传证书："));
                        tvTip3.setText(getResources().getString(R.string.zxs_zgzs));
                    } else {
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
     * Linear scan over the account's category ids; returns false while myClassIds is null, so
     * nothing is filtered before user info arrives.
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

    /**
     * Fetches all specialty categories, drops those the account already holds, then opens the
     * dialog.
     */
    private void getTypes() {
        AsynHttpRequest.httpGet(this, "https://platform.example/api/common/consultCategory", JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray arr, String describe) {
                        try {
                            int len = arr.length();
                            // Cleared before refilling so a repeat fetch does not duplicate
                            // entries.
                            typeList.clear();
                            for (int i = 0; i < len; i++) {
                                JSONObject object = arr.getJSONObject(i);
                                HomeTypeResponse typeResponse = new Gson().fromJson(object.toString(), HomeTypeResponse.class);
                                // Filtering uses myClassIds as it is at this moment; categories
                                // kept here stay in typeList for later taps because the list is
                                // not fetched again once filled.
                                if (!isInArray(typeResponse.id)) {
                                    typeList.add(typeResponse);
                                }
                            }
                            showWellDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(ZXSAuthNewActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ZXSAuthNewActivity.this, "网络开小差啦"));
    }

    private void showZcDialog() {
        if (selectZCDialog == null) {
            // Built once around jobList; later refills of that same list are visible to it.
            selectZCDialog = new SelectZCDialog(this, jobList);
            selectZCDialog.setOnSelectBankListener(new SelectZCDialog.OnSelectZCListener() {
                @Override
                public void onSelectDone(String name, String id) {
                    // zcId is what submit checks when a certificate is required; the label is sent
                    // as certificate_title.
                    zcId = id;
                    tvZC.setText(name);
                }
            });
        }
        selectZCDialog.show();
    }

    /**
     * Fetches the title list, rebuilds jobList from each array element, then opens the title
     * dialog.
     */
    private void getJobs() {
        Map<String, Object> paramMap = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/common/professionalCategory", paramMap,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray arr, String describe) {
                        try {
                            int len = arr.length();
                            // Cleared first so the list reflects only this response.
                            jobList.clear();
                            for (int i = 0; i < len; i++) {
                                JSONObject object = arr.getJSONObject(i);
                                JobItemResponse.JobItem jobItem = new Gson().fromJson(object.toString(), JobItemResponse.JobItem.class);
                                jobList.add(jobItem);
                            }
                            showZcDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(ZXSAuthNewActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ZXSAuthNewActivity.this, "网络开小差啦"));
    }

    /**
     * Fetches the job list into workList and opens the job dialog once parsing completes.
     */
    private void getWorks() {
        Map<String, Object> paramMap = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/jobSearch", paramMap,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray arr, String describe) {
                        try {
                            int len = arr.length();
                            workList.clear();
                            for (int i = 0; i < len; i++) {
                                JSONObject object = arr.getJSONObject(i);
                                JobResponse jobResponse = new Gson().fromJson(object.toString(), JobResponse.class);
                                workList.add(jobResponse);
                            }
                            showSelectWorkTypeDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(ZXSAuthNewActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ZXSAuthNewActivity.this, "网络开小差啦"));
    }

    private void showSelectWorkTypeDialog() {
        if (selectWorkTypesDialog == null) {
            selectWorkTypesDialog = new SelectTypesDialog(this, workList);
            selectWorkTypesDialog.setOnSelectTypesListener(new SelectTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(JobResponse response) {
                    // The visible name is sent as job and the id as job_id on submit.
                    tvJob.setText(response.name);
                    jobId = response.id;
                }
            });
        }
        selectWorkTypesDialog.show();
    }

    private void showSelectDateDialog() {
        if (selectDateDialog == null) {
            selectDateDialog = new SelectDateDialog(this, "");
            selectDateDialog.setOnDateListener(new SelectDateDialog.OnDateListener() {
                @Override
                public void onGet(String date) {
                    // The chosen date is only written to tvTime; submit reads it back from there
                    // as work_time.
                    tvTime.setText(date);
                }
            });
        }
        selectDateDialog.show();
    }

    /**
     * Appends the newly chosen first-level ids to those the account already has, e.g. existing
     * "3,7" and pWellId "9" give "3,7,9"; with none existing it is just "9". obj must be non-null,
     * which submit checks first.
     */
    private String getAllPid() {
        if (obj.consult_info != null && !Utils.isEmpty(obj.consult_info.class_id)) {
            return obj.consult_info.class_id + "," + pWellId;
        }
        return pWellId;
    }

    /**
     * Same merge for first-level names, e.g. existing "A" plus new "B" gives "A,B".
     */
    private String getAllPName() {
        if (obj.consult_info != null && !Utils.isEmpty(obj.consult_info.class_name)) {
            return obj.consult_info.class_name + "," + pWellName;
        }
        return pWellName;
    }

    /**
     * Same merge for second-level ids, using the comma-joined wellId from the specialty dialog.
     */
    private String getAllIdTwo() {
        if (obj.consult_info != null && !Utils.isEmpty(obj.consult_info.class_two_id)) {
            return obj.consult_info.class_two_id + "," + wellId;
        }
        return wellId;

    }

    /**
     * Same merge for second-level names; the new part is passed in from tvWell's text.
     */
    private String getAllNameTwo(String wellName) {
        if (obj.consult_info != null && !Utils.isEmpty(obj.consult_info.class_two_name)) {
            return obj.consult_info.class_two_name + "," + wellName;
        }
        return wellName;

    }

    private void submitZXSAuth() {  //提交数据
        String nameStr = etName.getText().toString();
        // Checks run in form order and stop at the first failure with a toast, so only one problem
        // is reported per tap.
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
        // Email is sent but not required.
        String emailStr = etEmail.getText().toString();
        String jobStr = tvJob.getText().toString();

        // The job is validated by its id, not by the label text.
        if (Utils.isEmpty(jobId)) {
            Utils.showToast(this, "请选择职业");
            return;
        }
        String address = tvArea.getText().toString();
        if (Utils.isEmpty(address)) {
            Utils.showToast(this, "请选择地址");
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
        String wellStr = tvWell.getText().toString();
        if (Utils.isEmpty(wellId)) {
            Utils.showToast(this, "请选择专长方向");
            return;
        }
        String zcStr = tvZC.getText().toString();
        // Title and certificate image become required only when the specialty reported
        // is_certificate "1"; it starts as empty, so they stay optional until a specialty is
        // chosen.
        if (Utils.isEmpty(zcId) && is_certificate.equals("1")) {
            Utils.showToast(this, "请选择职称证书");
            return;
        }
        String timeStr = tvTime.getText().toString();
        if (Utils.isEmpty(timeStr)) {
            Utils.showToast(this, "请选择从业时间");
            return;
        }
        if (Utils.isEmpty(skillStr) && is_certificate.equals("1")) {
            Utils.showToast(this, "请上传资格证书");
            return;
        }

        // Checked after the field validation; if user info is still missing it is requested again
        // and the user has to tap submit once more.
        if (obj == null) {
            Utils.showToast(this, "用户信息加载中，请稍后再试");
            getUserInfo();
            return;
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("consult_name", nameStr);
        paramMap.put("gender", sexId);
        paramMap.put("consult_tel", phoneStr);
        paramMap.put("email", emailStr);
        paramMap.put("card_f_img", fontStr);
        paramMap.put("card_b_img", behindStr);
        // The category fields send the merged old-plus-new values, so submitting keeps categories
        // the account already held.
        paramMap.put("class_name", getAllPName());
        paramMap.put("class_id", getAllPid());
        paramMap.put("class_two_name", getAllNameTwo(wellStr));
        paramMap.put("class_two_id", getAllIdTwo());
        paramMap.put("job", jobStr);
        paramMap.put("job_id", jobId);

        paramMap.put("address", address);

        // Title fields are added only for specialties that need a certificate; otherwise the keys
        // are absent from the request.
        if (is_certificate.equals("1")) {
            paramMap.put("certificate_title", zcStr);
            paramMap.put("certificate_id", zcId);
        }

        paramMap.put("work_time", timeStr);
        paramMap.put("certificate_img", skillStr);
        paramMap.put("business_license", licenseStr);

        paramMap.put("consult_id", preferences.getUserId());
        paramMap.put("type", "1");
        paramMap.put("roles", "3");

        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/consult/consultDredgeNew", paramMap,
                Object.class, new JsonHttpRepSuccessListener<Object>() {
                    // The success parameter named obj shadows the field, which is why the user
                    // info is reached through ZXSAuthNewActivity.this.obj below. Answers required
                    // leads to the question screen; otherwise a stored signature path leads
                    // straight to review and its absence leads to the agreement page with request
                    // 11011.
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        //判断是否需要填写答案
                        if (!Utils.isEmpty(answerStr) && answerStr.equals("1")) {
                            //需要填写答案
                            startActivityForResult(new Intent(ZXSAuthNewActivity.this, QuestionActivity.class)
                                    .putExtra("classify", classifyId), 0);
                        } else {//无需填写答案
                            //判断是否需要签名
                            if (ZXSAuthNewActivity.this.obj.consult_info != null && !Utils.isEmpty(ZXSAuthNewActivity.this.obj.consult_info.sign_path)) {//不需要签名
                                //跳转审核界面
                                startActivityForResult(new Intent(ZXSAuthNewActivity.this, CheckingActivity.class), 0);
                            } else {//需要签名
                                //跳转协议界面
                                startActivityForResult(new Intent(ZXSAuthNewActivity.this, WebActivity.class)
                                        .putExtra("title", "平台专家入驻协议")
                                        .putExtra("url", "https://platform.example/#/pages/index/zxs_rule")
                                        .putExtra("showSign", true), 11011);
                            }
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(ZXSAuthNewActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ZXSAuthNewActivity.this, "网络开小差啦"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; a cancelled picker, address screen or follow-up screen
        // changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // Every picked item gets its own loading dialog and upload; upload() builds
                    // its File at once, so each call uses the path set just before it.
                    List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                    if (list != null && list.size() > 0) {
                        for (final LocalMedia localMedia : list) {
                            try {
                                ld = new LoadingDialog(ZXSAuthNewActivity.this);
                                ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                                ld.show();
                                filePathForUpload = localMedia.getRealPath();
                                upload();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (ld != null) {
                                    ld.close();
                                }
                                Utils.showToast(ZXSAuthNewActivity.this, "上传文件失败");
                            }
                        }
                    }
                    break;
                // Request 0 is used for the question and review screens; their OK result is passed
                // back and this form closes.
                case 0:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 1: //地址数据
                    // The address screen returns its text under "name", which submit requires as
                    // address.
                    tvArea.setText(data.getStringExtra("name"));
                    break;
                case 11011:
                    // After the agreement is signed the review screen opens with request 0, so its
                    // later OK also closes this form.
                    startActivityForResult(new Intent(ZXSAuthNewActivity.this,
                            CheckingActivity.class), 0);
                    break;
            }
        }
    }

    /**
     * Sends the file as a multipart form part named "file" with its own file name, using a fresh
     * OkHttpClient for each upload.
     */
    private void upload() {
        File f = new File(filePathForUpload);
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody multipartBody = new MultipartBody.Builder()
                //提交格式为表单
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", f.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), f))
                .build();
        //发起请求对象Request
        Request request = new Request.Builder()
                .url("https://platform.example/api/common/upload")
                .post(multipartBody)
                .build();
        // OkHttp calls these callbacks off the main thread, so both paths switch to the UI thread
        // before touching dialogs or views.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                //更新界面
                try {
                    // Closes the loading dialog and reports failure on the UI thread.
                    ZXSAuthNewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(ZXSAuthNewActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception e1) {
                    // If posting to the UI thread throws, the same cleanup is attempted directly.
                    e1.printStackTrace();
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(ZXSAuthNewActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the network thread, and only the resulting string is
                // handed to the UI thread.
                final String result = response.body().string();
                ZXSAuthNewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //更新界面
                        try {
                            if (ld != null) {
                                ld.close();
                            }
                            // An empty body is treated as a failed upload.
                            if (Utils.isEmpty(result)) {
                                Utils.showToast(ZXSAuthNewActivity.this, "上传文件失败");
                                return;
                            }
                            JSONObject json = new JSONObject(result);
                            // A code of 1 means success; data.fullurl then becomes the URL for the
                            // slot named by typeStr, and the image is shown with no_banner as the
                            // placeholder.
                            if (json.getInt("code") == 1) {
                                UploadResponse uploadResponse = new Gson().fromJson(json.getJSONObject("data").toString(), UploadResponse.class);
                                // A typeStr outside the three cases stores nothing, although the
                                // loading dialog is already closed.
                                switch (typeStr) {
                                    case "font":    //正面
                                        fontStr = uploadResponse.fullurl;
                                        Utils.showImage(ZXSAuthNewActivity.this, fontStr,
                                                R.drawable.no_banner, ivFront);
                                        break;
                                    case "behind":  //背面
                                        behindStr = uploadResponse.fullurl;
                                        Utils.showImage(ZXSAuthNewActivity.this, behindStr,
                                                R.drawable.no_banner, ivBehind);
                                        break;
                                    case "skill":   //资格证书
                                        skillStr = uploadResponse.fullurl;
                                        Utils.showImage(ZXSAuthNewActivity.this, skillStr,
                                                R.drawable.no_banner, ivSkill);
                                        break;
                                }
                            } else {
                                // The server's msg is shown when present, with a generic failure
                                // text as fallback.
                                String msg = json.getString("msg");
                                if (Utils.isEmpty(msg)) {
                                    msg = "上传文件失败";
                                }
                                Utils.showToast(ZXSAuthNewActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON closes the dialog again and shows the generic failure
                            // toast.
                            e.printStackTrace();
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(ZXSAuthNewActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Explanation dialog shown before the system permission prompt when a permission is missing;
     * it is created once and reused.
     */
    private ConfirmDialog cd;

    private void showCD() {
        if (cd == null) {
            cd = new ConfirmDialog(this, "提示", "为了正常地使用上传图片功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能",
                    "取消", "确定");
            cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // isCancel false means the confirm button was pressed, which starts the
                    // runtime permission request.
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
        // The three image taps set typeStr before anything else so the later upload knows its
        // target.
        switch (v.getId()) {
            case R.id.iv_zxs_auth_front:    //身份证正面
                typeStr = "font";
                // Without the permissions the explanation dialog is shown first, and its confirm
                // button starts the request; with them, requestPermissions goes on to the grant
                // callback that opens the photo dialog.
                if (!XXPermissions.isHasPermission(ZXSAuthNewActivity.this, PERMISSION_CAMERA)) {
                    showCD();
                    return;
                }
                requestPermissions();
                break;
            case R.id.iv_zxs_auth_behind:   //身份证背面
                typeStr = "behind";
                if (!XXPermissions.isHasPermission(ZXSAuthNewActivity.this, PERMISSION_CAMERA)) {
                    showCD();
                    return;
                }
                requestPermissions();
                break;
            case R.id.iv_zxs_auth_skill:    //资格证书
                typeStr = "skill";
                if (!XXPermissions.isHasPermission(ZXSAuthNewActivity.this, PERMISSION_CAMERA)) {
                    showCD();
                    return;
                }
                requestPermissions();
                break;
            case R.id.layout_add_zxs_area:  //选择地址
                // Request code 1 is matched in onActivityResult to fill tvArea.
                startActivityForResult(new Intent(ZXSAuthNewActivity.this,
                        SetAreaActivity.class), 1);
                break;
            case R.id.layout_add_zxs_job:   //选择职业
                // Job options are fetched on the first tap and reused afterwards.
                if (workList.size() == 0) {
                    getWorks();
                } else {
                    showSelectWorkTypeDialog();
                }
                break;
            case R.id.layout_zxs_auth_sex:  //选择性别
                showSelectTypeDialog();
                break;
            case R.id.layout_zxs_auth_skill:    //选择职称
                // The title list is lazily loaded in the same way. Each load replaces jobList.
                if (jobList.size() == 0) {
                    getJobs();
                } else {
                    showZcDialog();
                }
                break;
            case R.id.layout_zxs_auth_time: //选择从业开始时间
                showSelectDateDialog();
                break;
            case R.id.layout_zxs_auth_well: //选择专长方向
                // Specialties load on first tap; getTypes opens the dialog itself when parsing
                // finishes.
                if (typeList.size() == 0) {
                    getTypes();
                } else {
                    showWellDialog();
                }
                break;
            case R.id.btn_zxs_auth_submit:  //提交
                // Submit is allowed only after the share step; otherwise the share screen opens
                // with isAuth set, and the flag reset in initViews stays false until something
                // outside this activity sets it.
                if (Const.isClickShare) {
                    submitZXSAuth();
                } else {
                    Utils.showToast(this, "请先完成微信分享");
                    startActivity(new Intent(this, ShareActivity.class)
                            .putExtra("isAuth", true));
                }
                break;
        }
    }
}

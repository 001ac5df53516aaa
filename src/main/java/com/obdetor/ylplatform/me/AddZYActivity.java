/*
 * Collects an application form (name, phone, optional email, an address and front and back ID card
 * photos) and posts it to the agentDredge endpoint. On creation it fills name, email and phone
 * from the user-info request. Tapping an ID image records the side in typeStr, then passes through
 * the explanation dialog and the permission request before the photo dialog opens. Picked pictures
 * return in onActivityResult and are uploaded with OkHttp, and the returned URL lands in fontStr
 * or behindStr. addFWS refuses to submit until both URLs and an address from SetAreaActivity are
 * present.
 */
package com.obdetor.ylplatform.me;

import android.Manifest;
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

/**
 * 申请开通页面
 */
public class AddZYActivity extends BaseActivity {

    private EditText etCompany,etPhone,etEmail;
    private TextView tvAddress;
    private ImageView ivFront,ivBehind;

    /**
     * Taken from the "addType" extra in initViews and sent unchanged as the "type" field of the
     * submission.
     */
    private String addType = "";
    /**
     * fontStr and behindStr hold the fullurl values returned by the upload endpoint; they stay
     * empty until an upload answers with code 1, and addFWS blocks submission while either is
     * empty.
     */
    private String fontStr = "";
    private String behindStr = "";
    /**
     * Read when an upload response arrives, not when the upload starts, so the side chosen at that
     * moment decides which slot gets the URL; any other value leaves both slots unchanged.
     */
    private String typeStr = ""; //font正面 behind反面，判断上传的是正面、反面


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_zy);
        initViews();
        // Runs after initViews because its success callback writes into the EditTexts, which must
        // already be bound.
        getUserInfo();
    }

    /**
     * 构建视图
     */
    private void initViews(){
        String title = getIntent().getStringExtra("title");
        setTitles(title);

        // Not checked here; whatever the launching Intent supplies, including a missing extra, is
        // sent as "type".
        addType = getIntent().getStringExtra("addType");

        etCompany = findViewById(R.id.et_add_zy_company);
        etPhone = findViewById(R.id.et_add_zy_phone);
        etEmail = findViewById(R.id.et_add_zy_email);

        tvAddress = findViewById(R.id.tv_add_zy_address);
        // Opens SetAreaActivity with request code 0; its result is written into tvAddress in
        // onActivityResult.
        findViewById(R.id.layout_add_zy_address).setOnClickListener(this);

        ivFront = findViewById(R.id.iv_add_zy_front);
        ivFront.setOnClickListener(this);
        ivBehind = findViewById(R.id.iv_add_zy_behind);
        ivBehind.setOnClickListener(this);
        findViewById(R.id.btn_add_zy_pay).setOnClickListener(this);
        findViewById(R.id.tv_add_zy_rule).setOnClickListener(this);
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(){
        // The request sends no parameters; only the response is used, to prefill the form.
        String url = "https://app-host.example/api/user/userInfoo";
        Map<String,String> dataMap = new HashMap<>();
        // Server-side failures show the server's describe text, while the trailing lambda covers
        // transport errors such as no network with a generic toast.
        AsynHttpRequest.httpPostMAP(this, url, dataMap, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                // The username fills the name field, which addFWS treats as the required contact
                // name.
                etCompany.setText(obj.username);
                etEmail.setText(obj.email);
                etPhone.setText(obj.mobile);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(AddZYActivity.this,describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(AddZYActivity.this,"网络开小差啦"));
    }


    private LoadingDialog ld;

    /**
     * All three permissions are checked and requested together; requestPermissions treats a
     * partial grant like a refusal.
     */
    private final String[] PERMISSION_CAMERA = new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private SelectPictureDialog selectPictureDialog;

    private ConfirmDialog cd;

    /**
     * 请求相机、读/写 存储权限
     */
    private void requestPermissions() {
        XXPermissions.with(this)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // Only a full grant opens the photo dialog; with, say, camera granted but
                        // storage denied, the user gets a toast and nothing else happens.
                        if (!isAll) {
                            Utils.showToast(AddZYActivity.this, "获取部分权限成功，但部分权限未正常授予");
                            return;
                        }
                        showPhotoDialog();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // quick means the permission was denied permanently, so the system
                        // settings page is opened because asking again would not show a prompt.
                        if (quick) {
                            Utils.showToast(AddZYActivity.this, "被永久拒绝授权，请手动授予权限");
                            XXPermissions.gotoPermissionSettings(AddZYActivity.this, true);
                        } else {
                            Utils.showToast(AddZYActivity.this, "获取权限失败");
                        }
                    }
                });
    }

    /**
     * 显示拍照dialog
     */
    private void showPhotoDialog(){
        // Created once on first use and reused on later taps.
        if (selectPictureDialog==null){
            selectPictureDialog = new SelectPictureDialog(this);
        }
        selectPictureDialog.show();
    }

    /**
     * 申请权限前的说明dialog，确定后请求权限
     */
    private void showCD(){
        // Built once; its listener calls requestPermissions only when isCancel is false, that is
        // when the user presses the confirm button.
        if (cd==null){
            cd = new ConfirmDialog(this,"提示","为了正常地使用上传图片功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
            cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel){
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
        switch (v.getId()){
            case R.id.layout_add_zy_address:
                Intent it1 = new Intent(this,SetAreaActivity.class);
                startActivityForResult(it1,0);
                break;//选择地址
            case R.id.iv_add_zy_front:
                // Set before the permission flow so that the later upload response knows which
                // side the picture belongs to.
                typeStr = "font";
                boolean isHas = XXPermissions.isHasPermission(this, PERMISSION_CAMERA);
                // Without the permissions the explanation dialog comes first; with them,
                // requestPermissions reports a full grant straight away and opens the photo
                // dialog.
                if (!isHas){
                    showCD();
                }else {
                    requestPermissions();
                }
                break;//上传正面
            case R.id.iv_add_zy_behind:
                typeStr = "behind";
                boolean isHas1 = XXPermissions.isHasPermission(this, PERMISSION_CAMERA);
                if (!isHas1){
                    showCD();
                }else {
                    requestPermissions();
                }
                break;//上传反面
            case R.id.btn_add_zy_pay:
                addFWS();
                break;//提交
            case R.id.tv_add_zy_rule:
                startActivity(new Intent(this,WebActivity.class).putExtra("title","用户协议").putExtra("url","https://app-host.example/#/pages/index/user_rule"));
                break;//用户协议
        }
    }

    /**
     * 提交开通申请
     */
    private void addFWS(){
        // Checks run in order: trimmed name, untrimmed phone, address, front image, back image;
        // the first failure shows a toast and returns, so no request is sent.
        String company = etCompany.getText().toString().trim();//姓名必填
        if (Utils.isEmpty(company)){
            Utils.showToast(this,"请输入姓名");
            return;
        }
        String phone = etPhone.getText().toString();
        if (Utils.isEmpty(phone)){
            Utils.showToast(this,"请输入联系电话");
            return;
        }
        String address = tvAddress.getText().toString();
        if (Utils.isEmpty(address)){
            Utils.showToast(this,"请选择地址");
            return;
        }
        if (Utils.isEmpty(fontStr)){
            Utils.showToast(this,"请上传身份证正面");
            return;
        }
        if (Utils.isEmpty(behindStr)){
            Utils.showToast(this,"请上传身份证背面");
            return;
        }
        // Email is optional and is sent even when empty.
        String email = etEmail.getText().toString().trim();

        String url = "https://app-host.example/api/Agent/agentDredge";
        Map<String,String> dataMap = new HashMap<>();
        dataMap.put("company_addr",address);
        dataMap.put("contact_name",company);
        dataMap.put("idcard_front_img",fontStr);
        dataMap.put("idcard_back_img",behindStr);
        dataMap.put("mobile",phone);
        dataMap.put("contact_email",email);
        dataMap.put("type",addType);

        AsynHttpRequest.httpPostMAP(this, url, dataMap, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                // The toast reuses the "title" extra with a success suffix, then finish closes the
                // form.
                Utils.showToast(AddZYActivity.this,getIntent().getStringExtra("title")+"成功");
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(AddZYActivity.this,describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(AddZYActivity.this,"网络开小差啦"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so backing out of the area or picture screen leaves
        // earlier values in place.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case 0: //省市区选择页面返回
                    // The area screen returns its chosen text in the "name" extra.
                    tvAddress.setText(data.getStringExtra("name"));
                    break;
                case PictureConfig.CHOOSE_REQUEST: //拍照、选择图片
                    List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                    // A null or empty list does nothing.
                    if (list != null && list.size()>0) {
                        for (LocalMedia localMedia : list) {
                            try {
                                // Each item gets its own loading dialog, and ld is reassigned each
                                // time, so the upload callbacks close the dialog created most
                                // recently.
                                ld = new LoadingDialog(this);
                                ld.setInterceptBack(true)
                                        .setLoadingText("加载中...")
                                        .setLoadStyle(0);
                                ld.show();
                                // upload reads this field synchronously to build its File before
                                // the loop moves on, so each call uses its own path even though
                                // the field is shared.
                                filePathForUpload = localMedia.getRealPath();
                                upload();
                            }catch (Exception e){
                                e.printStackTrace();
                                if (ld!=null){
                                    ld.close();
                                }
                                Utils.showToast(AddZYActivity.this,"上传文件失败");
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 待上传的图片
     */
    private String filePathForUpload;

    /**
     * 上传图片
     */
    private void upload(){
        // Only the File is built on the calling thread; the request is enqueued, so upload returns
        // before the server answers.
        final File file = new File(filePathForUpload);

        OkHttpClient client = new OkHttpClient();
        // The image is sent as a single form part named "file", using the file's own name.
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();

        Request request = new Request.Builder().url("https://app-host.example/api/common/upload")
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        // OkHttp runs these callbacks on a background thread, so every dialog and view change is
        // posted through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures, such as no connection or a timeout, land here and close the
                // loading dialog with a failure toast.
                e.printStackTrace();
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ld!=null){
                                ld.close();
                            }
                            Utils.showToast(AddZYActivity.this,"上传文件失败");
                        }
                    });
                }catch (Exception e1){
                    // If posting to the UI thread throws, the dialog is closed and the toast shown
                    // directly from the callback thread.
                    e1.printStackTrace();
                    if (ld!=null){
                        ld.close();
                    }
                    Utils.showToast(AddZYActivity.this,"上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the background thread, and only the resulting string is
                // handed to the UI thread.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ld!=null){
                                ld.close();
                            }
                            String error="";
                            if (Utils.isEmpty(result)) {
                                Utils.showToast(AddZYActivity.this,"上传文件失败");
                            }else {
                                JSONObject jObj = new JSONObject(result);
                                // Only code 1 counts as success; a missing "code" key makes getInt
                                // throw JSONException, which the catch below turns into a failure
                                // toast.
                                if (jObj.getInt("code")==1){
                                    JSONObject dataObj = jObj.getJSONObject("data");
                                    // The "data" object is mapped through Gson to UploadResponse,
                                    // and only its fullurl is used.
                                    UploadResponse uplaodInfo = new Gson().fromJson(dataObj.toString(),UploadResponse.class);
                                    // The side is taken at response time; "font" updates fontStr
                                    // and the front image, "behind" updates behindStr and the back
                                    // image.
                                    String typeStr1 = typeStr;
                                    switch (typeStr1){
                                        case "font":
                                            fontStr = uplaodInfo.fullurl;
                                            Utils.showImage(AddZYActivity.this,fontStr,R.drawable.no_banner,ivFront);
                                            break;
                                        case "behind":
                                            behindStr = uplaodInfo.fullurl;
                                            Utils.showImage(AddZYActivity.this,behindStr,R.drawable.no_banner,ivBehind);
                                            break;
                                    }
                                }else {
                                    // The server's "msg" is shown, falling back to a generic text
                                    // when it is empty; a missing key throws and is caught below.
                                    error =jObj.getString("msg");
                                    if (Utils.isEmpty(error)){
                                        error = "上传文件失败";
                                    }
                                    Utils.showToast(AddZYActivity.this,error);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (ld!=null){
                                ld.close();
                            }
                            Utils.showToast(AddZYActivity.this,"上传文件失败");
                        }
                    }
                });
            }
        });
    }
}

/*
 * Collects contact details, an address and ID and licence images for an application, then posts
 * them to the agentDredge endpoint. On start, the name, email and phone fields are filled from the
 * user-info request. Tapping an image view records its slot in typeStr, makes sure camera and
 * storage permission is held (first showing an explanation dialog if it is not), and opens the
 * picture dialog. Picked files return in onActivityResult and are uploaded by upload, which stores
 * the returned URL in fontStr, behindStr or licenseStr according to typeStr. addFWS reads those
 * URLs, so an image counts only after its upload has succeeded.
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

public class AddCSDLActivity extends BaseActivity {

    private EditText etCompany;
    private EditText etPhone;
    private EditText etEmail;
    private TextView tvAddress;
    private ImageView ivFront;
    private ImageView ivBehind;
    private ImageView ivLicense;
    /**
     * Replaced in initViews by the addType extra, which is null when the caller omitted it, and
     * posted unchanged as the type field.
     */
    private String addType="";

    private SelectPictureDialog selectPictureDialog;
    private ConfirmDialog confirmDialog;

    /**
     * Local path of the most recently picked file; it is set immediately before each upload()
     * call, which reads it at once.
     */
    private String filePathForUpload;
    /**
     * Server URLs for the front and back ID images and the licence, each empty until its upload
     * succeeds. addFWS refuses to submit while fontStr or behindStr is empty, but licenseStr is
     * sent even when empty.
     */
    private String fontStr="";
    private String behindStr="";
    private String licenseStr="";
    /**
     * Names the slot the next upload result belongs to: font, behind or license. It is set on tap,
     * before the permission check and picking, and read only when the upload response arrives, so
     * a later tap on another slot redirects that result.
     */
    private String typeStr="";

    /**
     * Progress dialog for uploads; a new one is assigned for each picked file and closed by
     * upload's callbacks or by the catch in onActivityResult.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_csdl);
        initViews();
        // Runs after initViews because the success callback writes into the fields looked up
        // there.
        getUserInfo();
    }

    private void initViews(){
        // The same title extra is read again to build the success toast after submitting.
        String title=getIntent().getStringExtra("title");
        setTitles(title);
        addType = getIntent().getStringExtra("addType");
        etCompany=findViewById(R.id.et_add_csdl_company);
        etPhone=findViewById(R.id.et_add_csdl_phone);
        etEmail=findViewById(R.id.et_add_csdl_email);
        tvAddress=findViewById(R.id.tv_add_csdl_address);
        // Each clickable view here is dispatched through onClick below.
        findViewById(R.id.layout_add_csdl_address).setOnClickListener(this);
        ivFront=findViewById(R.id.iv_add_csdl_front);
        ivFront.setOnClickListener(this);
        ivBehind=findViewById(R.id.iv_add_csdl_behind);
        ivBehind.setOnClickListener(this);
        ivLicense=findViewById(R.id.iv_add_csdl_license);
        ivLicense.setOnClickListener(this);
        findViewById(R.id.btn_add_csdl_pay).setOnClickListener(this);
        findViewById(R.id.tv_add_csdl_rule).setOnClickListener(this);
    }

    /**
     * Posts an empty parameter map. On success it copies username, email and mobile into the
     * company, email and phone fields, which stay editable before submitting. A server failure
     * shows the returned description, and a network failure shows a generic toast.
     */
    private void getUserInfo(){
        Map<String,Object> map=new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/userInfoo", map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                etCompany.setText(obj.username);
                etEmail.setText(obj.email);
                etPhone.setText(obj.mobile);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(AddCSDLActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(AddCSDLActivity.this, "网络开小差啦"));
    }

   /**
    * Requests every entry of PERMISSION_CAMERA together. The picture dialog opens only when all
    * are granted; a partial grant just shows a toast.
    */
   private void requestPermissions(){
        XXPermissions.with(this)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if(!isAll){
                            Utils.showToast(AddCSDLActivity.this, "获取部分权限成功，但部分权限未正常授予");
                        }else{
                            showPhotoDialog();
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // quick marks a permanent denial, so instead of asking again the app's
                        // permission settings page is opened for a manual grant.
                        if (quick) {
                            Utils.showToast(AddCSDLActivity.this, "被永久拒绝授权，请手动授予权限");
                            XXPermissions.gotoPermissionSettings(AddCSDLActivity.this, true);
                        } else {
                            Utils.showToast(AddCSDLActivity.this, "获取权限失败");
                        }
                    }
                });
    }

    /**
     * The dialog is created on first use and reused on later taps.
     */
    private void showPhotoDialog(){
        if(selectPictureDialog==null){
            selectPictureDialog=new SelectPictureDialog(this);
        }
        selectPictureDialog.show();
    }

    /**
     * Camera plus external storage read and write; onClick checks the whole set and
     * requestPermissions asks for the whole set.
     */
    private final String[] PERMISSION_CAMERA = {
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Explains the need before the system prompt. Permissions are requested only when the dialog
     * reports a non-cancel choice. The dialog is created once and reused.
     */
    private void showCD(){
        if(confirmDialog==null){
            confirmDialog=new ConfirmDialog(this,"提示","为了正常地使用上传图片功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能","取消","确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if(!isCancel){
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
        switch (v.getId()){
            case R.id.btn_add_csdl_pay:
                addFWS();
                break;
            case R.id.iv_add_csdl_behind:
                typeStr="behind";
                // Without the permissions, the explanation dialog comes first; with them,
                // requestPermissions is called directly and the explanation is skipped.
                if(!XXPermissions.isHasPermission(this,PERMISSION_CAMERA)){
                    showCD();
                }else {
                    requestPermissions();
                }
                break;
            case R.id.iv_add_csdl_front:
                typeStr="font";
                if(!XXPermissions.isHasPermission(this,PERMISSION_CAMERA)){
                    showCD();
                }else {
                    requestPermissions();
                }
                break;
            case R.id.iv_add_csdl_license:
                typeStr="license";
                if(!XXPermissions.isHasPermission(this,PERMISSION_CAMERA)){
                    showCD();
                }else {
                    requestPermissions();
                }
                break;
            case R.id.layout_add_csdl_address:
                Intent intent=new Intent(this,SetAreaActivity.class);
                // Request code 0 marks the area result, which onActivityResult reads from the name
                // extra.
                startActivityForResult(intent,0);
                break;
            case R.id.tv_add_csdl_rule:
                startActivity(new Intent(this,WebActivity.class)
                        .putExtra("title","用户协议")
                        .putExtra("url","https://platform.example/#/pages/index/user_rule"));
                break;
        }
    }

    /**
     * Checks name, phone, address, front ID URL and back ID URL in that order and stops with a
     * toast at the first empty one. Name and email are trimmed; phone and address are not. Email
     * and licence are optional and may be sent empty. On success it shows the screen title in the
     * toast and finishes the activity.
     */
    private void addFWS(){
        String name=etCompany.getText().toString().trim();
        if(Utils.isEmpty(name)){
            Utils.showToast(this,"请输入姓名");
            return;
        }
        String phone=etPhone.getText().toString();
        if(Utils.isEmpty(phone)){
            Utils.showToast(this,"请输入联系电话");
            return;
        }
        String address=tvAddress.getText().toString();
        if(Utils.isEmpty(address)){
            Utils.showToast(this,"请选择地址");
            return;
        }
        // fontStr is set only by a successful upload, so this check also rejects a picked image
        // whose upload failed.
        if(Utils.isEmpty(fontStr)){
            Utils.showToast(this,"请上传身份证正面");
            return;
        }
        if(Utils.isEmpty(behindStr)){
            Utils.showToast(this,"请上传身份证背面");
            return;
        }
        String email=etEmail.getText().toString().trim();
        Map<String,Object> map=new HashMap<>();
        map.put("company_addr",address);
        map.put("contact_name",name);
        map.put("idcard_front_img",fontStr);
        map.put("idcard_back_img",behindStr);
        map.put("mobile",phone);
        map.put("contact_email",email);
        map.put("permit",licenseStr);
        map.put("type",addType);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/Agent/agentDredge", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(AddCSDLActivity.this, getIntent().getStringExtra("title")+"成功");
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(AddCSDLActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(AddCSDLActivity.this, "网络开小差啦"));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, whichever request code it carries.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case 0:
                    // Takes the chosen area from the name extra and replaces any earlier address.
                    String str=data.getStringExtra("name");
                    tvAddress.setText(str);
                    break;
                case PictureConfig.CHOOSE_REQUEST:
                    // picture selector result
                    List<LocalMedia> selectList=PictureSelector.obtainMultipleResult(data);
                    // Every selected file gets its own loading dialog and upload call, all for the
                    // same typeStr. With several files, the response that arrives last sets that
                    // slot's URL and preview.
                    if(selectList!=null&&selectList.size()>0){
                        for(LocalMedia localMedia:selectList){
                            try {
                                loadingDialog = new LoadingDialog(this);
                                loadingDialog.setInterceptBack(true)
                                        .setLoadingText("加载中...")
                                        .setLoadStyle(0);
                                loadingDialog.show();
                                filePathForUpload=localMedia.getRealPath();
                                upload();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if(loadingDialog!=null){
                                    loadingDialog.close();
                                }
                                Utils.showToast(AddCSDLActivity.this,"上传文件失败");
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Sends the file at filePathForUpload as a multipart form part named file, using a new
     * OkHttpClient for each call. enqueue runs the request off the main thread. Both callbacks
     * switch to the UI thread with runOnUiThread before closing the dialog or touching views.
     */
    private void upload(){
        String filePath=filePathForUpload;
        File file = new File(filePath);
        OkHttpClient client=new OkHttpClient();
        RequestBody fileBody=RequestBody.create(MediaType.parse("multipart/form-data"),file);
        RequestBody requestBody=new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file",file.getName(),fileBody)
                .build();
        Request request=new Request.Builder()
                .url("https://platform.example/api/common/upload")
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(loadingDialog!=null){
                                loadingDialog.close();
                            }
                            Utils.showToast(AddCSDLActivity.this,"上传文件失败");
                        }
                    });
                }catch (Exception e1){
                    e1.printStackTrace();
                    if(loadingDialog!=null){
                        loadingDialog.close();
                    }
                    Utils.showToast(AddCSDLActivity.this,"上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread; only the resulting string is
                // passed to the UI runnable.
                String result=response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(loadingDialog!=null){
                                loadingDialog.close();
                            }
                            if(Utils.isEmpty(result)){
                                Utils.showToast(AddCSDLActivity.this,"上传文件失败");
                            }else{
                                JSONObject object=new JSONObject(result);
                                // A code of 1 means success: data is parsed into UploadResponse,
                                // and its fullurl is stored and previewed in the slot named by
                                // typeStr. For example, "behind" sets behindStr and loads it into
                                // ivBehind. Any other code shows msg, or a generic failure toast
                                // when msg is empty.
                                if(object.getInt("code")==1){
                                    String str=object.getJSONObject("data").toString();
                                    Gson gson=new Gson();
                                    UploadResponse uploadResponse=gson.fromJson(str,UploadResponse.class);
                                    // A typeStr that matches none of the cases, such as its
                                    // initial empty value, discards the URL.
                                    switch (typeStr){
                                        case "font":
                                            fontStr=uploadResponse.fullurl;
                                            Utils.showImage(AddCSDLActivity.this,fontStr,R.drawable.no_banner,ivFront);
                                            break;
                                        case "behind":
                                            behindStr=uploadResponse.fullurl;
                                            Utils.showImage(AddCSDLActivity.this,behindStr,R.drawable.no_banner,ivBehind);
                                            break;
                                        case "license":
                                            licenseStr=uploadResponse.fullurl;
                                            Utils.showImage(AddCSDLActivity.this,licenseStr,R.drawable.no_banner,ivLicense);
                                            break;
                                    }
                                }else{
                                    String msg=object.getString("msg");
                                    msg=Utils.isEmpty(msg)?"上传文件失败":msg;
                                    Utils.showToast(AddCSDLActivity.this,msg);
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            if(loadingDialog!=null){
                                loadingDialog.close();
                            }
                            Utils.showToast(AddCSDLActivity.this,"上传文件失败");
                        }
                    }
                });
            }
        });
    }
}

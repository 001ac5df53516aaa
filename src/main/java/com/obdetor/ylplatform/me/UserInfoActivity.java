/*
 * Lets the user view and edit their own profile. On creation it fetches the current avatar URL and
 * name from the server into the head image and name field. Tapping the head area leads through an
 * explanation dialog and a camera/storage permission request to a picture dialog. The picked
 * image's compressed file is uploaded as a multipart POST, and the returned URL replaces headStr.
 * Saving posts the name and headStr, and only after the server accepts them copies the same
 * nickname and face URL into the IM SDK's own profile before closing; headStr is the state shared
 * by loading, uploading and saving.
 */
package com.obdetor.ylplatform.me;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.RoundImageView;
import com.obdetor.ylplatform.view.SelectPictureDialog;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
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
 * Relies on BaseActivity for setTitles and for an onClick that this class overrides, since it
 * passes itself as the click listener for the head area and the save button.
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Shows the avatar, first from the fetched profile and later from each successful upload.
     */
    private RoundImageView ivHead;
    /**
     * Editable name field; its trimmed text is sent as username on save.
     */
    private EditText etName;

    /*动态权限 共用到 SDCard读写存 ； 相机*/
    private final String[] PERMISSION_CAMERA = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Explanation dialog, built on first use in showCD and reused on later taps.
     */
    private ConfirmDialog cd;
    /**
     * Built lazily on the first full permission grant and reused.
     */
    private SelectPictureDialog selectPictureDialog;
    /**
     * Loading dialog for the upload in progress; a new one is created for each picked photo and is
     * closed by the upload callbacks or by the catch in onActivityResult.
     */
    private LoadingDialog ld;
    /**
     * Written just before upload(), which reads it to build the file part.
     */
    private String filePathForUpload;
    /**
     * Avatar URL that save sends. It is set from the fetched profile, then overwritten by an
     * upload's fullurl, and save refuses to run while it is empty.
     */
    private String headStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_user_info);
        // Views must be bound before getUserInfo, because its success callback writes into ivHead
        // and etName.
        initViews();
        getUserInfo();
    }

    private void initViews(){
        setTitles("我的资料");
        ivHead = findViewById(R.id.iv_user_info_head);
        etName = findViewById(R.id.et_user_info_name);

        // Both clicks go to onClick below.
        findViewById(R.id.layout_user_info_head).setOnClickListener(this);
        findViewById(R.id.btn_user_info_save).setOnClickListener(this);
    }

    /**
     * 函数功能描述 : 动态申请权限
     */
    private void requestPermissions() {
        // All three permissions are requested together, so a partial grant still blocks the
        // picture dialog.
        XXPermissions.with(this)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // When only some are granted, a toast is shown and showPhotoDialog is not
                        // reached.
                        if (!all) {
                            Utils.showToast(UserInfoActivity.this, "获取部分权限成功，但部分权限未正常授予");
                            return;
                        }
                        showPhotoDialog();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // never is true when the denial is permanent, so the user is sent to the
                        // app's system permission settings instead of being asked again.
                        if (never) {
                            Utils.showToast(UserInfoActivity.this, "被永久拒绝授权，请手动授予权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(UserInfoActivity.this, true);
                        } else {
                            Utils.showToast(UserInfoActivity.this, "获取权限失败");
                        }
                    }
                });
    }

    /**
     * 函数功能描述 : 提供拍照和本地选择图片的Dialog
     */
    private void showPhotoDialog() {
        if(selectPictureDialog == null){
            selectPictureDialog = new SelectPictureDialog(this, true);
        }
        selectPictureDialog.show();
    }

    /**
     * Returns centerName unless it is empty, in which case phone is returned. For example, with
     * centerName null and phone set, the phone number is what fills the name field; knickName does
     * not affect the result.
     */
    private String getNameShow(String centerName, String knickName, String phone){
        if(Utils.isEmpty(centerName)){
            return phone;
        }else{
            return centerName;
        }
    }

    /**
     * 函数功能描述 : 获取用户信息
     */
    private void getUserInfo(){
        // The request carries no parameters.
        Map<String, Object> params = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this,
                "https://app-api.example/api/user/userInfoo",
                params,
                UserInfoResponse.class,
                new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse object, String describe) {
                        // Keeping the fetched avatar lets the user save a new name without
                        // uploading a new picture.
                        headStr = object.avatar;
                        // default_head is the placeholder while loading or when the URL yields no
                        // image.
                        Utils.showImage(UserInfoActivity.this, object.avatar, R.drawable.default_head, ivHead);
                        // The server's username goes in as centerName, with mobile as the
                        // fallback.
                        etName.setText(getNameShow(object.username, object.nickname, object.mobile));
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // Server-side failure: the server's own description is shown.
                        Utils.showToast(UserInfoActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    // Handler for transport-level failures such as no network, kept apart from
                    // onRequestFail above.
                    Utils.showToast(UserInfoActivity.this, "网络开小差啦");
                });
    }

    /**
     * @param requestCode int型参数,请求码
     * @param resultCode  int型参数,处理结果码
     * @param data        Intent型参数,从其他activity返回的intent数据
     *                    函数功能描述 : 回调函数，处理图片选择结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any non-OK result is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 图片选择请求码
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    List<LocalMedia> photoList = PictureSelector.obtainMultipleResult(data);
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的
                    if (photoList != null && photoList.size() > 0) {
                        for (LocalMedia photo : photoList) {
                            try {
                                // setInterceptBack(true) stops the back key from dismissing the
                                // dialog while the upload runs.
                                ld = new LoadingDialog(UserInfoActivity.this);
                                ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                                ld.show();
                                // The compressed path is used because, per the note above,
                                // compression happens after cropping.
                                filePathForUpload = photo.getCompressPath();
                                // upload() only builds and enqueues the request and then returns,
                                // so this catch sees setup errors only; network and response
                                // errors arrive in the OkHttp callback.
                                upload();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (ld != null) {
                                    ld.close();
                                }
                                Utils.showToast(UserInfoActivity.this, "上传文件失败");
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 函数功能描述 : 上传图片到服务器
     * */
    private void upload() {
        // The file is read from the path set just before this call.
        File file = new File(filePathForUpload);

        // 创建OkHttpClient对象
        OkHttpClient client = new OkHttpClient();

        // 创建请求体
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();

        // 创建请求
        Request request = new Request.Builder()
                .url("https://app-api.example/api/common/upload")
                .post(requestBody)
                .build();

        // 发起异步请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败的处理
                e.printStackTrace();
                try {
                    UserInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(ld != null){
                                ld.close();
                            }
                            Utils.showToast(UserInfoActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if(ld != null){
                        ld.close();
                    }
                    Utils.showToast(UserInfoActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 请求成功的处理
                final String result = response.body().string();
                UserInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // The dialog is closed first so it goes away whatever the outcome.
                            if(ld != null){
                                ld.close();
                            }
                            if(!Utils.isEmpty(result)){
                                JSONObject response = new JSONObject(result);
                                // code 1 means success; any other value shows the server's msg.
                                int code = response.getInt("code");
                                if(code == 1){
                                    // The data object is re-serialised and parsed with Gson into
                                    // UploadResponse, and its fullurl becomes the avatar that a
                                    // later save will send.
                                    UploadResponse responseVo = new Gson().fromJson(response.getJSONObject("data").toString(), UploadResponse.class);
                                    headStr = responseVo.fullurl;
                                    Utils.showImage(UserInfoActivity.this, headStr, R.drawable.no_banner, ivHead);
                                }else{
                                    String msg = response.getString("msg");
                                    // An empty msg falls back to the generic upload-failure toast.
                                    if(Utils.isEmpty(msg)){
                                        msg = "上传文件失败";
                                    }
                                    Utils.showToast(UserInfoActivity.this, msg);
                                }
                            }else{
                                Utils.showToast(UserInfoActivity.this, "上传文件失败");
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            if(ld != null){
                                ld.close();
                            }
                            Utils.showToast(UserInfoActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * 函数功能描述 : 保存修改的用户信息
     * */
    private void saveUserInfo(){
        // Checks run avatar first, then name, and each one returns before any request is sent.
        if(Utils.isEmpty(headStr)){
            Utils.showToast(this, "请上传头像");
            return;
        }

        // Trimming means a name made only of spaces is rejected as empty.
        String nameStr = etName.getText().toString().trim();
        if(Utils.isEmpty(nameStr)){
            Utils.showToast(this, "请输入昵称");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("username", nameStr);
        params.put("avatar", headStr);
        // Object.class is used because the success payload is not read.
        AsynHttpRequest.httpPostMAP(this,
                "https://app-api.example/api/user/userUpdate",
                params,
                Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object object, String describe) {
                        // The IM profile is updated only after the server has accepted the change.
                        // If this step fails, the server already holds the new values while the
                        // activity stays open showing a failure toast.
                        V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
                        v2TIMUserFullInfo.setNickname(nameStr);
                        v2TIMUserFullInfo.setFaceUrl(headStr);
                        V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                Utils.showToast(UserInfoActivity.this, "保存成功");
                                // The screen closes only when both the server and the IM profile
                                // updates succeed.
                                finish();
                            }

                            @Override
                            public void onError(int code, String desc) {
                                Utils.showToast(UserInfoActivity.this, "保存失败");
                            }
                        });
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(UserInfoActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(UserInfoActivity.this, "网络开小差啦");
                });
    }

    /**
     * 申请权限前的说明弹窗
     */
    private void showCD() {
        if (cd == null) {
            // Explains why camera and album access are needed before the system permission prompt
            // appears.
            cd = new ConfirmDialog(this, "提示", "为了正常地使用设置头像功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能",
                    "取消", "确定");
            cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {

                @Override
                public void onCancelDone(boolean isCancel) {
                    // isCancel is true for the cancel button; any other close goes on to the
                    // permission request.
                    if (isCancel) {
                        return;
                    }
                    requestPermissions();

                }
            });
        }
        cd.show();
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's handler runs first, then this one picks out the two views registered in
        // initViews.
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_user_info_save:
                saveUserInfo();
                break;
            case R.id.layout_user_info_head:
                // The explanation is shown only while some permission is missing. Otherwise
                // requestPermissions is still the path to the picture dialog, through its
                // hasPermission callback.
                if(!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)){
                    showCD();
                }else{
                    requestPermissions();
                }
                break;
        }
    }
}

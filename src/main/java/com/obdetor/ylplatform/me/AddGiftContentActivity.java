/*
 * Lets the user attach a video to the course whose id arrives in the "courseId" extra, then save
 * it as a new content entry with a name, an author id or phone, and a sort index. Tapping the
 * upload row shows an explanation dialog when the camera and storage permissions are missing, then
 * asks for them through XXPermissions, and shows SelectVideoDialog only once all are granted.
 * Media picked with PictureSelector comes back in onActivityResult, which shows a loading dialog
 * and starts an asynchronous OkHttp multipart upload. A successful upload stores the returned full
 * URL in videoStr and displays it. Saving is refused until videoStr is set, so the upload must
 * finish before the save button does anything.
 */
package com.obdetor.ylplatform.me;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectVideoDialog;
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

public class AddGiftContentActivity extends BaseActivity {
    private EditText etName , etIDPhone , etIndex ;
    private TextView tvUpload ;
    /**
     * filePathForUpload is written just before each upload() call and read at its start; videoStr
     * is the server URL that saving requires; courseId is the extra read in initViews.
     */
    private String filePathForUpload , videoStr , coverStr , courseId ;
    private ConfirmDialog cd ;
    private SelectVideoDialog selectVideoDialog ;
    
    /**
     * The loading dialog shown for an upload; the OkHttp callbacks close whichever instance this
     * field holds when they run.
     */
    private LoadingDialog ld ;
    /**
     * The same array serves both the check in onClick and the request in requestPermissions, so
     * both always test the same set.
     */
    private final String[] PERMISSION_CAMERA = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_gift_content);
        initViews();
    }

    private void initViews() {
        setTitles("添加礼包内容");
        // Read once here and sent unchanged as course_id when saving; a missing extra leaves it
        // null.
        courseId = getIntent().getStringExtra("courseId");

        etName = findViewById(R.id.et_add_gift_content_name);
        etIDPhone = findViewById(R.id.et_add_gift_content_phone);
        etIndex = findViewById(R.id.et_add_gift_content_index);
        tvUpload = findViewById(R.id.tv_add_gift_content_upload);

        findViewById(R.id.layout_add_gift_content_upload).setOnClickListener(this);
        findViewById(R.id.btn_add_gift_content_save).setOnClickListener(this);


    }

    /**
     * Built lazily and reused, so later taps show the same dialog instance.
     */
    private void showVideoDialog() {
        if (selectVideoDialog == null){
            selectVideoDialog = new SelectVideoDialog(this);
        }
        selectVideoDialog.show();
    }

    /**
     * Only a full grant (isAll true) opens the video dialog. A partial grant shows a toast and
     * stops. On denial, quick marks a permanent refusal, which also opens the app's permission
     * settings page.
     */
    private void requestPermissions() {
        XXPermissions.with(this)// 向用户申请多个权限
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (!isAll){
                            Utils.showToast(AddGiftContentActivity.this , "获取部分权限成功，但部分权限未正常授予");
                            return;
                        }
                        showVideoDialog();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick){
                            Utils.showToast(AddGiftContentActivity.this , "被永久拒绝授权，请手动授予权限");
                            //如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(AddGiftContentActivity.this , true);
                        }else {
                            Utils.showToast(AddGiftContentActivity.this , "获取权限失败");
                        }
                    }
                });
    }

    /**
     * Checks run in a fixed order: name, author, uploaded video, then sort. The first empty one
     * shows its toast and returns, so with every field blank only the name prompt appears. Success
     * only shows a toast and the screen stays open.
     */
    private void addVideo() {
        String name = etName.getText().toString();
        if (Utils.isEmpty(name)){
            Utils.showToast(AddGiftContentActivity.this , "请输入讲集名称");
            return;
        }
        String username = etIDPhone.getText().toString();
        if (Utils.isEmpty(username)){
            Utils.showToast(AddGiftContentActivity.this , "请输入作者ID或者电话");
            return;
        }
        if (Utils.isEmpty(videoStr)){
            Utils.showToast(AddGiftContentActivity.this , "请上传视频文件");
            return;
        }
        String sort = etIndex.getText().toString();
        if (Utils.isEmpty(sort)){
            Utils.showToast(AddGiftContentActivity.this , "请输入序号");
            return;
        }

        // Field keys the add endpoint receives; the author field is sent as "mobile" and the index
        // as "sort".
        Map<String,String> map = new HashMap<>();
        map.put("name" , name) ;
        map.put("course_id" , courseId) ;
        map.put("url" , videoStr) ;
        map.put("mobile" , username) ;
        map.put("sort" , sort);

        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/CourseContent/add", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(AddGiftContentActivity.this , "新增讲集成功");
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(AddGiftContentActivity.this , describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(this , "网络开小差啦");
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only accepted picker results are handled; a cancelled picker or another request code
        // falls through untouched.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片、视频、音频选择结果回调
            List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);
            if (null!= localMedia&& localMedia.size()>0){
                // Each picked item gets its own loading dialog and its own upload call. Because
                // upload() turns filePathForUpload into a File before returning, each call uses
                // the path set just before it.
                for (LocalMedia media:localMedia){
                    try {
                        ld = new LoadingDialog(this);
                        ld.setInterceptBack(true)
                                .setLoadingText("加载中...")
                                .setLoadStyle(0);
                        ld.show();
                        // The real filesystem path is what upload() wraps in a File.
                        filePathForUpload = media.getRealPath();
                        upload();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sends the file as one multipart form part named "file" with its own file name, through a
     * fresh OkHttpClient. Callbacks arrive off the main thread, so every view and dialog change is
     * posted with runOnUiThread.
     */
    private void upload() {
        // 使用OkHttp以multipart表单异步上传文件
        File file = new File(filePathForUpload);
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
        Request request = new Request.Builder()
                .url("https://platform.example/api/common/upload")
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // If posting to the UI thread throws, the catch closes the dialog and shows the
                // toast directly instead.
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ld != null){
                                ld.close();
                            }
                            Utils.showToast( AddGiftContentActivity.this , "上传文件失败");
                        }
                    });
                } catch (Exception exception) {
                    exception.printStackTrace();
                    if (ld != null){
                        ld.close();
                    }
                    Utils.showToast( AddGiftContentActivity.this , "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read to a string on the callback thread before switching threads,
                // and string() consumes it, so only result is used afterwards.
                final String result = response.body().string();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ld != null){
                                ld.close();
                            }
                            // Expects JSON such as {"code":1,"data":{...}}. Code 1 maps data to
                            // UploadResponse and takes fullurl as the video URL. Any other code
                            // shows the server's msg, or the default failure text when msg is
                            // empty, so {"code":0,"msg":""} shows the default. An empty body also
                            // shows the default.
                            if (!Utils.isEmpty(result)) {
                                JSONObject j = new JSONObject(result);
                                if (j.getInt("code") == 1) {
                                    UploadResponse obj = new Gson().fromJson(j.getJSONObject("data").toString(), UploadResponse.class);
                                    videoStr = obj.fullurl ;
                                    tvUpload.setText(videoStr);
                                } else {
                                    String msg = j.getString("msg");
                                    if (Utils.isEmpty(msg)) {
                                        msg = "上传文件失败";
                                    }
                                    Utils.showToast( AddGiftContentActivity.this , msg);
                                }
                            } else {
                                Utils.showToast( AddGiftContentActivity.this , "上传文件失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (ld != null){
                                ld.close();
                            }
                            Utils.showToast( AddGiftContentActivity.this , "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Built once and reused. Only confirming (isCancel false) goes on to the system permission
     * request; cancelling just closes the dialog.
     */
    private void showCD() {
        if (cd == null){
            cd = new ConfirmDialog(this , "提示" , "为了正常地使用上传课程功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能" ,
                    "取消" , "确定");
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

    /**
     * The upload row goes through the explanation dialog only while permissions are missing;
     * otherwise it requests directly, and that request's callback opens the video dialog. The save
     * button runs the validation and post in addVideo.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.layout_add_gift_content_upload:
                if (!XXPermissions.isHasPermission(this , PERMISSION_CAMERA)){
                    showCD();
                }else {
                    requestPermissions();
                }
                break;
            case R.id.btn_add_gift_content_save:
                addVideo();
                break;
        }
    }
}

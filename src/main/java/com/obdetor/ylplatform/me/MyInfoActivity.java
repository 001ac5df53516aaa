/*
 * Loads the signed-in consultant's profile from the server into editable fields, lets the user
 * change gender, work date, skill entries, the cover video and album pictures, and posts the whole
 * form back. onCreate builds the views first and then calls getTeacherDetails, whose success
 * callback fills the fields, the picture list and the skill list, and starts a background task to
 * draw the video's frame when a video URL is present. Tapping the video image sets typeStr, asks
 * for camera and storage permissions (showing an explanation dialog first when any is missing) and
 * then opens the picker dialog. The picked file is uploaded with OkHttp, and the returned URL is
 * stored in videoStr or appended to imageShowList. saveZXSInfo checks these shared fields in a
 * fixed order and submits only when every check passes.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterAddPics;
import com.obdetor.ylplatform.adapter.AdapterWellArea;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeTypeResponse;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.response.TeacherDetailsResponse;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.response.WellAreaResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.MyGridView;
import com.obdetor.ylplatform.view.MyListView;
import com.obdetor.ylplatform.view.SelectAddDialog;
import com.obdetor.ylplatform.view.SelectDateDialog;
import com.obdetor.ylplatform.view.SelectPictureDialog;
import com.obdetor.ylplatform.view.SelectStrTypesDialog;
import com.obdetor.ylplatform.view.SelectVideoDialog;
import com.tencent.qcloud.tuikit.timcommon.util.FileProvider;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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
 * Acts as the click listener for its own views: initViews registers this, and onClick dispatches
 * by view id after BaseActivity's handler runs.
 */
public class MyInfoActivity extends BaseActivity {

    private List<HomeTypeResponse> typeList;

    /**
     * The same array is used both to check permissions in onClick and to request them in
     * requestPermissions.
     */
    private final String[] PERMISSION_CAMERA = new String[]{"android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};


    private SelectAddDialog selectAddDialog;
    private AdapterWellArea adapter;
    /**
     * Skill entries shown by adapter; they come from the server reply and from the add dialog,
     * saveZXSInfo requires at least one, and getSkilledStr serializes them.
     */
    private List<WellAreaResponse> list;

    /**
     * Static, so it is shared by every instance. The video tap sets it before permissions are
     * requested, and requestPermissions, onActivityResult and upload all branch on it, so it must
     * hold a value before any of them runs.
     */
    public static String typeStr;

    private SelectStrTypesDialog selectTypesDialog;
    private SelectVideoDialog selectVideoDialog;
    private SelectPictureDialog selectPictureDialog;
    //获取的封面图
    private Bitmap videoBitmap;
    private AdapterAddPics adapterAddPics;

    /**
     * Picture URLs shared with adapterAddPics: filled from the server's comma-separated string,
     * appended to by photo uploads, trimmed by the delete callback and joined by getImageUrls.
     */
    private List<String> imageShowList;
    private LoadingDialog ld;
    private ConfirmDialog cd;
    private LoadDataLayout loadDataLayout;

    private EditText etName, etEmail, etIntro;
    private TextView tvPhone, tvSex, tvWell, tvTime;
    private ImageView ivVideo;
    /**
     * sexId holds "1" or "2" as a string, from the server reply or the gender dialog; it stays
     * null until one is known, and a null value blocks saving.
     */
    private String sexId, wellId, zcId;
    private SelectDateDialog selectDateDialog;
    /**
     * videoStr is the cover video URL; the server reply sets it, a successful video upload
     * replaces it, and saving requires it.
     */
    private String photoStr, videoStr;
    /**
     * Local path of the file being sent; onActivityResult sets it just before calling upload(),
     * which reads it.
     */
    private String filePathForUpload;


    /**
     * Views must be wired before getTeacherDetails, because its callbacks write into them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_info);
        initViews();
        getTeacherDetails();
    }

    /**
     * The lists are created before their adapters, so each adapter shares the same list object;
     * later code mutates these lists and calls notifyDataSetChanged instead of replacing the
     * adapters.
     */
    private void initViews() {
        setTitles("我的资料");
        typeList = new ArrayList<>();
        list = new ArrayList<>();
        adapter = new AdapterWellArea(this, list);
        etName = findViewById(R.id.et_my_info_name);
        tvPhone = findViewById(R.id.tv_my_info_phone);
        etEmail = findViewById(R.id.et_my_info_email);
        etIntro = findViewById(R.id.et_my_info_intro);
        ivVideo = findViewById(R.id.iv_my_info_video);
        ivVideo.setOnClickListener(this);
        MyListView mlvWellArea = findViewById(R.id.mlv_my_info_well_area);
        mlvWellArea.setAdapter(adapter);
        tvSex = findViewById(R.id.tv_my_info_sex);
        tvSex.setOnClickListener(this);
        tvWell = findViewById(R.id.tv_my_info_well);
        MyGridView mgvPics = findViewById(R.id.mgv_my_info_pics);
        imageShowList = new ArrayList<>();
        adapterAddPics = new AdapterAddPics(this, imageShowList);
        adapterAddPics.setOnDeleteDoneListener(new AdapterAddPics.OnDeleteDoneListener() {
            @Override
            public void onDeleteDone(int position) {
                // The position reported by the adapter is used directly as an index into
                // imageShowList.
                imageShowList.remove(position);
                adapterAddPics.notifyDataSetChanged();
            }
        });
        mgvPics.setAdapter(adapterAddPics);
        tvTime = findViewById(R.id.tv_my_info_time);
        findViewById(R.id.tv_my_info_add).setOnClickListener(this);
        findViewById(R.id.layout_my_info_time).setOnClickListener(this);
        findViewById(R.id.btn_my_info_save).setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View view, int status) {
                // Reruns the detail request after the layout has shown an error or no-network
                // state.
                getTeacherDetails();
            }
        });
    }

    /**
     * 高级权限申请
     */
    private void requestPermissions() {
        XXPermissions.with(this)
                // 申请多个权限
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // Any permission that was not granted stops here with a toast, even when
                        // the others were granted.
                        if (!all) {
                            Utils.showToast(MyInfoActivity.this, "获取部分权限成功，但部分权限未正常授予");
                            return;
                        }
                        // Only "video" and "photo" open a dialog; any other value does nothing
                        // after the permissions are granted.
                        if (typeStr.equals("video")) {
                            showVideoDialog();
                        } else if (typeStr.equals("photo")) {
                            showPhotoDialog();
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // A permanent denial also opens the app's permission settings, because the
                        // system will no longer show the request prompt; a plain denial only shows
                        // a toast.
                        if (never) {
                            Utils.showToast(MyInfoActivity.this, "被永久拒绝授权，请手动授予权限");
                            XXPermissions.gotoPermissionSettings(MyInfoActivity.this, true);

                        } else {
                            Utils.showToast(MyInfoActivity.this, "获取权限失败");
                        }
                    }
                });
    }

    /**
     * 通过MediaMetadataRetriever获取网络视频的第一帧
     **/
    class ShowNetVideoFrame extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Reads the videoStr field rather than the execute() arguments, so the string
                // passed to execute is ignored; the frame lands in videoBitmap and the task's
                // result is always null.
                videoBitmap = MyInfoActivity.this.getVideoThumbnail(videoStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Runs on the main thread after doInBackground; if the frame could not be read,
                // videoBitmap is null and the image is cleared.
                ivVideo.setImageBitmap(videoBitmap);
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The path-plus-headers overload lets the retriever open a network URL, and getFrameAtTime()
     * with no time lets the retriever choose the frame. A RuntimeException yields null, and the
     * retriever is released in every case.
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            return mediaMetadataRetriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 咨询师详情
     */
    private void getTeacherDetails() {
        // The layout is set to LOADING before the request, then to SUCCESS, ERROR or NO_NETWORK for
        // success, a failure reply, or a network error.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> mapParam = new HashMap<>();
        // preferences is inherited from BaseActivity; the server looks the profile up by this user
        // id.
        mapParam.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/consult/consultDetail", mapParam,
                TeacherDetailsResponse.class, new JsonHttpRepSuccessListener<TeacherDetailsResponse>() {
                    public void onRequestSuccess(TeacherDetailsResponse teacherDetailsResponse, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        etName.setText(teacherDetailsResponse.consult_name);
                        // sexId keeps the server value as a string only when it is 1 or 2, the
                        // ids the label below shows; any other value leaves it unset.
                        sexId = (teacherDetailsResponse.gender == 1 || teacherDetailsResponse.gender == 2) ? String.valueOf(teacherDetailsResponse.gender) : null;
                        if (teacherDetailsResponse.gender == 1) {
                            tvSex.setText("男");
                        } else if (teacherDetailsResponse.gender == 2) {
                            tvSex.setText("女");
                        } else {
                            tvSex.setText("");
                        }
                        tvPhone.setText(teacherDetailsResponse.consult_tel);
                        etEmail.setText(teacherDetailsResponse.email);
                        tvWell.setText(teacherDetailsResponse.class_name);
                        etIntro.setText(teacherDetailsResponse.intro);
                        // Overwritten with the server value even when it is empty; an empty value
                        // skips the thumbnail task below and later fails the save check.
                        videoStr = teacherDetailsResponse.short_video;
                        // The string is split on commas and replaces the whole list, so a reload
                        // does not duplicate pictures; for example "a.jpg,b.jpg" gives two
                        // entries, and trailing empty pieces are dropped by String.split.
                        if (!Utils.isEmpty(teacherDetailsResponse.pics)) {
                            String[] picsArr = teacherDetailsResponse.pics.split(",");
                            int picsCount = picsArr.length;
                            imageShowList.clear();
                            imageShowList.addAll(Arrays.asList(picsArr).subList(0, picsCount));
                            // The refresh is posted 100 ms later on the main thread, where this
                            // callback runs, instead of running immediately.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adapterAddPics.notifyDataSetChanged();
                                }
                            }, 100);

                        }
                        // Each server skill is copied into a WellAreaResponse and appended after
                        // any entries already in list.
                        int skilled_size = teacherDetailsResponse.skilled.size();
                        for (int i = 0; i < skilled_size; i++) {
                            TeacherDetailsResponse.Skilled skilledResponse = teacherDetailsResponse.skilled.get(i);
                            WellAreaResponse wellAreaResponse = new WellAreaResponse();
                            wellAreaResponse.direction = skilledResponse.direction;
                            wellAreaResponse.class_name = skilledResponse.class_name;
                            list.add(wellAreaResponse);
                            adapter.notifyDataSetChanged();
                        }
                        if (!Utils.isEmpty(videoStr)) {
                            new ShowNetVideoFrame().execute("");
                        }

                    }

                    public void onRequestFail(int code, Object data, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        // Shows the server's describe text on the error layout; the lambda below
                        // covers network-level failures with the no-network state.
                        loadDataLayout.setErrorText(describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK)
        );
    }

    /**
     * Created on first use and reused afterward; showPhotoDialog follows the same pattern.
     */
    private void showVideoDialog() {
        if (selectVideoDialog == null) {
            selectVideoDialog = new SelectVideoDialog(this);
        }
        selectVideoDialog.show();
    }

    private void showPhotoDialog() {
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(this);
        }
        selectPictureDialog.show();
    }

    /**
     * The two fixed options use ids "1" and "2", the same gender codes getTeacherDetails reads
     * from the server.
     */
    private void showSelectTypeDialog() {
        if (selectTypesDialog == null) {
            List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse r = new StrTypesResponse();
            r.name = "男";
            r.id = "1";
            list.add(r);
            StrTypesResponse r1 = new StrTypesResponse();
            r1.name = "女";
            r1.id = "2";
            list.add(r1);
            selectTypesDialog = new SelectStrTypesDialog(this, list, 0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int position) {
                    // list here is the local two-entry list captured by the listener, which
                    // shadows the skill-list field, so position indexes the gender options.
                    StrTypesResponse bean = list.get(position);
                    sexId = bean.id;
                    tvSex.setText(bean.name);
                }
            });
        }
        selectTypesDialog.show();
    }

    private void showSelectDateDialog() {
        if (selectDateDialog == null) {
            selectDateDialog = new SelectDateDialog(this, "");
            selectDateDialog.setOnDateListener(new SelectDateDialog.OnDateListener() {
                @Override
                public void onGet(String time) {
                    // Nothing else in this class sets tvTime, so the work_time sent by saveZXSInfo
                    // comes from this dialog or from the layout's initial text.
                    tvTime.setText(time);
                }
            });
        }
        selectDateDialog.show();
    }

    private void showSelectAddDialog() {
        if (selectAddDialog == null) {
            selectAddDialog = new SelectAddDialog(this);
            selectAddDialog.setOnAddListener(new SelectAddDialog.OnAddListener() {
                @Override
                public void onAddDone(String wellStr, String areaStr) {
                    // wellStr becomes direction and areaStr becomes class_name, the same pairing
                    // getSkilledStr sends back.
                    WellAreaResponse wellAreaResponse = new WellAreaResponse();
                    wellAreaResponse.direction = wellStr;
                    wellAreaResponse.class_name = areaStr;
                    list.add(wellAreaResponse);
                    adapter.notifyDataSetChanged();
                }
            });
        }
        selectAddDialog.show();
    }

    //获取视频缩略图
    private Bitmap getVideoThumb(Uri uri) {
        // Unlike getVideoThumbnail, this does not catch errors from setDataSource or
        // getFrameAtTime, so they reach the try block in onActivityResult, which closes the
        // loading dialog, shows a failure toast and skips upload().
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(this, uri);
            return media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result is handled; cancelled or other requests fall through
        // untouched.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                for (LocalMedia media : selectList) {
                    // 文件大小换算为GB后与0.5比较
                    if (media.getSize() / 1073741824.0 > 0.5) {
                        Utils.showToast(this, "请选择不超过500MB的文件");
                        continue;
                    }
                    try {
                        // A new loading dialog is created and shown for each accepted file before
                        // its upload starts.
                        ld = new LoadingDialog(this);
                        ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                        ld.show();
                        // upload() reads this path to build its request before it returns, so the
                        // next loop iteration can overwrite it without changing a request already
                        // built.
                        filePathForUpload = media.getRealPath();
                        if (typeStr.equals("video")) {
                            // The local video file is wrapped in a FileProvider content URI so the
                            // retriever can read it; the thumbnail is kept in videoBitmap and
                            // shown only after the upload succeeds.
                            Uri videoUri = FileProvider.getUriForFile(this,
                                    "com.obdetor.ylplatform.fileprovider",
                                    new File(filePathForUpload));
                            videoBitmap = getVideoThumb(videoUri);
                        }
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
        }
    }

    /**
     * Sends one multipart form part named "file", carrying the local file's name. enqueue runs
     * both callbacks on an OkHttp background thread, which is why every view change goes through
     * runOnUiThread.
     */
    private void upload() {
        File uploadFile = new File(filePathForUpload);
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", uploadFile.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), uploadFile))
                .build();
        //创建Request对象
        Request request = new Request.Builder().url("https://platform.example/api/common/upload").post(requestBody).build();
        Call call = client.newCall(request);
        //发送网络请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                try {
                    // If posting to the main thread throws, the catch below repeats the same
                    // cleanup on the current thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(MyInfoActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(MyInfoActivity.this, "上传文件失败");
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取请求的结果
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.loge("===" + result);
                            // The reply must be a JSON object with an integer "code"; 1 means
                            // success, and the "data" object is mapped to UploadResponse. Any
                            // other code shows "msg" or a default text, and a missing key raises
                            // JSONException, which is caught below.
                            if (!Utils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                if (code == 1) {
                                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                    UploadResponse response = new Gson().fromJson(
                                            dataJsonObject.toString(),
                                            UploadResponse.class);
                                    // Videos store fullurl, while photos append url. The cover
                                    // shows the local thumbnail taken in onActivityResult, or a
                                    // placeholder drawable when that thumbnail is null.
                                    switch (typeStr) {
                                        case "video":
                                            videoStr = response.fullurl;
                                            if (videoBitmap != null) {
                                                ivVideo.setImageBitmap(videoBitmap);
                                            } else {
                                                ivVideo.setImageResource(R.drawable.video);
                                            }
                                            break;
                                        case "photo":
                                            imageShowList.add(response.url);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adapterAddPics.notifyDataSetChanged();
                                                }
                                            }, 100);
                                            break;
                                    }
                                } else {
                                    String msg = jsonObject.getString("msg");
                                    if (Utils.isEmpty(msg)) {
                                        msg = "上传文件失败";
                                    }
                                    Utils.showToast(MyInfoActivity.this, msg);
                                }
                            } else {
                                Utils.showToast(MyInfoActivity.this, "上传文件失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(MyInfoActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Joins the URLs with commas and no trailing separator, so ["a","b","c"] gives "a,b,c"; an
     * empty list gives an empty string, which saveZXSInfo treats as no pictures.
     */
    private String getImageUrls() {
        int my_portraits_mgv_size = imageShowList.size();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < my_portraits_mgv_size; i++) {
            String imageUrl = imageShowList.get(i);
            stringBuilder.append(imageUrl);
            if (i != my_portraits_mgv_size - 1) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Builds a JSON array such as [{"direction":"x","class_name":"y"}]. A null field is left out
     * of its object, because JSONObject.put with a null value removes the key, and a JSONException
     * is rethrown unchecked.
     */
    private String getSkilledStr() {
        try {
            int list_size = list.size();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < list_size; i++) {
                WellAreaResponse wellAreaResponse = list.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("direction", wellAreaResponse.direction);
                jsonObject.put("class_name", wellAreaResponse.class_name);
                jsonArray.put(jsonObject);
            }
            return jsonArray.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The checks run in a fixed order, and the first failure shows its toast and returns; email is
     * sent but never checked. On success the activity shows a toast and finishes; a server failure
     * shows its describe text, and a network failure shows a generic toast.
     */
    private void saveZXSInfo() {
        String name = etName.getText().toString().trim();
        if (Utils.isEmpty(name)) {
            Utils.showToast(this, "请输入姓名");
            return;
        }

        if (Utils.isEmpty(sexId)) {
            Utils.showToast(this, "请选择性别");
            return;
        }

        String email = etEmail.getText().toString().trim();
        String time = tvTime.getText().toString();
        if (Utils.isEmpty(time)) {
            Utils.showToast(this, "请选择从业时间");
            return;
        }
        if (list.size() == 0) {
            Utils.showToast(this, "请添加擅长领域");
            return;
        }
        if (Utils.isEmpty(videoStr)) {
            Utils.showToast(this, "请上传封面短视频");
            return;
        }
        String picsStr = getImageUrls();
        if (Utils.isEmpty(picsStr)) {
            Utils.showToast(this, "请上传相册图片");
            return;
        }
        String intro = etIntro.getText().toString().trim();
        if (Utils.isEmpty(intro)) {
            Utils.showToast(this, "请输入个人介绍");
            return;
        }
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("consult_name", name);
        mapParam.put("gender", sexId);
        mapParam.put("email", email);
        mapParam.put("user_id", preferences.getUserId());
        mapParam.put("pics", picsStr);
        mapParam.put("intro", intro);
        mapParam.put("short_video", videoStr);
        // The skill list is sent as a JSON string inside the form map, not as separate fields.
        mapParam.put("skilled", getSkilledStr());
        mapParam.put("work_time", time);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/consult/consultUpdate", mapParam,
                Object.class, new JsonHttpRepSuccessListener<Object>() {
                    public void onRequestSuccess(Object obj, String describe) {
                        Utils.showToast(MyInfoActivity.this, "保存成功");
                        finish();
                    }

                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(MyInfoActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(MyInfoActivity.this, "网络开小差啦")
        );
    }

    /**
     * The explanation dialog is built once; only a confirm (isCancel false) goes on to
     * requestPermissions, and cancelling just closes it.
     */
    private void showCD() {
        if (cd == null) {
            cd = new ConfirmDialog(this, "提示",
                    "为了正常地使用上传封面短视频功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能",
                    "取消", "确定");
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_my_info_add:
                showSelectAddDialog();
                break;
            case R.id.tv_my_info_sex:
                showSelectTypeDialog();
                break;
            case R.id.iv_my_info_video:
                // typeStr must be set before the permission flow, because the grant handler and
                // the upload result both read it.
                typeStr = "video";
                // If any of the three permissions is missing, the explanation dialog is shown
                // first; otherwise requestPermissions runs directly and, with everything granted,
                // opens the video dialog.
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {
                    showCD();
                } else {
                    requestPermissions();
                }
                break;
            case R.id.layout_my_info_time:
                showSelectDateDialog();
                break;
            case R.id.btn_my_info_save:
                saveZXSInfo();
                break;
        }
    }
}

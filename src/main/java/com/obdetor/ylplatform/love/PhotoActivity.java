/*
 * Shows a grid of image URLs that the user can view, add to, delete from and save back to the
 * server. On start it fetches the user's info, splits its comma-separated image field into the
 * shared list, and the grid adapter renders that list. New pictures come from a picture chooser
 * after a permission check. Each chosen file is uploaded as multipart form data, and the returned
 * URL is appended to the list. Deletions and uploads only change the local list until the title
 * menu triggers save, which joins the list with commas and posts it.
 */
package com.obdetor.ylplatform.love;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.obdetor.ylplatform.adapter.AdapterPhoto;
import com.obdetor.ylplatform.activity.ImageCheckActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectPictureDialog;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private AdapterPhoto adapterPhoto;
    /**
     * Image URLs in display order. The adapter holds this same instance, so every change here is
     * followed by notifyDataSetChanged to refresh the grid. getImageUrl joins it for saving, and
     * onItemClick copies it for the viewer.
     */
    private List<String> list;
    private SelectPictureDialog selectPictureDialog;
    /**
     * Loading dialog for the running upload. A new one replaces it for each selected file, and it
     * is closed when the upload completes or fails.
     */
    private LoadingDialog ld;
    /**
     * Written just before each upload() call. upload() reads it at once while building the
     * request, so a later write does not affect a request that is already built.
     */
    private String filePathForUpload;
    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;
    private ConfirmDialog cd;

    /**
     * Requested as one group; the submit button treats the group as granted only when all three
     * are held.
     */
    private final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_photo);
        initViews();
        // Must run after initViews, because the callbacks use loadDataLayout, list and
        // adapterPhoto, which initViews creates.
        getUserInfo();
    }

    private void initViews() {
        setTitles("相册");
        setRightMenu("保存");
        list = new ArrayList<>();
        gridView = findViewById(R.id.gv_photo);
        adapterPhoto = new AdapterPhoto(this, list);
        // The adapter reports only the position; removing the entry from the shared list happens
        // here. The removal stays local until the user saves.
        adapterPhoto.setOnDeleteDoneListener(new AdapterPhoto.OnDeleteDoneListener() {
            @Override
            public void onDeleteDone(int position) {
                list.remove(position);
                adapterPhoto.notifyDataSetChanged();
            }
        });
        gridView.setAdapter(adapterPhoto);
        gridView.setOnItemClickListener(this);
        findViewById(R.id.btn_photo_submit).setOnClickListener(this);
        tvEmpty = findViewById(R.id.empty);
        // Tapping the empty view or the reload action repeats the fetch, which clears the list
        // first, so retries do not duplicate entries.
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserInfo();
            }
        });
        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getUserInfo();
            }
        });
    }

    private void getUserInfo() {
        // Shows the loading state until one of the three callbacks sets success, error (with the
        // server's description) or no-network.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        AsynHttpRequest.httpPostMAP(this, "https://api.example/api/user/userInfoo", new HashMap<>(), UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse userInfoResponse, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                // Cleared even when the response has no images, so a reload that returns nothing
                // leaves an empty grid.
                list.clear();
                if (!Utils.isEmpty(userInfoResponse.love_img)) {
                    String srcUrls = userInfoResponse.love_img;
                    // For example, "a.jpg,b.jpg" gives two entries. Java's split drops trailing
                    // empty strings, so "a.jpg,b.jpg," also gives two.
                    String[] urls = srcUrls.split(",");
                    int size = urls.length;
                    list.addAll(Arrays.asList(urls).subList(0, size));
                }
                adapterPhoto.notifyDataSetChanged();
                // The empty view is attached only after a successful load, so during loading or
                // error the grid shows no empty text.
                gridView.setEmptyView(tvEmpty);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    /**
     * Joins the list with commas and no trailing separator, mirroring the split in getUserInfo.
     * For example, ["a","b","c"] gives "a,b,c", and an empty list gives "".
     */
    private String getImageUrl() {
        int count = list.size();
        if (count == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            stringBuilder.append(list.get(i));
            if (i != count - 1) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    private void save() {
        String urls = getImageUrl();
        // An empty list returns here, so no request is sent and no toast is shown.
        if (Utils.isEmpty(urls)) {
            return;
        }
        Map map = new HashMap<>();
        // Uses the same field name that getUserInfo reads back, so saved URLs reappear on the next
        // load.
        map.put("love_img", urls);
        AsynHttpRequest.httpPostMAP(this, "https://api.example/api/love/loveImgUpdate", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(PhotoActivity.this, "保存成功");
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(PhotoActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(PhotoActivity.this, "网络开小差啦"));
    }

    private void requestPermissions() {
        XXPermissions.with(this).permission(PERMISSION_CAMERA).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean all) {
                // all is false when only some permissions were granted; the picker dialog opens
                // only when every permission was granted.
                if (!all) {
                    Utils.showToast(PhotoActivity.this, "获取部分权限成功，但部分权限未正常授予");
                    return;
                }
                showPhotoDialog();
            }

            @Override
            public void noPermission(List<String> denied, boolean never) {
                if (never) {
                    Utils.showToast(PhotoActivity.this, "被永久拒绝授权，请手动授予权限");
                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                    XXPermissions.gotoPermissionSettings(PhotoActivity.this, true);
                } else {
                    Utils.showToast(PhotoActivity.this, "获取权限失败");
                }
            }
        });
    }

    private void showPhotoDialog() {
        // Created on first use and reused for later taps.
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(this, false);
        }
        selectPictureDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the picture chooser's request code is handled; any other
        // code falls through.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        // upload() returns once the request is enqueued. With several selections,
                        // the loop therefore starts every upload before any finishes, and ld ends
                        // up pointing at the last dialog.
                        for (LocalMedia s : selectList) {
                            try {
                                if (ld != null) {
                                    ld.close();
                                }
                                ld = new LoadingDialog(this);
                                ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                                ld.show();
                                // The compressed file's path is what gets uploaded.
                                filePathForUpload = s.getCompressPath();
                                upload();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (ld != null) {
                                    ld.close();
                                }
                                Utils.showToast(PhotoActivity.this, "上传文件失败");
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Copies the current URLs into the shared Const.listPics before opening ImageCheckActivity
        // with the tapped position as the index.
        Const.listPics.clear();
        Const.listPics.addAll(list);
        startActivity(new Intent(this, ImageCheckActivity.class).putExtra("index", position));
    }

    /**
     * Posts a single form part named "file" through OkHttp. Callbacks arrive on a background
     * thread, so every dialog, toast and list change inside them is posted with runOnUiThread.
     */
    private void upload() {
        File file = new File(filePathForUpload);
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
        final Request request = new Request.Builder().url("https://api.example/api/common/upload").post(body).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Also called directly from onResponse when reading the body fails.
                e.printStackTrace();
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(PhotoActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(PhotoActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread. An IOException from string() is
                // handed to onFailure, which closes the dialog and shows the failure toast.
                final String result;
                try {
                    result = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if (ld != null) {
                                ld.close();
                            }
                            // A code of 1 means success: the data object is parsed with Gson into
                            // UploadResponse, and its url is appended to the end of the list. Any
                            // other code shows the server's msg, or a default failure toast when
                            // msg is empty.
                            if (!Utils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                if (code == 1) {
                                    UploadResponse uploadResponse = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), UploadResponse.class);
                                    list.add(uploadResponse.url);
                                    adapterPhoto.notifyDataSetChanged();
                                } else {
                                    String msg = jsonObject.getString("msg");
                                    String tip = "上传文件失败";
                                    if (!Utils.isEmpty(msg)) {
                                        tip = msg;
                                    }
                                    Utils.showToast(PhotoActivity.this, tip);
                                }
                            } else {
                                Utils.showToast(PhotoActivity.this, "上传文件失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(PhotoActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Built once and reused. Confirming (isCancel false) goes on to the permission request, and
     * cancelling does nothing more.
     */
    private void showCD() {
        if (cd == null) {
            cd = new ConfirmDialog(this, "提示",
                    "为了正常地使用上传照片功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消",
                    "确定");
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
            // The title menu id leads to save.
            case R.id.tv_view_title_menu:
                save();
                break;
            case R.id.btn_photo_submit:
                //申请权限
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {
                    showCD();
                } else {
                    requestPermissions();
                }
                break;
        }
    }
}

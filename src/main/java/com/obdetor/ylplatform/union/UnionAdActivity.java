/*
 * Lists a union's banner ads and lets the user add one by uploading a picture, replace an ad's
 * picture, move an ad up or down in sort order, or delete it. Every change is written by
 * saveUnionAd, which reads the shared fields idStr, headStr, sortStr and statusStr, so each action
 * sets those fields before saving. Adding and replacing pass through the permission check, the
 * picture dialog, onActivityResult and upload before the save; reordering and deleting save
 * directly. After a save that carries an id the list reloads; a save without one finishes the
 * screen with RESULT_OK.
 */
package com.obdetor.ylplatform.union;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.obdetor.ylplatform.adapter.AdapterUnionAd;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.UnionNewsResponse;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectPictureDialog;
import com.obdetor.ylplatform.view.XListView;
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
 * Implements the pull-to-refresh listener; load-more is disabled in initView, which is why
 * onLoadMore is empty.
 */
public class UnionAdActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView mlvAd;
    private AdapterUnionAd adapterUnionAd;
    /**
     * Adapter's backing list, cleared and refilled in place by getAd.
     */
    private List<UnionNewsResponse.UnionNews> list;
    /**
     * Loading dialog shown while a picture uploads; upload's callbacks close it on the UI thread.
     */
    private LoadingDialog ld;
    /**
     * Compressed path of the chosen picture, set in onActivityResult just before upload reads it.
     */
    private String filePathForUpload;
    /**
     * headStr holds the URL just uploaded. Only the save that follows the upload sends it as
     * "cover"; later sort or delete saves send none.
     */
    private String headStr, idStr;
    private SelectPictureDialog selectPictureDialog;
    private ConfirmDialog cd;

    /**
     * sortStr and statusStr start as "1"; statusStr becomes "0" only when a delete is confirmed,
     * and every other action sets it back to "1".
     */
    private String unionId, sortStr = "1", statusStr = "1";
    /**
     * True only until the first pull-to-refresh or successful edit save; nothing sets it back, so
     * every later getAd skips the LOADING overlay.
     */
    private boolean showLoadDataLayout = true;
    private LoadDataLayout loadDataLayout;

    private TextView tvEmpty;

    /**
     * Runtime permissions required before a picture is chosen; the same array is used both for the
     * check and for the request.
     */
    private final String[] PERMISSION_CAMERA = {
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);

        setContentView(R.layout.activity_union_news);
        initView();
        // initView must run first, because getAd needs unionId, the adapter and loadDataLayout.
        getAd();
    }

    private void initView(){
        setTitles("广告管理");
        setRightMenu("新增");

        unionId = getIntent().getStringExtra("unionId");

        mlvAd = findViewById(R.id.xlv_union_news_list);
        mlvAd.setXListViewListener(this);
        mlvAd.setPullRefreshEnable(true);
        // Load-more stays off because getAd always replaces the whole list in one request.
        mlvAd.setPullLoadEnable(false);

        list = new ArrayList<>();
        adapterUnionAd = new AdapterUnionAd(UnionAdActivity.this, list);
        adapterUnionAd.setOnAdOperationListener(new AdapterUnionAd.OnAdOperationListener() {
            @Override
            public void onChange(UnionNewsResponse.UnionNews data) {
                // Sets the target for the upload that follows; the ad keeps its own sort.
                idStr = data.id;
                statusStr = "1";
                sortStr = String.valueOf(data.sort);

                // Without the permissions, an explanation dialog comes first and asks for them
                // only after confirmation; with them, requestPermissions is called directly.
                if (!XXPermissions.isHasPermission(UnionAdActivity.this, PERMISSION_CAMERA)){
                    showCD();
                }else {
                    requestPermissions();
                }
            }

            @Override
            public void onDelete(UnionNewsResponse.UnionNews data) {
                showConfirmDialog(data.id);
            }

            @Override
            public void onUpSort(UnionNewsResponse.UnionNews data) {
                // A sort of 1 or lower is left alone; otherwise the adapter item's sort is
                // decremented before saving, so sort 3 becomes 2 and "2" is sent.
                if (data.sort > 1){
                    idStr = data.id;
                    statusStr = "1";
                    sortStr = String.valueOf(--data.sort);
                    saveUnionAd();
                }
            }

            @Override
            public void onDownSort(UnionNewsResponse.UnionNews data) {
                idStr = data.id;
                statusStr = "1";
                // No upper bound applies: sort 4 becomes 5 in the adapter item and "5" is sent
                // with the ad's id.
                sortStr = String.valueOf(++data.sort);
                saveUnionAd();
            }
        });
        mlvAd.setAdapter(adapterUnionAd);

        tvEmpty = findViewById(R.id.empty);
        // Tapping the empty view retries the load.
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAd();
            }
        });

        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getAd();
            }
        });
    }

    /**
     * A new dialog is built for each delete so its listener captures this ad's id; deleting is a
     * save with status "0", not a separate request.
     */
    private void showConfirmDialog(String id){
        ConfirmDialog dialog = new ConfirmDialog(UnionAdActivity.this, "提示", "确定要删除此广告吗？", "取消", "确定");
        dialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isCancel) {
                if (!isCancel){
                    statusStr = "0";
                    idStr = id;
                    saveUnionAd();
                }
            }
        });
        dialog.show();
    }

    public void getAd() {
        // The overlay shows only while showLoadDataLayout is still true; success, failure and
        // no-network each set a final status regardless.
        if (showLoadDataLayout) loadDataLayout.setStatus(LoadDataLayout.LOADING);

        Map<String, String> params = new HashMap<>();
        params.put("union_id", unionId);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/union/unionBannerList", params, UnionNewsResponse.class, new JsonHttpRepSuccessListener<UnionNewsResponse>() {
            @Override
            public void onRequestSuccess(UnionNewsResponse obj, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                list.clear();
                // Called after clearing and before adding, with the number of new rows and the
                // list view.
                Utils.onLoad(true, obj.data.size(), mlvAd);
                list.addAll(obj.data);
                adapterUnionAd.notifyDataSetChanged();

                // The empty view is attached only after a successful load, so it cannot appear
                // before data has arrived.
                mlvAd.setEmptyView(tvEmpty);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    @Override
    public void onRefresh() {
        // Turns off the full-screen overlay for this load and every later one.
        showLoadDataLayout = false;
        getAd();
    }

    @Override
    public void onLoadMore() {
    }

    private void requestPermissions(){
        XXPermissions.with(this)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // A partial grant only shows a message; the picture dialog opens only when
                        // all three permissions are granted.
                        if (!isAll){
                            Utils.showToast(UnionAdActivity.this, "获取部分权限成功，但部分权限未正常授予");
                        }else{
                            showPhotoDialog();
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        if (never) {
                            Utils.showToast(UnionAdActivity.this, "被永久拒绝授权，请手动授予权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(UnionAdActivity.this, true);
                        } else {
                            Utils.showToast(UnionAdActivity.this, "获取权限失败");
                        }
                    }
                });
    }

    private void showPhotoDialog(){
        // Created on first use and reused for later picks.
        if (selectPictureDialog == null){
            selectPictureDialog = new SelectPictureDialog(UnionAdActivity.this);
        }
        selectPictureDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the picture request is handled; any other result is
        // ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST){ // 图片选择结果
                List<LocalMedia> selectedList = PictureSelector.obtainMultipleResult(data);

                if (selectedList != null && selectedList.size() > 0) {
                    // Each selected item starts its own upload with a new loading dialog; ld and
                    // filePathForUpload keep the latest one.
                    for (LocalMedia mediaImage : selectedList) {
                        try {
                            ld = new LoadingDialog(UnionAdActivity.this);
                            ld.setInterceptBack(true)
                                    .setLoadingText("加载中...")
                                    .setLoadStyle(0);
                            ld.show();

                            // Uploads the path of the compressed copy rather than the original
                            // file.
                            filePathForUpload = mediaImage.getCompressPath();

                            upload();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (ld != null){
                                ld.close();
                            }
                            Utils.showToast(UnionAdActivity.this, "上传文件失败");
                        }
                    }
                }
            }
        }
    }

    private void upload(){
        File file = new File(filePathForUpload);

        // Sends the file as a multipart form field named "file" through a fresh OkHttpClient
        // instead of AsynHttpRequest; enqueue runs the call off the main thread.
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file",file.getName(),
                        RequestBody.create(MediaType.parse("multipart/form-data"),file))
                .build();

        Request request = new Request.Builder()
                .url("https://app.example/api/common/upload")
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                try {
                    // OkHttp callbacks run on a background thread, so closing the dialog and the
                    // toast are posted to the UI thread.
                    UnionAdActivity.this.runOnUiThread(() -> {
                        if (ld != null){
                            ld.close();
                        }
                        Utils.showToast(UnionAdActivity.this, "上传文件失败");
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (ld != null){
                        ld.close();
                    }
                    Utils.showToast(UnionAdActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the background thread; only the parsing and view work
                // move to the UI thread.
                String result = response.body().string();

                UnionAdActivity.this.runOnUiThread(() -> {
                    try {
                        if (ld != null){
                            ld.close();
                        }

                        if (!Utils.isEmpty(result)){
                            JSONObject object = new JSONObject(result);
                            // A code of 1 counts as success: the data object is mapped to
                            // UploadResponse and its full URL becomes headStr.
                            if (object.getInt("code") == 1) {
                                UploadResponse rItem = new Gson().fromJson(object.getJSONObject("data").toString(), UploadResponse.class);

                                headStr = rItem.fullurl;
                                statusStr = "1";

                                // Uses the idStr and sortStr set before the picture was chosen: an
                                // id from onChange replaces that ad's picture, and an empty id
                                // from the menu creates a new ad.
                                saveUnionAd();
                            }else{ // 提示错误信息
                                String msg = object.getString("msg");
                                // Falls back to a generic message when the server's msg is empty.
                                if (Utils.isEmpty(msg)) msg = "上传文件失败";

                                Utils.showToast(UnionAdActivity.this, msg);
                            }
                        }else{
                            Utils.showToast(UnionAdActivity.this, "上传文件失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (ld != null){
                            ld.close();
                        }
                        Utils.showToast(UnionAdActivity.this, "上传文件失败");
                    }
                });
            }
        });
    }

    private void saveUnionAd(){
        Map<String, String> params = new HashMap<>();
        // An empty idStr sends no id, and that is how a new ad is saved; delete, reorder and
        // picture replacement all send one.
        if (!Utils.isEmpty(idStr)){
            params.put("id", idStr);
        }
        params.put("union_id", unionId);
        if (!Utils.isEmpty(headStr)){
            params.put("cover", headStr);
            headStr = null;
        }
        // sort and status go with every save, using the values the last action left.
        params.put("sort", sortStr);
        params.put("status", statusStr);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/union/updateUnionBanner", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                // With an id, the list reloads without the overlay; without one, the screen
                // returns RESULT_OK to its caller and closes.
                if (!Utils.isEmpty(idStr)){ // 编辑操作
                    showLoadDataLayout = false;
                    getAd();
                }else{ // 新增操作
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(UnionAdActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(UnionAdActivity.this, "网络开小差啦"));
    }


    private void showCD(){
        // Built once; confirming starts the permission request, and cancelling leaves everything
        // unchanged.
        if (cd == null){
            cd = new ConfirmDialog(UnionAdActivity.this, "提示",
                    "为了正常地使用上传图片功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能",
                    "取消", "确定");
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

        // The title-bar menu starts a new ad: idStr is emptied so the save after upload sends no
        // id, and sort and status return to "1".
        if (v.getId() == R.id.tv_view_title_menu){
            idStr = "";
            sortStr = "1";
            statusStr = "1";
            if (!XXPermissions.isHasPermission(UnionAdActivity.this, PERMISSION_CAMERA)){
                showCD();
            }else {
                requestPermissions();
            }
        }
    }
}

/*
 * Loads one union's cover, name and content by id, lets the user replace the cover with an
 * uploaded picture, and posts the edited fields back. onCreate runs initView, which reads the id
 * extra and binds the views, and then getUnionInfo. A tap on the cover goes through an explanation
 * dialog if needed, then a permission request, then the picture dialog. The picked file comes back
 * in onActivityResult and is uploaded. headStr holds the cover URL: it is set both by the initial
 * load and by a successful upload, and saveUnionInfo requires it before posting.
 */
package com.obdetor.ylplatform.union;

import android.content.Intent;
import android.os.Bundle;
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
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.UnionInfoResponse;
import com.obdetor.ylplatform.response.UploadResponse;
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

public class UnionInfoEditActivity extends BaseActivity {

    private TextView tvCover;
    private ImageView ivCover;
    private EditText etName;
    private EditText etContent;

    private LoadDataLayout loadDataLayout;
    private LoadingDialog loadingDialog;
    private ConfirmDialog confirmDialog;
    private SelectPictureDialog selectPictureDialog;

    /**
     * Camera plus external storage read and write. The three are checked together in onClick and
     * requested together, and the picture dialog opens only when all three are granted.
     */
    private final String[] PERMISSION_CAMERA = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Read from the "unionId" intent extra and sent under the key "id" in both the load request
     * and the save request.
     */
    private String unionId;
    /**
     * Compressed path of the picked image. It is assigned right before upload(), which reads it
     * from this field rather than taking a parameter.
     */
    private String filePathForUpload;
    /**
     * Cover URL that will be saved: the server's cover from getUnionInfo, or the fullurl from the
     * latest upload response. If it is null or empty, saving stops and asks for a cover.
     */
    private String headStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_union_info_edit);
        // initView must come first, because getUnionInfo uses unionId and loadDataLayout, which
        // initView assigns.
        initView();
        getUnionInfo();
    }

    private void initView() {
        setTitles("协会介绍");
        setRightMenu("保存");

        unionId = getIntent().getStringExtra("unionId");

        tvCover = findViewById(R.id.tv_union_info_edit_cover);
        tvCover.setOnClickListener(this);
        ivCover = findViewById(R.id.iv_union_info_edit_cover);
        ivCover.setOnClickListener(this);
        etName = findViewById(R.id.et_union_info_edit_name);
        etContent = findViewById(R.id.et_union_info_edit_content);

        loadDataLayout = findViewById(R.id.loadDataLayout);
        // The reload action in the status layout repeats the whole load request.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getUnionInfo();
            }
        });
    }

    public void getUnionInfo() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, Object> map = new HashMap<>();
        map.put("id", unionId);
        // The third argument, a lambda, handles transport-level failures separately from
        // server-reported failures and switches the layout to its no-network state.
        AsynHttpRequest.httpPostMAP(UnionInfoEditActivity.this, "https://yl-platform.example/api/union/unionInfo", map, UnionInfoResponse.class, new JsonHttpRepSuccessListener<UnionInfoResponse>() {
            @Override
            public void onRequestSuccess(UnionInfoResponse obj, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                // With an empty cover, the placeholder text is shown and headStr is left
                // untouched. On a first load it stays null, so saving will demand an upload.
                if (Utils.isEmpty(obj.cover)) {
                    tvCover.setVisibility(View.VISIBLE);
                    ivCover.setVisibility(View.GONE);
                } else {
                    headStr = obj.cover;
                    tvCover.setVisibility(View.GONE);
                    ivCover.setVisibility(View.VISIBLE);
                    Utils.showImage(UnionInfoEditActivity.this, obj.cover, R.drawable.no_banner, ivCover);
                }
                etName.setText(obj.name);
                etContent.setText(obj.content);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    //申请权限
    private void requestPermissions() {
        XXPermissions.with(this)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // A partial grant only shows a toast and does not open the picture dialog,
                        // so all three permissions are needed to pick a cover.
                        if (!isAll) {
                            Utils.showToast(UnionInfoEditActivity.this, "获取部分权限成功，但部分权限未正常授予");
                            return;
                        }
                        showPhotoDialog();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            Utils.showToast(UnionInfoEditActivity.this, "被永久拒绝授权，请手动授予权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(UnionInfoEditActivity.this, true);
                        } else {
                            Utils.showToast(UnionInfoEditActivity.this, "获取权限失败");
                        }
                    }
                });
    }

    //选择图片
    private void showPhotoDialog() {
        // Created lazily on first use and reused for later taps.
        if (null == selectPictureDialog) {
            selectPictureDialog = new SelectPictureDialog(this);
        }
        selectPictureDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for PictureConfig.CHOOSE_REQUEST are handled; anything else is
        // ignored apart from the super call.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> resultList = PictureSelector.obtainMultipleResult(data);
            if (null != resultList && resultList.size() > 0) {
                // Each selected item starts its own upload. Any earlier loading dialog is closed
                // and replaced, so only the newest one stays referenced. headStr ends with
                // whichever upload response is handled last.
                for (final LocalMedia localMedia : resultList) {
                    try {
                        if (null != loadingDialog) {
                            loadingDialog.close();
                        }
                        loadingDialog = new LoadingDialog(this);
                        loadingDialog.setInterceptBack(true)
                                .setLoadingText("加载中...")
                                .setLoadStyle(0);
                        loadingDialog.show();
                        // The compressed path is used, and it must be stored before upload() runs,
                        // since upload() builds its File from this field.
                        filePathForUpload = localMedia.getCompressPath();
                        upload();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (null != loadingDialog) {
                            loadingDialog.close();
                        }
                        Utils.showToast(UnionInfoEditActivity.this, "上传文件失败");
                    }
                }
            }
        }
    }

    private void upload() {
        File file = new File(filePathForUpload);

        // A new OkHttpClient is built for each upload, separate from the AsynHttpRequest helper
        // used for the JSON calls.
        OkHttpClient client = new OkHttpClient();

        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // Single form part named "file", carrying the file's own name and its bytes.
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody).build();

        Request request = new Request.Builder().url("https://yl-platform.example/api/common/upload").post(requestBody).build();

        // enqueue delivers callbacks off the main thread, so every dialog and view change below is
        // wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != loadingDialog) {
                                loadingDialog.close();
                            }
                            Utils.showToast(UnionInfoEditActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (null != loadingDialog) {
                        loadingDialog.close();
                    }
                    Utils.showToast(UnionInfoEditActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result;
                try {
                    // A failure while reading the body is routed to onFailure, so the user sees
                    // the same upload-failed toast as for a network error.
                    result = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (null != loadingDialog) {
                                loadingDialog.close();
                            }
                            // An empty body counts as a failure. Otherwise the JSON is parsed: a
                            // body like {"code":1,"data":{"fullurl":"x"}} sets headStr to "x" and
                            // shows that image. Any other code shows the server's msg, or a
                            // default text when msg is empty.
                            if (!Utils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("code") == 1) {
                                    Gson gson = new Gson();
                                    UploadResponse uploadResponse = gson.fromJson(jsonObject.getJSONObject("data").toString(), UploadResponse.class);
                                    headStr = uploadResponse.fullurl;
                                    tvCover.setVisibility(View.GONE);
                                    ivCover.setVisibility(View.VISIBLE);
                                    Utils.showImage(UnionInfoEditActivity.this, headStr, R.drawable.no_banner, ivCover);
                                } else {
                                    // getString throws when "msg" is absent. That exception, like
                                    // a missing "code" or "data" or a malformed body, falls into
                                    // the JSONException branch below and shows the generic toast.
                                    String msg = jsonObject.getString("msg");
                                    if (Utils.isEmpty(msg))
                                        msg = "上传文件失败";
                                    Utils.showToast(UnionInfoEditActivity.this, msg);
                                }
                            } else {
                                Utils.showToast(UnionInfoEditActivity.this, "上传文件失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != loadingDialog) {
                                loadingDialog.close();
                            }
                            Utils.showToast(UnionInfoEditActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    private void saveUnionInfo() {

        // Checks run in order cover, title, content. The first one that fails shows a toast and
        // returns before any request is sent. Text fields are trimmed, so whitespace-only input
        // counts as empty.
        if (Utils.isEmpty(headStr)) {
            Utils.showToast(this, "请上传封面图片");
            return;
        }
        String title = etName.getText().toString().trim();
        if (Utils.isEmpty(title)) {
            Utils.showToast(this, "请输入主标题");
            return;
        }
        String content = etContent.getText().toString().trim();
        if (Utils.isEmpty(content)) {
            Utils.showToast(this, "请输入文本内容");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("id", unionId);
        // The name field is sent under the key "title", together with the id, the cover URL and
        // the content.
        map.put("title", title);
        map.put("cover", headStr);
        map.put("content", content);
        AsynHttpRequest.httpPostMAP(UnionInfoEditActivity.this, "https://yl-platform.example/api/union/updateUnion", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                // RESULT_OK lets the calling screen know the info changed, and then this screen
                // closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // Server-side failures show the server's description and keep the screen open, so
                // the user can retry.
                Utils.showToast(UnionInfoEditActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
    }

    private void showCD() {
        if (null == confirmDialog) {
            // Built once and reused. isCancel false means the confirm button was pressed, and only
            // that path goes on to the system permission request.
            confirmDialog = new ConfirmDialog(this, "提示", "为了正常地使用上传封面图功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        //开始验证相机权限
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
        int id = v.getId();
        // The cover image and its placeholder text share one handler, so the user can tap either,
        // whichever is visible.
        if (id == R.id.iv_union_info_edit_cover || id == R.id.tv_union_info_edit_cover) {
            // Without the permissions, the explanation dialog comes first. With them already
            // granted, the code still goes through requestPermissions, whose granted callback
            // opens the picture dialog.
            if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {
                showCD();
                return;
            }
            requestPermissions();
        } else if (id == R.id.tv_view_title_menu) {
            saveUnionInfo();
        }
    }
}

/*
 * Lets the user pick a cover image, upload it, and publish a news item for the union whose id
 * arrives in the "unionId" intent extra. Tapping the cover placeholder or the cover image shows an
 * explanatory dialog when the camera and storage permissions are missing, or requests them
 * directly when they are held; a full grant opens the picture chooser dialog. The chooser's result
 * comes back through onActivityResult, which uploads the compressed file with OkHttp. On a code-1
 * reply, the returned full URL is stored in headStr and shown in the image view. The title-bar
 * menu then calls saveUnionNews, which needs headStr, a title and content before posting them, and
 * a success finishes the activity with RESULT_OK.
 */
package com.obdetor.ylplatform.union;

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
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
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

/**
 * 发布联盟新闻动态
 */
public class UnionNewsEditActivity extends BaseActivity {

    /**
     * Permission batch both checked before opening the chooser and requested as one group; every
     * entry must be granted for the chooser to open.
     */
    private final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private TextView tvCover;
    private ImageView ivCover;
    private ConfirmDialog cd;
    private SelectPictureDialog selectPictureDialog;
    /**
     * headStr holds the uploaded cover's full URL and stays null until an upload succeeds, which
     * is what saveUnionNews checks first; filePathForUpload is the local file upload() reads;
     * unionId comes from the launching intent.
     */
    private String headStr, filePathForUpload, unionId;
    /**
     * Loading dialog for the upload in progress; a new one is created for each picked item and
     * closed by whichever upload callback finishes.
     */
    private LoadingDialog ld;
    private EditText etName, etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_union_news_edit);
        initView();
    }

    /**
     * 初始化Views
     */
    private void initView() {
        setTitles("新闻动态");
        setRightMenu("保存");
        // May be null if the caller omitted the extra; it is sent unchanged as union_id when
        // saving.
        unionId = getIntent().getStringExtra("unionId");
        tvCover = (TextView) findViewById(R.id.tv_union_news_edit_cover);
        // Both cover views route to this activity's onClick, so the same permission flow runs
        // whether or not a cover is already shown.
        tvCover.setOnClickListener(this);
        ivCover = (ImageView) findViewById(R.id.iv_union_news_edit_cover);
        ivCover.setOnClickListener(this);
        etName = (EditText) findViewById(R.id.et_union_news_edit_name);
        etContent = (EditText) findViewById(R.id.et_union_news_edit_content);
    }

    /**
     * 申请动态执行危险权限
     */
    private void requestPermissions() {
        XXPermissions.with(this)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // isAll is false when only some permissions were granted; the chooser
                        // stays closed so it never opens without both camera and storage access.
                        if (!isAll) {
                            Utils.showToast(UnionNewsEditActivity.this, "获取部分权限成功，但部分权限未正常授予");
                            return;
                        }
                        showPhotoDialog();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // quick marks a permanent denial, where asking again cannot succeed, so
                        // the app's system permission settings page is opened instead.
                        if (quick) {
                            Utils.showToast(UnionNewsEditActivity.this, "被永久拒绝授权，请手动授予权限");
                            //如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(UnionNewsEditActivity.this, true);
                        } else {
                            Utils.showToast(UnionNewsEditActivity.this, "获取权限失败");
                        }
                    }
                });
    }

    /**
     * 选择拍照还是从相册选取图片
     */
    private void showPhotoDialog() {
        // Built lazily on the first tap and reused afterwards.
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(this);
        }
        selectPictureDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results arriving with request code 188 are handled, and cancelled picks
        // are ignored.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // A null or empty media list leaves the screen unchanged.
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            if (list != null && list.size() > 0) {
                // upload() reads filePathForUpload synchronously before enqueueing, so each item's
                // file is captured before the next iteration overwrites the field; headStr ends up
                // holding whichever successful response arrives last.
                for (LocalMedia localMedia : list) {
                    try {
                        ld = new LoadingDialog(this);
                        ld.setInterceptBack(true)
                                .setLoadingText("加载中...")
                                .setLoadStyle(0)
                        ;
                        ld.show();
                        // The compressed path, not the original one, is what upload() turns into a
                        // File.
                        filePathForUpload = localMedia.getCompressPath();
                        upload();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (ld != null) {
                            ld.close();
                        }
                        Utils.showToast(UnionNewsEditActivity.this, "上传文件失败");
                    }
                }
            }
        }
    }

    /**
     * 上传文件
     */
    private void upload() {
        // A new OkHttpClient is built for each upload; enqueue runs the request off the main
        // thread, so both callbacks switch back with runOnUiThread before touching dialogs or
        // views.
        File file = new File(filePathForUpload);
        //创建okHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient();
        //创建一个multipart表单请求体
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))//file 和服务器参数名保持一致
                .build();
        //创建一个请求对象
        Request request = new Request.Builder()
                .url("https://platform.example/api/common/upload")
                .post(body)
                .build();
        //创建一个Call对象
        Call call = okHttpClient.newCall(request);
        //异步提交请求并用内部类处理错误信息或正确响应信息
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                e.printStackTrace();
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(UnionNewsEditActivity.this, "上传文件失败");
                        }
                    });

                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(UnionNewsEditActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() performs I/O, so the body is read on the OkHttp callback thread and
                // only the resulting text crosses to the UI thread.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ld != null) {
                                ld.close();
                            }
                            if (!Utils.isEmpty(result)) {
                                JSONObject jo = new JSONObject(result);
                                // Expected reply shape: {"code":1,"data":{"fullurl":"..."}} sets
                                // headStr and swaps the placeholder text for the image view; any
                                // other code shows msg, falling back to the generic failure text
                                // when msg is empty.
                                if (jo.getInt("code") == 1) {
                                    UploadResponse uploadResponse = new Gson().fromJson(jo.getJSONObject("data").toString(), UploadResponse.class);
                                    headStr = uploadResponse.fullurl;
                                    tvCover.setVisibility(View.GONE);
                                    ivCover.setVisibility(View.VISIBLE);
                                    Utils.showImage(UnionNewsEditActivity.this, headStr, R.drawable.no_banner, ivCover);
                                } else {
                                    String text = jo.getString("msg");
                                    if (Utils.isEmpty(text)) {
                                        text = "上传文件失败";
                                    }
                                    Utils.showToast(UnionNewsEditActivity.this, text);
                                }
                            } else {
                                Utils.showToast(UnionNewsEditActivity.this, "上传文件失败");
                            }
                        } catch (JSONException e) {
                            // A malformed body, or a missing code, data or msg key, throws
                            // JSONException and is reported the same way as a failed upload.
                            e.printStackTrace();
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(UnionNewsEditActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * 发布新闻接口
     */
    private void saveUnionNews() {
        // Checks run in order cover, title, content, and the first missing value stops the save
        // with its own toast; title and content are trimmed, so whitespace-only input counts as
        // empty.
        if (Utils.isEmpty(headStr)) {
            Utils.showToast(this, "请上传封面图片");
            return;
        }
        String name = etName.getText().toString().trim();
        if (Utils.isEmpty(name)) {
            Utils.showToast(this, "请输入主标题");
            return;
        }
        String content = etContent.getText().toString().trim();
        if (Utils.isEmpty(content)) {
            Utils.showToast(this, "请输入文本内容");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("union_id", unionId);
        map.put("title", name);
        map.put("cover", headStr);
        map.put("content", content);
        // Every save sends the fixed status "1".
        map.put("status", "1");

        // On success the caller receives RESULT_OK and this screen closes; a server-side failure
        // toasts the server's description, and a network-level failure toasts a generic message.
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/union/updateUnionNews", map, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object data, String describe) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(UnionNewsEditActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                        Utils.showToast(UnionNewsEditActivity.this, "网络开小差啦"));
    }

    /**
     * 弹出该对话框是为了让用户去授权相机和存储，否则拍照和从相册选取图片功能没法使用
     */
    private void showCD() {
        if (cd == null) {
            cd = new ConfirmDialog(this, "提示", "为了正常地使用上传封面图功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
            cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // Only the confirm button (isCancel false) moves on to the system permission
                    // request; cancelling leaves the cover untouched.
                    if (isCancel == false) {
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
            case R.id.tv_union_news_edit_cover:
            case R.id.iv_union_news_edit_cover:
                // When permissions are missing, the explanatory dialog comes first; when they are
                // already held, requestPermissions still runs and its callback opens the chooser
                // straight away.
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {//没有权限
                    showCD();
                } else {//有权限
                    requestPermissions();
                }
                break;
            // The title-bar menu set up in initView acts as the save button.
            case R.id.tv_view_title_menu://保存
                saveUnionNews();
                break;
        }
    }
}

/*
 * Shows the signed-in user's dating profile and lets them edit it piece by piece. Each time the
 * screen resumes, getLoveDetails fetches the profile, fills the header, text fields, label rows
 * and photo banner, and keeps the response in obj, which onClick later reads for the verification
 * state and label extras. Text fields are edited through showEditDialog, which sends one key and
 * value via update. A new avatar goes through a consent dialog, the permission request, the
 * picture picker, onActivityResult, a multipart upload, and finally update with the returned URL.
 * The fields ld, filePathForUpload and headStr carry state between these asynchronous steps.
 */
package com.obdetor.ylplatform.love;

import android.Manifest;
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
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.LoveDetailsResponse;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.tools.GlideImageLoader;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.LineBreakLayout;
import com.obdetor.ylplatform.view.RoundImageView;
import com.obdetor.ylplatform.view.SelectEditDialog;
import com.obdetor.ylplatform.view.SelectPictureDialog;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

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

/**
 * 我的恋爱资料详情
 * */
public class MyLoveDetailsActivity extends BaseActivity implements OnBannerListener {
    /**
     * All three permissions are treated as one set: onClick checks the whole set, and the picture
     * dialog opens only when every one of them is granted.
     */
    private final String[] PERMISSION_CAMERA = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private SelectPictureDialog selectPictureDialog;
    /**
     * filePathForUpload must be set before upload() runs, because upload() reads it. headStr
     * receives the uploaded image URL in the upload callback, and update's success branch reads it
     * to redraw the avatar.
     */
    private String filePathForUpload,headStr;
    private RoundImageView ivHead;
    /**
     * A fresh loading dialog is created for each picked image and closed from the upload callbacks
     * on the UI thread.
     */
    private LoadingDialog ld;
    /**
     * Created on first use and reused on later avatar taps.
     */
    private ConfirmDialog cd;
    private TextView tvName,tvPhone,tvAbout,tvPurpose,tvAuthName;
    private LineBreakLayout lblLabel,lblBaseLabel,lblWantLabel;
    private Banner banner;
    private LoadDataLayout loadDataLayout;
    /**
     * Holds the last successful profile response and stays null until the first fetch succeeds.
     * onClick reads its verification status and label strings.
     */
    private LoveDetailsResponse obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_love_details);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the page after the user returns from the
        // verification, base-info or label screens opened in onClick, so their changes appear.
        getLoveDetails();
    }

    private void initView() {
        setTitles("详情");
        ivHead = findViewById(R.id.iv_my_love_details_head);
        tvName = findViewById(R.id.tv_my_love_details_name);
        tvPhone = findViewById(R.id.tv_my_love_details_phone);
        tvAbout = findViewById(R.id.tv_my_love_details_about);
        tvPurpose = findViewById(R.id.tv_my_love_details_purpose);
        banner = findViewById(R.id.banner_my_love_details);
        lblLabel = findViewById(R.id.lbl_my_love_details_label);
        lblBaseLabel = findViewById(R.id.lbl_my_love_details_base_label);
        lblWantLabel = findViewById(R.id.lbl_my_love_details_want_label);
        tvAuthName = findViewById(R.id.tv_my_love_details_auth_name);
        // Each listener registered here is dispatched by view id in onClick. The verification text
        // is itself clickable.
        tvAuthName.setOnClickListener(this);
        findViewById(R.id.iv_my_love_details_edit_photo).setOnClickListener(this);
        findViewById(R.id.tv_my_love_details_edit_name).setOnClickListener(this);
        findViewById(R.id.tv_my_love_details_edit_label).setOnClickListener(this);
        findViewById(R.id.tv_my_love_details_edit_phone).setOnClickListener(this);
        findViewById(R.id.tv_my_love_details_edit_about).setOnClickListener(this);
        findViewById(R.id.tv_my_love_details_edit_base).setOnClickListener(this);
        findViewById(R.id.tv_my_love_details_edit_photo).setOnClickListener(this);
        findViewById(R.id.tv_my_love_details_edit_want).setOnClickListener(this);
        findViewById(R.id.tv_my_love_details_edit_purpose).setOnClickListener(this);
        loadDataLayout = findViewById(R.id.loadDataLayout);
        // The reload action on the error or no-network state repeats the same profile request.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getLoveDetails();
            }
        });
    }

    //获取用户所需权限
    private void requestPermissions() {
        XXPermissions.with(this)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // isAll is false when only some permissions were granted. In that case
                        // only a toast appears and the picture dialog stays closed.
                        if (!isAll) {
                            Utils.showToast(MyLoveDetailsActivity.this, "获取部分权限成功，但部分权限未正常授予");
                        } else {
                            showPhotoDialog();
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // quick is true when the denial is permanent, so the user is sent to the
                        // system settings page instead of being asked again.
                        if (quick) {
                            Utils.showToast(MyLoveDetailsActivity.this, "被永久拒绝授权，请手动授予权限");
                            XXPermissions.gotoPermissionSettings(MyLoveDetailsActivity.this, true);
                        } else {
                            Utils.showToast(MyLoveDetailsActivity.this, "获取权限失败");
                        }
                    }
                });
    }

    private void showPhotoDialog() {
        // The dialog is built once and reused on every later avatar edit.
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(this, true);
        }
        selectPictureDialog.show();
    }

    //获取相册或拍照返回值回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture returns a result other than RESULT_OK and is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> resultMedia = PictureSelector.obtainMultipleResult(data);
                    if (resultMedia != null && resultMedia.size() > 0) {
                        // upload() only starts an asynchronous request, so this loop does not wait
                        // between items. Each picked item gets its own loading dialog and upload.
                        for (LocalMedia media : resultMedia) {
                            try {
                                ld = new LoadingDialog(this);
                                ld.setInterceptBack(true)
                                        .setLoadingText("加载中...")
                                        .setLoadStyle(0);
                                ld.show();
                                // The compressed path is uploaded. If it is null, new File(null)
                                // in upload() throws NullPointerException, which the catch below
                                // turns into the failure toast.
                                filePathForUpload = media.getCompressPath();
                                upload();
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (ld != null) {
                                    ld.close();
                                }
                                Utils.showToast(MyLoveDetailsActivity.this, "上传文件失败");
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Sends the file at filePathForUpload as a single form part named "file", keeping its own file
     * name, using a new OkHttpClient. On success the server's URL is passed to update as the
     * avatar.
     */
    private void upload() {
        File file = new File(filePathForUpload);
        //创建OkHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient();
        //创建RequestBody，封装File
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        //创建Request对象
        Request request = new Request.Builder()
                .url("https://app.example/api/common/upload")
                .post(multipartBody)
                .build();
        // enqueue runs both callbacks on a background thread, so every dialog and toast call is
        // posted with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                try {
                    // If posting to the UI thread throws, the fallback below closes the dialog and
                    // shows the same failure toast directly.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(MyLoveDetailsActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(MyLoveDetailsActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread because string() performs I/O. The
                // result is captured as a final String for the Runnable.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ld != null) {
                                ld.close();
                            }
                            // An empty body counts as a failed upload.
                            if (!Utils.isEmpty(result)) {
                                JSONObject jsonObj = new JSONObject(result);
                                int code = jsonObj.getInt("code");
                                // Only code 1 counts as success. For any other code the server's
                                // msg is shown, falling back to the generic text when empty. For
                                // example, {"code":0,"msg":""} shows the failure toast.
                                if (code == 1) {
                                    JSONObject jsonData = jsonObj.getJSONObject("data");
                                    UploadResponse obj = new Gson().fromJson(jsonData.toString(), UploadResponse.class);
                                    headStr = obj.fullurl;
                                    // Passing a null TextView makes update's success branch reload
                                    // ivHead from headStr rather than set text.
                                    update("avatar", headStr, null);
                                } else {
                                    String msg = jsonObj.getString("msg");
                                    if (Utils.isEmpty(msg)) {
                                        msg = "上传文件失败";
                                    }
                                    Utils.showToast(MyLoveDetailsActivity.this, msg);
                                }
                            } else {
                                Utils.showToast(MyLoveDetailsActivity.this, "上传文件失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(MyLoveDetailsActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    //详情获取
    private void getLoveDetails() {
        Map map = new HashMap<>();
        // The only parameter is the user id taken from the inherited preferences.
        map.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/love/loveUserInfo", map, LoveDetailsResponse.class, new JsonHttpRepSuccessListener<LoveDetailsResponse>() {
            @Override
            public void onRequestSuccess(LoveDetailsResponse response, String describe) {
                // Switching to SUCCESS replaces any loading, error or no-network view left from an
                // earlier attempt.
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                obj = response;
                Utils.showImage(MyLoveDetailsActivity.this, obj.avatar, R.drawable.default_head, ivHead);
                tvName.setText(getNameShow(obj.username, obj.nickname, obj.mobile));
                // Gender 1 shows the male icon and 2 the female icon. Any other value passes 0,
                // which leaves the right-hand drawable empty.
                tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, obj.gender == 1 ? R.drawable.man : obj.gender == 2 ? R.drawable.woman : 0, 0);
                tvPhone.setText(obj.phone);
                tvAbout.setText(obj.about_me);
                // Labels arrive as one comma-separated string, so "a,b" becomes the two labels a
                // and b. An empty value hides the whole row.
                if (!Utils.isEmpty(obj.display_label)) {
                    lblLabel.setVisibility(View.VISIBLE);
                    String[] temp = obj.display_label.split(",");
                    lblLabel.setLoveLabels(Arrays.asList(temp));
                } else {
                    lblLabel.setVisibility(View.GONE);
                }
                // Only status "1" reads as verified. Empty, "2" or any other value shows
                // unverified here, while onClick tells "2" (under review) apart.
                tvAuthName.setText(!Utils.isEmpty(obj.matrimonial_real_status) && obj.matrimonial_real_status.equals("1") ? "实名已认证" : "实名未认证");
                tvPurpose.setText(obj.love_goal);
                if (!Utils.isEmpty(obj.love_img)) {
                    banner.setVisibility(View.VISIBLE);
                    List<String> list = new ArrayList<>(Arrays.asList(obj.love_img.split(",")));
                    // Const.listPics is cleared and refilled with this profile's photo URLs,
                    // replacing whatever it held before.
                    Const.listPics.clear();
                    Const.listPics.addAll(list);
                    // The banner loads each URL through GlideImageLoader and reports clicks to
                    // OnBannerClick.
                    banner.setImages(list).setImageLoader(new GlideImageLoader()).setOnBannerListener(MyLoveDetailsActivity.this).start();
                } else {
                    banner.setVisibility(View.GONE);
                }
                if (!Utils.isEmpty(obj.baseLabel)) {
                    lblBaseLabel.setVisibility(View.VISIBLE);
                    String[] temp1 = obj.baseLabel.split(",");
                    lblBaseLabel.setLoveBaseLabels(Arrays.asList(temp1));
                } else {
                    lblBaseLabel.setVisibility(View.GONE);
                }
                // The hit field feeds the wanted-labels row, using the same split and hide rule as
                // the other label rows.
                if (!Utils.isEmpty(obj.hit)) {
                    lblWantLabel.setVisibility(View.VISIBLE);
                    String[] temp1 = obj.hit.split(",");
                    lblWantLabel.setLoveWantLabels(Arrays.asList(temp1));
                } else {
                    lblWantLabel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // A server-side failure shows the error state with the server's description. The
                // lambda below handles transport failures and ignores its arguments, always
                // showing the no-network state.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));


    }

    /**
     * Picks the first non-empty of nickname, username, then phone. For example, nickname "" and
     * username "u1" give "u1". If all are empty, phone is returned even if null, and setText then
     * shows nothing.
     */
    private String getNameShow(String username, String nickname, String phone) {
        return !Utils.isEmpty(nickname) ? nickname : !Utils.isEmpty(username) ? username : phone;
    }

    /**
     * The dialog opens pre-filled with the field's current trimmed text. Which server key is sent
     * depends on the identity of the TextView passed in, and a TextView not listed here sends
     * nothing.
     */
    private void showEditDialog(String title, final TextView tv) {
        SelectEditDialog dgEdit = new SelectEditDialog(this, title, tv.getText().toString().trim());
        dgEdit.setOnAddListener(new SelectEditDialog.OnAddListener() {
            @Override
            public void onAddDone(String value) {
                if (tv == tvAbout) {
                    update("about_me", value, tv);
                } else if (tv == tvPurpose) {
                    update("love_goal", value, tv);
                } else if (tv == tvName) {
                    update("nickname", value, tv);
                } else if (tv == tvPhone) {
                    update("phone", value, tv);
                }
            }
        });
        dgEdit.show();
    }

    /**
     * Posts a single key and value. The screen is not refetched. On success a non-null TextView
     * takes the new value, and a null one means an avatar change, so the image is reloaded from
     * headStr with the no_banner placeholder.
     */
    private void update(String key, String value, TextView tv) {
        Map map = new HashMap<>();
        map.put(key, value);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/love/loveUserUpdate", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object Response, String describe) {
                Utils.showToast(MyLoveDetailsActivity.this, "修改成功");
                if (tv != null) {
                    tv.setText(value);
                } else {
                    Utils.showImage(MyLoveDetailsActivity.this, headStr, R.drawable.no_banner, ivHead);
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(MyLoveDetailsActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(MyLoveDetailsActivity.this, "网络开小差啦"));

    }

    private void showCD() {
        // The explanation dialog is built once. Confirming (isCancel false) continues to the
        // permission request, and cancelling does nothing.
        if (cd == null) {
            cd = new ConfirmDialog(MyLoveDetailsActivity.this, "提示", "为了正常地使用设置头像功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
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
            case R.id.iv_my_love_details_edit_photo:
                // Without every permission granted, the explanation dialog comes first. Otherwise
                // the request runs straight away, and its callback opens the picture dialog once
                // all are reported granted.
                if (!XXPermissions.isHasPermission(MyLoveDetailsActivity.this, PERMISSION_CAMERA)) {
                    showCD();
                } else {
                    requestPermissions();
                }
                break;
            case R.id.tv_my_love_details_edit_name:
                showEditDialog("昵称", tvName);
                break;
            case R.id.tv_my_love_details_edit_phone:
                showEditDialog("联系方式", tvPhone);
                break;
            case R.id.tv_my_love_details_edit_about:
                showEditDialog("关于我", tvAbout);
                break;
            case R.id.tv_my_love_details_edit_purpose:
                showEditDialog("恋爱目标", tvPurpose);
                break;
            case R.id.tv_my_love_details_auth_name:
                // Status "1" and "2" only show a toast. Any other value, including empty, opens
                // the verification submission screen.
                if (!Utils.isEmpty(obj.matrimonial_real_status) && obj.matrimonial_real_status.equals("1")) {
                    Utils.showToast(MyLoveDetailsActivity.this, "已实名认证");
                } else if (!Utils.isEmpty(obj.matrimonial_real_status) && obj.matrimonial_real_status.equals("2")) {
                    Utils.showToast(MyLoveDetailsActivity.this, "实名审核中");
                } else {
                    startActivity(new Intent(this, LoveAuthSubmitActivity.class));
                }
                break;
            case R.id.tv_my_love_details_edit_base:
                startActivity(new Intent(this, BaseInfoAllActivity.class));
                break;
            case R.id.tv_my_love_details_edit_label:
                // Editing the display labels requires base labels to exist first. The current
                // display_label string is passed along under the "label" extra.
                if (Utils.isEmpty(obj.baseLabel)) {
                    Utils.showToast(MyLoveDetailsActivity.this, "请先完善基本资料");
                } else {
                    startActivity(new Intent(this, LabelBaseActivity.class)
                            .putExtra("label", obj.display_label));
                }
                break;
            case R.id.tv_my_love_details_edit_want:
                // The wanted labels are passed under the same "label" extra key as the display
                // labels.
                startActivity(new Intent(this, LabelActivity.class)
                        .putExtra("label", obj.hit));
                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {// 轮播图
    }
}

/*
 * Loads the signed-in user's dating profile, shows it, and lets the user edit it field by field.
 * Each onResume calls getLoveDetails, which fills the views and keeps the response in obj, and the
 * click handlers later read obj for labels and verification state. Text fields and gender are
 * edited in dialogs that post one key/value pair through update, while the avatar goes from a
 * consent dialog to a permission request, the picture selector result, a multipart upload and
 * finally update("avatar"). The start button needs headStr, which only a successful upload in this
 * activity sets, and then checks profile completion through getUserInfo before it opens the next
 * screen and finishes.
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
import com.obdetor.ylplatform.msg.AddGroupUserActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.LoveDetailsResponse;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.GlideImageLoader;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.LineBreakLayout;
import com.obdetor.ylplatform.view.RoundImageView;
import com.obdetor.ylplatform.view.SelectEditDialog;
import com.obdetor.ylplatform.view.SelectPictureDialog;
import com.obdetor.ylplatform.view.SelectStrTypesDialog;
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
 * The views pass this to setOnClickListener and clicks are routed through onClick with
 * super.onClick, so BaseActivity must supply the View.OnClickListener side; the class itself adds
 * only the banner listener.
 */
public class MyLoveDetailsStartActivity extends BaseActivity implements OnBannerListener {

    private RoundImageView ivHead;
    private TextView tvName, tvSex, tvPhone, tvAbout, tvAuthName, tvPurpose;
    private LineBreakLayout lblLabel, lblBaseLabel, lblWantLabel;
    private SelectPictureDialog selectPictureDialog;
    private LoadingDialog ld;
    private String filePathForUpload;
    private Banner banner;
    /**
     * Holds the last profile from getLoveDetails; it stays null until the first success, and
     * onClick reads baseLabel, display_label, hit and matrimonial_real_status from it.
     */
    private LoveDetailsResponse obj;
    /**
     * These permissions are checked and requested as one group, and the photo dialog opens only
     * when all of them are granted.
     */
    private final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private LoadDataLayout loadDataLayout;
    private SelectStrTypesDialog selectTypesDialog;
    private ConfirmDialog cd;
    /**
     * Full image URL returned by the latest successful upload; it feeds the avatar update and
     * gates the start button.
     */
    private String headStr;
    /**
     * Read from the intent with -1 as default; the value 4 sends the user to AddGroupUserActivity
     * instead of LoveMainActivity after completion.
     */
    private int fromMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_love_details_start);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes edits made in the base-info, photo and label screens
        // show up when the user comes back here.
        getLoveDetails();
    }

    private void initView() {
        setTitles("个人资料");
        fromMsg = getIntent().getIntExtra("fromMsg", -1);
        ivHead = (RoundImageView) findViewById(R.id.iv_my_love_details_head);
        tvName = (TextView) findViewById(R.id.tv_my_love_details_name);
        tvSex = (TextView) findViewById(R.id.tv_my_love_details_sex);
        tvPhone = (TextView) findViewById(R.id.tv_my_love_details_phone);
        tvAbout = (TextView) findViewById(R.id.tv_my_love_details_about);
        tvPurpose = (TextView) findViewById(R.id.tv_my_love_details_purpose);
        banner = (Banner) findViewById(R.id.banner_my_love_details);
        lblLabel = (LineBreakLayout) findViewById(R.id.lbl_my_love_details_label);
        lblBaseLabel = (LineBreakLayout) findViewById(R.id.lbl_my_love_details_base_label);
        lblWantLabel = (LineBreakLayout) findViewById(R.id.lbl_my_love_details_want_label);
        tvAuthName = (TextView) findViewById(R.id.tv_my_love_details_auth_name);
        // The verification text is clickable as well; onClick decides from obj whether to open the
        // submission screen.
        tvAuthName.setOnClickListener(this);
        findViewById(R.id.iv_my_love_details_edit_photo).setOnClickListener(this);
        findViewById(R.id.tv_my_love_details_edit_name).setOnClickListener(this);
        findViewById(R.id.tv_my_love_details_edit_sex).setOnClickListener(this);
        findViewById(R.id.tv_my_love_details_edit_label).setOnClickListener(this);
        findViewById(R.id.tv_my_love_details_edit_phone).setOnClickListener(this);
        findViewById(R.id.tv_my_love_details_edit_about).setOnClickListener(this);
        findViewById(R.id.tv_my_love_details_edit_base).setOnClickListener(this);
        findViewById(R.id.tv_my_love_details_edit_photo).setOnClickListener(this);
        findViewById(R.id.tv_my_love_details_edit_want).setOnClickListener(this);
        findViewById(R.id.tv_my_love_details_edit_purpose).setOnClickListener(this);
        findViewById(R.id.btn_my_love_details_start).setOnClickListener(this);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // The layout's reload action repeats the same fetch, so error and no-network states can be
        // retried in place.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getLoveDetails();
            }
        });
    }

    private void requestPermissions() {
        XXPermissions.with(this).permission(PERMISSION_CAMERA).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                // On a partial grant only a toast is shown and the photo dialog stays closed.
                if (!isAll) {
                    Utils.showToast(MyLoveDetailsStartActivity.this, "获取部分权限成功，但部分权限未正常授予");
                } else {
                    showPhotoDialog();
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                // When quick is false the denial is not permanent, so only a failure toast is
                // shown and the user can be asked again later.
                if (quick) {
                    Utils.showToast(MyLoveDetailsStartActivity.this, "被永久拒绝授权，请手动授予权限");
                    //如果是被永久拒绝就跳转到应用权限系统设置页面
                    XXPermissions.gotoPermissionSettings(MyLoveDetailsStartActivity.this, true);
                } else {
                    Utils.showToast(MyLoveDetailsStartActivity.this, "获取权限失败");
                }
            }
        });
    }

    private void showPhotoDialog() {
        // The dialog is created once and reused on later taps.
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(this, true);
        }
        selectPictureDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the picture selector's request code is handled; other
        // results only reach the superclass.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (null != selectList && selectList.size() > 0) {
                // Each selected item gets its own loading dialog and upload, and the ld field
                // always points to the newest dialog.
                for (LocalMedia media : selectList) {
                    try {
                        ld = new LoadingDialog(this);
                        ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                        ld.show();
                        // upload reads filePathForUpload synchronously at its start, so setting it
                        // just before the call passes this item's compressed path.
                        filePathForUpload = media.getCompressPath();
                        upload();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (ld != null) {
                            ld.close();
                        }
                        Utils.showToast(MyLoveDetailsStartActivity.this, "上传文件失败");
                    }
                }
            }
        }
    }

    /**
     * Sends the file at filePathForUpload as a multipart form part named "file", then forwards the
     * returned URL to update as the avatar.
     */
    private void upload() {
        File file = new File(filePathForUpload);
        //创建OkHttpClient请求对象
        OkHttpClient okHttpClient = new OkHttpClient();
        //创建requestBody
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file)).build();
        //创建请求
        Request request = new Request.Builder().url("https://service.example/api/common/upload").post(requestBody).build();
        // enqueue runs these callbacks off the main thread, so every dialog and toast call is
        // posted through runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(MyLoveDetailsStartActivity.this, "上传文件失败");
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (ld != null) {
                        ld.close();
                    }
                    Utils.showToast(MyLoveDetailsStartActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread, before posting, because string() does
                // blocking I/O and consumes the body.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (ld != null) {
                                ld.close();
                            }
                            // An empty body counts as failure; otherwise code 1 means success with
                            // a "data" object, and any other code shows "msg" or a default
                            // message.
                            if (!Utils.isEmpty(result)) {
                                JSONObject object = new JSONObject(result);
                                if (object.getInt("code") == 1) {
                                    UploadResponse response = new Gson().fromJson(object.getJSONObject("data").toString(), UploadResponse.class);
                                    // headStr is stored before update runs so that update's
                                    // success branch can load this URL into the head view.
                                    headStr = response.fullurl;
                                    // A null TextView is how update knows the change is the avatar
                                    // and not a text field.
                                    update("avatar", headStr, null);
                                } else {
                                    String error = object.getString("msg");
                                    if (Utils.isEmpty(error)) error = "上传文件失败";
                                    Utils.showToast(MyLoveDetailsStartActivity.this, error);
                                }
                            } else {
                                Utils.showToast(MyLoveDetailsStartActivity.this, "上传文件失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (ld != null) {
                                ld.close();
                            }
                            Utils.showToast(MyLoveDetailsStartActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the profile for the stored user id and drives loadDataLayout through success, error
     * or no-network states.
     */
    private void getLoveDetails() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(this, "https://service.example/api/love/loveUserInfo", map, LoveDetailsResponse.class, new JsonHttpRepSuccessListener<LoveDetailsResponse>() {
            @Override
            public void onRequestSuccess(LoveDetailsResponse obj, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                // The field is assigned explicitly because the callback parameter with the same
                // name shadows it.
                MyLoveDetailsStartActivity.this.obj = obj;
                Utils.showImage(MyLoveDetailsStartActivity.this, obj.avatar, R.drawable.default_head, ivHead);
                tvName.setText(getNameShow(obj.username, obj.nickname, obj.mobile));
                // Gender codes map 1 to male and 2 to female; any other value, such as 0, leaves
                // the text empty.
                if (obj.gender == 1) {
                    tvSex.setText("男");
                } else if (obj.gender == 2) {
                    tvSex.setText("女");
                } else {
                    tvSex.setText("");
                }
                tvPhone.setText(obj.phone);
                tvAbout.setText(obj.about_me);
                //显示已选标签
                if (!Utils.isEmpty(obj.display_label)) {
                    lblLabel.setVisibility(View.VISIBLE);
                    // The labels come as one comma-separated string, for example "a,b,c" becomes
                    // three chips a, b and c.
                    String[] arr = obj.display_label.split(",");
                    lblLabel.setLoveLabels(Arrays.asList(arr));
                } else {
                    lblLabel.setVisibility(View.GONE);
                }
                // Only status "1" shows the verified text; "2" (under review), empty and every
                // other value show the unverified text.
                tvAuthName.setText(Utils.isEmpty(obj.matrimonial_real_status) || !obj.matrimonial_real_status.equals("1") ? "实名未认证" : "实名已认证");
                tvPurpose.setText(obj.love_goal);
                //显示banner图片
                if (Utils.isEmpty(obj.love_img)) {
                    banner.setVisibility(View.GONE);
                } else {
                    banner.setVisibility(View.VISIBLE);
                    String[] arr = obj.love_img.split(",");
                    List<String> images = new ArrayList<>(Arrays.asList(arr));
                    // The shared static list is cleared and refilled so it always matches the
                    // images now in the banner.
                    Const.listPics.clear();
                    Const.listPics.addAll(images);
                    // Banner taps come back to this activity's OnBannerClick.
                    banner.setImages(images).setImageLoader(new GlideImageLoader()).setOnBannerListener(MyLoveDetailsStartActivity.this).start();
                }
                //显示基本资料标签
                if (!Utils.isEmpty(obj.baseLabel)) {
                    lblBaseLabel.setVisibility(View.VISIBLE);
                    String[] arr = obj.baseLabel.split(",");
                    lblBaseLabel.setLoveBaseLabels(Arrays.asList(arr));
                } else {
                    lblBaseLabel.setVisibility(View.GONE);
                }
                //显示邂逅想要标签
                if (!Utils.isEmpty(obj.hit)) {
                    lblWantLabel.setVisibility(View.VISIBLE);
                    String[] arr = obj.hit.split(",");
                    lblWantLabel.setLoveWantLabels(Arrays.asList(arr));
                } else {
                    lblWantLabel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // The server's description is shown as the error text inside the layout.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            // Network failures switch to the no-network state, which the reload listener can
            // retry.
            loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
        });
    }

    /**
     * Picks the first non-empty of nickname, username, mobile; for example nickname "" and
     * username "u1" give "u1", and mobile is returned even when empty.
     */
    private String getNameShow(String username, String nickname, String mobile) {
        if (!Utils.isEmpty(nickname)) {
            return nickname;
        } else {
            if (!Utils.isEmpty(username)) {
                return username;
            } else {
                return mobile;
            }
        }
    }

    private void showEditDialog(String title, TextView tv) {
        // The dialog starts with the field's current text, trimmed.
        SelectEditDialog dialog = new SelectEditDialog(this, title, tv.getText().toString().trim());
        dialog.setOnAddListener(new SelectEditDialog.OnAddListener() {
            @Override
            public void onAddDone(String add) {
                // The TextView is compared by reference to choose the server key; any other view
                // would send nothing.
                if (tv == tvAbout){
                    update("about_me", add, tv);
                }else if (tv == tvPurpose){
                    update("love_goal", add, tv);
                }else if (tv == tvName){
                    update("nickname", add, tv);
                }else if (tv == tvPhone){
                    update("phone", add, tv);
                }
            }
        });
        dialog.show();
    }

    /**
     * Posts a single field to the update endpoint; tv is the view to refresh on success, or null
     * for the avatar.
     */
    private void update(String key, final String value, final TextView tv) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        AsynHttpRequest.httpPostMAP(this, "https://service.example/api/love/loveUserUpdate", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(MyLoveDetailsStartActivity.this, "修改成功");
                // tvSex is skipped because showSelectTypeDialog already shows the name, while
                // value here is the gender id.
                if (tv != null) {
                    if (tv != tvSex) {
                        tv.setText(value);
                    }
                } else {
                    // The avatar is reloaded from headStr, using a different placeholder drawable
                    // than the one in getLoveDetails.
                    Utils.showImage(MyLoveDetailsStartActivity.this, headStr, R.drawable.no_banner, ivHead);
                }

            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(MyLoveDetailsStartActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(MyLoveDetailsStartActivity.this, "网络开小差啦"));
    }

    /**
     * The two-option list and the dialog are built once; the listener captures list to map the
     * chosen index back to its id.
     */
    private void showSelectTypeDialog() {
        if (selectTypesDialog == null) {
            List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse obj = new StrTypesResponse();
            obj.name = "男";
            obj.id = "1";
            list.add(obj);
            StrTypesResponse obj1 = new StrTypesResponse();
            obj1.name = "女";
            obj1.id = "2";
            list.add(obj1);
            selectTypesDialog = new SelectStrTypesDialog(MyLoveDetailsStartActivity.this, list, 0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int which) {
                    // which is an index into list, so 0 gives the entry with id "1" and 1 gives
                    // the entry with id "2".
                    StrTypesResponse selectType = list.get(which);
                    // The label changes before the server answers and is not reverted if the
                    // update fails.
                    tvSex.setText(selectType.name);
                    update("gender", selectType.id, tvSex);
                }
            });
        }
        selectTypesDialog.show();
    }

    private void showCD() {
        // The explanation dialog is created once; confirming it leads into the permission request.
        if (cd == null){
            cd = new ConfirmDialog(this, "提示", "为了正常地使用设置头像功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
            cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // Only a non-cancel result continues to the system permission request.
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
        // BaseActivity handles its own views first, and then the switch handles this screen's ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_my_love_details_edit_photo:
                // Without permission the explanation is shown first; with permission
                // requestPermissions is still called and goes directly to hasPermission with a
                // full grant.
                if (!XXPermissions.isHasPermission(this, PERMISSION_CAMERA)) {
                    showCD();
                } else {
                    requestPermissions();
                }
                break;
            case R.id.tv_my_love_details_edit_name:
                showEditDialog("昵称", tvName);
                break;
            case R.id.tv_my_love_details_edit_sex:
                showSelectTypeDialog();
                break;
            case R.id.tv_my_love_details_edit_phone:
                showEditDialog("联系方式", tvPhone);
                break;
            case R.id.tv_my_love_details_edit_label:
                // obj comes from the last profile load, and label editing is allowed only once
                // base info exists.
                if (Utils.isEmpty(obj.baseLabel)) {
                    Utils.showToast(MyLoveDetailsStartActivity.this, "请先完善基本资料");
                } else {
                    // The current display labels are passed so the label screen can start from
                    // them.
                    startActivity(new Intent(this, LabelBaseActivity.class).putExtra("label", obj.display_label));
                }
                break;
            case R.id.tv_my_love_details_edit_about:
                showEditDialog("关于我", tvAbout);
                break;
            case R.id.tv_my_love_details_edit_base:
                startActivity(new Intent(this, BaseInfoAllActivity.class));
                break;
            case R.id.tv_my_love_details_edit_photo:
                startActivity(new Intent(this, PhotoActivity.class));
                break;
            case R.id.tv_my_love_details_edit_want:
                // The current "want" labels are passed in the same way as the display labels.
                startActivity(new Intent(this, LabelActivity.class).putExtra("label", obj.hit));
                break;
            case R.id.tv_my_love_details_edit_purpose:
                showEditDialog("恋爱目标", tvPurpose);
                break;
            case R.id.btn_my_love_details_start:
                // headStr is set only by an upload made in this activity instance, so an avatar
                // that was loaded from the profile does not count here.
                if (Utils.isEmpty(headStr)){
                    Utils.showToast(this, "请上传头像");
                    return;
                }
                // Profile completion is checked on the server before the user can leave this
                // screen.
                getUserInfo();
                break;
            case R.id.tv_my_love_details_auth_name:
                // Status "1" is verified and "2" is under review. Any other value, including
                // empty, opens LoveAuthSubmitActivity.
                if (!Utils.isEmpty(obj.matrimonial_real_status) && obj.matrimonial_real_status.equals("1")) {
                    Utils.showToast(this, "已实名认证");
                } else if (!Utils.isEmpty(obj.matrimonial_real_status) && obj.matrimonial_real_status.equals("2")) {
                    Utils.showToast(this, "实名审核中");
                } else {
                    startActivity(new Intent(MyLoveDetailsStartActivity.this, LoveAuthSubmitActivity.class));
                }
                break;
            default:
                break;
        }
    }

    private void getUserInfo() {
        // The request sends no parameters, so the user is identified by the request layer alone.
        AsynHttpRequest.httpPostMAP(this, "https://service.example/api/user/userInfoo", new HashMap<>(), UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                // A completion value of 0 blocks the user; any other value counts as complete.
                if (obj.data_completion == 0) {
                    Utils.showToast(MyLoveDetailsStartActivity.this, "请先完善个人资料");
                } else {
                    if (fromMsg == 4){
                        startActivity(new Intent(MyLoveDetailsStartActivity.this, AddGroupUserActivity.class));
                    }else{
                        startActivity(new Intent(MyLoveDetailsStartActivity.this, LoveMainActivity.class));
                    }
                    // The activity finishes after navigating, so back does not return to this
                    // start screen.
                    finish();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(MyLoveDetailsStartActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(MyLoveDetailsStartActivity.this, "网络开小差啦"));
    }

    /**
     * Banner taps reach this method but have no effect.
     */
    @Override
    public void OnBannerClick(int i) {

    }
}

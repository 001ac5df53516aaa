/*
 * Shows and edits the signed-in user's profile: getUserInfoData loads it from the server into the
 * head image and text rows, and each row's click starts its own edit path. Name and label edits
 * run in other screens, and their results come back through onActivityResult under request codes
 * 100 and 101. The avatar goes through SelectPictureDialog, the picture selector under code 1001,
 * a background UploadPic task and the onUpLoadImageDone callback. The signature is edited in place
 * with ShowInputDialog and posted by submitSignature. The static instance lets other code reach
 * the live screen between onCreate and onDestroy.
 */
package com.obdetor.ylplatform.mine;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.publish.LabelActivity;
import com.obdetor.ylplatform.response.LoginResponse;
import com.obdetor.ylplatform.tools.BitmapUtil;
import com.obdetor.ylplatform.tools.UploadImageHead;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;
import com.obdetor.ylplatform.view.SelectPictureDialog;
import com.obdetor.ylplatform.view.ShowInputDialog;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.arvin.selector.SelectorHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：编辑资料界面
 */
public class EditInfoActivity extends BaseActivity implements UploadImageHead.OnUploadImageDoneListener,
        SelectPictureDialog.OnSelectPictureListener {

    /**
     * Points at the screen while it exists: it is set in onCreate and cleared to null in
     * onDestroy, so readers must check for null.
     */
    public static EditInfoActivity instance;
    /** Set when SelectPhotoDialog asked for the camera permission. */
    public boolean isClickRequestCameraPermission;
    private CircularImage ciHead;
    private TextView tvName, tvPhone, tvLabel, tvSignature;
    /**
     * mCropImgFilePath holds the first picture the selector returned, and both the upload task and
     * the success path read it. phoneStr keeps the unmasked number from the server; it stays empty
     * until the first load succeeds, and the phone row passes it on.
     */
    private String mCropImgFilePath = "", phoneStr = "";
    private UploadImageHead uploadImage;     // 上传图片到服务器
    private SelectPictureDialog selectPictureDialog;
    private LoadingDialog loadingDialog;
    private LoadDataLayout loadDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_edit_info);
        initView();
        // Views must be bound in initView before the load starts, because the load's callbacks
        // write into them.
        getUserInfoData();
    }


    private void initView() {
        setTitles("资料编辑");
        //上传图片到服务器
        uploadImage = new UploadImageHead(EditInfoActivity.this);
        // 设置上传图片返回值监听
        uploadImage.setOnUploadImageDoneListener(this);

        ciHead = (CircularImage) findViewById(R.id.ci_edit_info_head);
        tvName = (TextView) findViewById(R.id.tv_edit_info_name);
        tvPhone = (TextView) findViewById(R.id.tv_edit_info_phone);
        tvLabel = (TextView) findViewById(R.id.tv_edit_info_label);
        tvSignature = (TextView) findViewById(R.id.tv_edit_info_signature);

        findViewById(R.id.layout_edit_info_head).setOnClickListener(this);
        findViewById(R.id.layout_edit_info_name).setOnClickListener(this);
        findViewById(R.id.layout_edit_info_phone).setOnClickListener(this);
        findViewById(R.id.tv_edit_info_pwd).setOnClickListener(this);
        findViewById(R.id.layout_edit_info_label).setOnClickListener(this);
        findViewById(R.id.layout_edit_info_signature).setOnClickListener(this);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // The status layout's reload action reruns the same profile request.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int type) {
                getUserInfoData();
            }
        });
    }


    /**
     * Posts the stored token, then fills the views from the reply's "data" object, which Gson maps
     * onto LoginResponse. A server-side failure, or any exception while parsing or filling, leaves
     * the layout in its error state; a transport error shows the no-network state.
     */
    public void getUserInfoData() {

        // 10 = loading
        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        Map<String, String> post = new HashMap<>();
        post.put("token", preferences.getToken());

        AsynHttpRequest.httpPost(false, this, "https://www.app-server.example/mapi/index.php?act=uc_index&act_2=index", post, new JsonHttpRepSuccessListener<String>() {

            @Override
            public void onRequestSuccess(String response, String describe) {

                try {

                    JSONObject jso = new JSONObject(response);

                    String jsoData = jso.getJSONObject("data").toString();
                    LoginResponse loginResponse = new Gson().fromJson(jsoData, LoginResponse.class);

                    Utils.showImage(EditInfoActivity.this, loginResponse.iconUrl, R.drawable.default_head, ciHead);
                    tvName.setText(loginResponse.user_name);

                    phoneStr = loginResponse.mobile;
                    // Masks the middle four of eleven digits, so "12345678901" becomes
                    // "123****8901"; a value without a run of eleven digits is shown unchanged.
                    String phoneCon = loginResponse.mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                    tvPhone.setText(phoneCon);
                    tvLabel.setText(loginResponse.like);
                    tvSignature.setText(loginResponse.intro);
                    // 11 = success
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 13 = request failed
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }

            }

            @Override
            public void onRequestFail(String data, String describe) {
                // 13 = request failed
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {

                // 14 = connection failed
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);

            }
        });
    }

    /**
     * Builds the dialog on first use and reuses it afterwards, with this screen as the listener
     * for the camera-or-album choice.
     */
    private void showPhotoDialog() {
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(this);
            selectPictureDialog.setOnSelectPictureListener(this);
        }
        selectPictureDialog.show();
    }

    // 接收选择图片返回值，设置图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.loge("onActivityResult::requestCode = " + requestCode);
        Utils.loge("onActivityResult::resultCode = " + resultCode);
        // Cancelled results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Name edited in EditNameActivity, returned under the "name" extra.
                case 100:
                    tvName.setText(data.getStringExtra("name"));
                    break;
                // Labels from LabelActivity, returned under the "labels" extra.
                case 101:
                    tvLabel.setText(data.getStringExtra("labels"));
                    break;
                // Picture from SelectorHelper. A fresh loading dialog is shown before the upload
                // starts, and onUpLoadImageDone closes it.
                case 1001:
                    loadingDialog = new LoadingDialog(this);
                    loadingDialog
                            .setInterceptBack(true)
                            .setLoadingText("加载中...")
                            .setLoadStyle(0);
                    loadingDialog.show();

                    ArrayList<String> mpicture = data.getStringArrayListExtra("key_back_pictures");
                    if (mpicture != null && mpicture.size() > 0) {
                        // Only the first returned path is used.
                        mCropImgFilePath = mpicture.get(0);

                        if (!Utils.isEmpty(mCropImgFilePath)) {
                            new UploadPic().execute("");
                        }
                    }

                    break;
                default:
                    break;
            }

        }
    }


    /**
     * 处理图片上传
     */
    class UploadPic extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs the upload off the main thread on the chosen file. The server's reply
                // arrives through onUpLoadImageDone rather than as this task's result, which is
                // always null, and exceptions are only printed.
                uploadImage.uploadFile(new File(mCropImgFilePath));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                this.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 上传图片返回值处理
     *
     * @param result 返回值
     */
    @Override
    public void onUpLoadImageDone(String result) {

        try {
            // An empty reply or a "status" of "0" counts as failure; any other status counts as
            // success.
            if (!Utils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                if (status.equals("0")) {
                    Utils.showToast(this, "上传图片失败");
                } else {
                    Utils.showToast(this, "修改头像成功");
                    // Records the time of the change as the head sign in preferences, then shows
                    // the local file at once instead of reloading it from the server.
                    preferences.setHead_sign(String.valueOf(System.currentTimeMillis()));
                    BitmapUtil.getImageViewBitmap(ciHead, mCropImgFilePath);
                }
            } else {
                Utils.showToast(this, "上传图片失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached after every handled outcome, including a malformed reply.
        loadingDialog.close();
    }


    // 弹窗返回选择拍照或者相册
    @Override
    public void onSelectDone(boolean isPhoto) {
        // Both choices use request code 1001, so onActivityResult treats camera and album results
        // the same way.
        if (isPhoto) {
            SelectorHelper.takePhoto(this, true, 1001);
        } else {
            SelectorHelper.selectPicture(this, true, true, 1001);
        }
    }


    @Override
    public void onClick(View v) {
        // BaseActivity gets the click first; the switch below handles only this screen's rows.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_edit_info_name:
                // 修改昵称
                startActivityForResult(new Intent(this, EditNameActivity.class)
                                .putExtra("name", tvName.getText().toString())
                        , 100);
                break;
            // Passes the unmasked number, which is still empty if the profile has not loaded yet.
            case R.id.layout_edit_info_phone:
                // 修改手机号
                startActivity(new Intent(this, GetCodeActivity.class)
                        .putExtra("phone", phoneStr));
                break;
            case R.id.tv_edit_info_pwd:
                // 修改密码
                startActivity(new Intent(this, OldPasswordActivity.class));
                break;
            case R.id.layout_edit_info_label:
                // 添加标签
                startActivityForResult(new Intent(this, LabelActivity.class)
                        .putExtra("flag", "updateLabel"), 101);
                break;
            case R.id.layout_edit_info_signature:
                // Only the title is given here; showInputDialog reads the current signature
                // itself.
                showInputDialog(this, tvSignature, "请输入个性签名", "", "", "");
                break;
            case R.id.layout_edit_info_head:
                //选择图片
                showPhotoDialog();
                break;
            default:
                break;
        }
    }



    // 显示输入个性签名Dialog
    private void showInputDialog(Context context, TextView view, String title, String label, String str, String hint) {
        // The dialog opens prefilled with the signature now on screen, and submitSignature posts
        // the entered text; the view does not change until the server accepts it.
        String sign = view.getText().toString();
        final ShowInputDialog dialog = new ShowInputDialog(context, title, sign, label, str, hint);
        dialog.show();
        dialog.setOnInputDoneListener(new ShowInputDialog.OnInputDoneListener() {
            @Override
            public void onInputDone(String str) {
                submitSignature(str);
            }
        });
    }

    // 修改个性签名
    public void submitSignature(final String str) {

        Map<String, String> post = new HashMap<>();
        post.put("content", str);
        post.put("token", preferences.getToken());

        // On success the server's message is toasted and the view takes the submitted text. On
        // failure only a message is shown, and the old signature stays.
        AsynHttpRequest.httpPost(true, this, "https://www.app-server.example/mapi/index.php?act=uc_settings&act_2=edit_intro", post, new JsonHttpRepSuccessListener<String>() {

            @Override
            public void onRequestSuccess(String response, String describe) {

                try {

                    Utils.showToast(EditInfoActivity.this, describe);
                    tvSignature.setText(str);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(String data, String describe) {
                Utils.showToast(EditInfoActivity.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(EditInfoActivity.this, "请求失败或解析数据错误");
            }
        });
    }



    /**
     * 拍照图片的保存路径: the file SelectPhotoDialog has the camera write to.
     */
    public String generateCameraFilePath() {
        // Each call names a new JPEG in the app cache directory after the current time in
        // milliseconds, so successive photos get separate files.
        return new File(getCacheDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}

/*
 * Lets a logged-in user write a report, attach pictures and send it along with the id and type
 * passed in by the launching intent. The text and the picture paths are saved to preferences
 * whenever they change, and fillRecord restores them on the next opening, so a draft lasts until a
 * successful submit clears it. A picked picture is compressed, uploaded in an AsyncTask and
 * handled in onUpLoadImageDone, which adds the server url to list and the local path to listShow
 * in the same step. The static instance points to the open screen and is cleared in onDestroy.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.LoginActivity;
import com.obdetor.ylplatform.adapter.AdapterAddPics;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.UploadImage;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ContainsEmojiEditText;
import com.obdetor.ylplatform.view.MyGridViewNoLine;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 描述:举报页面
 */
public class ReportActivity extends BaseActivity implements UploadImage.OnUploadImageDoneListener {

    /**
     * Set in onCreate and reset to null in onDestroy, so it is non-null only while this screen
     * exists.
     */
    public static ReportActivity instance;
    private UploadImage uploadImage;
    /**
     * First holds the picked picture's path, then the compressed file's path. That is the file
     * uploaded and the local path stored in listShow.
     */
    private String mCropImgFilePath = "";
    /**
     * Shown in onActivityResult and closed on every path that ends a pick: an empty result, a
     * compression error, or onUpLoadImageDone.
     */
    private LoadingDialog ld;
    private AdapterAddPics adapterAddPics;

    //服务器传上来的图片路径
    public List<String> list;
    //本地图片路径
    public List<String> listShow;

    private ContainsEmojiEditText etContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_report);
        initView();
        // Restores the draft before initRecord attaches the watcher, so setting the saved text
        // here does not save it again.
        fillRecord();
        initRecord();
    }

    private void initView() {
        setTitles("举报");
        uploadImage = new UploadImage(this);
        uploadImage.setOnUploadImageDoneListener(this);
        MyGridViewNoLine gridView = (MyGridViewNoLine) findViewById(R.id.mgv_report_pics);
        list = new ArrayList<>();
        listShow = new ArrayList<>();
        adapterAddPics = new AdapterAddPics(this, listShow);
        gridView.setAdapter(adapterAddPics);
        etContent = findViewById(R.id.et_report_content);

        findViewById(R.id.btn_report_submit).setOnClickListener(this);
    }

    private void fillRecord() {
        etContent.setText(preferences.getReportContent());
        String urlShow = preferences.getReportUrlShow();
        String urlSubmit = preferences.getReportUrlSubmit();
        // Both strings are comma-joined and written together, one entry per uploaded picture. For
        // example, "a.jpg,b.jpg" gives two entries, added to each list by index.
        String[] arrayUrlShow = urlShow.split(",");
        String[] arrayUrlSubmit = urlSubmit.split(",");
        for (int i = 0, size = arrayUrlShow.length; i < size; i++) {
            // Entries that Utils.isEmpty rejects are skipped; this also covers the single empty
            // element that split gives for an empty saved string.
            if (!Utils.isEmpty(arrayUrlSubmit[i])) {
                list.add(arrayUrlSubmit[i]);
            }
            if (!Utils.isEmpty(arrayUrlShow[i])) {
                listShow.add(arrayUrlShow[i]);
            }
        }
        adapterAddPics.notifyDataSetChanged();
    }

    private void initRecord() {
        etContent.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is saved trimmed, so leaving the screen keeps the draft text.
                preferences.setReportContent(s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.loge("onActivityResult::requestCode = " + requestCode);
        Utils.loge("onActivityResult::resultCode = " + resultCode);
        if (resultCode == RESULT_OK) {
            // Only request 1001 with RESULT_OK is handled. The dialog is shown before the picture
            // list is checked, and closed again below if the list is empty.
            if (requestCode == 1001) {
                ld = new LoadingDialog(this);
                ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                ld.show();
                ArrayList<String> imgUrlList = data.getStringArrayListExtra("key_back_pictures");
                if (imgUrlList != null && imgUrlList.size() > 0) {
                    // Only the first picked picture is used, even if several come back.
                    mCropImgFilePath = imgUrlList.get(0);
                    File imageFile = new File(mCropImgFilePath);
                    // Luban compresses the picture off the UI thread. Success uploads the
                    // compressed file, and failure only closes the dialog.
                    Luban.get(this)
                            .load(imageFile)                     //传入要压缩的图片
                            .putGear(Luban.THIRD_GEAR)      //设定压缩档次
                            .setCompressListener(new OnCompressListener() { //设置回调

                                @Override
                                public void onStart() {
                                    // 压缩开始前调用
                                }

                                @Override
                                public void onSuccess(File file) {
                                    // 压缩成功后调用，返回压缩后的图片文件
                                    mCropImgFilePath = file.getAbsolutePath();
                                    UploadPic task = new UploadPic();
                                    task.execute("");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // 当压缩过程出现问题时调用
                                    ld.close();
                                }
                            }).launch();    //启动压缩
                } else {
                    ld.close();
                }
            }
        }
    }

    /**
     * 上传图片
     */
    class UploadPic extends AsyncTask<String, Integer, String> {

        /**
         * 在后台线程中上传压缩后的图片，结果通过 onUpLoadImageDone 回调
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                uploadImage.uploadFile(new File(mCropImgFilePath));
            } catch (Exception e) {
                e.printStackTrace();
                // An exception returns "", which onPostExecute passes to onUpLoadImageDone. That
                // shows the failure toast and closes the dialog. A normal finish returns null, so
                // onPostExecute does nothing, and onUpLoadImageDone is left to the listener
                // registered on uploadImage in initView.
                return "";
            }
            return null;
        }

        /**
         * 在doInBackground方法执行结束之后运行，运行在UI线程当中
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                onUpLoadImageDone(result);
            }
            try {
                this.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpLoadImageDone(String json) {
        try {
            // An empty reply, status "0", or a missing field (which throws JSONException) all end
            // in the same failure toast. Each path reaches ld.close.
            if (!Utils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                String status = jsonObject.getString("status");
                if (status.equals("0")) {
                    Utils.showToast(this, "上传图片失败");
                } else {
                    String path = jsonObject.getString("public_url");
                    // Appends to both lists in one step and saves both strings at once, so their
                    // entries stay paired by index for fillRecord.
                    list.add(path);
                    listShow.add(mCropImgFilePath);
                    adapterAddPics.notifyDataSetChanged();
                    preferences.setReportUrlShow(getUrlsShow());
                    preferences.setReportUrlSubmit(getUrls());
                }
            } else {
                Utils.showToast(this, "上传图片失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showToast(this, "上传图片失败");
        }
        ld.close();
    }

    public String getUrlsShow() {
        // Joins listShow with commas and no trailing comma: [x, y, z] gives "x,y,z", and an empty
        // list gives "".
        if (listShow.size() == 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0, size = listShow.size(); i < size; i++) {
            stringBuffer.append(listShow.get(i));
            if (i != size - 1) {
                stringBuffer.append(",");
            }
        }
        return stringBuffer.toString();
    }

    public String getUrls() {
        // Same comma join over the server urls. This string is saved for drafts and sent as the
        // image field.
        if (list.size() == 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0, size = list.size(); i < size; i++) {
            stringBuffer.append(list.get(i));
            if (i != size - 1) {
                stringBuffer.append(",");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * 提交举报数据
     */
    public void submitReport() {
        String content = etContent.getText().toString().trim();
        // Both checks must pass before any request is made: non-empty trimmed text and at least
        // one uploaded picture.
        if (Utils.isEmpty(content)) {
            Utils.showToast(this, "请输入举报内容");
            return;
        }
        String urls = getUrls();
        if (Utils.isEmpty(urls)) {
            Utils.showToast(this, "请上传图片");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("image", urls);
        map.put("token", preferences.getToken());
        // The target id and type come from extras that the launching screen must supply.
        map.put("id", getIntent().getStringExtra("id"));
        map.put("type", getIntent().getStringExtra("type"));
        AsynHttpRequest.httpPost(true, this, "https://www.platform.example/mapi/index.php?act=uc_about&act_2=report", map, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String json, String describe) {
                try {
                    // Only a successful submit clears the saved draft; failures keep it for
                    // another try.
                    preferences.clearReportRecord();
                    Utils.showToast(ReportActivity.this, describe);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                Utils.showToast(ReportActivity.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(ReportActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    private void goLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_report_submit) {
            // With no token the user is sent to login instead of submitting; the tap has to be
            // repeated after logging in.
            if (Utils.isEmpty(preferences.getToken())) {
                goLogin();
            } else {
                submitReport();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

}

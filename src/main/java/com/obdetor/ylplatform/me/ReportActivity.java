/*
 * Lets the user file a complaint about an order or a consultation, with a chosen category, a text
 * and uploaded pictures or videos. Categories are fetched on the first tap of the type field, kept
 * in list, and shown through one dialog built over that same list. Picking media in the picture
 * selector starts one OkHttp multipart upload per file. Each successful upload appends the server
 * url to imageShowList, which the grid adapter displays and getImageUrls joins for submission.
 * report checks the category and text before posting everything together.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterAddPicsReport;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.ReportTypeResponse;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.MyGridView;
import com.obdetor.ylplatform.view.SelectReportDialog;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity {
    private List<String> imageShowList;
    private MyGridView mgvPics;
    private AdapterAddPicsReport adapterAddPics;
    private EditText etContent;
    private String filePathForUpload;
    /**
     * Static field, so it outlives this activity instance: initViews clears it, each successful
     * upload sets it from its fullurl, and removing the last picture clears it again.
     */
    public static String uploadType = ""; //是上传的图片还是视频
    private LoadingDialog ld;
    private TextView tvType;
    private SelectReportDialog selectReportDialog;
    /**
     * Complaint categories, empty until the first fetch; an empty list makes a tap on the type
     * field fetch them.
     */
    private List<ReportTypeResponse> list;
    /**
     * Id of the chosen category; report refuses to submit while it is empty.
     */
    private String typeId;
    private String targetId;
    /**
     * Read from the intent: "1" sends targetId as order_id and "2" as consult_id.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_report);

        initViews();
    }

    private void initViews() {
        setTitles("投诉");
        uploadType = "";
        targetId = getIntent().getStringExtra("targetId");
        type = getIntent().getStringExtra("type");

        tvType = findViewById(R.id.tv_report_type);
        tvType.setOnClickListener(this);

        list = new ArrayList<>();

        etContent = findViewById(R.id.et_report_content);

        findViewById(R.id.btn_report_submit).setOnClickListener(this);

        mgvPics = findViewById(R.id.mgv_report_pics);
        imageShowList = new ArrayList<>();
        adapterAddPics = new AdapterAddPicsReport(this, imageShowList);
        adapterAddPics.setOnDeleteDoneListener(new AdapterAddPicsReport.OnDeleteDoneListener() {
            @Override
            public void onDeleteDone(int currPosition) {
                // The url is removed at the adapter's reported position, so this list must keep
                // the same order as the grid.
                imageShowList.remove(currPosition);
                adapterAddPics.notifyDataSetChanged();
                if (imageShowList.size() == 0)
                    uploadType = "";
            }
        });
        mgvPics.setAdapter(adapterAddPics);
    }

    /**
     * 获取投诉类型
     */
    private void getReportType() {
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/Order/complaintCategory", new HashMap<>(), JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int size = obj.length();
                    for (int i = 0; i < size; i++) {
                        // Each array element is turned back into JSON text and parsed on its own
                        // with Gson.
                        ReportTypeResponse reportTypeResponse = new Gson().fromJson(obj.getJSONObject(i).toString(), ReportTypeResponse.class);
                        list.add(reportTypeResponse);
                    }
                    // The dialog opens only after every element has parsed; a JSONException
                    // partway leaves the categories read so far in list and shows no dialog.
                    showSelectReportDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ReportActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(ReportActivity.this, "网络开小差啦"));
    }

    /**
     * 显示选择投诉类型弹框
     */
    private void showSelectReportDialog() {
        // The dialog is built once over list and reused on later taps, so categories added to list
        // later reach the same dialog.
        if (selectReportDialog == null) {
            selectReportDialog = new SelectReportDialog(this, list);
            selectReportDialog.setOnSelectTypesListener(new SelectReportDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(ReportTypeResponse typeResponse) {
                    typeId = typeResponse.id;
                    // The label set here is later sent as complaint_category_name by report.
                    tvType.setText(typeResponse.name);
                }
            });
        }
        selectReportDialog.show();
    }

    /**
     * 投诉
     */
    private void report() {
        if (Utils.isEmpty(typeId)) {
            Utils.showToast(ReportActivity.this, "请选择投诉原因");
            return;
        }
        // 投诉内容
        String content = etContent.getText().toString().trim();
        if (Utils.isEmpty(content)) {
            Utils.showToast(ReportActivity.this, "请输入举报补充说明");
            return;
        }
        Map<String, String> map = new HashMap<>();
        // For a type other than "1" or "2", neither order_id nor consult_id is put in the map.
        if (type.equals("1")) {
            map.put("order_id", targetId);
        } else if (type.equals("2")) {
            map.put("consult_id", targetId);
        }
        map.put("c_content", content);
        map.put("complaint_category_id", typeId);
        map.put("complaint_category_name", tvType.getText().toString());
        // Uploaded urls joined with commas, or an empty string when nothing was uploaded.
        map.put("img_video", getImageUrls());
        map.put("type", type);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/Order/orderComplaint", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(ReportActivity.this, "举报成功");
                // The screen closes only on success; on failure the entered data stays for another
                // try.
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ReportActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(ReportActivity.this, "网络开小差啦"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results fall through without any change.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片、视频、音频选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        // Each selected file gets its own loading dialog and its own asynchronous
                        // upload. upload() reads filePathForUpload and ld before returning, so the
                        // next loop pass overwriting them does not affect the request already built.
                        for (final LocalMedia file : selectList) {
                            try {
                                ld = new LoadingDialog(ReportActivity.this);
                                ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                                ld.show();
                                filePathForUpload = file.getRealPath();
                                upload();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 上传文件
     */
    private void upload() {
        // The field is copied into a final local so that the callbacks below close the dialog
        // opened for this file, even after the next loop pass in onActivityResult reassigns
        // this.ld.
        final LoadingDialog ld = this.ld;
        File file = new File(filePathForUpload);
        // A new client is built for each upload, so uploads started in the same loop run as
        // separate calls.
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        Request request = new Request.Builder()
                .url("https://platform.example/api/common/upload")
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                try {
                    // OkHttp runs enqueue callbacks off the main thread, so the dialog and the
                    // toast are handled through runOnUiThread.
                    ReportActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != ld)
                                ld.close();
                            Utils.showToast(ReportActivity.this, "上传文件失败");
                        }
                    });

                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (null != ld)
                        ld.close();
                    Utils.showToast(ReportActivity.this, "上传文件失败");
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The response body is read here, on the callback thread, before switching to the
                // UI thread, so that network reading stays off the main thread.
                final String result = response.body().string();
                ReportActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (null != ld)
                                ld.close();
                            if (!Utils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                // Code 1 marks a successful upload; the data object is then parsed
                                // into UploadResponse.
                                if (code == 1) {
                                    UploadResponse uploadResponse = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), UploadResponse.class);
                                    String urls = uploadResponse.fullurl;
                                    // The type is chosen by extension in fullurl: ".../a.PNG"
                                    // gives "photo", while ".../b.mp4", or any url without one of
                                    // these six extensions, gives "video".
                                    if (urls.contains(".jpg") || urls.contains(".JPG") || urls.contains(".jpeg") || urls.contains(".JPEG") || urls.contains(".png") || urls.contains(".PNG")){
                                        uploadType = "photo";
                                    }else{
                                        uploadType = "video";
                                    }
                                    // The url field, not fullurl, is stored, and it is this value
                                    // that getImageUrls sends.
                                    imageShowList.add(uploadResponse.url);
                                    // The Handler is created inside the UI-thread runnable, so the
                                    // delayed refresh runs on the main thread 100 ms later.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapterAddPics.notifyDataSetChanged();
                                        }
                                    }, 100);
                                } else {
                                    // Any other code shows the server's msg, or a generic
                                    // upload-failed text when msg is empty.
                                    String codeStr = jsonObject.getString("msg");
                                    if (Utils.isEmpty(codeStr))
                                        codeStr = "上传文件失败";
                                    Utils.showToast(ReportActivity.this, codeStr);
                                }
                            } else {
                                Utils.showToast(ReportActivity.this, "上传文件失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != ld)
                                ld.close();
                            Utils.showToast(ReportActivity.this, "上传文件失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Joins the urls with commas and no trailing separator: ["a", "b", "c"] gives "a,b,c", one url
     * gives that url alone, and none gives "".
     */
    private String getImageUrls() {
        int size = imageShowList.size();
        StringBuilder imagesIDs = new StringBuilder();
        for (int i = 0; i < size; i++) {
            String urls = imageShowList.get(i);
            imagesIDs.append(urls);
            if (i != size - 1) {
                imagesIDs.append(",");
            }
        }
        return imagesIDs.toString();
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; the ids below are handled only afterwards.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_report_type:
                // The first tap fetches the categories, and that fetch opens the dialog itself;
                // later taps open the dialog straight away.
                if (list.size() == 0) {
                    getReportType();
                } else {
                    showSelectReportDialog();
                }
                break;
            case R.id.btn_report_submit:
                report();
                break;
        }
    }
}

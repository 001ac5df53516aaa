/*
 * Loads an existing free-item listing from the server into an edit form, lets the user change its
 * pictures and fields, and posts the edited listing back. onCreate runs initView, which reads the
 * listing id and creates the picture lists, and then getFreeDetailsData, whose response fills the
 * form through fillRecord. A picked picture is compressed, then uploaded on a background task, and
 * the result comes back through onUpLoadImageDone, which appends to two parallel picture lists.
 * The submit button validates the fields in a fixed order and posts them; on success the screen
 * returns RESULT_OK and closes.
 */
package com.obdetor.ylplatform.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.adapter.AdapterAddPics;
import com.obdetor.ylplatform.adapter.AdapterPublishType;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.EditMovementDetailsResponse;
import com.obdetor.ylplatform.response.ThemeDataResponse;
import com.obdetor.ylplatform.tools.UploadImage;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ContainsEmojiEditText;
import com.obdetor.ylplatform.view.DynamicHeightListView;
import com.obdetor.ylplatform.view.MyGridViewNoLine;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class EditFreeActivity extends BaseActivity implements UploadImage.OnUploadImageDoneListener {
    /**
     * Static handle to the live screen, set in onCreate and cleared to null in onDestroy, so any
     * reader must check for null.
     */
    public static EditFreeActivity instance;
    private PopupWindow popupWindow;
    private TextView tvType, tvNum, tvTel, tvStart, tvEnd, tvAddressDetails;
    private ContainsEmojiEditText etTitle, etContent;
    /**
     * cid holds the category id last chosen in the type popup. mCropImgFilePath holds the path of
     * the picture being uploaded: first the picked file, then the compressed copy that UploadPic
     * sends and onUpLoadImageDone shows.
     */
    private String cid, mCropImgFilePath = "";
    private MyGridViewNoLine mgvPics;
    private List<ThemeDataResponse> listType;

    /**
     * Server addresses of the listing's pictures, joined by getUrls for submission. Each add here
     * is paired with an add to listShow, so the same index refers to the same picture in both
     * lists.
     */
    public List<String> list;
    /**
     * Paths shown in the picture grid, since the adapter is built on this list. Loaded pictures
     * appear here by their server address, while newly uploaded ones appear by their local
     * compressed path.
     */
    public List<String> listShow;
    private AdapterAddPics adapterAddPics;
    private UploadImage uploadImage;
    /**
     * Loading dialog created for each picture pick, closed when compression fails or when the
     * upload result is handled.
     */
    private LoadingDialog ld;
    /**
     * Listing id from the "mid" extra, sent both when loading the details and when saving the
     * edit.
     */
    private String moveId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before getFreeDetailsData, because it reads moveId and creates the
        // lists that fillRecord appends to.
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_edit_free);
        initView();
        getFreeDetailsData();

    }

    private void initView() {
        setTitles("修改不花钱");
        moveId = getIntent().getStringExtra("mid");
        uploadImage = new UploadImage(this);
        uploadImage.setOnUploadImageDoneListener(this);
        mgvPics = (MyGridViewNoLine) findViewById(R.id.mgv_publish_free_pics);
        list = new ArrayList<>();
        listShow = new ArrayList<>();
        etTitle = (ContainsEmojiEditText) findViewById(R.id.et_publish_free_title);
        etContent = (ContainsEmojiEditText) findViewById(R.id.et_publish_free_content);
        tvType = (TextView) findViewById(R.id.tv_publish_free_type);
        // The activity itself handles every click, and onClick below picks the action by view id.
        tvType.setOnClickListener(this);
        tvStart = (TextView) findViewById(R.id.tv_publish_free_start);
        tvEnd = (TextView) findViewById(R.id.tv_publish_free_end);
        tvAddressDetails = (TextView) findViewById(R.id.tv_publish_free_address_details);
        tvNum = (TextView) findViewById(R.id.tv_publish_free_num);
        tvTel = (TextView) findViewById(R.id.tv_publish_free_tel);
        findViewById(R.id.layout_publish_free_start).setOnClickListener(this);
        findViewById(R.id.layout_publish_free_end).setOnClickListener(this);
        findViewById(R.id.layout_publish_free_address_details).setOnClickListener(this);
        findViewById(R.id.layout_publish_free_num).setOnClickListener(this);
        findViewById(R.id.layout_publish_free_tel).setOnClickListener(this);
        findViewById(R.id.tv_publish_free_rule).setOnClickListener(this);
        findViewById(R.id.btn_publish_free_submit).setOnClickListener(this);
        listType = new ArrayList<>();
    }

    /**
     * Remaining count from the loaded details, sent back unchanged as surplus_num on submit. It
     * stays empty if loading failed.
     */
    private String leftNum = "";

    /**
     * Copies the loaded listing into the form. It expects response.image to be present, because
     * its size is read before anything else.
     */
    private void fillRecord(EditMovementDetailsResponse response) {
        int size = response.image.size();
        for (int i = 0; i < size; i++) {
            // Each existing picture goes into both lists with the same server address, which keeps
            // their indexes aligned before any new upload.
            list.add(response.image.get(i).image);
            listShow.add(response.image.get(i).image);
        }
        // A new adapter is built here, so onUpLoadImageDone relies on the details having loaded
        // first for adapterAddPics to exist.
        adapterAddPics = new AdapterAddPics(this, listShow);
        mgvPics.setAdapter(adapterAddPics);

        etTitle.setText(response.name);
        etContent.setText(response.description);
        // The server times are seconds, so they are multiplied by 1000 for milliseconds. For
        // example, 1500000000 becomes 1500000000000 ms. A null or non-numeric value throws here,
        // and the caller's catch then leaves the start, end, address, count and phone fields
        // unfilled and says that the data could not be read.
        tvStart.setText(Utils.initTime(Long.valueOf(response.begin_time) * 1000, "yyyy/MM/dd HH:mm"));
        tvEnd.setText(Utils.initTime(Long.valueOf(response.end_time) * 1000, "yyyy/MM/dd HH:mm"));
        tvAddressDetails.setText(response.api_address);
        tvNum.setText(response.free_num);
        tvTel.setText(response.mobile);
    }

    public void getFreeDetailsData() {
        Map<String, String> map = new HashMap<>();
        map.put("id", moveId);
        // The fixed type value "2" goes with the listing id and the user token on this details
        // request.
        map.put("type", "2");
        map.put("token", preferences.getToken());
        AsynHttpRequest.httpPost(false, this, "https://www.platform.example/mapi/index.php?act=project_edit&act_2=deal_free_list", map, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String s, String describe) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Gson gson = new Gson();
                    // Only the "data" object of the reply is mapped by Gson. A missing "data" key
                    // throws and ends in the toast below.
                    EditMovementDetailsResponse editDetailsResponse = gson.fromJson(jsonObject.getJSONObject("data").toString(), EditMovementDetailsResponse.class);
                    // surplus_num is stored before fillRecord, so it is kept even if filling the
                    // form throws part way through.
                    leftNum = editDetailsResponse.surplus_num;
                    fillRecord(editDetailsResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(EditFreeActivity.this, "请求失败或解析数据错误");
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                Utils.showToast(EditFreeActivity.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(EditFreeActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.loge("onActivityResult::requestCode = " + requestCode);
        Utils.loge("onActivityResult::resultCode = " + resultCode);
        // Cancelled or failed results are ignored, so the loading dialog is only shown for
        // successful picks.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    ld = new LoadingDialog(this);
                    ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                    ld.show();
                    // Only the first selected path is used, so each pick adds at most one picture.
                    ArrayList<String> mSelectPath = data.getStringArrayListExtra("key_back_pictures");
                    if ((mSelectPath != null) && (mSelectPath.size() > 0)) {
                        mCropImgFilePath = mSelectPath.get(0);
                        File filePath = new File(mCropImgFilePath);
                        Luban.get(this)
                                .load(filePath)
                                .putGear(Luban.THIRD_GEAR)
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        mCropImgFilePath = file.getAbsolutePath();
                                        // The upload runs on an AsyncTask so the network call
                                        // stays off the main thread. The execute argument is not
                                        // read.
                                        new UploadPic().execute("");
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ld.close();
                                    }
                                }).launch();
                    }

                    break;
                case 0://map
                        // Coordinates from the map screen (request code 0) are kept in lo and la,
                        // falling back to 0 when an extra is missing.
                        lo = data.getDoubleExtra("lo",0);
                        la = data.getDoubleExtra("la",0);
                    break;
                default:
                    break;
            }
        }
    }

    class UploadPic extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... url) {
            try {
                // Uploads whatever mCropImgFilePath holds when the task runs. Exceptions are
                // printed and not reported to the user here.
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
     * Longitude and latitude returned from the map screen, both starting at 0.
     */
    private double lo = 0.00, la = 0.00;

    @Override
    public void onUpLoadImageDone(String result) {
        try {
            if (!Utils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("status").equals("0")) {
                    Utils.showToast(this, "上传图片失败");
                } else {
                    String url = jsonObject.getString("public_url");
                    list.add(url);
                    listShow.add(mCropImgFilePath);
                    adapterAddPics.notifyDataSetChanged();
                }
            } else {
                Utils.showToast(this, "上传图片失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after success, failure or a JSON error, so the dialog opened in onActivityResult
        // is always closed here.
        ld.close();
    }

    /**
     * Joins the displayed paths with commas, for example [a, b, c] gives "a,b,c". An empty list
     * gives "".
     */
    public String getUrlsShow() {
        if (listShow.size() == 0)
            return "";
        StringBuffer sb = new StringBuffer();
        int size = listShow.size();
        for (int i = 0; i < size; i++) {
            sb.append(listShow.get(i));
            if (i != (size - 1)) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public String getUrls() {
        StringBuffer sb = new StringBuffer();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Replaces the site's http host prefix with a dot, so an address made of that host
            // plus /upload/a.jpg is sent as ./upload/a.jpg. Addresses on other hosts or on https
            // pass through unchanged.
            sb.append(list.get(i).replace("http://www.platform.example", "."));
            if (i != (size - 1)) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Fetches the category list (type "1") and opens the popup only after a successful parse, so
     * the popup never opens on a failed request.
     */
    public void getFreeThemeData() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        AsynHttpRequest.httpPost(true, this, "https://www.platform.example/mapi/index.php?act=category&act_2=index", map, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String s, String describe) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    int size = jsonArray.length();
                    // The list is cleared and refilled in place, because the popup's adapter keeps
                    // a reference to this same list object.
                    listType.clear();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsObject = jsonArray.getJSONObject(i);
                        ThemeDataResponse themeDataResponse = new Gson()
                                .fromJson(jsObject.toString().trim(), ThemeDataResponse.class);
                        listType.add(themeDataResponse);
                    }
                    showPopupWindow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                Utils.showToast(EditFreeActivity.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(EditFreeActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    private void showPopupWindow() {
        // The popup is built only once. Later calls reuse it and just show it again under tvType.
        if (popupWindow == null) {
            View viewDialog = LayoutInflater.from(this).inflate(R.layout.view_publish_type_dialog, null);
            popupWindow = new PopupWindow(viewDialog, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            // Returning false lets touch events reach the popup's own views instead of consuming
            // them.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // A background drawable is set so that touches outside the focusable popup can dismiss
            // it.
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.touming));
            DynamicHeightListView listView = (DynamicHeightListView) viewDialog
                    .findViewById(R.id.lv_view_publish_type_item);
            listView.setAdapter(new AdapterPublishType(this, listType));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Picking a category shows its name on tvType and stores its id in cid before
                    // closing the popup.
                    ThemeDataResponse themeDataResponse = (ThemeDataResponse) adapterView.getItemAtPosition(i);
                    tvType.setText(themeDataResponse.cate_name);
                    cid = themeDataResponse.cate_id;
                    popupWindow.dismiss();
                }
            });
        }
        popupWindow.showAsDropDown(tvType, 0, 0);
    }


    /**
     * Checks pictures, title, content, count, address and phone in that order. The first empty one
     * shows a toast and stops the method, so no request is sent until all six are present.
     */
    public void submitEditFree() {
        String urls = getUrls();//活动图片地址
        if (Utils.isEmpty(urls)) {
            Utils.showToast(this, "请上传活动图片");
            return;
        }
        String title = etTitle.getText().toString().trim();
        if (Utils.isEmpty(title)) {
            Utils.showToast(this, "请输入活动名称");
            return;
        }
        // Unlike the title, the content is not trimmed before the check or before sending.
        String detailsContent = etContent.getText().toString();
        if (Utils.isEmpty(detailsContent)) {
            Utils.showToast(this, "请输入活动详情内容");
            return;
        }

        String freeNum = tvNum.getText().toString().trim();
        if (Utils.isEmpty(freeNum)) {
            Utils.showToast(this, "请输入免费抢数量");
            return;
        }
        String addressDetails = tvAddressDetails.getText().toString();
        if (Utils.isEmpty(addressDetails)) {
            Utils.showToast(this, "请输入活动详细地址");
            return;
        }
        String tel = tvTel.getText().toString().trim();
        if (Utils.isEmpty(tel)) {
            Utils.showToast(this, "请输入联系电话");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("name", title);//活动名称
        map.put("id", moveId);//项目id
        map.put("description", detailsContent);//活动详情
        map.put("free_num", freeNum);//免费券数量
        map.put("surplus_num", leftNum);//剩余数量
        map.put("mobile", tel);//联系电话
        map.put("image", urls);//活动图片地址
        map.put("api_address", addressDetails);//活动详细地址
        map.put("token", preferences.getToken());

        AsynHttpRequest.httpPost(true, this, "https://www.platform.example/mapi/index.php?act=project_edit&act_2=deal_free_edit", map, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String s, String describe) {
                // On success the server's message is shown, and RESULT_OK lets the calling screen
                // know the listing changed.
                try {//编辑成功
                    Utils.showToast(EditFreeActivity.this, describe);
                    setResult(Activity.RESULT_OK);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                Utils.showToast(EditFreeActivity.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(EditFreeActivity.this, "请求失败或解析数据错误");
            }
        });

    }


    @Override
    public void onClick(View v) {
        // The base class sees every click first, and then this screen handles its own ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_publish_free_address_details://活动地点详细地址
                // The last argument picks the input kind for the dialog: empty for free text here,
                // "number" for the count and "phone" for the phone number. The entered text goes
                // into the passed TextView, which submitEditFree later reads.
                Utils.showInputDialog(this, tvAddressDetails, "请输入活动地点详细地址", "", "", "");
                break;

            case R.id.layout_publish_free_num://免费抢数量
                Utils.showInputDialog(this, tvNum, "请输入免费抢数量", "", "", "number");
                break;
            case R.id.layout_publish_free_tel://联系电话
                Utils.showInputDialog(this, tvTel, "请输入联系电话", "", "", "phone");
                break;
            case R.id.tv_publish_free_rule:
                // Opens the rules page in WebActivity, selected by the index extra 6.
                startActivity(new Intent(this, WebActivity.class).putExtra("index", 6));
                break;
            case R.id.btn_publish_free_submit:
                submitEditFree();//发布
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

}

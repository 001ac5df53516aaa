/*
 * Edits and submits the user's dating-profile record: nickname, age, sex, constellation,
 * signature, labels, trade, haunt, area and a grid of photos. On create it builds the views,
 * attaches watchers that copy every text change into preferences, then asks the server for the
 * saved record; if the request or its parsing fails, the locally stored copy is filled in instead.
 * Photos come back through onActivityResult, are compressed, uploaded on a background task, and
 * land in onUpLoadImageDone, which appends them to the two parallel photo lists and saves both.
 * submitLove validates every field in order and posts the record, finishing the screen on success.
 */
package com.obdetor.ylplatform.publish;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterAddPics;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.PublishedLoveResponse;
import com.obdetor.ylplatform.tools.UploadImage;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.LineBreakLayout;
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

/*
 * 发布情感
 */
public class PublishLoveActivity extends BaseActivity implements UploadImage.OnUploadImageDoneListener {
    /**
     * Static handle to the live screen, set in onCreate before super runs and cleared in
     * onDestroy, so it is null whenever no instance exists.
     */
    public static PublishLoveActivity instance;
    /** Set when SelectPhotoDialog asked for the camera permission. */
    public boolean isClickRequestCameraPermission;

    /**
     * Performs the upload; this activity registers itself as its done listener in initView, so
     * results arrive in onUpLoadImageDone.
     */
    private UploadImage uploadImage;
    /**
     * Path of the photo being uploaded: first the picked file, then the compressed file, which
     * onUpLoadImageDone adds to listShow.
     */
    private String mCropImgFilePath = "";
    /**
     * URLs sent to the server as the image parameter, kept index-aligned with listShow: each
     * upload appends the server's public_url here and the local path there.
     */
    public List<String> list;
    /**
     * What the photo grid displays; the adapter is bound to this list, so changes need
     * notifyDataSetChanged or a new adapter.
     */
    public List<String> listShow;

    private MyGridViewNoLine mgvPics;
    private AdapterAddPics adapterAddPics;

    private LineBreakLayout lblLove;
    private TextView tvName;
    private TextView tvAge;
    private TextView tvSex;
    private TextView tvConstellation;
    private TextView tvSignature;
    private TextView tvIndustry;
    private TextView tvHaunt;
    private TextView tvArea;

    /**
     * Comma-separated label string from the label page, the server or preferences; submitLove
     * refuses to post while it is empty.
     */
    private String labels;
    private LoadingDialog ld;

    /**
     * Index 0 is the value that submitLove maps to sex "1"; any other text is sent as "0".
     */
    private String[] sexArray = new String[]{"男", "女"};
    /**
     * Choices offered by the constellation select dialog; the chosen text is stored and submitted
     * as is.
     */
    private String[] constellationArray = new String[]{"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

    /**
     * Server id of an existing record, taken from the load response; it stays empty until a record
     * is loaded and is sent as the id parameter on submit.
     */
    private String createId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        // The app object keeps a list of open activities; this registers the screen in it.
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_publish_love);
        initView();
        // The watchers must be attached before the load below, so that values filled in by the
        // server response or by fillRecord are also written back to preferences.
        initRecord();
        getPublishedLoveData();

    }

    private void initView() {
        setTitles("我的资料");

        // The upload helper is created here rather than as a field initializer because it takes
        // the activity as its argument.
        uploadImage = new UploadImage(this);
        uploadImage.setOnUploadImageDoneListener(this);

        mgvPics = (MyGridViewNoLine) findViewById(R.id.mgv_publish_love_pics);
        list = new ArrayList<>();
        listShow = new ArrayList<>();
        // The adapter gets listShow, not list, so the grid shows local paths for fresh uploads.
        adapterAddPics = new AdapterAddPics(this, listShow);
        mgvPics.setAdapter(adapterAddPics);

        lblLove = (LineBreakLayout) findViewById(R.id.lbl_publish_love_label);

        tvName = (TextView) findViewById(R.id.tv_publish_love_name);
        tvAge = (TextView) findViewById(R.id.tv_publish_love_age);
        tvSex = (TextView) findViewById(R.id.tv_publish_love_sex);
        tvConstellation = (TextView) findViewById(R.id.tv_publish_love_constellation);
        tvSignature = (TextView) findViewById(R.id.tv_publish_love_signature);
        tvIndustry = (TextView) findViewById(R.id.tv_publish_love_industry);
        tvHaunt = (TextView) findViewById(R.id.tv_publish_love_haunt);
        tvArea = (TextView) findViewById(R.id.tv_publish_love_area);

        this.findViewById(R.id.layout_publish_love_name).setOnClickListener(this);
        this.findViewById(R.id.layout_publish_love_age).setOnClickListener(this);
        this.findViewById(R.id.layout_publish_love_sex).setOnClickListener(this);
        this.findViewById(R.id.layout_publish_love_constellation).setOnClickListener(this);
        this.findViewById(R.id.layout_publish_love_signature).setOnClickListener(this);
        this.findViewById(R.id.tv_publish_love_label).setOnClickListener(this);
        this.findViewById(R.id.tv_publish_love_industry).setOnClickListener(this);
        this.findViewById(R.id.tv_publish_love_haunt).setOnClickListener(this);
        this.findViewById(R.id.tv_publish_love_area).setOnClickListener(this);
        this.findViewById(R.id.btn_publish_love_submit).setOnClickListener(this);
    }

    /**
     * Fallback used only when loading from the server fails. It rebuilds the photo lists from the
     * two stored comma strings, walking both by the positions of the show string and skipping
     * empty entries. For example, show "a.jpg,b.jpg" with submit "./a.jpg,./b.jpg" gives two
     * entries in each list.
     */
    private void fillRecord() {
        String[] showList = preferences.getLoveUrlsShow().split(",");
        String[] submitList = preferences.getLoveUrlsSubmit().split(",");
        for (int i = 0, size = showList.length; i < size; i++) {
            // An empty stored string splits to one empty element, so this check keeps blank
            // entries out of both lists.
            if (!Utils.isEmpty(submitList[i]))
                list.add(submitList[i]);
            if (!Utils.isEmpty(showList[i]))
                listShow.add(showList[i]);
        }
        // The adapter already holds listShow, so a refresh is enough here.
        adapterAddPics.notifyDataSetChanged();

        tvName.setText(preferences.getLoveName());
        tvAge.setText(preferences.getLoveAge());
        tvSex.setText(preferences.getLoveSex());
        tvConstellation.setText(preferences.getLoveXZ());
        tvSignature.setText(preferences.getLoveSign());

        labels = preferences.getLoveLabel();
        // The label strip only becomes visible when labels exist; nothing hides it when they are
        // empty.
        if (!Utils.isEmpty(labels)) {
            lblLove.setVisibility(View.VISIBLE);
            String[] loveLabels = labels.split(",");
            lblLove.setLoveLabels(loveLabels);
        }

        tvIndustry.setText(preferences.getLoveJob());
        tvHaunt.setText(preferences.getLoveJCCM());
        tvArea.setText(preferences.getLoveArea());
    }

    /**
     * Attaches one watcher per text view; afterTextChanged writes the trimmed text into the
     * matching preference. Any setText, from a dialog, the server load or fillRecord, therefore
     * saves the field at once, and this is what keeps the local copy current.
     */
    private void initRecord() {
        tvName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.setLoveName(s.toString().trim());
            }
        });

        tvAge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.setLoveAge(s.toString().trim());
            }
        });

        tvSex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.setLoveSex(s.toString().trim());
            }
        });

        tvConstellation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.setLoveXZ(s.toString().trim());
            }
        });

        tvSignature.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.setLoveSign(s.toString().trim());
            }
        });

        tvIndustry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.setLoveJob(s.toString().trim());
            }
        });

        tvHaunt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.setLoveJCCM(s.toString().trim());
            }
        });

        tvArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.setLoveArea(s.toString().trim());
            }
        });
    }

    /**
     * Handles two request codes. Code 0 comes from the label page started in onClick. Code 1001
     * carries picked picture paths under key_back_pictures. Results other than RESULT_OK are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.loge("onActivityResult::requestCode = " + requestCode);
        Utils.loge("onActivityResult::resultCode = " + resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The label page returns its selection as one comma-joined string.
                    labels = data.getStringExtra("labels");
                    if (!Utils.isEmpty(labels)) {
                        lblLove.setVisibility(View.VISIBLE);
                        String[] loveLabels = labels.split(",");
                        lblLove.setLoveLabels(loveLabels);
                    }
                    // Stored even when empty, so clearing labels on that page also clears the
                    // saved copy.
                    preferences.setLoveLabel(labels);
                    break;
                case 1001:
                    // The dialog is kept in a field because onUpLoadImageDone or the compress
                    // error path must close it later.
                    ld = new LoadingDialog(this);
                    ld.setInterceptBack(true).setLoadingText("加载中...")
                            .setLoadStyle(0);
                    ld.show();
                    ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("key_back_pictures");
                    if (stringArrayListExtra != null && stringArrayListExtra.size() > 0) {
                        // Only the first returned picture is used; any others are ignored.
                        mCropImgFilePath = stringArrayListExtra.get(0);
                        File file = new File(mCropImgFilePath);
                        // Luban compresses the file with its third-gear setting. onSuccess swaps
                        // the path to the compressed file before the upload starts, so the
                        // uploaded and displayed file is the compressed one.
                        Luban.get(this)
                                .load(file)
                                .putGear(Luban.THIRD_GEAR)
                                .setCompressListener(new OnCompressListener() {

                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        // 上传压缩后的图片
                                        mCropImgFilePath = file.getAbsolutePath();
                                        // The upload runs in an AsyncTask because it does network
                                        // I/O, which must stay off the main thread.
                                        new UploadPic().execute("");
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // On compression failure the dialog is closed and nothing
                                        // is uploaded.
                                        ld.close();
                                    }
                                }).launch();
                    } else {
                        // An empty or missing picture list closes the dialog straight away.
                        ld.close();
                    }

                    break;
            }
        }
    }

    @Override
    public void onUpLoadImageDone(String result) {
        try {
            if (!Utils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                if (status.equals("0")) {
                    Utils.showToast(this, "上传图片失败");
                } else {
                    String public_url = jsonObject.getString("public_url");
                    list.add(public_url);
                    listShow.add(mCropImgFilePath);
                    adapterAddPics.notifyDataSetChanged();
                    // Both strings are saved together so fillRecord can rebuild the lists with
                    // matching positions.
                    preferences.setLoveUrlsShow(getUrlsShow());
                    preferences.setLoveUrlsSubmit(getUrls());
                }

            } else {
                Utils.showToast(this, "上传图片失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ld.close();
    }

    /**
     * 获取情感资料
     */
    public void getPublishedLoveData() {

        // Only the login token is sent; the server finds the record from it.
        final Map<String, String> params = new HashMap<String, String>(); // 设置请求参数
        params.put("token", preferences.getToken());

        AsynHttpRequest.httpPost(false, PublishLoveActivity.this, "https://www.platform.example/mapi/index.php?act=project_add&act_2=blind_list",
                params, new JsonHttpRepSuccessListener<String>() {

                    @Override
                    public void onRequestSuccess(String result, String describe) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            Gson gson = new Gson();
                            JSONObject data = jsonObject.getJSONObject("data");
                            PublishedLoveResponse love = gson.fromJson(data.toString(), PublishedLoveResponse.class);//解析
                            createId = love.id;
                            tvName.setText(love.name);
                            tvAge.setText(love.age);
                            // The server sends sex as a code: "0" shows the second option and any
                            // other value shows the first. submitLove maps it back, so a loaded
                            // value posts unchanged.
                            tvSex.setText(love.sex.equals("0")?"女":"男");
                            tvConstellation.setText(love.constellation);
                            tvSignature.setText(love.signature);
                            tvIndustry.setText(love.trade);
                            tvHaunt.setText(love.haunt);
                            tvArea.setText(love.address);

                            labels = love.label;
                            if (!Utils.isEmpty(labels)) {
                                lblLove.setVisibility(View.VISIBLE);
                                String[] loveLabels = labels.split(",");
                                lblLove.setLoveLabels(loveLabels);
                            }

                            // Server photos are display URLs. They are copied into list as well,
                            // so list holds full URLs here but relative uploads after later
                            // additions.
                            for (int i = 0, size = love.image.size(); i < size; i++) {
                                listShow.add(love.image.get(i).image);
                            }

                            list.addAll(listShow);
                            // A fresh adapter is built here, whereas elsewhere the existing one is
                            // refreshed; both display listShow.
                            adapterAddPics = new AdapterAddPics(PublishLoveActivity.this, listShow);
                            mgvPics.setAdapter(adapterAddPics);

                        } catch (Exception e) {
                            // Falls back to the values stored by the watchers. Values already set
                            // before the exception will be overwritten by that stored data.
                            fillRecord();
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        // A server-side failure response and a network error, below, both fall
                        // back to the stored record.
                        fillRecord();
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData, Map<String, String> httpHeaders) {
                        fillRecord();
                    }
                });
    }

    /**
     * Joins listShow with commas and no trailing separator; for example ["a","b"] gives "a,b", and
     * an empty list gives "".
     */
    public String getUrlsShow() {
        if (listShow.size() == 0) return "";
        StringBuffer sb = new StringBuffer();

        for (int i = 0, size = listShow.size(); i < size; i++) {
            sb.append(listShow.get(i));
            if (i != size - 1) sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Joins list with commas and rewrites the site's absolute http prefix to ".", so a full URL on
     * that host, with "/up/a.jpg" after the prefix, becomes "./up/a.jpg". Other URLs pass through
     * unchanged, and an empty list gives "" because the loop never runs.
     */
    public String getUrls() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0, size = list.size(); i < size; i++) {
            sb.append(list.get(i).replace("http://www.platform.example", "."));
            if (i != size - 1) sb.append(",");
        }
        return sb.toString();
    }

    /**
     * 提交数据
     */
    public void submitLove() {
        // Fields are checked in screen order, and the first empty one shows its toast and stops
        // the submit, so only one missing field is reported at a time.
        String name = tvName.getText().toString().trim();
        if (Utils.isEmpty(name)) {
            Utils.showToast(PublishLoveActivity.this, "请输入昵称");
            return;
        }
        String age = tvAge.getText().toString().trim();
        if (Utils.isEmpty(age)) {
            Utils.showToast(PublishLoveActivity.this, "请输入年龄");
            return;
        }
        String sex = tvSex.getText().toString().trim();
        if (Utils.isEmpty(sex)) {
            Utils.showToast(PublishLoveActivity.this, "请选择性别");
            return;
        }
        String constellation = tvConstellation.getText().toString().trim();
        if (Utils.isEmpty(constellation)) {
            Utils.showToast(PublishLoveActivity.this, "请选择星座");
            return;
        }
        String signature = tvSignature.getText().toString().trim();
        if (Utils.isEmpty(signature)) {
            Utils.showToast(PublishLoveActivity.this, "请输入个性签名");
            return;
        }
        // Labels are checked through the field rather than a view, since they are shown in the
        // label strip rather than a text view.
        if (Utils.isEmpty(labels)) {
            Utils.showToast(PublishLoveActivity.this, "请选择标签");
            return;
        }
        String trade = tvIndustry.getText().toString().trim();
        if (Utils.isEmpty(trade)) {
            Utils.showToast(PublishLoveActivity.this, "请输入行业");
            return;
        }
        String haunt = tvHaunt.getText().toString().trim();
        if (Utils.isEmpty(haunt)) {
            Utils.showToast(PublishLoveActivity.this, "请输入经常出没地点");
            return;
        }
        String address = tvArea.getText().toString().trim();
        if (Utils.isEmpty(address)) {
            Utils.showToast(PublishLoveActivity.this, "请输入所在地区");
            return;
        }

        final Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("age", age);
        // The first sex option is sent as "1" and anything else as "0", which is the reverse of
        // the mapping used when loading.
        boolean select = sex.equals(sexArray[0]);
        params.put("sex", select ? "1" : "0");
        params.put("constellation", constellation);
        params.put("signature", signature);
        params.put("label", labels);
        params.put("trade", trade);
        params.put("haunt", haunt);
        params.put("address", address);
        // Image URLs are sent comma-joined, with site-local URLs made relative by getUrls.
        params.put("image", getUrls());
        // An empty id is sent when no record was loaded.
        params.put("id", createId);
        params.put("token", preferences.getToken());

        AsynHttpRequest.httpPost(true, PublishLoveActivity.this, "https://www.platform.example/mapi/index.php?act=project_add&act_2=blind",
                params, new JsonHttpRepSuccessListener<String>() {

                    @Override
                    public void onRequestSuccess(String result, String describe) {

                        try {
                            Utils.showToast(PublishLoveActivity.this, describe);
                            // Closes the screen after a successful post; the watchers have already
                            // saved the values locally.
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        // The server's describe text is shown as the failure message.
                        Utils.showToast(PublishLoveActivity.this, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(PublishLoveActivity.this,
                                "请求失败或解析数据错误");
                    }
                });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_publish_love_name:
                Utils.showInputDialog(this, tvName, "请输入昵称", "", "", "");
                break;

            case R.id.layout_publish_love_age:
                // The "number" argument asks the dialog for numeric input for age.
                Utils.showInputDialog(this, tvAge, "请输入年龄", "", "", "number");
                break;

            case R.id.layout_publish_love_sex:
                Utils.showSelectDialog(this, tvSex, "请选择性别", sexArray);
                break;

            case R.id.layout_publish_love_constellation:
                Utils.showSelectDialog(this, tvConstellation, "请选择星座", constellationArray);
                break;

            case R.id.layout_publish_love_signature:
                Utils.showInputDialog(this, tvSignature, "请输入个性签名", "", "", "");
                break;

            case R.id.tv_publish_love_label:
                // The "addLove" flag is passed to the label page as an extra.
                startActivityForResult(new Intent(PublishLoveActivity.this, LabelActivity.class).putExtra("flag", "addLove"), 0);
                break;

            case R.id.tv_publish_love_industry:
                Utils.showInputDialog(this, tvIndustry, "请输入行业", "", "", "");
                break;

            case R.id.tv_publish_love_haunt:
                Utils.showInputDialog(this, tvHaunt, "请输入经常出没地点", "", "", "");
                break;

            case R.id.tv_publish_love_area:
                Utils.showInputDialog(this, tvArea, "请输入地区", "", "", "");
                break;

            case R.id.btn_publish_love_submit:
                submitLove();
                break;
        }
    }


    /**
     * Runs the upload off the main thread. It returns no value: the reply reaches
     * onUpLoadImageDone through the helper's listener rather than through onPostExecute.
     */
    class UploadPic extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Reads the field when the task runs, so a new pick that changes the path before
                // the task starts would upload the newer file.
                uploadImage.uploadFile(new File(mCropImgFilePath));
            } catch (Exception e) {
                // A thrown upload error is only logged here; whether the done callback still fires
                // is up to the helper.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Runs after doInBackground has returned, so the task has already finished at this
                // point.
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拍照图片的保存路径: the file SelectPhotoDialog has the camera write to.
     */
    public String generateCameraFilePath() {
        // Builds a fresh name from the current millisecond inside the app cache directory; two
        // calls in the same millisecond return the same path.
        return new File(getCacheDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle so it does not keep pointing at a destroyed screen.
        instance = null;
    }
}

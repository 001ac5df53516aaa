/*
 * Lets a signed-in user fill in and submit a merchant certification form: a name, a category,
 * three single images, a gallery of display pictures, an intro, a contact, a phone and a
 * map-picked address. On start the form is filled from the server record; if that request fails,
 * or its data can't be parsed, it is filled from a local draft kept in preferences instead. Every
 * edit is written back to that draft, so the form survives leaving the screen. Each picture goes
 * from the picker through compression and a background upload to onUpLoadImageDone, which routes
 * the returned URL by imageType. A successful submit clears the draft and finishes with RESULT_OK.
 */
package com.obdetor.ylplatform.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obdetor.ylplatform.publish.map.LocationDemo;
import com.obdetor.ylplatform.response.MerchantInfoResponse;
import com.obdetor.ylplatform.response.ThemeDataResponse;
import com.obdetor.ylplatform.tools.BitmapUtil;
import com.obdetor.ylplatform.tools.UploadImage;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ContainsEmojiEditText;
import com.obdetor.ylplatform.view.DynamicHeightListView;
import com.obdetor.ylplatform.view.MyGridViewNoLine;
import com.obdetor.ylplatform.view.SelectPictureDialog;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arvin.selector.SelectorHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 商家认证
 */
public class MerchantInfoActivity extends BaseActivity implements UploadImage.OnUploadImageDoneListener, SelectPictureDialog.OnSelectPictureListener {
    /**
     * Built lazily on the first category tap and reused after that, so its list adapter stays
     * bound to the listType object.
     */
    private PopupWindow popupWindow;
    private TextView tvName, tvType, tvContact, tvPhone, tvAddress, tvAddressDetails;
    private ImageView ivPic, ivEWM, ivLogo;
    private ContainsEmojiEditText etContent;
    private MyGridViewNoLine mgvPics;

    /**
     * Parallel gallery lists: list holds the URLs that are submitted, listShow holds the paths or
     * URLs shown by the grid adapter. Uploads append one entry to each, and both are persisted
     * together as comma-joined strings.
     */
    public List<String> list, listShow;
    private AdapterAddPics adapterAddPics;

    /**
     * Categories from getFreeThemeData; it is cleared and refilled in place so the popup's adapter
     * keeps seeing the same list.
     */
    private List<ThemeDataResponse> listType;

    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy so code outside
     * this class can reach it.
     */
    public static MerchantInfoActivity instance;
    /** Set when SelectPhotoDialog asked for the camera permission. */
    public boolean isClickRequestCameraPermission;

    /**
     * Uploads the compressed picture and reports back through onUpLoadImageDone, since this
     * activity is registered as its listener.
     */
    private UploadImage uploadImage;
    /**
     * Shared between compression, UploadPic and onUpLoadImageDone: it must still point at the
     * compressed file when the upload callback runs, because that callback shows and saves this
     * path.
     */
    private String mCropImgFilePath = "";

    /**
     * Coordinates from the map picker, sent as company_longitude and company_latitude; 0.0 means
     * no address chosen yet, which submitInfo rejects.
     */
    private double lo = 0.0, la = 0.0;
    /**
     * Server-side paths for the licence/storefront photo, the code image and the logo; an empty
     * value means not uploaded yet.
     */
    private String urlSubmit = "", ewmSubmit = "", logoSubmit = "";

    /**
     * Set by the three image taps to "img", "ewm" or "logo" before the picker opens; any other
     * value, including the initial empty string, makes an upload go to the gallery lists.
     */
    public String imageType = "";

    private SelectPictureDialog selectPictureDialog;
    /**
     * Created anew for each picked image and closed when compression fails or the upload callback
     * finishes.
     */
    private LoadingDialog ld;
    /**
     * cid is the chosen category id sent as company_cate; createId is the server record id echoed
     * back as "id" on submit.
     */
    private String cid = "", createId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_merchant_info);

        // Order matters: initRecord attaches the draft-saving watchers before getMerchantData
        // fills the fields, so server values set by setText are also copied into the local draft.
        initView();
        initRecord();
        getMerchantData();
    }

    //初始化视图
    private void initView() {
        setTitles("商家认证");
        tvName = (TextView) findViewById(R.id.tv_merchant_info_name);
        tvType = (TextView) findViewById(R.id.tv_merchant_info_type);
        tvType.setOnClickListener(this);
        ivPic = (ImageView) findViewById(R.id.iv_merchant_info_pic);
        ivEWM = (ImageView) findViewById(R.id.iv_merchant_info_ewm);
        ivLogo = (ImageView) findViewById(R.id.iv_merchant_info_logo);
        tvContact = (TextView) findViewById(R.id.tv_merchant_info_contact);
        tvPhone = (TextView) findViewById(R.id.tv_merchant_info_phone);
        tvAddress = (TextView) findViewById(R.id.tv_merchant_info_address);
        tvAddressDetails = (TextView) findViewById(R.id.tv_merchant_info_address_details);
        etContent = (ContainsEmojiEditText) findViewById(R.id.et_merchant_info_content);
        mgvPics = (MyGridViewNoLine) findViewById(R.id.mgv_merchant_info_pics);

        // Created here, before any load, because fillRecord, getMerchantData and onUpLoadImageDone
        // all append to these lists.
        list = new ArrayList<>();
        listShow = new ArrayList<>();

        // The adapter wraps listShow directly, so appending to it and calling notifyDataSetChanged
        // is enough to refresh the grid.
        adapterAddPics = new AdapterAddPics(this, listShow);
        mgvPics.setAdapter(adapterAddPics);

        findViewById(R.id.layout_merchant_info_name).setOnClickListener(this);
        findViewById(R.id.layout_merchant_info_contact).setOnClickListener(this);
        findViewById(R.id.layout_merchant_info_phone).setOnClickListener(this);
        findViewById(R.id.layout_merchant_info_address).setOnClickListener(this);
        findViewById(R.id.layout_merchant_info_address_details).setOnClickListener(this);
        findViewById(R.id.tv_merchant_info_rule).setOnClickListener(this);
        findViewById(R.id.btn_merchant_info_submit).setOnClickListener(this);
        ivPic.setOnClickListener(this);
        ivEWM.setOnClickListener(this);
        ivLogo.setOnClickListener(this);

        // Registering this activity as listener is what carries upload results to
        // onUpLoadImageDone.
        uploadImage = new UploadImage(this);
        uploadImage.setOnUploadImageDoneListener(this);

        // Sizes the licence image as a square as wide as the placeholder bitmap, with 15dp margins
        // on every side; only ivPic is resized.
        int width = BitmapFactory.decodeResource(getResources(), R.drawable.btn_add_diet).getWidth();
        int padding = Utils.dp2px(this, 15f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
        layoutParams.bottomMargin = padding;
        layoutParams.topMargin = padding;
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
        ivPic.setLayoutParams(layoutParams);

        listType = new ArrayList<>();
    }

    //从本地记录填充内容
    private void fillRecord() {
        // Rebuilds the form from the local draft; it runs only when the server record can't be
        // used. Each setText on a watched field also fires its TextWatcher, which writes the same
        // value back.
        tvName.setText(preferences.getMerchantName());
        if (!Utils.isEmpty(preferences.getMerchantTypeName())){
            tvType.setText(preferences.getMerchantTypeName());
        }
        // The category has no watcher, so its name and id are restored from the values saved when
        // a popup item was picked.
        cid = preferences.getMerchantTypeId();
        if (!Utils.isEmpty(preferences.getMerchantYYZZMTZPShow())) {
            BitmapUtil.getImageViewBitmap(ivPic, preferences.getMerchantYYZZMTZPShow());
        } else {
            ivPic.setImageResource(R.drawable.btn_add_diet);
        }
        // Submit URLs are restored separately from the shown paths, so a restored image still
        // counts as uploaded in submitInfo.
        urlSubmit = preferences.getMerchantYYZZMTZPSubmit();
        if (!Utils.isEmpty(preferences.getMerchantEWMShow())) {
            BitmapUtil.getImageViewBitmap(ivEWM, preferences.getMerchantEWMShow());
        } else {
            ivEWM.setImageResource(R.drawable.btn_add_diet);
        }
        ewmSubmit = preferences.getMerchantEWMSubmit();
        if (!Utils.isEmpty(preferences.getMerchantLogoShow())) {
            BitmapUtil.getImageViewBitmap(ivLogo, preferences.getMerchantLogoShow());
        } else {
            ivLogo.setImageResource(R.drawable.btn_add_diet);
        }
        logoSubmit = preferences.getMerchantLogoSubmit();
        String stringShow=preferences.getMerchantPicsShow();
        String stringSubmit=preferences.getMerchantPicsSubmit();
        // With no saved pictures the strings are empty and split yields one empty entry; the
        // isEmpty checks drop it, so nothing is added. Both strings are written together in
        // onUpLoadImageDone, and the loop indexes both by the show array's length.
        String[] showArr = stringShow.split(",");
        String[] SubmitArr = stringSubmit.split(",");
        int len = showArr.length;
        for (int i = 0; i < len; ++i) {
            if (!Utils.isEmpty(SubmitArr[i])) {
                list.add(SubmitArr[i]);
            }
            if (!Utils.isEmpty(showArr[i])) {
                listShow.add(showArr[i]);
            }
        }
        // The adapter already wraps listShow, so this refresh shows the restored gallery.
        adapterAddPics.notifyDataSetChanged();

        etContent.setText(preferences.getMerchantInfo());
        tvContact.setText(preferences.getMerchantContact());
        tvPhone.setText(preferences.getMerchantPhone());
        tvAddress.setText(preferences.getMerchantAddr());
        // The draft stores coordinates as text written by String.valueOf, so they parse straight
        // back; an empty value keeps 0.0.
        if (!Utils.isEmpty(preferences.getMerchantLo())) {
            lo = Double.valueOf(preferences.getMerchantLo());
        }
        if (!Utils.isEmpty(preferences.getMerchantLa())) {
            la = Double.valueOf(preferences.getMerchantLa());
        }
        tvAddressDetails.setText(preferences.getMerchantAddrDeatils());
    }

    //初始化记录
    private void initRecord() {
        // Each watcher copies the trimmed field into the draft after every change, whether the
        // change came from an input dialog or from setText during loading.
        tvName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.setMerchantName(s.toString().trim());
            }
        });
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.setMerchantInfo(s.toString().trim());
            }
        });
        tvContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.setMerchantContact(s.toString().trim());
            }
        });
        tvPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.setMerchantPhone(s.toString().trim());
            }
        });
        tvAddressDetails.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                preferences.setMerchantAddrDeatils(s.toString().trim());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.loge("onActivityResult::requestCode = " + requestCode);
        Utils.loge("onActivityResult::resultCode = " + resultCode);
        // Cancelled pickers return no result and leave the form as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 0 comes from the address row's map picker; missing extras default to 0,
                // which keeps submitInfo's address check failing.
                case 0:
                    tvAddress.setText(data.getStringExtra("address"));
                    lo = data.getDoubleExtra("lo", 0);
                    la = data.getDoubleExtra("la", 0);

                    // The address and coordinates are saved to the draft here because tvAddress
                    // has no watcher.
                    preferences.setMerchantAddr(tvAddress.getText().toString());
                    preferences.setMerchantLo(String.valueOf(lo));
                    preferences.setMerchantLa(String.valueOf(la));
                    break;

                // Request 1001 is used for both camera and gallery, so both paths end here. The
                // loading dialog stays up through compression and upload.
                case 1001:
                    ld = new LoadingDialog(this);
                    // setInterceptBack(true) stops the back key from dismissing the dialog while
                    // work is in progress.
                    ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
                    ld.show();
                    ArrayList<String> resultList = data.getStringArrayListExtra("key_back_pictures");
                    // Only the first returned picture is used.
                    if (null != resultList && resultList.size() > 0) {
                        mCropImgFilePath = resultList.get(0);
                        File f = new File(mCropImgFilePath);
                        // Luban compresses the picture before upload; on success the compressed
                        // file replaces the picked path and UploadPic starts, on error the dialog
                        // is closed and nothing is uploaded.
                        Luban.get(this)
                                .load(f)
                                .putGear(Luban.THIRD_GEAR)
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        mCropImgFilePath = file.getAbsolutePath();
                                        new UploadPic().execute("");
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        ld.close();
                                    }
                                }).launch();
                    }
                    break;
            }
        }
    }

    @Override
    public void onUpLoadImageDone(String content) {
        try {
            // The reply is JSON with a status field; "0" or an empty reply shows a failure toast
            // and leaves every field unchanged.
            if (!Utils.isEmpty(content)) {
                JSONObject object = new JSONObject(content);
                if (object.getString("status").equals("0")) {
                    Utils.showToast(this, "上传图片失败");
                } else {
                    // For the three single images the local file is shown and saved as the draft's
                    // shown path, while public_url becomes the value submitted.
                    if (imageType.equals("img")) {
                        urlSubmit = object.getString("public_url");
                        BitmapUtil.getImageViewBitmap(ivPic, mCropImgFilePath);
                        preferences.setMerchantYYZZMTZPShow(mCropImgFilePath);
                        preferences.setMerchantYYZZMTZPSubmit(urlSubmit);
                    } else if (imageType.equals("ewm")) {
                        ewmSubmit = object.getString("public_url");
                        BitmapUtil.getImageViewBitmap(ivEWM, mCropImgFilePath);
                        preferences.setMerchantEWMShow(mCropImgFilePath);
                        preferences.setMerchantEWMSubmit(ewmSubmit);
                    } else if (imageType.equals("logo")) {
                        logoSubmit = object.getString("public_url");
                        BitmapUtil.getImageViewBitmap(ivLogo, mCropImgFilePath);
                        preferences.setMerchantLogoShow(mCropImgFilePath);
                        preferences.setMerchantLogoSubmit(logoSubmit);
                    } else {
                        // Gallery upload: the URL and the local path are appended as a pair, then
                        // both lists are saved as comma-joined strings.
                        String url = object.getString("public_url");
                        list.add(url);
                        listShow.add(mCropImgFilePath);
                        adapterAddPics.notifyDataSetChanged();
                        preferences.setMerchantPicsShow(getUrlsShow());
                        preferences.setMerchantPicsSubmit(getUrls());
                    }
                }
            } else {
                Utils.showToast(this, "上传图片失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after every outcome, including a JSON parse error, so the dialog opened in
        // onActivityResult always closes here.
        ld.close();
    }

    @Override
    public void onSelectDone(boolean isCamera) {
        // Camera and gallery both use request code 1001, so onActivityResult handles their results
        // the same way.
        if (isCamera) {
            SelectorHelper.takePhoto(this, false, 1001);
        } else {
            SelectorHelper.selectPicture(this, false, true, 1001);
        }
    }

    /**
     * 获取商家信息
     */
    public void getMerchantData() {
        // Only the token is sent; the reply's data object is mapped onto MerchantInfoResponse by
        // Gson.
        Map<String, String> map = new HashMap<>();
        map.put("token", preferences.getToken());
        AsynHttpRequest.httpPost(false, this, "https://www.platform.example/mapi/index.php?act=company&act_2=company_list",
                map, new JsonHttpRepSuccessListener<String>() {

                    @Override
                    public void onRequestSuccess(String responseBody, String describe) {
                        try {
                            JSONObject object = new JSONObject(responseBody);
                            // Any exception in this block, such as a missing data object or a null
                            // field reaching replace, falls through to fillRecord, so the local
                            // draft replaces partly filled server values.
                            MerchantInfoResponse response = new Gson().fromJson(object.getJSONObject("data").toString(), MerchantInfoResponse.class);
                            createId=response.id;
                            // These setText calls fire the draft watchers, so the server record
                            // also becomes the local draft.
                            tvName.setText(response.company_name);
                            tvType.setText(response.company_cate_name);
                            etContent.setText(response.company_info);
                            tvContact.setText(response.company_user_name);
                            tvPhone.setText(response.company_mobile);
                            cid = response.company_cate;
                            tvType.setText(response.company_cate_name);
                            // Image URLs come back absolute; the site's host prefix is replaced
                            // with "." so the stored submit values match the relative form getUrls
                            // produces.
                            ewmSubmit = response.company_erweima.replace("http://www.platform.example", ".");
                            logoSubmit = response.company_logo.replace("http://www.platform.example", ".");
                            urlSubmit = response.company_image_code.replace("http://www.platform.example", ".");

                            Utils.showImage(MerchantInfoActivity.this, response.company_image_code, R.drawable.no_pic, ivPic);
                            Utils.showImage(MerchantInfoActivity.this, response.company_erweima, R.drawable.no_pic, ivEWM);
                            Utils.showImage(MerchantInfoActivity.this, response.company_logo, R.drawable.no_pic, ivLogo);

                            // Double.valueOf throws on a null or non-numeric coordinate, which
                            // sends the load to the fillRecord fallback.
                            lo = Double.valueOf(response.company_longitude);
                            la = Double.valueOf(response.company_latitude);
                            tvAddress.setText(response.company_address);
                            tvAddressDetails.setText(response.company_address);

                            // The server returns gallery URLs only, so the same strings fill both
                            // the shown and the submitted list.
                            for (MerchantInfoResponse.Image info : response.company_image) {
                                listShow.add(info.image);
                            }
                            list.addAll(listShow);
                            // A fresh adapter is bound because the grid is reloaded from the
                            // server record here.
                            adapterAddPics = new AdapterAddPics(MerchantInfoActivity.this, listShow);
                            mgvPics.setAdapter(adapterAddPics);
                        } catch (Exception e) {
                            // Every failure path (parse error, failed reply, network error) falls
                            // back to the local draft.
                            fillRecord();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        fillRecord();
                        Utils.showToast(MerchantInfoActivity.this, describe);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        fillRecord();
                        Utils.showToast(MerchantInfoActivity.this, "请求失败或解析数据错误");
                    }
                }
        );
    }

    public String getUrlsShow() {
        // Joins the shown gallery with commas for the draft, e.g. two paths a and b give "a,b";
        // empty gives "".
        if (listShow.size() == 0) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();
            int len = listShow.size();
            for (int i = 0; i < len; ++i) {
                sb.append(listShow.get(i));
                if (i != len - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
    }

    public String getUrls() {
        // Joins the submit list with commas, replacing the site's host prefix with "." in each
        // entry, so an absolute URL for up/a.jpg plus a relative up/b.jpg give
        // "./up/a.jpg,up/b.jpg"; an empty list gives "".
        StringBuffer sb = new StringBuffer();
        int len = list.size();
        for (int i = 0; i < len; ++i) {
            sb.append(list.get(i).replace("http://www.platform.example", "."));
            if (i != len - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    //获取类目
    public void getFreeThemeData() {
        // Asks for the category list with type 1 and opens the popup once it has loaded.
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        AsynHttpRequest.httpPost(true, this, "https://www.platform.example/mapi/index.php?act=category&act_2=index",
                map, new JsonHttpRepSuccessListener<String>() {

                    @Override
                    public void onRequestSuccess(String responseBody, String describe) {
                        try {
                            JSONObject object = new JSONObject(responseBody);
                            JSONArray array = object.getJSONArray("data");
                            Gson mGson = new Gson();
                            int len = array.length();
                            // Cleared before refilling so a repeated fetch doesn't duplicate
                            // entries; the popup is shown only after the whole array parsed.
                            listType.clear();
                            for (int i = 0; i < len; ++i) {
                                JSONObject detailObject = array.getJSONObject(i);
                                ThemeDataResponse st = mGson.fromJson(detailObject.toString().trim(), ThemeDataResponse.class);
                                listType.add(st);
                            }
                            showPopupWindow();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.showToast(MerchantInfoActivity.this, describe);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(MerchantInfoActivity.this, "请求失败或解析数据错误");
                    }
                }
        );
    }

    private void showPopupWindow() {
        // The popup and its list are built once; later calls only show it again under tvType.
        if (popupWindow == null) {
            //加载弹出框的布局
            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.view_publish_type_dialog, null);

            // The last argument makes the window focusable, so it takes key and touch input while
            // open.
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                    // 这里如果返回true的话，touch事件将被拦截
                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                }
            });
            // A background drawable lets PopupWindow detect outside touches and dismiss itself on
            // older Android versions.
            popupWindow.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.touming));
            DynamicHeightListView lv = (DynamicHeightListView) contentView.findViewById(R.id.lv_view_publish_type_item);
            // The adapter reads listType, so it must be filled before the first showPopupWindow
            // call, which onClick ensures.
            lv.setAdapter(new AdapterPublishType(this, listType));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ThemeDataResponse response = (ThemeDataResponse) parent.getItemAtPosition(position);
                    // Picking a category updates the label, cid and the draft together, then
                    // closes the popup.
                    tvType.setText(response.cate_name);
                    cid = response.cate_id;

                    preferences.setMerchantTypeName(response.cate_name);
                    preferences.setMerchantTypeId(cid);
                    popupWindow.dismiss();
                }
            });
        }
        popupWindow.showAsDropDown(tvType, 0, 0);
    }

    /**
     * 提交信息
     */
    public void submitInfo() {
        String name = tvName.getText().toString().trim();
        // Checks run in form order and stop at the first missing field with a toast; nothing is
        // sent until every check passes.
        if (Utils.isEmpty(name)) {
            Utils.showToast(this, "请输入商家名称");
            return;
        }
        if (Utils.isEmpty(urlSubmit)) {
            Utils.showToast(this, "请上传营业执照或门头照片");
            return;
        }
        if (Utils.isEmpty(logoSubmit)) {
            Utils.showToast(this, "请上传商家logo图片");
            return;
        }
        // At least one uploaded gallery picture is required.
        if (list.size() < 1) {
            Utils.showToast(this, "请上传商家展示图片");
            return;
        }
        String info = etContent.getText().toString().trim();
        if (Utils.isEmpty(info)) {
            Utils.showToast(this, "请输入商家简介");
            return;
        }
        String contact = tvContact.getText().toString().trim();
        if (Utils.isEmpty(contact)) {
            Utils.showToast(this, "请输入联系人姓名");
            return;
        }
        String phone = tvPhone.getText().toString().trim();
        if (Utils.isEmpty(phone)) {
            Utils.showToast(this, "请输入联系电话");
            return;
        }
        // Either coordinate still at 0.0 means the map picker never returned a location.
        if (lo == 0 || la == 0) {
            Utils.showToast(this, "请选择商家地址");
            return;
        }
        String details = tvAddressDetails.getText().toString().trim();
        if (Utils.isEmpty(details)) {
            Utils.showToast(this, "请输入商家的详细地址");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("company_name", name);
        map.put("company_image_code", urlSubmit);
        map.put("company_user_name", contact);
        map.put("company_mobile", phone);
        map.put("company_longitude", String.valueOf(lo));
        map.put("company_latitude", String.valueOf(la));
        map.put("company_address", details);
        map.put("company_info", info);
        // The gallery is sent as one comma-joined string with host prefixes made relative by
        // getUrls.
        map.put("company_image", getUrls());
        map.put("company_erweima", ewmSubmit);
        map.put("company_logo", logoSubmit);
        map.put("company_cate", cid);
        // createId is empty when the server record couldn't be loaded, and is sent as is.
        map.put("id",createId);

        map.put("token", preferences.getToken());

        AsynHttpRequest.httpPost(true, this, "https://www.platform.example/mapi/index.php?act=company&act_2=company_renzheng",
                map, new JsonHttpRepSuccessListener<String>() {

                    @Override
                    public void onRequestSuccess(String responseBody, String describe) {
                        try {
                            // The draft is cleared only after the server accepts the form, so a
                            // failed submit keeps everything for another try.
                            preferences.clearMerchantRecord();
                            Utils.showToast(MerchantInfoActivity.this,describe);
                            setResult(Activity.RESULT_OK);
                            MerchantInfoActivity.this.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.showToast(MerchantInfoActivity.this, describe);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(MerchantInfoActivity.this, "请求失败或解析数据错误");
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_merchant_info_submit:
                submitInfo();
                break;

            case R.id.tv_merchant_info_type:
                // Categories are fetched on the first tap; once loaded, later taps reuse them
                // without a request.
                if (listType.size() == 0) {
                    getFreeThemeData();
                } else {
                    showPopupWindow();
                }
                break;

            case R.id.layout_merchant_info_name:
                Utils.showInputDialog(this, tvName, "请输入商家名称", "", "", "");
                break;

            case R.id.layout_merchant_info_contact:
                Utils.showInputDialog(this, tvContact, "请输入联系人姓名", "", "", "");
                break;

            case R.id.layout_merchant_info_phone:
                Utils.showInputDialog(this, tvPhone, "请输入联系电话", "", "", "phone");
                break;

            // Request code 0 ties this picker to the address branch of onActivityResult.
            case R.id.layout_merchant_info_address:
                startActivityForResult(new Intent(this, LocationDemo.class), 0);
                break;

            case R.id.layout_merchant_info_address_details:
                Utils.showInputDialog(this, tvAddressDetails, "请输入商家的详细地址", "", "", "");
                break;

            // imageType must be set before the dialog opens, because onUpLoadImageDone reads it to
            // decide where the uploaded URL goes.
            case R.id.iv_merchant_info_pic:
                imageType = "img";
                showPhotoDialog();
                break;

            case R.id.iv_merchant_info_ewm:
                imageType = "ewm";
                showPhotoDialog();
                break;

            case R.id.iv_merchant_info_logo:
                imageType = "logo";
                showPhotoDialog();
                break;

            case R.id.tv_merchant_info_rule:
                startActivity(new Intent(this, WebActivity.class).putExtra("index", 7));
                break;
        }
    }

    private void showPhotoDialog() {
        // The dialog is created once and reused, with this activity receiving onSelectDone.
        if (selectPictureDialog == null) {
            selectPictureDialog = new SelectPictureDialog(this);
            selectPictureDialog.setOnSelectPictureListener(this);
        }
        selectPictureDialog.show();
    }

    /**
     * 拍照图片的保存路径: the file SelectPhotoDialog has the camera write to.
     */
    public String generateCameraFilePath() {
        // One file per call in the app cache directory, named by the current millisecond count so
        // successive photos get distinct names.
        return new File(getCacheDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle so it doesn't outlive the screen.
        instance = null;
    }

    /**
     * Runs the upload off the main thread; the result reaches the activity through
     * onUpLoadImageDone, not through this task's return value.
     */
    class UploadPic extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Reads mCropImgFilePath at run time, so it uploads whatever file that field
                // points to when the task starts; exceptions are only printed.
                uploadImage.uploadFile(new File(mCropImgFilePath));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strResult) {
            super.onPostExecute(strResult);
            try {
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

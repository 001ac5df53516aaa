/*
 * Shows a sponsoring merchant's profile, chosen by the "mid" intent extra, in a list header above
 * the merchant's deals. A single POST fills the header fields, the picture grid and the deal list;
 * pull-to-refresh repeats it without the loading overlay, and the reload button repeats it with
 * the overlay. Merchants with type 11 or higher that have a QR image show it, and that URL is
 * placed in the static Const.listPics so that tapping it opens ImageCheckActivity at index 0. The
 * static list is emptied again when this activity is destroyed.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.ImageCheckActivity;
import com.obdetor.ylplatform.adapter.AdapterAppleImg;
import com.obdetor.ylplatform.adapter.AdapterFreeItem;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeFreeDataResponse;
import com.obdetor.ylplatform.response.ImageResponse;
import com.obdetor.ylplatform.response.MerchantDetailsResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.MyGridViewNoLine;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家详情界面
 */

public class MerchantDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {
    private XListView xListView;
    private ImageView ivHead, ivAuth, ivEWM;
    private TextView tvName, tvPhone, tvAddress, tvInfo;
    private MyGridViewNoLine mgvPics;
    private AdapterAppleImg adapterAppleImg;
    private List<ImageResponse> picsList;
    private List<HomeFreeDataResponse> list;
    private LinearLayout layoutFree, layoutEWM;
    private AdapterFreeItem adapterFreeItem;
    private LoadDataLayout loadDataLayout;
    /**
     * Turned off on the first pull-to-refresh and never turned back on, so later requests skip the
     * LOADING overlay.
     */
    private boolean showLoadDataLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initView();
        getMerchantDetails();
    }

    public void initView() {
        setTitles("赞助商家详情");
        xListView = (XListView) findViewById(R.id.lv_list_item);
        xListView.setTempView(false);
        View v = getLayoutInflater().inflate(R.layout.view_merchant_details_head, null);
        picsList = new ArrayList<>();
        ivHead = (ImageView) v.findViewById(R.id.iv_merchant_details_head);
        tvName = (TextView) v.findViewById(R.id.tv_merchant_details_name);
        ivAuth = (ImageView) v.findViewById(R.id.iv_merchant_details_authentication);
        ivEWM = (ImageView) v.findViewById(R.id.iv_merchant_details_ewm);
        // The tap goes to this activity's onClick, which matches on this view's id.
        ivEWM.setOnClickListener(this);
        tvPhone = (TextView) v.findViewById(R.id.tv_merchant_details_phone);
        tvAddress = (TextView) v.findViewById(R.id.tv_merchant_details_address);
        tvInfo = (TextView) v.findViewById(R.id.tv_merchant_details_content);
        mgvPics = (MyGridViewNoLine) v.findViewById(R.id.mgv_merchant_details_pics);
        layoutFree = (LinearLayout) v.findViewById(R.id.layout_merchant_details_free);
        layoutEWM = (LinearLayout) v.findViewById(R.id.layout_merchant_details_ewm);
        adapterAppleImg = new AdapterAppleImg(this, picsList, true);
        mgvPics.setAdapter(adapterAppleImg);
        list = new ArrayList<>();
        adapterFreeItem = new AdapterFreeItem(this, list);
        // The header is added before setAdapter, so the merchant details scroll as the first row
        // of the list.
        xListView.addHeaderView(v);
        xListView.setAdapter(adapterFreeItem);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Pull-up paging is disabled; onLoadMore is empty.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMerchantDetails();
            }
        });
    }

    /**
     * 获取赞助商家详情
     */
    public void getMerchantDetails() {
        if (showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        // The merchant id comes from the "mid" extra on the intent that started this screen.
        map.put("id", getIntent().getStringExtra("mid"));
        AsynHttpRequest.httpPost(false, this, "https://www.api-host.example/mapi/index.php?act=company&act_2=index", map,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String data, String describe) {
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            MerchantDetailsResponse response = new Gson().fromJson(data, MerchantDetailsResponse.class);
                            // Called on success, failure and error alike, each time with the same
                            // arguments.
                            Utils.onLoad(false, 0, xListView);
                            Utils.showImage(MerchantDetailsActivity.this, response.company_logo, R.drawable.no_pic, ivHead);
                            tvName.setText(response.company_name);
                            // The authentication badge is hidden when the image is empty or the
                            // literal "0"; otherwise it is shown with that image.
                            if (Utils.isEmpty(response.user_company_image) || response.user_company_image.equals("0")) {
                                ivAuth.setVisibility(View.GONE);
                            } else {
                                ivAuth.setVisibility(View.VISIBLE);
                                Utils.showImage(MerchantDetailsActivity.this, response.user_company_image, R.drawable.no_pic, ivAuth);
                            }
                            // The type string is parsed as a number; for example, type "12" with a
                            // QR URL shows the QR section, while type "5", or any type without a
                            // QR URL, hides it.
                            if ((Integer.valueOf(response.company_type) >= 11) && !Utils.isEmpty(response.company_erweima)) {
                                layoutEWM.setVisibility(View.VISIBLE);
                                // Cleared first so the QR URL is the only entry and sits at index
                                // 0, the index the QR tap passes to ImageCheckActivity.
                                Const.listPics.clear();
                                Const.listPics.add(response.company_erweima);
                                Utils.showImage(MerchantDetailsActivity.this, response.company_erweima, R.drawable.no_pic, ivEWM);
                            } else {
                                layoutEWM.setVisibility(View.GONE);
                            }
                            tvPhone.setText(response.company_mobile);
                            tvAddress.setText(response.company_address);
                            tvInfo.setText(response.company_info);
                            // Both the picture grid and the deal list are replaced, not appended,
                            // so a refresh shows no duplicates.
                            picsList.clear();
                            picsList.addAll(response.company_image);
                            adapterAppleImg.notifyDataSetChanged();
                            list.clear();
                            list.addAll(response.deal);
                            adapterFreeItem.notifyDataSetChanged();
                            // The deal section header is hidden when the merchant has no deals.
                            layoutFree.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }

                }
        );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts the header row; getItemAtPosition resolves it through the list, and
        // the null check skips rows that carry no deal, such as the header.
        HomeFreeDataResponse item = (HomeFreeDataResponse) parent.getItemAtPosition(position);
        if (item != null) {
            startActivity(new Intent(MerchantDetailsActivity.this,
                    FreeDetailsActivity.class).putExtra("mid", item.deal_id));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the static list so the QR URL added above does not stay in it after this screen
        // closes.
        Const.listPics.clear();
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        getMerchantDetails();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first, then the QR image opens the image viewer at index 0.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_merchant_details_ewm:
                startActivity(new Intent(this, ImageCheckActivity.class).putExtra("index", 0));
                break;
        }
    }
}

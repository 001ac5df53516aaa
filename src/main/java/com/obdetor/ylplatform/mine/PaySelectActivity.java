/*
 * Shows the membership levels the user can buy, grouped in an expandable list. Loading is two
 * chained requests: getUserInfoData reads the user profile to decide whether the merchant group is
 * offered, and only then getPaySelectData fetches all price items and sorts them into one group
 * per name in array. The shared list is cleared and refilled in place before the adapter is
 * notified, so the adapter always holds the same list object. LoadDataLayout shows the loading,
 * error or no-network state, and its reload starts again from the profile request.
 */
package com.obdetor.ylplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.adapter.AdapterEPaySelect;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.EPaySelectResponse;
import com.obdetor.ylplatform.response.LoginResponse;
import com.obdetor.ylplatform.response.PaySelectResponse;
import com.obdetor.ylplatform.view.MyEListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员支付选择
 */
public class PaySelectActivity extends BaseActivity {
    /**
     * Group names in display order. The index decides which item types go into each group: indices
     * 0–2 take types "1"–"3" and index 3 takes types above 10. The array is replaced once the
     * profile has loaded.
     */
    private String[] array = {"黄鱼认证", "白鲨认证", "蓝鲸认证", "商家认证"};
    private List<EPaySelectResponse> list;
    private AdapterEPaySelect adapterEPaySelect;
    private LoadDataLayout loadDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_pay_select);
        initView();
        getUserInfoData();
    }

    private void initView() {
        setTitles("成为会员");
        // RESULT_OK is set up front, so the calling screen receives it however this screen is
        // left.
        setResult(RESULT_OK);
        MyEListView eListView = findViewById(R.id.mlv_pay_select_levels);
        eListView.setGroupIndicator(null);
        list = new ArrayList<>();
        adapterEPaySelect = new AdapterEPaySelect(this, list);
        eListView.setAdapter(adapterEPaySelect);
        findViewById(R.id.tv_pay_select_rule).setOnClickListener(this);

        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getUserInfoData();
            }
        });
    }

    public void getUserInfoData() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("token", preferences.getToken());
        AsynHttpRequest.httpPost(false, this,
                "https://www.platform-api.example/mapi/index.php?act=uc_index&act_2=index", map,
                new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String s, String describe) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String json = data.toString();
                    LoginResponse response = new Gson().fromJson(json, LoginResponse.class);
                    // A profile with is_company "1" keeps all four groups, including 商家认证. Any
                    // other value leaves three groups, so items with types above 10 are not shown.
                    if (response.is_company.equals("1")) {
                        array = new String[]{"黄鱼认证", "白鲨认证", "蓝鲸认证", "商家认证"};
                    } else {
                        array = new String[]{"黄鱼认证", "白鲨认证", "蓝鲸认证"};
                    }
                    // The price list is requested only after the profile has been parsed, because
                    // the grouping depends on the array chosen just above.
                    getPaySelectData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    public void getPaySelectData() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("token", preferences.getToken());
        AsynHttpRequest.httpPost(false, this,
                "https://www.platform-api.example/mapi/index.php?act=pay_info&act_2=pay_list", map,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String s, String describe) {
                        try {
                            // Success is set before parsing, so the content area is shown even if
                            // a later step throws.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray data = jsonObject.getJSONArray("data");
                            int len = data.length();
                            PaySelectResponse response;
                            // Clearing first keeps a reload from appending the groups a second
                            // time.
                            list.clear();
                            // The outer loop runs over the groups and the inner loop over every
                            // returned item, so each item is parsed once per group: 4 groups and
                            // 10 items make 40 parses. Types 1–3 and types above 10 do not
                            // overlap, so an item joins at most one group, and types 4–10 join
                            // none.
                            for (int i = 0, len2 = array.length; i < len2; i++) {
                                EPaySelectResponse select = new EPaySelectResponse();
                                select.name = array[i];
                                for (int j = 0; j < len; j++) {
                                    response = new Gson().fromJson(data.getJSONObject(j).toString(),
                                            PaySelectResponse.class);
                                    // For example, group index 1 (白鲨认证) collects items whose type
                                    // is "2". For the merchant group a non-numeric type throws in
                                    // Integer.valueOf, which aborts the whole build; the exception
                                    // is caught below.
                                    if (i < 3) {
                                        if (response.type.equals(String.valueOf(i + 1))) {
                                            select.list.add(response);
                                            // The group image ends up as the image of the last
                                            // matching item.
                                            select.image = response.image;
                                        }
                                    } else {
                                        // 商家认证对应 type 大于 10 的项
                                        if (Integer.valueOf(response.type).intValue() > 10) {
                                            select.list.add(response);
                                            select.image = response.image;
                                        }
                                    }
                                }
                                // A group is appended even when no item matched, so every name in
                                // array appears, possibly with no children.
                                list.add(select);
                            }
                            adapterEPaySelect.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_pay_select_rule:
                startActivity(new Intent(PaySelectActivity.this, WebActivity.class)
                        .putExtra("index", 2));
                break;
        }
    }
}

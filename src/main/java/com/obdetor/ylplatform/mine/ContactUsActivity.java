/*
 * Loads a list of contact entries from the server into a list view and offers links to the
 * business cooperation and feedback screens. onCreate builds the views and an adapter over an
 * empty list, then getContactUsData posts an empty form, rebuilds the list from the reply's "data"
 * array and refreshes the adapter. Tapping the entry whose id is "10" dials the number held in its
 * val field. The load layout moves between loading, success, error and no-network, and its reload
 * action repeats the request.
 */
package com.obdetor.ylplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterContactUs;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.ContactUsResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactUsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private List<ContactUsResponse> list;
    private AdapterContactUs adapterContactUs;
    private LoadDataLayout loadDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_contact_us);
        initView();
        getContactUsData();
    }

    //初始化视图
    private void initView() {
        setTitles("联系我们");
        MyListView mlv = (MyListView) findViewById(R.id.mlv_contact_us_list);
        // getContactUsData clears and refills this same list object and then notifies the adapter
        // it was given to.
        list = new ArrayList<>();
        adapterContactUs = new AdapterContactUs(this, list);
        mlv.setAdapter(adapterContactUs);
        mlv.setOnItemClickListener(this);
        findViewById(R.id.tv_contact_us_as_team).setOnClickListener(this);
        findViewById(R.id.tv_contact_us_feed_back).setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getContactUsData();
            }
        });
    }

    //获取联系我们数据
    public void getContactUsData() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // No parameters are sent, not even the token, and the first argument is false where the
        // token-bearing requests pass true.
        AsynHttpRequest.httpPost(false, this, "https://www.platform-app.example/mapi/index.php?act=uc_about&act_2=index", new HashMap<String, String>(), new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String result, String describe) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The list is cleared only after the "data" array is found, so a reply without
                    // it keeps the old entries while the error view is shown.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    list.clear();
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        // Each array element is turned into text and mapped on its own; one bad
                        // element throws, leaving the list with only the entries parsed before it,
                        // and the error state is shown.
                        ContactUsResponse contactUsResponse = new Gson().fromJson(jsonArray.get(i).toString().trim(), ContactUsResponse.class);
                        list.add(contactUsResponse);
                    }
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    adapterContactUs.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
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

    //点击事件
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_contact_us_as_team:
                startActivity(new Intent(this, BusinessActivity.class));
                break;
            case R.id.tv_contact_us_feed_back:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactUsResponse contactUsResponse = (ContactUsResponse) parent.getItemAtPosition(position);
        // Only the entry with id "10" starts a call, with its val passed as the number; taps on
        // any other row are ignored.
        if (contactUsResponse.id.equals("10")) {
            Utils.callPhone(this, contactUsResponse.val);
        }
    }
}

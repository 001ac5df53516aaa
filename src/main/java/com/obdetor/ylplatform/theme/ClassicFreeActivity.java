/*
 * Shows a paged, pull-to-refresh list of free deals in one category, fetched by a POST to the
 * deals endpoint with deal_type 2 and the category id. getFreeData is the single loader: onCreate,
 * the reload button, pull-to-refresh and load-more all call it, and the shared page and
 * showLoadDataLayout fields decide which page is requested and whether the full-screen loading
 * state shows. Page 1 replaces the rows, later pages append, and a tap on a row opens that deal's
 * details.
 */
package com.obdetor.ylplatform.theme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.adapter.AdapterFreeItem;
import com.obdetor.ylplatform.home.FreeDetailsActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeFreeDataResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 不花钱 of one category (opened from the free home's category grid with typeName and typeId).
 */
public class ClassicFreeActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    /**
     * Owned by this activity and shared with the adapter; it is cleared and appended in place,
     * then the adapter is notified.
     */
    private List<HomeFreeDataResponse> list;
    private AdapterFreeItem adapterFreeItem;
    private String typeId;
    /**
     * Page number sent to the server, starting at 1; onRefresh resets it to 1 and onLoadMore
     * increments it before the request.
     */
    private int page = 1;
    /**
     * Starts true so the first load covers the screen; once any pull sets it false it stays false,
     * so later reloads from the error view skip the loading overlay too.
     */
    private boolean showLoadDataLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_classic_free);
        setTitles(getIntent().getStringExtra("typeName"));
        typeId = getIntent().getStringExtra("typeId");

        xListView = (XListView) findViewById(R.id.xlv_classic_free_list);
        list = new ArrayList<>();
        adapterFreeItem = new AdapterFreeItem(this, list);
        xListView.setAdapter(adapterFreeItem);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getFreeData();
            }
        });
        getFreeData();
    }

    public void getFreeData() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(page));
        param.put("deal_type", "2");
        param.put("cate_id", typeId);
        // Coordinates are sent only while the main screen exists; otherwise the request goes
        // without them.
        if (MainActivity.instance != null) {
            param.put("latitude", String.valueOf(MainActivity.instance.la));
            param.put("longitude", String.valueOf(MainActivity.instance.lo));
        }
        AsynHttpRequest.httpPost(false, this, "https://www.api-host.example/mapi/index.php?act=deals&act_2=index", param, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String response, String describe) {
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                    int length = jsonArray.length();
                    // Reports success and this page's row count to the list helper before the rows
                    // are merged.
                    Utils.onLoad(true, length, xListView);
                    // Old rows are dropped only once new data has arrived, so a failed refresh
                    // keeps what was shown.
                    if (page == 1) {
                        list.clear();
                    }
                    for (int i = 0; i < length; i++) {
                        list.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(), HomeFreeDataResponse.class));
                    }
                    adapterFreeItem.notifyDataSetChanged();
                    // The state follows the merged list, not this page: if page 3 returns 0 rows
                    // while 40 remain from earlier pages, the list is non-empty and status 11 is
                    // set.
                    loadDataLayout.setStatus(list.isEmpty() ? 12 : 11);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.onLoad(false, 0, xListView);
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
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
        });
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getFreeData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The page advances before the request and is not restored on failure, so after a failed
        // load-more the next one asks for the page after it.
        page++;
        getFreeData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the parent's adapter at that position; rows with no item are
        // ignored.
        HomeFreeDataResponse data = (HomeFreeDataResponse) parent.getItemAtPosition(position);
        if (data != null) {
            startActivity(new Intent(this, FreeDetailsActivity.class).putExtra("mid", data.deal_id));
        }
    }
}

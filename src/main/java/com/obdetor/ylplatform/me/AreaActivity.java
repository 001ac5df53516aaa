/*
 * Lets the user drill down a server-supplied area hierarchy one level at a time and hands the
 * chosen path back to the caller. getArea fills the single list in place for each level.
 * onItemClick appends the tapped item to three builders, then either requests that item's children
 * or, once the id has six characters, finishes with RESULT_OK. The builders keep growing across
 * levels and are emptied only by the reload listener, so they always hold the path from the first
 * level down to the current one.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterArea;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.AreaResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Same instance the adapter was built with; it is cleared and refilled in place, so a
     * notifyDataSetChanged call is enough to show a new level.
     */
    private List<AreaResponse> list;
    private AdapterArea adapter;
    /**
     * Names joined with no separator: picking "A" then "B" gives "AB".
     */
    private StringBuilder stringBuilder;
    /**
     * Each id is followed by a comma, and the trailing comma is kept: ids 1 and 12 give "1,12,".
     */
    private StringBuilder sbID;
    private StringBuilder sbName;
    private LoadDataLayout loadDataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_list);
        initView();
        // Starts from an empty parent id, the same value the reload path uses to restart.
        getArea("");
    }

    private void initView() {
        setTitles("选择地区");
        stringBuilder = new StringBuilder();
        sbID = new StringBuilder();
        sbName = new StringBuilder();
        listView = (ListView) findViewById(R.id.lv_list);
        list = new ArrayList<>();
        adapter = new AdapterArea(this, list);
        listView.setDivider(new ColorDrawable(0xFFF4F5F7));
        listView.setDividerHeight(Utils.dp2px(this, 1));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                // A reload shows the first level again, so the accumulated path is dropped to stay
                // in step with what is on screen.
                stringBuilder.setLength(0);
                sbID.setLength(0);
                sbName.setLength(0);
                getArea("");
            }
        });
    }

    private void getArea(String pid) {
        // The loading state is shown for every level, not only the first.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        params.put("add_id", pid);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/searchAddress", params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // Posted rather than run directly, so it runs after this callback has refilled
                    // the list and the new level opens scrolled to the top.
                    new Handler().post(() -> listView.setSelection(0));
                    list.clear();
                    int len = obj.length();
                    for (int i = 0; i < len; i++) {
                        // Each element is turned back into text and parsed by Gson into an
                        // AreaResponse, one element at a time.
                        AreaResponse res = new Gson().fromJson(obj.getJSONObject(i).toString(), AreaResponse.class);
                        list.add(res);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AreaResponse res = (AreaResponse) parent.getItemAtPosition(position);
        // An item with an empty name still drives the navigation below but adds nothing to the
        // three builders.
        if (!Utils.isEmpty(res.name)) {
            stringBuilder.append(res.name);
            sbID.append(res.id);
            sbID.append(",");
            sbName.append(res.name);
            sbName.append(",");
        }
        // A six-character id is the last level; otherwise load the next level down
        if (res.id.length() != 6) {
            // The tapped id becomes add_id for the next request, and the builders keep what was
            // picked at earlier levels.
            getArea(res.id);
        } else {
            Intent intent = new Intent();
            // Example: picking names A, B, C with ids 1, 12, 123456 returns name "ABC", sbID
            // "1,12,123456," and sbName "A,B,C,".
            intent.putExtra("name", stringBuilder.toString());
            intent.putExtra("sbID", sbID.toString());
            intent.putExtra("sbName", sbName.toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}

/*
 * Loads interest category names from the server into a LineBreakLayout, lets the user pick one,
 * and on submit returns it to the caller. The "flag" intent extra decides the submit path:
 * "addLove" returns the choice at once, while "updateLabel" first posts it to the server and
 * returns it only when the server reports success. Both paths put the choice in the "labels" extra
 * with RESULT_OK. labelSelect holds the last clicked label and is the only selection state shared
 * between the click handler and the submit paths.
 */
package com.obdetor.ylplatform.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.ThemeDataResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.LineBreakLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兴趣标签
 */

public class LabelActivity extends BaseActivity implements LineBreakLayout.OnTextClickListener {
    private LineBreakLayout lblLabel;
    /**
     * Text of the most recently clicked label; empty means nothing has been picked yet.
     */
    private String labelSelect = "";
    private LoadDataLayout loadDataLayout;
    /**
     * Rebuilt on each successful load, one entry per item in the response's "data" array.
     */
    private String[] constellationArray;
    private String flag = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_label);
        initView();
        getMovementThemeData();
    }

    private void initView() {
        setTitles("我的兴趣标签");
        // Replaces the empty default with the caller's value; selectSave compares it with
        // "addLove" and "updateLabel".
        flag = getIntent().getStringExtra("flag");
        lblLabel = (LineBreakLayout) findViewById(R.id.lbl_label_select);
        lblLabel.setTextOnClickListener(this);
        findViewById(R.id.btn_label_submit).setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                //重新加载
                getMovementThemeData();
            }
        });
    }

    /**
     * 联网获取数据
     */
    public void getMovementThemeData() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "0");
        AsynHttpRequest.httpPost(false, this, "https://api.platform.example/mapi/index.php?act=category&act_2=index", params, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String jsonData, String describe) {
                try {
                    // Set before parsing. A parse exception is only logged, so this view keeps the
                    // success state and the labels are never handed to lblLabel.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    JSONObject json = new JSONObject(jsonData);
                    JSONArray jsonArrayData = json.getJSONArray("data");
                    int result = jsonArrayData.length();
                    constellationArray = new String[result];
                    for (int i = 0; i < result; i++) {
                        JSONObject jsonData2 = jsonArrayData.getJSONObject(i);
                        Gson gson = new Gson();
                        ThemeDataResponse response = gson.fromJson(jsonData2.toString().trim(), ThemeDataResponse.class);
                        // Only each item's cate_name is kept; entry i of the array matches item i
                        // of "data".
                        constellationArray[i] = response.cate_name;
                    }
                    // The labels reach the view once, after every item has parsed.
                    lblLabel.setSelectLabels(constellationArray);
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

    /**
     * 提交更改的标签
     */
    public void submitLabel() {
        // With nothing chosen the screen closes without calling setResult, so the caller receives
        // RESULT_CANCELED and no "labels" extra.
        if (Utils.isEmpty(labelSelect)) {//没有选择兴趣标签
            finish();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", preferences.getToken());
        params.put("content", labelSelect);
        AsynHttpRequest.httpPost(true, this, "https://api.platform.example/mapi/index.php?act=uc_settings&act_2=edit_like", params, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String jsonData, String describe) {
                try {
                    // describe carries the server's message and is shown as is.
                    Utils.showToast(LabelActivity.this, describe);
                    Intent intent = new Intent();
                    // Same extra key as the "addLove" path in selectSave, so callers read both
                    // results the same way.
                    intent.putExtra("labels", labelSelect);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                // The screen stays open on failure, so the user can submit again.
                Utils.showToast(LabelActivity.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(LabelActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    /**
     * 选择后保存
     */
    private void selectSave() {
        // The "addLove" path skips the empty check, so it can return RESULT_OK with an empty
        // "labels" extra. A flag matching neither value makes the submit button do nothing.
        if (flag.equals("addLove")) {
            Intent intent = new Intent();
            intent.putExtra("labels", labelSelect);
            setResult(RESULT_OK, intent);
            finish();
        } else if (flag.equals("updateLabel")) {//更改我的兴趣标签
            submitLabel();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_label_submit) {//提交
            selectSave();
        }
    }

    @Override
    public void onClick(String text) {
        // Single selection: each click replaces the earlier choice, and the text is sent on
        // submit.
        labelSelect = text;
    }
}

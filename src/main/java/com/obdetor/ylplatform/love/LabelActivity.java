/*
 * Shows the full set of ideal-type labels and lets the user pick some, then saves the picks.
 * Labels picked earlier arrive as a comma-separated "label" extra. getWantLabel downloads a JSON
 * array from idealLabel and turns each element into a StrTypesResponse with Gson. It marks an
 * element as selected by adding it to lblLabel.labelSelected when its name matches an earlier
 * pick, then passes the whole list to the layout. The title menu joins the selected names with
 * commas and posts them as "hit" to loveUserUpdate, closing the screen on success.
 */
package com.obdetor.ylplatform.love;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.LineBreakLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 选择：我的理想中Ta是？
 */

public class LabelActivity extends BaseActivity {

    /**
     * Its public labelSelected list holds the current selection; getLabels reads it, and the
     * response handler seeds it.
     */
    private LineBreakLayout lblLabel;
    /**
     * Stays null when the extra is missing or empty. "A,B" splits into ["A","B"].
     */
    private String[] labels;
    private List<StrTypesResponse> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_label);
        initView();
        getWantLabel();
    }

    private void initView() {
        setTitles("理想型");
        setRightMenu("确定");
        String label = getIntent().getStringExtra("label");

        TextView tvTitle = (TextView) findViewById(R.id.tv_label_title);
        tvTitle.setText("我的理想中的Ta是？");
        // With no extra nothing is pre-marked, because the matching loop is skipped while labels
        // is null.
        if (!Utils.isEmpty(label))
            labels = label.split(",");
        list = new ArrayList<>();
        lblLabel = (LineBreakLayout) findViewById(R.id.lbl_label);
    }

    //缘分-理想型标签
    private void getWantLabel() {

        String url = "https://app.example/api/love/idealLabel";
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, url, map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    // Cleared so a repeated response does not append the same labels twice.
                    list.clear();
                    int count = obj.length();
                    for (int i = 0; i < count; i++) {
                        Gson gson = new Gson();
                        // Each array element is turned back into a JSON string and parsed into a
                        // StrTypesResponse.
                        StrTypesResponse response = gson.fromJson(obj.getJSONObject(i).toString(), StrTypesResponse
                                .class);
                        list.add(response);

                        //是否已选标签
                        if (labels != null) {
                            // If the extra names the same label twice, the matching response is
                            // added to the selection twice.
                            for (String label : labels) {
                                if (response.name.equals(label))
                                    lblLabel.labelSelected.add(response);
                            }
                        }
                    }
                    // Called once after the loop, so the layout gets the full list and the
                    // pre-marked selection together.
                    lblLabel.setLabels(list, true);
                } catch (Exception e) {
                    // Any error while parsing stops the loop and skips setLabels, so the layout
                    // shows no labels.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LabelActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(LabelActivity.this, "网络开小差啦"));
    }

    //获取所选标签
    private String getLabels() {
        // Names are joined in selection order. Selecting A, B and C gives "A,B,C", and selecting
        // nothing gives an empty string.
        int size = lblLabel.labelSelected.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            StrTypesResponse type = lblLabel.labelSelected.get(i);
            sb.append(type.name);
            // The comma goes only between names, never after the last one.
            if (i != size - 1)
                sb.append(",");
        }
        return sb.toString();
    }

    private void update() {
        String hit = getLabels();
        // An empty selection shows a toast and sends nothing.
        if (Utils.isEmpty(hit)) {
            Utils.showToast(LabelActivity.this, "请选择标签");
            return;
        }

        String url = "https://app.example/api/love/loveUserUpdate";
        Map<String, String> map = new HashMap<>();
        map.put("hit", hit);
        AsynHttpRequest.httpPostMAP(this, url, map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(LabelActivity.this, "修改成功");
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LabelActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(LabelActivity.this, "网络开小差啦"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // This is the title-bar menu labelled through setRightMenu in initView.
            case R.id.tv_view_title_menu:
                update();
                break;
        }
    }
}

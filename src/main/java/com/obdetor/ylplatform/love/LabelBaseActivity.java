/*
 * Edits the user's basic labels on the same activity_label layout that LabelActivity uses.
 * getLoveDetails posts the stored user id to loveUserInfo and splits the returned baseLabel by
 * commas into the available choices. It pre-marks each choice that also appears in the
 * comma-separated "label" extra by adding the string to lblLabel.labelBaseSelected, then passes
 * the choices to setBaseLabels. The title menu joins labelBaseSelected with commas and posts the
 * result as display_label to loveUserUpdate, closing on success. Selections here are plain
 * strings, not response objects.
 */
package com.obdetor.ylplatform.love;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.LoveDetailsResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.LineBreakLayout;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改：基本标签
 */

public class LabelBaseActivity extends BaseActivity {

    /**
     * labelBaseSelected holds the chosen label strings; it is seeded from the response and read by
     * getLabels.
     */
    private LineBreakLayout lblLabel;
    /**
     * Stays null when the extra is absent or empty, so nothing is pre-marked.
     */
    private String[] labels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        // Reusing activity_label is why the tv_label_title and lbl_label ids are available here.
        setContentView(R.layout.activity_label);
        initView();
        getLoveDetails();
    }

    private void initView() {
        setTitles("基本标签");
        setRightMenu("确定");
        TextView tvTitle = (TextView) findViewById(R.id.tv_label_title);
        tvTitle.setText("我的基本标签是？");
        lblLabel = (LineBreakLayout) findViewById(R.id.lbl_label);
        String label = getIntent().getStringExtra("label");
        if (!Utils.isEmpty(label)) {
            labels = label.split(",");
        }
    }

    //获取用户缘分档案
    private void getLoveDetails() {
        String url = "https://app.example/api/love/loveUserInfo";
        Map<String, String> map = new HashMap<>();
        // The user id comes from the preferences field inherited from BaseActivity.
        map.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(this, url, map, LoveDetailsResponse.class, new JsonHttpRepSuccessListener<LoveDetailsResponse>() {
            @Override
            public void onRequestSuccess(LoveDetailsResponse obj, String describe) {
                String baseLabel = obj.baseLabel;
                // With an empty baseLabel nothing is shown and no label is pre-marked.
                if (!Utils.isEmpty(baseLabel)) {
                    // "tall,kind" becomes two choices, "tall" and "kind".
                    String[] baseLabels = baseLabel.split(",");

                    if (labels != null) {
                        // Pre-marked entries follow the order of baseLabels, not the order of the
                        // extra. A name repeated in either list is added once per matching pair.
                        for (String base : baseLabels) {
                            for (String label : labels) {
                                if (base.equals(label))
                                    lblLabel.labelBaseSelected.add(base);
                            }
                        }
                    }
                    // Arrays.asList gives a fixed-size list backed by the split array.
                    lblLabel.setBaseLabels(Arrays.asList(baseLabels), true);
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LabelBaseActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(LabelBaseActivity.this, "网络开小差啦"));
    }

    //获取所选标签
    private String getLabels() {
        // Joins the selected strings with commas between them, so selecting "a" and "b" gives
        // "a,b".
        int size = lblLabel.labelBaseSelected.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(lblLabel.labelBaseSelected.get(i));
            if (i != size - 1)
                sb.append(",");
        }
        return sb.toString();
    }

    private void update() {
        String label = getLabels();
        // With nothing selected the user gets a toast and no request is sent.
        if (Utils.isEmpty(label)) {
            Utils.showToast(LabelBaseActivity.this, "请选择标签");
            return;
        }

        String url = "https://app.example/api/love/loveUserUpdate";
        Map<String, String> map = new HashMap<>();
        // Saved under display_label, unlike LabelActivity, which saves under hit.
        map.put("display_label", label);
        AsynHttpRequest.httpPostMAP(this, url, map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(LabelBaseActivity.this, "修改成功");
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LabelBaseActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(LabelBaseActivity.this, "网络开小差啦"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_view_title_menu:
                update();
                break;
        }
    }
}

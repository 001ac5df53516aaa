/*
 * Shows the activity_label_edit layout with the title 标签 and a 确定 menu, and looks up lbl_label. It
 * loads no labels and sends no request.
 */
package com.obdetor.ylplatform.love;

import android.os.Bundle;
import android.view.View;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.view.LineBreakLayout;

/**
 * 修改标签
 */

public class LabelEditActivity extends BaseActivity {

    private LineBreakLayout lblLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_label_edit);
        initView();
    }

    private void initView() {
        setTitles("标签");
        setRightMenu("确定");
        lblLabel = (LineBreakLayout) findViewById(R.id.lbl_label);
    }

    @Override
    public void onClick(View v) {
        // Every click goes to the base class; this class adds no branch that acts on a click.
        super.onClick(v);
        v.getId();
    }
}

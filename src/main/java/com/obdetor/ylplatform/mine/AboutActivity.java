/*
 * Displays a static about page: onCreate registers the activity with App, sets the layout and
 * gives the title bar its text, and clicks go to BaseActivity with no view of its own handled
 * here.
 */
package com.obdetor.ylplatform.mine;

import android.os.Bundle;
import android.view.View;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_about);
        initView();
    }

    //初始化视图
    private void initView() {
        setTitles("关于我们");
    }

    //点击事件
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        }
    }
}

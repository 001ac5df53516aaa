/*
 * Confirmation screen opened after a cooperation request succeeds; it registers with App, sets its
 * layout and title and does nothing else.
 */
package com.obdetor.ylplatform.mine;

import android.os.Bundle;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;

public class BusinessDoneActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_business_done);
        initView();
    }

    //初始化视图
    private void initView() {
        setTitles("提交申请");
    }
}

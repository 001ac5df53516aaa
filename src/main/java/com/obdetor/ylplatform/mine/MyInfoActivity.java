/*
 * Registers itself with the App activity list, then shows the activity_info layout titled "我的资料",
 * with no further logic.
 */
package com.obdetor.ylplatform.mine;

import android.os.Bundle;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;

public class MyInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_info);
        initView();

    }

    private void initView() {
        setTitles("我的资料");
    }
}

package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;

/**
 * 我的资料 for a user who has opened no privilege yet: it says so and leads to 开通特权.
 */
public class MyInfoNoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_info_no);
        setTitles("我的资料");
        findViewById(R.id.btn_my_info_no_open).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_my_info_no_open) {
            startActivity(new Intent(this, AddMeActivity.class));
            finish();
        }
    }
}

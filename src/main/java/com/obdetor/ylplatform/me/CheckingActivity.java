package com.obdetor.ylplatform.me;

import android.os.Bundle;
import android.view.View;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;

/**
 * 审核中: shown after an application is submitted, or while it is under review. Its button
 * closes it with RESULT_OK, which the application screens pass on to their callers.
 */
public class CheckingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_checking);
        setTitles("审核中");
        findViewById(R.id.btn_checking_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_checking_done) {
            setResult(RESULT_OK);
            finish();
        }
    }
}

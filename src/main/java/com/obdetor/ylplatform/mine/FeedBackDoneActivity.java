/*
 * Confirmation screen shown after feedback is accepted; it only registers with App, inflates its
 * layout and sets the same title as the form.
 */
package com.obdetor.ylplatform.mine;

import android.os.Bundle;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;

/**
 * Description：意见反馈成功界面
 */
public class FeedBackDoneActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_feed_back_done);
        initView();
    }

    private void initView() {
        setTitles("意见反馈");

    }
}

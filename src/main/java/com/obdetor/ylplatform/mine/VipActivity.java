/*
 * Membership club screen whose only action is a buy button. onCreate registers the activity with
 * App, inflates the layout and wires the button. onClick sends a tap on the button to
 * PaySelectActivity.
 */
package com.obdetor.ylplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;

/**
 * 会员俱乐部页
 */
public class VipActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_vip);
        initView();
    }

    private void initView() {
        setTitles("会员俱乐部");

        findViewById(R.id.btn_vip_buy).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first, so the click handling in BaseActivity still happens before the
        // switch on view id.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_vip_buy:// 点击购买
                startActivity(new Intent(this, PaySelectActivity.class));
                break;
            default:
                break;
        }
    }

}

/*
 * Confirms a finished booking or subscription, and uses the "type" intent extra both as the title
 * and inside the tip text. The button returns to MainActivity with flags saying which kind
 * finished, then calls App.getInstance().exit() for the activities registered through addActivity.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.MainActivity;

/**
 * 预约成功或者订阅成功
 */
public class BookDoneActivity extends BaseActivity {

    private String orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_book_done);

        initView();


    }

    private void initView() {
        TextView tvTip = findViewById(R.id.tv_book_done_tip);
        // This extra must not be null, since onClick calls equals on it.
        orderType = getIntent().getStringExtra("type");
        setTitles(orderType);
        tvTip.setText("您已" + orderType + "成功！");

        findViewById(R.id.btn_book_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btn_book_done) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Only an exact 预约 or 订阅 sets its flag; any other type sends both flags as false.
            intent.putExtra("isOrder", orderType.equals("预约"));
            intent.putExtra("isCourse", orderType.equals("订阅"));
            startActivity(intent);
            App.getInstance().exit();
        }
    }
}

/*
 * Stand-in for the Baidu map screen that marks a place (the Baidu map SDK can't be had): a plain
 * screen that shows the place it was opened for, from the callers' extras "address" (String),
 * "lo" and "la" (double, longitude and latitude).
 */
package com.obdetor.ylplatform.publish.map;

import android.os.Bundle;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;

public class OverlayDemo extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay_demo);
        setTitles("位置");
        double lo = getIntent().getDoubleExtra("lo", 0);
        double la = getIntent().getDoubleExtra("la", 0);
        ((TextView) findViewById(R.id.tv_overlay_demo_address)).setText(getIntent().getStringExtra("address"));
        ((TextView) findViewById(R.id.tv_overlay_demo_location)).setText(la + ", " + lo);
    }
}

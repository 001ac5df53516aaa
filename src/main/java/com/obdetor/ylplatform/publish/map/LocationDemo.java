/*
 * Stand-in for the Baidu map place picker (the Baidu map SDK can't be had): a plain screen where
 * the user types the place's address; Android's Geocoder finds its coordinates. The result is
 * what the callers read: "address" (String), "lo" and "la" (double, longitude and latitude).
 */
package com.obdetor.ylplatform.publish.map;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

public class LocationDemo extends BaseActivity {

    private EditText etAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_demo);
        setTitles("选择地点");
        setRightMenu("确定");
        etAddress = (EditText) findViewById(R.id.et_location_demo_address);
    }

    /**
     * Looks the typed address up off the main thread and returns it with its coordinates.
     */
    private void locate() {
        final String address = etAddress.getText().toString().trim();
        if (Utils.isEmpty(address)) {
            Utils.showToast(this, "请输入地点");
            return;
        }
        if (!Geocoder.isPresent()) {
            Utils.showToast(this, "无法定位该地点");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> found = null;
                try {
                    found = new Geocoder(LocationDemo.this).getFromLocationName(address, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Address place = found == null || found.isEmpty() ? null : found.get(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (place == null) {
                            Utils.showToast(LocationDemo.this, "未找到该地点");
                            return;
                        }
                        setResult(RESULT_OK, new Intent().putExtra("address", address)
                                .putExtra("lo", place.getLongitude())
                                .putExtra("la", place.getLatitude()));
                        finish();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_view_title_menu) {
            locate();
        }
    }
}

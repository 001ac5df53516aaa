/*
 * Shows one user's profile, passed in as intent extras, above a table of statement totals fetched
 * from the server for a chosen period. onCreate builds the views and then calls getPeopleData with
 * the starting period and the user_id extra. Each change in the RadioGroup sets typeStr and sends
 * a new request, and its success handler overwrites all eight totals at once.
 */
package com.obdetor.ylplatform.team;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.TableResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;

import java.util.HashMap;
import java.util.Map;

public class DataActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * typeStr is the "type" request value: "1" for the today button, "2" for yesterday and "3" for
     * month. It starts at "2", so the first request asks for the yesterday period.
     */
    private String userId, typeStr = "2";
    private TextView tvOne, tvTwo, tvThree, tvOne2, tvTwo2, tvThree2, tvFour, tvFive;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_data);
        initViews();
        getPeopleData();
    }
    private void initViews(){
        setTitles("个人数据");
        // user_id must be read here, before getPeopleData runs in onCreate, because that request
        // sends it as "user_id".
        userId = getIntent().getStringExtra("user_id");
        RoundImageView ivHead = findViewById(R.id.iv_data_head);
        TextView tvName = findViewById(R.id.tv_data_name), tvTitle = findViewById(R.id.tv_data_title),
                tvPhone = findViewById(R.id.tv_data_phone);
        Utils.showImage(this, getIntent().getStringExtra("head"), R.drawable.default_head, ivHead);
        tvName.setText(getIntent().getStringExtra("name"));
        tvTitle.setText(getIntent().getStringExtra("title"));
        tvPhone.setText(getIntent().getStringExtra("phone"));
        RadioGroup radioGroup = findViewById(R.id.rg_data);
        radioGroup.setOnCheckedChangeListener(this);
        tvOne = findViewById(R.id.tv_data_one);
        tvTwo = findViewById(R.id.tv_data_two);
        tvThree = findViewById(R.id.tv_data_three);
        tvOne2 = findViewById(R.id.tv_data_one2);
        tvTwo2 = findViewById(R.id.tv_data_two2);
        tvThree2 = findViewById(R.id.tv_data_three2);
        tvFour = findViewById(R.id.tv_data_four);
        tvFive = findViewById(R.id.tv_data_five);
    }
    private  void getPeopleData(){
        Map<String, String> params = new HashMap<>();
        params.put("type", typeStr);
        params.put("user_id", userId);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/statement", params, TableResponse.class, new JsonHttpRepSuccessListener<TableResponse>() {
            @Override
            public void onRequestSuccess(TableResponse obj, String describe) {
                // Any field that Utils.isEmpty reports as empty shows as 0 rather than an empty
                // label. Six counts get a "+" prefix, so a total5 of "12" shows "+12" and an empty
                // one shows "+0". order_total gets no prefix, and total_price gets "￥".
                tvOne.setText("+" + (Utils.isEmpty(obj.tutor_total) ? "0" : obj.tutor_total));
                tvTwo.setText("+" + (Utils.isEmpty(obj.consult_total) ? "0" : obj.consult_total));
                tvThree.setText("+" + (Utils.isEmpty(obj.member_total) ? "0" : obj.member_total));
                tvOne2.setText("+" + (Utils.isEmpty(obj.total18) ? "0" : obj.total18));
                tvTwo2.setText("+" + (Utils.isEmpty(obj.total5) ? "0" : obj.total5));
                tvThree2.setText("+" + (Utils.isEmpty(obj.total6) ? "0" : obj.total6));
                tvFour.setText(Utils.isEmpty(obj.order_total) ? "0" : obj.order_total);
                tvFive.setText("￥"+ (Utils.isEmpty(obj.total_price) ? "0" : obj.total_price));
            }
            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // Server-side failures show the server's describe text. Transport failures,
                // handled by the lambda below, show a fixed message instead.
                Utils.showToast(DataActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(DataActivity.this, "网络开小差啦"));
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A checked id that matches none of the three cases leaves typeStr unchanged, and the
        // request below is still sent for the previous period.
        switch (checkedId){
            case R.id.rb_data_month:
                typeStr = "3";
                break;
            case R.id.rb_data_today:
                typeStr = "1";
                break;
            case R.id.rb_data_yesterday:
                typeStr = "2";
                break;
        }
        getPeopleData();
    }
}

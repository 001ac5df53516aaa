/*
 * Shows team report totals for a chosen period. onCreate builds the views and fetches once with
 * the default period, and each radio change sets typeStr and fetches again. Each response
 * overwrites all eight text views, and a failure or lost network shows a toast.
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

import java.util.HashMap;
import java.util.Map;

public class TableActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * This is the period code sent as "type". The default "2" matches the yesterday button, and
     * the radio handler sets "1" for today and "3" for month.
     */
    private String typeStr = "2";
    private TextView tvOne, tvTwo, tvThree, tvOne2, tvTwo2, tvThree2, tvFour, tvFive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_table);
        initViews();

        getTeamTableData();
    }


    private void initViews() {
        setTitles("报表");
        ((RadioGroup) findViewById(R.id.rg_table)).setOnCheckedChangeListener(this);

        tvOne = (TextView) findViewById(R.id.tv_table_one);
        tvTwo = (TextView) findViewById(R.id.tv_table_two);
        tvThree = (TextView) findViewById(R.id.tv_table_three);

        tvOne2 = (TextView) findViewById(R.id.tv_table_one2);
        tvTwo2 = (TextView) findViewById(R.id.tv_table_two2);
        tvThree2 = (TextView) findViewById(R.id.tv_table_three2);

        tvFour = (TextView) findViewById(R.id.tv_table_four);
        tvFive = (TextView) findViewById(R.id.tv_table_five);
    }

    private void getTeamTableData() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", typeStr);
        map.put("user_id", preferences.getUserId());

        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/statement", map, TableResponse.class, new JsonHttpRepSuccessListener<TableResponse>() {
            @Override
            public void onRequestSuccess(TableResponse obj, String describe) {
                // Each count gets a plus sign, and an empty value shows as "+0".
                tvOne.setText("+" + (Utils.isEmpty(obj.tutor_total) ? "0" : obj.tutor_total));
                tvTwo.setText("+" + (Utils.isEmpty(obj.consult_total) ? "0" : obj.consult_total));
                tvThree.setText("+" + (Utils.isEmpty(obj.member_total) ? "0" : obj.member_total));
                tvOne2.setText("+" + (Utils.isEmpty(obj.total18) ? "0" : obj.total18));
                tvTwo2.setText("+" + (Utils.isEmpty(obj.total5) ? "0" : obj.total5));
                tvThree2.setText("+" + (Utils.isEmpty(obj.total6) ? "0" : obj.total6));
                // The order count has no plus sign. The total price below gets a currency sign and
                // shows "￥0" when empty.
                tvFour.setText(Utils.isEmpty(obj.order_total) ? "0" : obj.order_total);
                tvFive.setText("￥" + (!Utils.isEmpty(obj.total_price) ? obj.total_price : "0"));
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(TableActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(TableActivity.this, "网络开小差啦"));
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id not listed keeps the previous typeStr but still triggers the fetch below.
        switch (checkedId) {
            case R.id.rb_table_today:
                typeStr = "1";
                break;
            case R.id.rb_table_yesterday:
                typeStr = "2";
                break;
            case R.id.rb_table_month:
                typeStr = "3";
                break;
        }

        // Runs on every checked change, so each tap sends a new request with the current typeStr
        // and user id.
        getTeamTableData();
    }
}

/*
 * Shows the VIP purchase screen: each time it resumes, it fetches the user, then that user's VIP
 * status, then the list of VIP levels, with each request started from the previous one's callback.
 * The level list becomes one inflated row per level inside a container, and tapping a row selects
 * it and shows its privileges. The buy button passes the selected level and union_id to
 * VipPayActivity and closes this screen if payment returns RESULT_OK. State shared across the
 * callbacks lives in fields: union_id, vipId, the parallel lists and the current selection.
 */
package com.obdetor.ylplatform.love;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.response.Vip1V1LevelResponse;
import com.obdetor.ylplatform.response.Vip1V1Response;
import com.obdetor.ylplatform.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class VipActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private LinearLayout layoutLevel;

    private TextView tvName,tvTime,tvTip,tvRule;
    private CheckBox cbRule;

    /**
     * Parsed levels, kept index-aligned with listView so that a row's integer tag is also its
     * position here.
     */
    private List<Vip1V1Response> list;
    private List<View> listView;

    /**
     * Level passed on to payment; null until a level list loads, which the buy button checks.
     */
    private Vip1V1Response selectData;

    /**
     * Empty until user info arrives; every later request sends it.
     */
    private String union_id = "";
    /**
     * Empty unless the VIP status request succeeds, in which case no level name is matched into
     * tvName.
     */
    private String vipId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(VipActivity.this);
        setContentView(R.layout.activity_vip);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs here rather than in onCreate, so status and levels refresh after returning from
        // payment or the web pages.
        getUserInfo();
    }

    private void initView() {
        setTitles("VIP特权");

        list = new ArrayList<>();

        listView = new ArrayList<>();

        tvName = findViewById(R.id.tv_vip_name);
        tvTime = findViewById(R.id.tv_vip_time);
        tvTip = findViewById(R.id.tv_vip_tip);
        layoutLevel = findViewById(R.id.layout_vip_level);
        tvRule = findViewById(R.id.tv_love_vip_rule);
        cbRule = findViewById(R.id.cb_vip_rule);

        findViewById(R.id.btn_love_vip_buy_submit).setOnClickListener(this);
        findViewById(R.id.tv_vip_rule).setOnClickListener(this);
        findViewById(R.id.tv_vip_secret).setOnClickListener(this);

    }

    /**
     * 查询当前用户VIP状态
     */
    private void getUserVip() {
        Map<String, String> map = new HashMap<>();

        map.put("union_id", union_id);
        map.put("type", "2");

        AsynHttpRequest.httpPostMAP(this, "https://xingyue.example/api/Vip/userVip", map, Vip1V1LevelResponse.class, new JsonHttpRepSuccessListener<Vip1V1LevelResponse>() {
            @Override
            public void onRequestSuccess(Vip1V1LevelResponse obj, String describe) {
                try {
                    // Kept as a string so getVipList can match it against each level's id to show
                    // the current level's name.
                    vipId = String.valueOf(obj.vip_id);
                    tvTime.setVisibility(View.VISIBLE);
                    tvTime.setText("有效期至：" + getTime(obj.limit_time));
                    // Shown only when the parsed expiry stamp is before now, that is, the VIP has
                    // already expired.
                    tvTip.setVisibility(Utils.dateToStamp(obj.limit_time) < System.currentTimeMillis() ? View.VISIBLE : View.GONE);

                    // Each of the three outcomes still loads the level list, so levels appear even
                    // when the status lookup fails.
                    getVipList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data,  String describe) {
                Utils.showToast(VipActivity.this, describe);

                getVipList();
            }

        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            tvTime.setVisibility(View.GONE);
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText("您暂未开通VIP");
            getVipList();
        });
    }

    /**
     * Keeps only the first ten characters, so a 19-character timestamp such as yyyy-MM-dd HH:mm:ss
     * becomes its date part; null, empty or shorter input gives an empty string.
     */
    private String getTime(String limit_time) {
        if(Utils.isEmpty(limit_time) || limit_time.length() < 10) return "";
        return limit_time.substring(0, 10);
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        AsynHttpRequest.httpPostMAP(this, "https://xingyue.example/api/user/userInfoo", new HashMap<>(), UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                // Must be stored before getUserVip, which reads it; if this request fails, the
                // status and level requests never run.
                union_id = obj.union_id;

                getUserVip();
            }

            @Override
            public void onRequestFail(int code, Object data,String describe) {
                Utils.showToast(VipActivity.this,describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(this,"网络开小差啦");
        });
    }

    /**
     * 获取Vip列表
     */
    private void getVipList(){
        Map<String,String> map = new HashMap<>();

        map.put("union_id",union_id);
        map.put("type","2");

        AsynHttpRequest.httpPostMAP(this, "https://xingyue.example/api/Vip/vipList", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    // 每次onResume都会重新加载，先移除上次添加的级别
                    for (View old : listView){
                        layoutLevel.removeView(old);
                    }
                    listView.clear();
                    list.clear();

                    int size = obj.length();
                    // Each row is added to the container and its level to list in the same step,
                    // so a row's tag i always equals its index in list.
                    for (int i = 0;i < size;i++){
                        Vip1V1Response response = new Gson().fromJson(obj.getJSONObject(i).toString(), Vip1V1Response.class);

                        View view = getLayoutInflater().inflate(R.layout.adapter_vip_level,null);
                        // The first row starts highlighted to match the default selection made
                        // after the loop.
                        view.setBackgroundResource(i == 0 ? R.drawable.tip_10_true : R.drawable.tip_10);
                        view.setTag(i);
                        listView.add(view);

                        if(vipId.equals(response.id)){
                            tvName.setText(response.vip);
                        }

                        TextView tvDay = view.findViewById(R.id.tv_adapter_vip_level_day);
                        TextView tvPrice = view.findViewById(R.id.tv_adapter_vip_level_price);
                        TextView tvPriceDay = view.findViewById(R.id.tv_adapter_vip_level_price_day);
                        // A local variable that shadows the tvTip field and refers to the row's
                        // own tip view.
                        TextView tvTip = view.findViewById(R.id.tv_adapter_vip_level_tip);

                        tvDay.setText(response.vip);
                        // Drops ".00", so "198.00" shows as "198", while "19.50" is left
                        // unchanged.
                        tvPrice.setText(response.price.replace(".00",""));
                        tvPriceDay.setText(response.price_detail);
                        tvTip.setText("可免费加" + (response.groups + response.vip_groups) + "个群");
                        // With groups 2 and vip_groups 1 the tip reads 3 groups and is shown; a
                        // sum of 2 hides it with INVISIBLE, which still reserves its space.
                        tvTip.setVisibility(response.groups + response.vip_groups >= 3 ? View.VISIBLE : View.INVISIBLE);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Highlights only the tapped row and resets every other row, so at
                                // most one row is highlighted at a time.
                                for (View view1 : listView){
                                    if(view1 == v){
                                        view1.setBackgroundResource(R.drawable.tip_10_true);
                                        int position = (int) v.getTag();
                                        selectData = list.get(position);
                                        getRuleShow(selectData.privileges);
                                    }else {
                                        view1.setBackgroundResource(R.drawable.tip_10);
                                    }
                                }
                            }
                        });
                        layoutLevel.addView(view);
                        list.add(response);
                    }
                    //默认选中第一个
                    selectData = list.get(0);
                    getRuleShow(selectData.privileges);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data,String describe) {
                Utils.showToast(VipActivity.this,describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(this,"网络开小差啦");
        });
    }

    /**
     * 特权说明显示
     */
    private void getRuleShow(List<String> lists) {
        int size = lists.size();
        StringBuilder rule = new StringBuilder();
        for (int i = 0;i < size;i++){
            rule.append(lists.get(i));
            if(i != size - 1){
                rule.append("\n");
            }
        }
        tvRule.setText(rule.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the payment launch in onClick; only a RESULT_OK reply closes this
        // screen, and a cancel leaves it open.
        if(requestCode == 0 && resultCode == RESULT_OK){
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_love_vip_buy_submit:
                // The agreement checkbox is checked before the selection, so an unchecked box
                // always produces the agreement toast first.
                if(!cbRule.isChecked()){
                    Utils.showToast(VipActivity.this,"请先阅读并同意《星悦用户协议》《隐私政策》");
                    return;
                }
                if(selectData == null){
                    Utils.showToast(VipActivity.this,"请要开通的VIP级别");
                    return;
                }
                Bundle data = new Bundle();
                // The selected level is passed as a Serializable under "level", together with
                // union_id, for the payment screen to read.
                data.putSerializable("level",selectData);
                data.putString("union_id",union_id);
                startActivityForResult(new Intent(this,VipPayActivity.class).putExtras(data),0);
                break;
            case R.id.tv_vip_rule:
                startActivity(new Intent(this, WebActivity.class)
                        .putExtra("title", "用户协议")
                        .putExtra("url","https://xingyue.example/#/pages/index/user_rule") );
                break;
            case R.id.tv_vip_secret:
                startActivity(new Intent(this, WebActivity.class)
                        .putExtra("title", "隐私政策")
                        .putExtra("url", "https://xingyue.example/#/pages/index/user_secret"));
                break;
        }
    }
}

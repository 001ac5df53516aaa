/*
 * Shows a ranking board: the top three entries go into fixed podium views and the rest into a
 * ListView. initViews creates one list and hands that same object to AdapterRank. getRank's
 * success handler refills the list in place and then calls notifyDataSetChanged. The RadioGroup
 * picks which ranking type is requested and which value caption is shown, and every change
 * triggers a new getRank call.
 */
package com.obdetor.ylplatform.team;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterRank;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.RankResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private CircularImage ivOne, ivTwo, ivThree;
    private TextView tvOneName, tvOneAmount, tvTwoName, tvTwoAmount, tvThreeName, tvThreeAmount, tvTip;
    /**
     * Shared with adapterRank. After a response it holds only the entries from fourth place on,
     * because the top three are removed as they are shown.
     */
    private List<RankResponse.Rank> list;
    private AdapterRank adapterRank;
    /**
     * Sent as "type": "1" for the hot button and "2" for the jy button. It starts at "1" for the
     * request made in onCreate.
     */
    private String typeStr = "1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_rank);
        initViews();
        getRank();
    }
    private void initViews(){
        setTitles("排行榜");
        list = new ArrayList<>();
        ivOne = findViewById(R.id.iv_rank_one_head);
        tvOneName = findViewById(R.id.tv_rank_one_name);
        tvOneAmount = findViewById(R.id.tv_rank_one_amount);

        ivTwo = findViewById(R.id.iv_rank_two_head);
        tvTwoName = findViewById(R.id.tv_rank_two_name);
        tvTwoAmount = findViewById(R.id.tv_rank_two_amount);

        ivThree = findViewById(R.id.iv_rank_three_head);
        tvThreeName = findViewById(R.id.tv_rank_three_name);
        tvThreeAmount = findViewById(R.id.tv_rank_three_amount);

        tvTip = findViewById(R.id.tv_rank_tip);

        ListView lv = findViewById(R.id.lv_rank);
        adapterRank = new AdapterRank(this, list);
        lv.setAdapter(adapterRank);

        RadioGroup radioGroup = findViewById(R.id.rg_rank);
        radioGroup.setOnCheckedChangeListener(this);

    }
    private void getRank(){
        Map<String, String> params = new HashMap<>();
        params.put("type", typeStr);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/rankingList", params, RankResponse.class, new JsonHttpRepSuccessListener<RankResponse>() {
            @Override
            public void onRequestSuccess(RankResponse obj, String describe) {
                // Clearing first keeps rows from an earlier response or another type from mixing
                // with the new ones.
                list.clear();
                list.addAll(obj.data);
                int size = list.size();
                // Each of the three blocks takes list.get(0) and then removes it, so the next
                // block sees the following entry. With 5 entries, ranks 1 to 3 fill the podium and
                // 2 rows remain for the list. With 2 entries, the third slot shows the placeholder
                // name and "0", and the list ends up empty.
                if(size > 0){
                    RankResponse.Rank r = list.get(0);
                    // A rank with null info still shows its price, with an empty avatar URL and an
                    // empty name.
                    Utils.showImage(RankActivity.this, (r.info != null) ? r.info.avatar : "", R.drawable.default_head, ivOne);
                    tvOneName.setText((r.info != null) ? r.info.username : "");
                    tvOneAmount.setText(r.price);
                    list.remove(0);
                } else {
                    Utils.showImage(RankActivity.this, "", R.drawable.default_head, ivOne);
                    tvOneName.setText("虚位以待");
                    tvOneAmount.setText("0");
                }
                if(list.size() > 0){
                    RankResponse.Rank r = list.get(0);
                    Utils.showImage(RankActivity.this, (r.info != null) ? r.info.avatar : "", R.drawable.default_head, ivTwo);
                    tvTwoName.setText((r.info != null) ? r.info.username : "");
                    tvTwoAmount.setText(r.price);
                    list.remove(0);
                } else {
                    Utils.showImage(RankActivity.this, "", R.drawable.default_head, ivTwo);
                    tvTwoName.setText("虚位以待");
                    tvTwoAmount.setText("0");
                }
                if(list.size() > 0){
                    RankResponse.Rank r = list.get(0);
                    Utils.showImage(RankActivity.this, (r.info != null) ? r.info.avatar : "", R.drawable.default_head, ivThree);
                    tvThreeName.setText((r.info != null) ? r.info.username : "");
                    tvThreeAmount.setText(r.price);
                    list.remove(0);
                } else {
                    Utils.showImage(RankActivity.this, "", R.drawable.default_head, ivThree);
                    tvThreeName.setText("虚位以待");
                    tvThreeAmount.setText("0");
                }
                // Called only after the removals, so the ListView redraws from the shortened list
                // and never repeats podium entries.
                adapterRank.notifyDataSetChanged();
            }
            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // Server-side failures show the server's describe text and leave the previous
                // board on screen.
                Utils.showToast(RankActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(RankActivity.this, "网络开小差啦"));
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id outside these two cases keeps the previous type and caption, and a new request is
        // still sent.
        switch (checkedId){
            case R.id.rb_rank_hot:
                typeStr = "1";
                tvTip.setText("热度值");
                break;
            case R.id.rb_rank_jy:
                typeStr = "2";
                tvTip.setText("精英值");
                break;
        }
        getRank();
    }
}

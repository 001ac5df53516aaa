/*
 * Lets the user set per-minute voice and video prices and an on/off switch, then posts them.
 * onCreate fetches user info, which fills both fields and the switch. It then passes the returned
 * union_id to getConfig, which loads the allowed price ranges used for the field hints and for the
 * bounds that submit checks. The switch state lives only in tvSwitch's label, which onClick flips
 * and submit reads back to choose the posted flag. A successful save closes the screen.
 */
package com.obdetor.ylplatform.love;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.PriceResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class LoveIncomeEditActivity extends BaseActivity {
    private EditText etVoice, etVideo;
    private TextView tvSwitch;
    /**
     * Bounds are filled by getConfig and stay 0 until it succeeds, so until then submit rejects
     * every price except 0.
     */
    private double voiceMin, voiceMax, videoMin, videoMax; //价格区间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_love_income_edit);
        initViews();
        // User info must come first because getConfig needs the union_id it returns.
        getUserInfo();
    }

    private void initViews() {
        setTitles("服务设置");
        etVoice = (EditText) findViewById(R.id.et_love_income_edit_voice);
        etVideo = (EditText) findViewById(R.id.et_love_income_edit_video);
        tvSwitch = (TextView) findViewById(R.id.cb_love_income_edit_switch);
        tvSwitch.setOnClickListener(this);
        findViewById(R.id.btn_love_income_edit_submit).setOnClickListener(this);
    }

    private void getConfig(String unionId) {
        Map<String, String> map = new HashMap<>();
        map.put("union_id", unionId);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/union/conf", map, PriceResponse.class, new JsonHttpRepSuccessListener<PriceResponse>() {
            @Override
            public void onRequestSuccess(PriceResponse obj, String describe) {
                // The server strings become double bounds, so a hint reads for example
                // ￥1.0-10.0/分钟, because Java prints a double with a decimal point.
                voiceMin = Double.parseDouble(obj.voice_min_price);
                voiceMax = Double.parseDouble(obj.voice_max_price);
                videoMin = Double.parseDouble(obj.video_min_price);
                videoMax = Double.parseDouble(obj.video_max_price);
                etVoice.setHint("请设置价格（￥" + voiceMin + "-" + voiceMax + "/分钟）");
                etVideo.setHint("请设置价格（￥" + videoMin + "-" + videoMax + "/分钟）");
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LoveIncomeEditActivity.this, describe);
            }

        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveIncomeEditActivity.this, "网络开小差啦"));
    }

    private void getUserInfo() {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/user/userInfoo", map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                etVoice.setText(String.valueOf(obj.voice_price));
                etVideo.setText(String.valueOf(obj.video_price));
                // An offline value of 1 or 3 gives the on label, red text and on drawable, and any
                // other value gives the off state. These three lines must stay in step with
                // onClick, since only the label text is read later.
                tvSwitch.setText(obj.offline == 1 || obj.offline == 3 ? "开启" : "关闭");
                tvSwitch.setTextColor(Color.parseColor(obj.offline == 1 || obj.offline == 3 ? "#FF5B3C" : "#999999"));
                tvSwitch.setCompoundDrawablesWithIntrinsicBounds(0, 0, obj.offline == 1 || obj.offline == 3 ? R.drawable.switch_on : R.drawable.switch_off, 0);
                // The range request is chained here because it needs this response's union_id.
                getConfig(obj.union_id);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LoveIncomeEditActivity.this, describe);
            }

        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveIncomeEditActivity.this, "网络开小差啦"));
    }

    /**
     * Voice is checked before video, and the first problem stops with a toast. With bounds 1-10,
     * "12" fails the range check, "10" passes because both ends are inclusive, and "abc" fails
     * parsing with the same message as an empty field.
     */
    private void submit() {
        String voice = etVoice.getText().toString().trim();
        if (Utils.isEmpty(voice)) {
            Utils.showToast(this, "请设置语音服务价格");
            return;
        }
        double voicePrice;
        try {
            voicePrice = Double.parseDouble(voice);
        } catch (NumberFormatException e) {
            Utils.showToast(this, "请设置语音服务价格");
            return;
        }
        if (voicePrice < voiceMin || voicePrice > voiceMax) {
            Utils.showToast(this, "语音服务价格区间为￥" + voiceMin + "-" + voiceMax + "/分钟");
            return;
        }
        String video = etVideo.getText().toString().trim();
        if (Utils.isEmpty(video)) {
            Utils.showToast(this, "请设置视频服务价格");
            return;
        }
        double videoPrice;
        try {
            videoPrice = Double.parseDouble(video);
        } catch (NumberFormatException e) {
            Utils.showToast(this, "请设置视频服务价格");
            return;
        }
        if (videoPrice < videoMin || videoPrice > videoMax) {
            Utils.showToast(this, "视频服务价格区间为￥" + videoMin + "-" + videoMax + "/分钟");
            return;
        }
        String offline = tvSwitch.getText().toString();

        Map<String, String> map = new HashMap<>();
        // The trimmed text is posted as typed rather than the parsed number, so "05" is sent as
        // "05".
        map.put("voice_price", voice);
        map.put("video_price", video);
        // The off label maps to "2" and anything else to "1", so a loaded offline value of 3 is
        // shown as on and sent back as "1".
        map.put("offline", offline.equals("关闭") ? "2" : "1");
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/love/loveUserSet", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(LoveIncomeEditActivity.this, "保存成功");
                // The screen closes only after the server confirms the save; failures leave it
                // open with a toast.
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(LoveIncomeEditActivity.this, describe);
            }

        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveIncomeEditActivity.this, "网络开小差啦"));
    }

    @Override
    public void onClick(View v) {
        // BaseActivity sees the click before this screen checks its own two ids.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_love_income_edit_submit) {
            submit();

        } else if (id == R.id.cb_love_income_edit_switch) {
            // The toggle decides from the current label and applies the same colours and drawables
            // as getUserInfo, keeping the label the single source that submit reads.
            if (tvSwitch.getText().toString().equals("关闭")) {
                tvSwitch.setText("开启");
                tvSwitch.setTextColor(Color.parseColor("#FF5B3C"));
                tvSwitch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_on, 0);
            } else {
                tvSwitch.setText("关闭");
                tvSwitch.setTextColor(Color.parseColor("#999999"));
                tvSwitch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_off, 0);
            }

        }
    }

}

/*
 * Lets the user review one participant who joined an activity, found from a scanned code string
 * passed in the intent extra "codeStr". initView parses that string into a join id and a type,
 * then getCheckInfo posts them with the token and fills the creator header, participant name,
 * phone and submit button from the reply. Tapping the button calls checkSubmit, which posts the
 * join id for approval and closes the screen on success. The load layout's reload action calls
 * getCheckInfo again.
 */
package com.obdetor.ylplatform.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.MovementDetailsResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckActivity extends BaseActivity{
    private String codeStr = "";
    private CircularImage ciHead;
    private TextView tvCreator;
    private TextView tvTitle;
    private ImageView ivAuth;
    private CircularImage ivLevel;
    private TextView tvName;
    private TextView tvPhone;
    private Button btnSubmit;
    private String mid = "";
    private String mType = "";
    private LoadDataLayout loadDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_check);
        initView();
        // getCheckInfo uses loadDataLayout and the parsed mid and mType, so it has to run after
        // initView has set them.
        getCheckInfo();
    }

    //初始化视图
    private void initView() {
        setTitles("审核");
        codeStr = getIntent().getStringExtra("codeStr");
        // codeStr has to be read first, since getIdType parses it into mid and mType.
        getIdType();
        ciHead = (CircularImage) findViewById(R.id.ci_adapter_movement_head);
        tvCreator = (TextView) findViewById(R.id.tv_adapter_movement_creator);
        tvTitle = (TextView) findViewById(R.id.tv_adapter_movement_title);
        ivAuth = (ImageView) findViewById(R.id.iv_adapter_movement_authentication);
        ivLevel = (CircularImage) findViewById(R.id.iv_adapter_movement_vip);
        tvName = (TextView) findViewById(R.id.tv_check_name);
        tvPhone = (TextView) findViewById(R.id.tv_check_phone);
        btnSubmit = (Button) findViewById(R.id.btn_check_submit);
        btnSubmit.setOnClickListener(this);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getCheckInfo();
            }
        });
    }

    //获取id和type号码
    private void getIdType() {
        try {
            // Example: "x&id=42&type=2" splits on "&id=" into "x" and "42&type=2", then on
            // "&type=" into "42" and "2", giving mid 42 and mType 2. Anything after the type
            // marker, further parameters included, ends up in mType. A null extra or a string
            // lacking either marker throws, which is caught to show the invalid-code toast and
            // close the screen.
            String s = codeStr.split("&id=")[1];
            String[] split = s.split("&type=");
            mid = split[0];
            mType = split[1];
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(this, "无效的二维码，请重新扫描");
            finish();
        }
    }

    //获取审核数据
    public void getCheckInfo() {
        // The loading state is shown before every request, including reloads started from the
        // error or no-network view.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("token", preferences.getToken());
        map.put("join_id", mid);
        map.put("type", mType);
        AsynHttpRequest.httpPost(true, this, "https://www.platform-app.example/mapi/index.php?act=deal_support&act_2=deal_audit", map, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String result, String describe) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the "data" object of the reply is mapped onto MovementDetailsResponse;
                    // a missing key or bad JSON throws into the catch below, leaving the views
                    // after that point unfilled.
                    MovementDetailsResponse mdr = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), MovementDetailsResponse.class);
                    Utils.showImage(CheckActivity.this, mdr.user_image, R.drawable.default_head, ciHead);
                    tvCreator.setText(mdr.user_name);
                    tvTitle.setText(mdr.name);
                    // The authentication badge is hidden when its image field is empty or the
                    // literal "0", and otherwise shown with a placeholder fallback.
                    if (Utils.isEmpty(mdr.user_company_image) || mdr.user_company_image.equals("0")) {
                        ivAuth.setVisibility(View.GONE);
                    } else {
                        ivAuth.setVisibility(View.VISIBLE);
                        Utils.showImage(CheckActivity.this, mdr.user_company_image, R.drawable.no_pic, ivAuth);
                    }
                    if (Utils.isEmpty(mdr.user_type_image)) {
                        ivLevel.setVisibility(View.GONE);
                    } else {
                        ivLevel.setVisibility(View.VISIBLE);
                        Utils.showImage(CheckActivity.this, mdr.user_type_image, R.drawable.no_pic, ivLevel);
                    }
                    tvName.setText(mdr.join_user_name);
                    // When join_mobile is empty, a message saying the user lacks permission to see
                    // the phone and should raise the membership level is shown in its place.
                    tvPhone.setText(Utils.isEmpty(mdr.join_mobile) ? "您暂无权限查看参与者电话，请提升会员等级" : mdr.join_mobile);
                    // Status "1" enables the button for approval and "3" disables it as already
                    // approved; any other status leaves the button as it was.
                    if (mdr.join_status.equals("1")) {
                        btnSubmit.setEnabled(true);
                        btnSubmit.setText("审核");
                    } else if (mdr.join_status.equals("3")) {
                        btnSubmit.setEnabled(false);
                        btnSubmit.setText("已审核");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                // Unlike ContactUsActivity, a failed load closes the screen instead of leaving the
                // error view up for a reload.
                finish();
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                finish();
            }
        });
    }

    //提交审核
    public void checkSubmit() {
        // Only the join id is sent for approval; the type parsed from the code is not part of this
        // request.
        Map<String, String> map = new HashMap<>();
        map.put("token", preferences.getToken());
        map.put("join_id", mid);
        AsynHttpRequest.httpPost(true, this, "https://www.platform-app.example/mapi/index.php?act=deal_support&act_2=add_audit", map, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String result, String describe) {
                try {
                    Utils.showToast(CheckActivity.this, describe);
                    // Closing on success returns the user to the previous screen; a rejection or
                    // error only shows a toast, so the button can be tapped again.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                Utils.showToast(CheckActivity.this, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(CheckActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    //点击事件
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_check_submit:
                checkSubmit();
                break;
        }
    }
}

/*
 * Entry screen for three applications: union master, new-media partner and new-media teacher. It
 * reloads the user's profile on every onResume, so statuses are fresh after returning from an
 * application screen. Clicks are ignored until that profile arrives. Each row reads its own status
 * field: 1 means already open and only shows a toast, 2 opens CheckingActivity, and any other
 * value opens the matching application screen. A RESULT_OK under request code 0 is passed back to
 * the caller and closes this screen.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.ShareDataResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;

public class AddMeActivity extends BaseActivity {
    /**
     * Last profile returned by the server; null until the first request succeeds, which onClick
     * uses as its "not ready" test.
     */
    private UserInfoResponse obj ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_me);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo();
    }

    private void initViews() {
        setTitles("新增");

        findViewById(R.id.layout_add_lmmz).setOnClickListener(this);
        findViewById(R.id.layout_add_xmtskls).setOnClickListener(this);
        findViewById(R.id.layout_add_xmthhr).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * True when any role_play entry has id "2" or "3". For example, ids ["1","3"] give true. A
     * null list gives false without looping.
     */
    private boolean roleHas23() {
        if(obj.role_play == null)
            return false;
        for (ShareDataResponse response:obj.role_play){
            if (response.id.equals("2") || response.id.equals("3")){
                return true;
            }
        }

        return false;
    }

    private void getUserInfo() {
        // Posts an empty form; success replaces the whole cached profile, while failures leave the
        // previous one in place.
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/userInfoo", new HashMap<>(), UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                AddMeActivity.this.obj = obj;
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(AddMeActivity.this , describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(this , "网络开小差啦");
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // 用户信息尚未加载完成
        if (obj == null){
            return;
        }
        // Example: co_check 2 on the union row opens CheckingActivity, while 0 or any value other
        // than 1 and 2 opens ApplyUnionMasterActivity; the other two rows use nmosp_check and
        // ut_state the same way.
        switch (v.getId()){
            case R.id.layout_add_lmmz:
                if (obj.co_check == 1){
                    Utils.showToast(AddMeActivity.this , "联盟盟主已开通");
                }else if (obj.co_check == 2){
                    startActivity(new Intent(this , CheckingActivity.class));
                }else {
                    startActivity(new Intent(this , ApplyUnionMasterActivity.class));
                }
                break;
            case R.id.layout_add_xmthhr:
                if (obj.nmosp_check == 1){
                    Utils.showToast(AddMeActivity.this , "新媒体合伙人已开通");
                }else if (obj.nmosp_check == 2){
                    startActivity(new Intent(this , CheckingActivity.class));
                }else {
                    startActivity(new Intent(this , ApplyNewMediaHHRActivity.class));
                }
                break;
            case R.id.layout_add_xmtskls:
                if (obj.ut_state == 1){
                    Utils.showToast(AddMeActivity.this , "新媒体授课老师已开通");
                }else if (obj.ut_state == 2){
                    startActivity(new Intent(this , CheckingActivity.class));
                }else {
                    startActivity(new Intent(this , ApplyNewMediaJSActivity.class));
                }
                break;
        }
    }
}

/*
 * Acts as a hub for two applications, reached through the layout_auth_zx and layout_auth_js rows.
 * User info is fetched again on every resume and cached in obj. Each row reads that cache to
 * decide whether to refetch, open CheckingActivity, show a toast, or start the matching
 * application screen for a result with request code 0. A RESULT_OK from either screen closes this
 * one with RESULT_OK as well.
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

public class AuthActivity extends BaseActivity {
    /**
     * Null until the first successful fetch; each later success replaces it, and a failure leaves
     * the previous value in place.
     */
    private UserInfoResponse obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_auth);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate means returning from a child screen picks up the
        // changed states.
        getUserInfo();
    }

    private void initViews() {
        setTitles("资格认证");
        // Passing this works because BaseActivity is a click listener; taps arrive in the onClick
        // override below.
        findViewById(R.id.layout_auth_zx).setOnClickListener(this);
        findViewById(R.id.layout_auth_js).setOnClickListener(this);
    }

    private void getUserInfo() {

        AsynHttpRequest.httpPostMAP(
                this,
                "https://platform.example/api/user/userInfoo",
                new HashMap<>(),
                UserInfoResponse.class,
                new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String describe) {
                        AuthActivity.this.obj = obj;
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(AuthActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(this, "网络开小差啦");
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both rows launch with request code 0, so a successful result from either screen ends
        // this one.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Scans role_play for an entry whose id is "5" and returns false when the list is null; obj
     * must already be loaded.
     */
    private boolean roleHas5() {
        if (obj.role_play == null) {
            return false;
        }
        for (ShareDataResponse res :
                obj.role_play) {
            if (res.id.equals("5")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan for id "21"; the layout_auth_js branch uses it to decide whether to show a toast.
     */
    private boolean roleHas21() {
        if (obj.role_play == null) {
            return false;
        }
        for (ShareDataResponse res :
                obj.role_play) {
            if (res.id.equals("21")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_auth_zx:
                // With nothing cached yet, a tap only starts a fetch; the user has to tap again
                // once it arrives.
                if (obj == null) {
                    getUserInfo();
                    return;
                } else if (obj.consult_state == 2) {
                    startActivity(new Intent(this, CheckingActivity.class));
                    return;
                }

                startActivityForResult(new Intent(this, ZXSAuthNewActivity.class), 0);
                break;

            case R.id.layout_auth_js:
                if (obj == null) {
                    getUserInfo();
                    return;
                } else if (obj.ut_state == 1 && roleHas21()) {
                    Utils.showToast(this, "您已经是讲师了");
                    return;
                } else if (obj.ut_state == 2) {
                    startActivity(new Intent(this, CheckingActivity.class));
                    return;
                }
                startActivityForResult(new Intent(this, JSAuthActivity.class), 0);
                break;
        }
    }
}

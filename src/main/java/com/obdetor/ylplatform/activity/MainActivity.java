package com.obdetor.ylplatform.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.home.HomeFragment;
import com.obdetor.ylplatform.msg.MsgFragment;
import com.obdetor.ylplatform.me.MeFragment;
import com.obdetor.ylplatform.team.TeamFragment;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.SelectRuleDialog;

import java.util.HashMap;

/**
 * The app's main screen: a tab bar over the home, team, message and me tabs. The "isMe" extra
 * opens the me tab; otherwise the tab last shown (Const.lastIndex) comes back. Until the user
 * agrees to the privacy rules, the rule dialog asks on each start.
 */
public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    /** Set in onCreate and cleared in onDestroy. */
    public static MainActivity instance;
    /** The logged-in user, loaded on every resume; null while logged out. */
    public static UserInfoResponse obj;
    /** The last known position, 0 when unknown. */
    public double la, lo;
    private static final int[] TABS = {R.id.rb_main_home, R.id.rb_main_team, R.id.rb_main_msg, R.id.rb_main_me};
    private final Fragment[] fragments = new Fragment[TABS.length];
    private RadioGroup rgMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);
        rgMain = findViewById(R.id.rg_main);
        rgMain.setOnCheckedChangeListener(this);
        for (int i = 0; i < TABS.length; i++) {
            fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
        }
        if (fragments[3] != null) {
            ((MeFragment) fragments[3]).setOnCheckMeListener(() -> rgMain.check(R.id.rb_main_team));
        }
        readLocation();
        showRule();
        rgMain.check(TABS[getIntent().getBooleanExtra("isMe", false) ? TABS.length - 1 : Const.lastIndex]);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("isMe", false)) {
            rgMain.check(TABS[TABS.length - 1]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * Until the user agrees to the privacy policy and user agreement, they are asked on every
     * start; the outside SDKs (WeChat) start only after the agreement.
     */
    private void showRule() {
        if (preferences.getShowRule()) {
            return;
        }
        SelectRuleDialog dialog = new SelectRuleDialog(this);
        dialog.setOnRuleDoneListener(select -> {
            if (select == 0) {
                startActivity(new Intent(this, WebActivity.class).putExtra("title", "隐私政策").putExtra("url", "https://platform.example/#/pages/index/user_secret"));
            } else if (select == 3) {
                startActivity(new Intent(this, WebActivity.class).putExtra("title", "用户协议").putExtra("url", "https://platform.example/#/pages/index/user_rule"));
            } else if (select == 2) {
                preferences.setShowRule(true);
            }
        });
        dialog.show();
    }

    private void readLocation() {
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location location = getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            la = location.getLatitude();
            lo = location.getLongitude();
        }
    }

    private void getUserInfo() {
        if (Utils.isEmpty(preferences.getToken())) {
            obj = null;
            return;
        }
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/user/userInfoo", new HashMap<>(), UserInfoResponse.class,
                new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse userInfo, String describe) {
                        obj = userInfo;
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                });
    }

    /** The fragment of a tab; a tab joins as its fragment comes into the build. */
    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new TeamFragment();
            case 2:
                return new MsgFragment();
            case 3:
                MeFragment meFragment = new MeFragment();
                // The me tab's team entry switches to the team tab.
                meFragment.setOnCheckMeListener(() -> rgMain.check(R.id.rb_main_team));
                return meFragment;
            default:
                return null;
        }
    }

    private void showTab(int index) {
        Const.lastIndex = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragments[index] == null) {
            fragments[index] = newTab(index);
            if (fragments[index] != null) {
                transaction.add(R.id.layout_main, fragments[index], "tab" + index);
            }
        }
        // Every tab is hidden before the chosen one is shown, so exactly one stays visible.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        if (fragments[index] != null) {
            transaction.show(fragments[index]);
        }
        transaction.commitNow();
        if (index == 0) {
            // The home ad, once, for a logged-in user (committed now, so the tab is attached).
            ((HomeFragment) fragments[0]).getCouponImage();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == checkedId) {
                showTab(i);
            }
        }
    }
}

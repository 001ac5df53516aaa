/*
 * Hosts four tabs in one container, switched by a RadioGroup. Each tab's fragment is created and
 * added on its first selection and kept afterwards. Every switch hides all created fragments and
 * shows the chosen one in one transaction, so switching does not recreate fragments. The home tab
 * is shown on create. A static instance points at this activity between onCreate and onDestroy,
 * and onDestroy also resets Const.unionId.
 */
package com.obdetor.ylplatform.love;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentTransaction;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragmentActivity;
import com.obdetor.ylplatform.msg.MsgFragment;
import com.obdetor.ylplatform.net.Const;

/**
 * 婚恋盟主页
 */
public class LoveMainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Static reference to the live activity, set in onCreate and cleared in onDestroy, so it is
     * null whenever no instance is alive.
     */
    public static LoveMainActivity instance;
    private LoveHomeFragment loveHomeFragment; //推荐
    private LoveActListFragment loveActListFragment; //活动
    private MsgFragment msgFragment;//消息
    private LoveMeFragment loveMeFragment; //我的
    public RadioButton rbRecommend; //推荐

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_love_main);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // Destroying this screen resets the shared union id to an empty string.
        Const.unionId = "";
    }

    private void initView() {
        RadioGroup rgSchool = (RadioGroup) findViewById(R.id.rg_love_main);
        rgSchool.setOnCheckedChangeListener(this);
        rbRecommend = (RadioButton) findViewById(R.id.rb_love_main_home);
        initLoveHomeFragment();
    }

    private void initLoveHomeFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The null check makes creation lazy and single: later selections reuse the same fragment
        // object.
        if (loveHomeFragment == null) {
            loveHomeFragment = new LoveHomeFragment();
            transaction.add(R.id.layout_love_main, loveHomeFragment);
        }
        // hideFragment also hides a fragment just added in this transaction, but the following
        // show is applied after it, so the chosen fragment ends up visible.
        hideFragment(transaction);
        transaction.show(loveHomeFragment);
        transaction.commit();
    }

    private void initLoveActListFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (loveActListFragment == null) {
            loveActListFragment = new LoveActListFragment();
            transaction.add(R.id.layout_love_main, loveActListFragment);
        }
        hideFragment(transaction);
        transaction.show(loveActListFragment);
        transaction.commit();
    }

    private void initLoveMsgFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (msgFragment == null) {
            msgFragment = new MsgFragment();
            transaction.add(R.id.layout_love_main, msgFragment);
        }
        hideFragment(transaction);
        transaction.show(msgFragment);
        transaction.commit();
    }

    private void initLoveMeFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (loveMeFragment == null) {
            loveMeFragment = new LoveMeFragment();
            transaction.add(R.id.layout_love_main, loveMeFragment);
        }
        hideFragment(transaction);
        transaction.show(loveMeFragment);
        transaction.commit();
    }

    /**
     * Only fragments already created are hidden; null ones have never been added and need nothing.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (loveHomeFragment != null) {
            transaction.hide(loveHomeFragment);
        }
        if (loveActListFragment != null) {
            transaction.hide(loveActListFragment);
        }
        if (msgFragment != null) {
            transaction.hide(msgFragment);
        }
        if (loveMeFragment != null) {
            transaction.hide(loveMeFragment);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A checked id that matches no case leaves the displayed fragment unchanged.
        switch (checkedId) {
            case R.id.rb_love_main_home:
                initLoveHomeFragment();
                break;
            case R.id.rb_love_main_activity:
                initLoveActListFragment();
                break;
            case R.id.rb_love_main_msg:
                initLoveMsgFragment();
                break;
            case R.id.rb_love_main_me:
                initLoveMeFragment();
                break;
        }
    }
}

/*
 * Hosts the user's coupon list inside R.id.layout_coupon and, when started with useNow, also acts
 * as a coupon picker. The intent extras useNow, type and classic are read once in initView and
 * forwarded to the fragment as arguments. At startup only CouponNotFragment is shown. It is looked
 * up by its "couponNot" tag before one is created, so a recreated activity reuses the existing
 * one. hideFragment hides every fragment that exists before the chosen one is shown. The title-bar
 * menu, added only in picker mode, returns RESULT_OK with no coupon extra.
 */
package com.obdetor.ylplatform.me;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragmentActivity;

/**
 * 我的券
 * */
public class CouponActivity extends BaseFragmentActivity{

    private CouponWaitFragment couponWaitFragment;
    private CouponNotFragment couponNotFragment;
    /**
     * Read from the intent's "useNow" extra and defaults to false. It also decides whether the
     * title-bar menu appears.
     */
    private boolean useNow=false;//是否选择券后返回
    /**
     * Defaults to -1 when the intent has no "type" extra.
     */
    private int type=-1;//优惠卷类型
    private String classic="";//优惠卷属性

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_coupon);
        initView();

    }

    private void initView(){
        setTitles("我的券");
        useNow=getIntent().getBooleanExtra("useNow",false);
        type=getIntent().getIntExtra("type",-1);
        // getStringExtra returns null when the extra is absent, which replaces the "" default.
        classic=getIntent().getStringExtra("classic");

        if(useNow){
            // Only in picker mode does the title bar get the "不使用券" menu that onClick handles.
            setRightMenu("不使用券");
        }
        initCouponNotFragment();
    }

    private void initCouponWaitFragment(){
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        // Created once with only the useNow argument. Later calls just change which fragment is
        // visible.
        if (couponWaitFragment ==null){
            couponWaitFragment =new CouponWaitFragment();
            Bundle bundle=new Bundle();
            bundle.putBoolean("useNow",useNow);
            couponWaitFragment.setArguments(bundle);
            transaction.add(R.id.layout_coupon, couponWaitFragment);
        }

        hideFragment(transaction);
        transaction.show(couponWaitFragment);
        transaction.commit();
    }

    private void initCouponNotFragment(){
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        if (couponNotFragment ==null){
            // An existing fragment is found by tag first, so a second copy is not added to the
            // container.
            couponNotFragment =(CouponNotFragment) getSupportFragmentManager().findFragmentByTag("couponNot");
        }
        if (couponNotFragment ==null){
            couponNotFragment =new CouponNotFragment();
            Bundle bundle=new Bundle();
            bundle.putBoolean("useNow",useNow);
            bundle.putInt("type",type);
            bundle.putString("classic",classic);
            couponNotFragment.setArguments(bundle);
            transaction.add(R.id.layout_coupon, couponNotFragment, "couponNot");
        }

        // Hiding comes before show in the same transaction, so the chosen fragment ends up
        // visible.
        hideFragment(transaction);
        transaction.show(couponNotFragment);
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction){
        if (couponWaitFragment !=null) {
            transaction.hide(couponWaitFragment);
        }
        if (couponNotFragment !=null) {
            transaction.hide(couponNotFragment);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Picker-mode menu. It returns RESULT_OK without a coupon and closes this screen.
        if (v.getId()==R.id.tv_view_title_menu){
            //不使用券
            setResult(RESULT_OK);
            finish();
        }
    }
}

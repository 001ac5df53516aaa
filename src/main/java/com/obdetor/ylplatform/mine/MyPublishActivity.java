/*
 * Hosts two fragments in one container, switches between them with a radio group and puts a scan
 * icon in the title bar. initView looks up any fragments the FragmentManager already holds under
 * their tags and then shows the movement fragment. Each switch method creates and adds its
 * fragment only when none exists, hides every existing fragment and shows the chosen one in a
 * single transaction, so at most one is visible at a time.
 */
package com.obdetor.ylplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragmentActivity;

/**
 * @className com.obdetor.ylplatform.mine.MyPublishActivity
 * @description: 我发布的
 */
public class MyPublishActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * These fields start from the tagged fragments the FragmentManager restores, so a recreated
     * activity reuses them instead of adding duplicates.
     */
    private MyMovementFragment myMovementFragment;
    private MyFreeFragment myFreeFragment;
    private RadioButton rbMovement, rbFree, rbPost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);

        setContentView(R.layout.activity_my_publish);
        initView();
    }

    private void initView() {
        setTitles("我发布的");
        setRightIcon(R.drawable.scan);
        RadioGroup mInstsPub = (RadioGroup) findViewById(R.id.rg_my_publish);
        mInstsPub.setOnCheckedChangeListener(this);
        rbMovement = (RadioButton) findViewById(R.id.rb_my_publish_movement);
        rbFree = (RadioButton) findViewById(R.id.rb_my_publish_free);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Lookups by tag return null on a fresh start and the existing instance after recreation;
        // the init methods below rely on that to decide whether to add.
        myMovementFragment = (MyMovementFragment) fragmentManager.findFragmentByTag("my_publish_movement");
        myFreeFragment = (MyFreeFragment) fragmentManager.findFragmentByTag("my_publish_free");
        // initView always ends by showing the movement fragment.
        initMyMovementFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 我的活动Fragment
     */
    private void initMyMovementFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (myMovementFragment == null) {
            myMovementFragment = new MyMovementFragment();
            // The tag given here must match the one searched for in initView, or recreation would
            // add a second copy.
            transaction.add(R.id.fl_my_publish_content, myMovementFragment, "my_publish_movement");
        }
        // Hiding both before showing one leaves a single visible fragment; the hide applied to the
        // target is overridden by the show in the same transaction.
        hideFragment(transaction);
        transaction.show(myMovementFragment);
        transaction.commit();
    }

    /**
     * 免费赠送Fragment
     */
    private void initMyFreeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (myFreeFragment == null) {
            myFreeFragment = new MyFreeFragment();
            transaction.add(R.id.fl_my_publish_content, myFreeFragment, "my_publish_free");
        }
        hideFragment(transaction);
        transaction.show(myFreeFragment);
        transaction.commit();
    }

    /**
     * Null fragments are skipped because each one is created only the first time its tab is
     * chosen.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (myMovementFragment != null) {
            transaction.hide(myMovementFragment);
        }
        if (myFreeFragment != null) {
            transaction.hide(myFreeFragment);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The title menu view opens the scanner; other ids do nothing here after the base
            // class has handled them.
            case R.id.tv_view_title_menu://扫一扫
                startActivity(new Intent(MyPublishActivity.this, ScannerActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_my_publish_movement://活动
                initMyMovementFragment();
                // The checked tab's label is set to 14sp and the other to 12sp, so the two sizes
                // swap with each tab change.
                rbMovement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rbFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;

            case R.id.rb_my_publish_free://免费赠送
                initMyFreeFragment();
                rbMovement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;

            default:
                break;
        }
    }
}

/*
 * Hosts two tab fragments in one container and switches between them with a RadioGroup:
 * MyMovementJoinFragment and MyFreeJoinFragment. Each tab is created the first time it is needed
 * and added under a fixed tag. After that it is only hidden or shown, so its list keeps its state
 * across switches. When the activity is recreated, both fragments are looked up by tag before any
 * transaction runs, so the fields point to the restored instances. The movement tab is shown at
 * start.
 */
package com.obdetor.ylplatform.mine;

import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.TypedValue;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragmentActivity;

public class MyJoinActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Stays null until the tab is first shown, or until a tagged instance is found in the fragment
     * manager.
     */
    private MyMovementJoinFragment myMovementJoinFragment;
    private MyFreeJoinFragment myFreeJoinFragment;
    private RadioButton rbMovement;
    private RadioButton rbFree;
    private RadioButton rbPost;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_publish);
        initView();
    }

    private void initView() {
        setTitles("我参加的");
        RadioGroup RGrecommend = (RadioGroup) findViewById(R.id.rg_my_publish);
        RGrecommend.setOnCheckedChangeListener(this);
        rbMovement = (RadioButton) findViewById(R.id.rb_my_publish_movement);
        rbFree = (RadioButton) findViewById(R.id.rb_my_publish_free);
        FragmentManager fm = getSupportFragmentManager();
        // The tag lookup must happen before initMyMovementFragment. Otherwise a recreated activity
        // would add a second fragment over the one the manager restored.
        myMovementJoinFragment = (MyMovementJoinFragment) fm.findFragmentByTag("my_join_movement");
        myFreeJoinFragment = (MyFreeJoinFragment) fm.findFragmentByTag("my_join_free");
        initMyMovementFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    //我的活动
    private void initMyMovementFragment(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Adding only when no instance exists keeps exactly one fragment per tag in the container.
        if (myMovementJoinFragment == null) {
            myMovementJoinFragment = new MyMovementJoinFragment();
            transaction.add(R.id.fl_my_publish_content, myMovementJoinFragment, "my_join_movement");
        }
        // Every known fragment is hidden first and the target is shown in the same transaction,
        // which leaves exactly one tab visible.
        hideFragment(transaction);
        transaction.show(myMovementJoinFragment);
        transaction.commit();
    }
    //我的拼单
    private void initMyFreeFragment(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (myFreeJoinFragment == null) {
            myFreeJoinFragment = new MyFreeJoinFragment();
            transaction.add(R.id.fl_my_publish_content, myFreeJoinFragment, "my_join_free");
        }
        hideFragment(transaction);
        transaction.show(myFreeJoinFragment);
        transaction.commit();
    }

    // 隐藏全部的Fragment
    private void hideFragment(FragmentTransaction transaction) {
        // The null checks skip tabs not yet created, for example the free tab before it is first
        // selected.
        if (myMovementJoinFragment != null) {
            transaction.hide(myMovementJoinFragment);
        }
        if (myFreeJoinFragment != null) {
            transaction.hide(myFreeJoinFragment);
        }
    }
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Ids other than the two tab buttons are ignored.
        switch (checkedId){
            case R.id.rb_my_publish_movement:
                initMyMovementFragment();
                // The selected tab's label is drawn at 14sp and the other at 12sp.
                rbMovement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rbFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;
            case R.id.rb_my_publish_free:
                initMyFreeFragment();
                rbMovement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
        }
    }
}

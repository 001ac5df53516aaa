/*
 * Hosts two collection fragments in one container and switches between them from a radio group by
 * hiding one and showing the other, so each keeps its view and loaded rows across tab switches.
 * The movement fragment is shown at start, and each fragment is created only the first time its
 * tab is picked. After the activity is recreated, onCreate takes back the fragments the fragment
 * manager restored, so they are reused instead of being added again.
 */
package com.obdetor.ylplatform.mine;

import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.util.TypedValue;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragmentActivity;

public class MyCollectionActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioButton rbMovement, rbFree;
    private MyMovementCollectionFragment myMovementCollectionFragment;
    private MyFreeCollectionFragment myFreeCollectionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_publish);

        // Must run before initView; otherwise both fields would be null after recreation, and a
        // second copy of each restored fragment would be added to the container.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof MyMovementCollectionFragment) {
                myMovementCollectionFragment = (MyMovementCollectionFragment) f;
            } else if (f instanceof MyFreeCollectionFragment) {
                myFreeCollectionFragment = (MyFreeCollectionFragment) f;
            }
        }

        initView();
    }

    private void initView() {
        setTitles("我收藏的");
        RadioGroup group = (RadioGroup) findViewById(R.id.rg_my_publish);
        group.setOnCheckedChangeListener(this);
        rbMovement = (RadioButton) findViewById(R.id.rb_my_publish_movement);
        rbFree = (RadioButton) findViewById(R.id.rb_my_publish_free);

        initMyMovementFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Leaves saving to the base class, which keeps the fragment manager state that the loop in
        // onCreate reads back.
        super.onSaveInstanceState(outState);
    }

    private void initMyMovementFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Adds the fragment only once; later calls just show the existing instance.
        if (myMovementCollectionFragment == null) {
            myMovementCollectionFragment = new MyMovementCollectionFragment();
            ft.add(R.id.fl_my_publish_content, myMovementCollectionFragment);
        }
        // Hides every fragment created so far, including the one about to be shown; the show call
        // after it makes that one visible again, so exactly one is visible.
        hideFragment(ft);
        ft.show(myMovementCollectionFragment);
        ft.commit();
    }

    private void initMyFreeFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (myFreeCollectionFragment == null) {
            myFreeCollectionFragment = new MyFreeCollectionFragment();
            ft.add(R.id.fl_my_publish_content, myFreeCollectionFragment);
        }
        hideFragment(ft);
        ft.show(myFreeCollectionFragment);
        ft.commit();
    }

    private void hideFragment(FragmentTransaction ft) {
        // The null checks are needed because a fragment does not exist until its tab has been
        // opened.
        if (myMovementCollectionFragment != null) {
            ft.hide(myMovementCollectionFragment);
        }
        if (myFreeCollectionFragment != null) {
            ft.hide(myFreeCollectionFragment);
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_my_publish_movement:
                initMyMovementFragment();
                // The checked tab's label gets 14sp and the other gets 12sp.
                rbMovement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                rbFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                break;
            case R.id.rb_my_publish_free:
                initMyFreeFragment();
                rbMovement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                rbFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                break;
        }
    }
}

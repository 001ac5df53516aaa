/*
 * Shows one of three collection lists as fragments in a single container and switches between them
 * with a radio group. Each tab adds its fragment on first use or reuses the existing one, then
 * hides all three and shows the chosen one in the same transaction. After recreation, fragments
 * restored by the FragmentManager are bound back to the fields first, so they are not added twice.
 * The isLoveMe intent extra selects the second tab at start; otherwise the first is shown.
 */
package com.obdetor.ylplatform.love;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragmentActivity;

public class LoveCollectionActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private LoveCollectionLoveFragment loveCollectionLoveFragment;
    private LoveCollectionLoveMeFragment loveCollectionLoveMeFragment;
    private LoveCollectionLoveEachFragment loveCollectionLoveEachFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored fragments are already in the manager; binding them here stops the init methods
        // from creating and adding duplicates.
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof LoveCollectionLoveFragment)
                    loveCollectionLoveFragment = (LoveCollectionLoveFragment) fragment;
                else if (fragment instanceof LoveCollectionLoveMeFragment)
                    loveCollectionLoveMeFragment = (LoveCollectionLoveMeFragment) fragment;
                else if (fragment instanceof LoveCollectionLoveEachFragment)
                    loveCollectionLoveEachFragment = (LoveCollectionLoveEachFragment) fragment;
            }
        }
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_love_collection);
        initView();
    }

    private void initView() {
        setTitles("收藏");
        ((RadioGroup) findViewById(R.id.rg_love_collection)).setOnCheckedChangeListener(this);

        RadioButton rb_love_collection_love_me=findViewById(R.id.rb_love_collection_love_me);
        boolean ise=getIntent().getBooleanExtra("isLoveMe",false);
        // Checking the button fires onCheckedChanged, which shows the second fragment, so the
        // listener must be set before this line; without the extra the first fragment is shown
        // directly.
        if (ise){
            rb_love_collection_love_me.setChecked(true);
        }else{
            initLoveFragment();
        }
    }

    private void initLoveFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added only on first use; hiding all and then showing this one in the same transaction
        // leaves only this fragment visible, even when it was just added.
        if (loveCollectionLoveFragment == null) {
            loveCollectionLoveFragment = new LoveCollectionLoveFragment();
            transaction.add(R.id.layout_love_collection, loveCollectionLoveFragment);
        }
        hideFragment(transaction);
        transaction.show(loveCollectionLoveFragment);
        transaction.commit();
    }

    private void initLoveMeFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (loveCollectionLoveMeFragment == null) {
            loveCollectionLoveMeFragment = new LoveCollectionLoveMeFragment();
            transaction.add(R.id.layout_love_collection, loveCollectionLoveMeFragment);
        }
        hideFragment(transaction);
        transaction.show(loveCollectionLoveMeFragment);
        transaction.commit();
    }

    private void initLoveEachFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (loveCollectionLoveEachFragment == null) {
            loveCollectionLoveEachFragment = new LoveCollectionLoveEachFragment();
            transaction.add(R.id.layout_love_collection, loveCollectionLoveEachFragment);
        }
        hideFragment(transaction);
        transaction.show(loveCollectionLoveEachFragment);
        transaction.commit();
    }

    /**
     * Hides whichever of the three exist; the null checks skip tabs not yet opened.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (loveCollectionLoveFragment != null)
            transaction.hide(loveCollectionLoveFragment);
        if (loveCollectionLoveMeFragment != null)
            transaction.hide(loveCollectionLoveMeFragment);
        if (loveCollectionLoveEachFragment != null)
            transaction.hide(loveCollectionLoveEachFragment);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Unknown ids are ignored.
        switch (checkedId) {
            case R.id.rb_love_collection_love:
                initLoveFragment();
                break;
            case R.id.rb_love_collection_love_me:
                initLoveMeFragment();
                break;
            case R.id.rb_love_collection_love_each:
                initLoveEachFragment();
                break;
        }
    }
}

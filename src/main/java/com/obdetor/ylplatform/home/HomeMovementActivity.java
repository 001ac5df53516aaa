/*
 * Hosts five tab pages and shows one fragment at a time inside a single container. The start tab
 * comes from the launching intent's "index" extra. Checking its radio button fires
 * onCheckedChanged, which restyles the tab strip and calls the matching init method. Each init
 * method creates its fragment on first use and adds it, then hides every existing fragment and
 * shows the chosen one, all in one transaction, so pages are kept alive rather than replaced.
 * After the activity is recreated, the fields are re-bound to the fragments the fragment manager
 * restored, before any tab is checked.
 */
package com.obdetor.ylplatform.home;

import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragmentActivity;

public class HomeMovementActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioButton rbPrivate;
    private RadioButton rbOfficial;
    private RadioButton rbFree;
    private RadioButton rbShowTime;
    private RadioButton rbLove;
    private ImageView ivPrivate;
    private ImageView ivOfficial;
    private ImageView ivFree;
    private ImageView ivShowTime;
    private ImageView ivLove;

    /**
     * The five fragment fields also serve as a created-yet flag. Null means the page has not been
     * added, so the init methods add it once and after that only show or hide it.
     */
    private MovementPrivateFragment movementPrivateFragment;
    private MovementOfficialFragment movementOfficialFragment;
    private FreeFragment freeFragment;
    private ShowTimeFragment showTimeFragment;
    private LoveFragment loveFragment;
    /**
     * Tab position from the launching intent, 0 to 4 in the order private, official, free, show
     * time, love. It is read once in initView and is not updated by later tab switches.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_home_movement);
        // Restoring has to happen before initView, because initView checks a tab and that
        // immediately runs a fragment transaction based on these fields. With the fields still
        // null, a second copy of each restored fragment would be added on top of the old one.
        if (savedInstanceState != null) {
            restoreFragments();
        }
        initView();
    }

    /**
     * Walks the fragments the support fragment manager brought back after recreation and puts each
     * into the field of its own type. Fragments of other types are ignored, and a page that was
     * never opened stays null.
     */
    private void restoreFragments() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MovementPrivateFragment) {
                movementPrivateFragment = (MovementPrivateFragment) fragment;
            } else if (fragment instanceof MovementOfficialFragment) {
                movementOfficialFragment = (MovementOfficialFragment) fragment;
            } else if (fragment instanceof FreeFragment) {
                freeFragment = (FreeFragment) fragment;
            } else if (fragment instanceof ShowTimeFragment) {
                showTimeFragment = (ShowTimeFragment) fragment;
            } else if (fragment instanceof LoveFragment) {
                loveFragment = (LoveFragment) fragment;
            }
        }
    }

    private void initView() {
        setStatusBarHeight();
        RadioGroup rgHomeMovement = (RadioGroup) findViewById(R.id.rg_home_movement);
        // The listener is attached before any button is checked, so the setChecked calls at the
        // end of this method trigger onCheckedChanged and with it the first fragment transaction.
        rgHomeMovement.setOnCheckedChangeListener(this);
        rbPrivate = (RadioButton) findViewById(R.id.rb_home_movement_private);
        rbOfficial = (RadioButton) findViewById(R.id.rb_home_movement_official);
        rbFree = (RadioButton) findViewById(R.id.rb_home_movement_free);
        rbShowTime = (RadioButton) findViewById(R.id.rb_home_movement_showtime);
        rbLove = (RadioButton) findViewById(R.id.rb_home_movement_love);
        ivPrivate = (ImageView) findViewById(R.id.iv_home_movement_private);
        ivOfficial = (ImageView) findViewById(R.id.iv_home_movement_official);
        ivFree = (ImageView) findViewById(R.id.iv_home_movement_free);
        ivShowTime = (ImageView) findViewById(R.id.iv_home_movement_showtime);
        ivLove = (ImageView) findViewById(R.id.iv_home_movement_love);
        // The default 0 selects the private tab. Each button is checked only if its number
        // matches, so an index outside 0 to 4 checks none of them and no fragment is shown until a
        // tab is tapped.
        index = getIntent().getIntExtra("index", 0);
        rbPrivate.setChecked(index == 0);
        rbOfficial.setChecked(index == 1);
        rbFree.setChecked(index == 2);
        rbShowTime.setChecked(index == 3);
        rbLove.setChecked(index == 4);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The super call lets the fragment manager save the added fragments, which
        // restoreFragments later finds. No state of this activity is saved, so index is read again
        // from the intent.
        super.onSaveInstanceState(outState);
    }

    /**
     * Same pattern as the other four init methods: one transaction that adds this page the first
     * time, hides all pages, then shows this one.
     */
    private void initMovementPrivateFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (movementPrivateFragment == null) {
            movementPrivateFragment = new MovementPrivateFragment();
            // Added without a tag, so restoreFragments finds it again by type.
            transaction.add(R.id.fl_home_movement, movementPrivateFragment);
        }
        // hideFragment also hides the fragment about to be shown. Transaction operations run in
        // order, so the show that follows wins; putting show before this call would leave every
        // page hidden.
        hideFragment(transaction);
        transaction.show(movementPrivateFragment);
        transaction.commit();
    }

    private void initMovementOfficialFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (movementOfficialFragment == null) {
            movementOfficialFragment = new MovementOfficialFragment();
            transaction.add(R.id.fl_home_movement, movementOfficialFragment);
        }
        hideFragment(transaction);
        transaction.show(movementOfficialFragment);
        transaction.commit();
    }

    private void initFreeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (freeFragment == null) {
            freeFragment = new FreeFragment();
            transaction.add(R.id.fl_home_movement, freeFragment);
        }
        hideFragment(transaction);
        transaction.show(freeFragment);
        transaction.commit();
    }

    private void initShowTimeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (showTimeFragment == null) {
            showTimeFragment = new ShowTimeFragment();
            transaction.add(R.id.fl_home_movement, showTimeFragment);
        }
        hideFragment(transaction);
        transaction.show(showTimeFragment);
        transaction.commit();
    }

    private void initLoveFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (loveFragment == null) {
            loveFragment = new LoveFragment();
            transaction.add(R.id.fl_home_movement, loveFragment);
        }
        hideFragment(transaction);
        transaction.show(loveFragment);
        transaction.commit();
    }

    /**
     * Adds a hide operation for every fragment already created, including one added earlier in the
     * same transaction. Null fields are skipped because they were never added.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (movementPrivateFragment != null) {
            transaction.hide(movementPrivateFragment);
        }
        if (movementOfficialFragment != null) {
            transaction.hide(movementOfficialFragment);
        }
        if (freeFragment != null) {
            transaction.hide(freeFragment);
        }
        if (showTimeFragment != null) {
            transaction.hide(showTimeFragment);
        }
        if (loveFragment != null) {
            transaction.hide(loveFragment);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        // Each case gives the checked tab 14sp text and a visible indicator, and gives the other
        // four 12sp text and INVISIBLE indicators, then switches the page. For example, checking
        // rb_home_movement_free enlarges rbFree, shows ivFree and runs initFreeFragment. INVISIBLE
        // keeps the hidden indicators' space, so the strip layout does not shift.
        switch (checkedId) {
            case R.id.rb_home_movement_private:
                rbPrivate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rbOfficial.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbShowTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbLove.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                ivPrivate.setVisibility(View.VISIBLE);
                ivOfficial.setVisibility(View.INVISIBLE);
                ivFree.setVisibility(View.INVISIBLE);
                ivShowTime.setVisibility(View.INVISIBLE);
                ivLove.setVisibility(View.INVISIBLE);
                initMovementPrivateFragment();
                break;
            case R.id.rb_home_movement_official:
                rbPrivate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbOfficial.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rbFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbShowTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbLove.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                ivPrivate.setVisibility(View.INVISIBLE);
                ivOfficial.setVisibility(View.VISIBLE);
                ivFree.setVisibility(View.INVISIBLE);
                ivShowTime.setVisibility(View.INVISIBLE);
                ivLove.setVisibility(View.INVISIBLE);
                initMovementOfficialFragment();
                break;
            case R.id.rb_home_movement_free:
                rbPrivate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbOfficial.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rbShowTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbLove.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                ivPrivate.setVisibility(View.INVISIBLE);
                ivOfficial.setVisibility(View.INVISIBLE);
                ivFree.setVisibility(View.VISIBLE);
                ivShowTime.setVisibility(View.INVISIBLE);
                ivLove.setVisibility(View.INVISIBLE);
                initFreeFragment();
                break;
            case R.id.rb_home_movement_showtime:
                rbPrivate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbOfficial.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbShowTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rbLove.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                ivPrivate.setVisibility(View.INVISIBLE);
                ivOfficial.setVisibility(View.INVISIBLE);
                ivFree.setVisibility(View.INVISIBLE);
                ivShowTime.setVisibility(View.VISIBLE);
                ivLove.setVisibility(View.INVISIBLE);
                initShowTimeFragment();
                break;
            case R.id.rb_home_movement_love:
                rbPrivate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbOfficial.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbShowTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbLove.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                ivPrivate.setVisibility(View.INVISIBLE);
                ivOfficial.setVisibility(View.INVISIBLE);
                ivFree.setVisibility(View.INVISIBLE);
                ivShowTime.setVisibility(View.INVISIBLE);
                ivLove.setVisibility(View.VISIBLE);
                initLoveFragment();
                break;
            // Any other id, such as -1 when the group's check is cleared, changes nothing.
            default:
                break;
        }
    }
}

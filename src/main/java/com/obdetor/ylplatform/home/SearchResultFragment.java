/*
 * Hosts four search-result tabs in one container, one per list in the shared search result
 * (deal_data, user_data, dynamic_data, company_data), and switches between them from a radio
 * group. Each tab's fragment is created on its first selection and added to
 * fl_search_result_content. After that, selecting it calls its freshData instead of recreating it.
 * Every switch runs one transaction that hides all created tab fragments and then shows the chosen
 * one, and the checked button's label is enlarged. The deal tab is shown as soon as the view is
 * built.
 */
package com.obdetor.ylplatform.home;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;

public class SearchResultFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener
{

    private View view;

    private RadioButton rbMovement, rbUser, rbPost, rbFree;

    private SearchMovementFragment searchMovementFragment;
    private SearchUserFragment searchUserFragment;
    private SearchPostFragment searchPostFragment;
    private SearchFreeFragment searchFreeFragment;

    @Override
    public void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg2)
    {
        // Caching the inflated view means initView, and with it the first transaction that adds
        // the deal tab, runs only once per fragment instance.
        if (view == null)
        {
            view = inflater.inflate(R.layout.fragment_search_result, null);
            initView(view);
        }
        return view;
    }

    private void initView(View view)
    {
        ((RadioGroup) view.findViewById(R.id.rg_search_result)).setOnCheckedChangeListener(this);
        initSearchMovementFragment();
        rbMovement = (RadioButton) view.findViewById(R.id.rb_search_result_movement);
        rbUser = (RadioButton) view.findViewById(R.id.rb_search_result_user);
        rbPost = (RadioButton) view.findViewById(R.id.rb_search_result_post);
        rbFree = (RadioButton) view.findViewById(R.id.rb_search_result_free);
    }

    /**
     * Public, unlike the other three switchers. On an existing tab it reloads data from the
     * current search result before showing it, and it leaves the radio labels' text sizes
     * unchanged.
     */
    public void initSearchMovementFragment()
    {
        // Transactions go through the hosting activity's fragment manager, while the target
        // container lives inside this fragment's view.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (searchMovementFragment == null)
        {
            searchMovementFragment = new SearchMovementFragment();
            transaction.add(R.id.fl_search_result_content, searchMovementFragment);
        } else
        {
            searchMovementFragment.freshData();
        }
        // The new fragment is already in its field, so hideFragment hides it too. Show must come
        // after hide in the same transaction, so that the chosen tab ends up visible and every
        // other tab hidden.
        hideFragment(transaction);
        transaction.show(searchMovementFragment);
        // commit schedules the transaction rather than applying it at once, so a new tab's
        // onCreateView and first freshData run later.
        transaction.commit();
    }

    private void initSearchUserFragment()
    {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (searchUserFragment == null)
        {
            searchUserFragment = new SearchUserFragment();
            transaction.add(R.id.fl_search_result_content, searchUserFragment);
        } else
        {
            searchUserFragment.freshData();
        }
        hideFragment(transaction);
        transaction.show(searchUserFragment);
        transaction.commit();
    }

    private void initSearchPostFragment()
    {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (searchPostFragment == null)
        {
            searchPostFragment = new SearchPostFragment();
            transaction.add(R.id.fl_search_result_content, searchPostFragment);
        } else
        {
            searchPostFragment.freshData();
        }
        hideFragment(transaction);
        transaction.show(searchPostFragment);
        transaction.commit();
    }

    private void initSearchFreeFragment()
    {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (searchFreeFragment == null)
        {
            searchFreeFragment = new SearchFreeFragment();
            transaction.add(R.id.fl_search_result_content, searchFreeFragment);
        } else
        {
            searchFreeFragment.freshData();
        }
        hideFragment(transaction);
        transaction.show(searchFreeFragment);
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction)
    {
        // Null checks skip tabs that have never been selected, since those were never added.
        if (searchMovementFragment != null)
            transaction.hide(searchMovementFragment);
        if (searchUserFragment != null)
            transaction.hide(searchUserFragment);
        if (searchPostFragment != null)
            transaction.hide(searchPostFragment);
        if (searchFreeFragment != null)
            transaction.hide(searchFreeFragment);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // The selected tab's label is set to 14sp and the other three to 12sp. For example,
        // checking the post button gives post 14 and movement, user and free 12.
        switch (checkedId)
        {
            case R.id.rb_search_result_free:
                initSearchFreeFragment();
                rbMovement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbPost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case R.id.rb_search_result_movement:
                initSearchMovementFragment();
                rbMovement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rbUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbPost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;
            case R.id.rb_search_result_post:
                initSearchPostFragment();
                rbMovement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbPost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rbFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;
            case R.id.rb_search_result_user:
                initSearchUserFragment();
                rbMovement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rbPost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbFree.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                break;
        }
    }

}

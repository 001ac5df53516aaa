/*
 * Hosts three child fragments, the friend list, recommended friends and newest friends, in the
 * container fl_friend and switches between them through a radio group. Each tab's fragment is
 * created and added the first time it is chosen; every switch then hides all existing ones and
 * shows the chosen one, so each keeps its state while hidden. After the activity is recreated,
 * onCreate picks up the fragments the activity's FragmentManager already holds, so they are reused
 * and not added a second time. The checked tab gets 16sp text and a visible indicator, while the
 * other two get 12sp text and an invisible indicator.
 */
package com.obdetor.ylplatform.friend;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.tools.StatusBarUtil;

/***
 * 朋友
 */
public class FriendFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Root view kept across onCreateView calls so the layout and the first tab are set up only
     * once per instance.
     */
    private View view;
    private RadioButton rbList, rbRecommend, rbNew;
    private ImageView ivList, ivRecommend, ivNew;
    /**
     * Each of the three stays null until its tab is first shown or it is found again on restore;
     * hideFragment relies on those nulls.
     */
    private ListFragment listFragment;
    private RecommendFragment recommendFragment;
    private NewFragment newFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on restore; on a fresh start all three stay null and are created when needed.
        if (savedInstanceState != null && getActivity() != null) {
            // Searched in the activity's manager because every transaction here is made on the
            // activity's manager, not the child manager.
            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ListFragment) {
                    listFragment = (ListFragment) fragment;
                } else if (fragment instanceof RecommendFragment) {
                    recommendFragment = (RecommendFragment) fragment;
                } else if (fragment instanceof NewFragment) {
                    newFragment = (NewFragment) fragment;
                }
            }
        }
    }

    /**
     * When this fragment becomes visible again, the dark status-bar mode is applied once more.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatusBarUtil.setDarkMode(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // Inflated with no parent, so the container is not used for the root's layout params.
            view = inflater.inflate(R.layout.fragment_friend, null);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        setStatusBarHeight(view, 0);
        ((RadioGroup) view.findViewById(R.id.rg_friend)).setOnCheckedChangeListener(this);
        rbList = (RadioButton) view.findViewById(R.id.rb_friend_list);
        rbRecommend = (RadioButton) view.findViewById(R.id.rb_friend_recommend);
        rbNew = (RadioButton) view.findViewById(R.id.rb_friend_new);
        ivList = (ImageView) view.findViewById(R.id.iv_friend_list);
        ivRecommend = (ImageView) view.findViewById(R.id.iv_friend_recommend);
        ivNew = (ImageView) view.findViewById(R.id.iv_friend_new);

        // The list tab is shown directly when the view is first built, without waiting for a radio
        // check event.
        initListFragment();
    }

    /**
     *  朋友列表
     */
    private void initListFragment() {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // The fragment is added only once; after that, switching only hides and shows it.
        if (listFragment == null) {
            listFragment = new ListFragment();
            transaction.add(R.id.fl_friend, listFragment);
        }
        // All existing tabs are hidden, the target included, and the show that follows in the same
        // transaction leaves only the target visible.
        hideFragment(transaction);
        transaction.show(listFragment);
        transaction.commit();
    }

    /**
     *  推荐朋友
     */
    private void initRecommendFragment() {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (recommendFragment == null) {
            recommendFragment = new RecommendFragment();
            transaction.add(R.id.fl_friend, recommendFragment);
        }
        hideFragment(transaction);
        transaction.show(recommendFragment);
        transaction.commit();
    }

    /**
     *  最新好友
     */
    private void initNewFragment() {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (newFragment == null) {
            newFragment = new NewFragment();
            transaction.add(R.id.fl_friend, newFragment);
        }
        hideFragment(transaction);
        transaction.show(newFragment);
        transaction.commit();
    }

    /**
     *  隐藏fragment
     */
    private void hideFragment(FragmentTransaction transaction) {
        // Tabs never opened have no fragment yet, so each one is hidden only if it exists.
        if (listFragment != null) {
            transaction.hide(listFragment);
        }
        if (recommendFragment != null) {
            transaction.hide(recommendFragment);
        }
        if (newFragment != null) {
            transaction.hide(newFragment);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // For example, checking rb_friend_recommend sets that button to 16sp and the other two to
        // 12sp, shows only ivRecommend, and then brings RecommendFragment to the front.
        switch (checkedId) {
            case R.id.rb_friend_list:
                rbList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                rbRecommend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbNew.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                ivList.setVisibility(View.VISIBLE);
                ivRecommend.setVisibility(View.INVISIBLE);
                ivNew.setVisibility(View.INVISIBLE);
                initListFragment();
                break;
            case R.id.rb_friend_recommend:
                rbList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbRecommend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                rbNew.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                ivList.setVisibility(View.INVISIBLE);
                ivRecommend.setVisibility(View.VISIBLE);
                ivNew.setVisibility(View.INVISIBLE);
                initRecommendFragment();
                break;
            case R.id.rb_friend_new:
                rbList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbRecommend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                rbNew.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                ivList.setVisibility(View.INVISIBLE);
                ivRecommend.setVisibility(View.INVISIBLE);
                ivNew.setVisibility(View.VISIBLE);
                initNewFragment();
                break;
        }
    }
}

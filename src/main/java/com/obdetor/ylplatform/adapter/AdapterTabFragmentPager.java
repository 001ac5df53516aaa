/*
 * Hands a ready-made list of fragments to a ViewPager by position, and its size is the page count.
 */
package com.obdetor.ylplatform.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页Fragment的ViewPager适配器
 */
public class AdapterTabFragmentPager extends FragmentPagerAdapter {

    private List<Fragment> listFragment;

    public AdapterTabFragmentPager(FragmentManager fm, List<Fragment> listFragment) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED; the
        // other pages stay at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.listFragment = listFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt instance as is; no fragment is created here.
        return listFragment.get(position);
    }

    @Override
    public int getCount() {
        return listFragment.size();
    }
}

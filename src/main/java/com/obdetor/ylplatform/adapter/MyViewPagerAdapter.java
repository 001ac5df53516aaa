/*
 * Pages a ViewPager through views that are already built, adding each to the container when shown
 * and removing it when dropped. The views stay in the list, so the same instance comes back on
 * revisit.
 */
package com.obdetor.ylplatform.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 页面为现成View的ViewPager适配器（首页分类菜单，每页一个GridView）
 */
public class MyViewPagerAdapter extends PagerAdapter {

    private List<View> viewList;

    public MyViewPagerAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so getCount does not throw before views are supplied.
        return viewList == null ? 0 : viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in viewList for reuse.
        container.removeView((View) object);
    }
}

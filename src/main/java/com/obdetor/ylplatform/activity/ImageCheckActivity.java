/*
 * Shows a swipeable gallery of the image addresses held in the shared static list Const.listPics,
 * opening at the page given by the "index" extra. The pager adapter builds one zoomable image view
 * per page on demand and removes it when the pager discards it. The page listener keeps the title
 * in "current/total" form. The list must be filled before this activity starts and is emptied in
 * onDestroy, so each launch needs a fresh fill.
 */
package com.obdetor.ylplatform.activity;

import android.content.Context;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ZoomImageView;

/**
 * 描述:查看图片
 */
public class ImageCheckActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private int position;
	private MyImgViewPager adapter;
	//---------------------------初始化---------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_check);
		initView();
	}
	public void initView() {
		position=getIntent().getIntExtra("index",0);
		viewPager= (ViewPager) findViewById(R.id.vp_image_check_viewpager);
		adapter=new MyImgViewPager(this);
		viewPager.setAdapter(adapter);
		// Jumps to the requested page; the default index 0 opens the first image.
		viewPager.setCurrentItem(position);//设置当前item
		// Keeps up to three pages on each side of the current one alive, so nearby images are not
		// rebuilt when swiping back.
		viewPager.setOffscreenPageLimit(3);//页面缓存
		viewPager.setPageMargin(Utils.dp2px(this,20.0F));//页面间距
		viewPager.addOnPageChangeListener(this);

		// The title is one-based: index 2 in a list of 5 images shows "3/5".
		setTitles((position+1)+"/"+Const.listPics.size());
	}
	//子view adapter
    public class MyImgViewPager extends PagerAdapter{
		Context context;
    	public MyImgViewPager(Context context) {
    		this.context=context;
		}
    	@Override
    	public int getCount() {
    		return Const.listPics.size();
    	}
    	@Override
    	public void destroyItem(ViewGroup container, int position, Object object) {
    		((ViewPager)container).removeView((View)object);
    	}
    	@Override
    	public Object instantiateItem(ViewGroup container, int position){
    		ZoomImageView imageView = new ZoomImageView(context);
			((ViewPager)container).addView(imageView);
			// Each page's image is taken from the shared list by the pager position of that page.
			Utils.showImage3(context, Const.listPics.get(position), R.drawable.no_pic, imageView);

    		return imageView;
    	}
    	@Override
    	public boolean isViewFromObject(View view, Object object) {
    		return view == object;
    	}
	}
	@Override // 页面滑动ing
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	@Override // 页面选中
	public void onPageSelected(int position) {
		// Stored so the field tracks the page the user has swiped to.
		this.position=position;
		setTitles((position+1)+"/"+Const.listPics.size());
	}
	@Override // 页面滑动时状态改变
	public void onPageScrollStateChanged(int state) {}
	@Override // 活动销毁
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared list after the gallery closes; getCount then reports zero.
		Const.listPics.clear();
	}
}

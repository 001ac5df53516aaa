/*
 * Shows a coupon list in the shared XListView layout, backed by an AdapterCouponUse built from the
 * host activity. Pull-to-refresh, load-more, a tap on the empty view and the LoadDataLayout reload
 * button each get a handler. Every handler only resets or advances the page counter, and the two
 * pull gestures also clear showLoadDataLayout. No handler fetches data or touches the adapter.
 */
package com.obdetor.ylplatform.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterCouponUse;
import com.obdetor.ylplatform.view.XListView;

/**
 * 优惠券页面
 */
public class CouponUseFragment extends BaseFragment implements XListView.IXListViewListener {
	
	private AdapterCouponUse adapter;
	private XListView xListView;
	private TextView tvEmpty;
	private LoadDataLayout loadDataLayout;
	private boolean showLoadDataLayout = true;
	public int page = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_xlist, container, false);
		initViews(view);
		return view;
	}
	
	/**
	 * 控件初始化
	 */
	private void initViews(View view) {
		xListView = view.findViewById(R.id.xlv_list);
		adapter = new AdapterCouponUse(activity);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		// Only pull-to-refresh is on at first, and load-more stays off.
		xListView.setPullLoadEnable(false);
		tvEmpty = view.findViewById(R.id.empty);
		tvEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = 1;
			}
		});
		loadDataLayout = view.findViewById(R.id.loadDataLayout);
		// Starting in SUCCESS shows the list content at once, with no loading or error state.
		loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
			@Override
			public void onReload(View v, int status) {
				page = 1;
			}
		});
	}
	
	@Override
	public void onRefresh() {
		showLoadDataLayout = false;
		// A refresh puts paging back at page 1.
		page = 1;
	}
	
	@Override
	public void onLoadMore() {
		showLoadDataLayout = false;
		// Each load-more gesture moves the page counter up by one.
		page++;
	}
}

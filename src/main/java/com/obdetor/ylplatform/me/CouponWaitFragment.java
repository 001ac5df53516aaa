/*
 * Loads a paged list of coupons from the server into a shared list, and lets the user claim one or
 * act on one that is already claimed. getCoupon posts the current page, replaces the list on page
 * 1 or appends to it otherwise, and drives LoadDataLayout through its loading, success, error and
 * no-network states. Refresh, load-more, the empty view and the reload button all adjust page and
 * then call getCoupon again. Claiming a coupon through ownCoupon changes that coupon's state in
 * place. When the fragment was opened in selection mode, tapping a claimed coupon hands it back to
 * the host activity as its result.
 */
package com.obdetor.ylplatform.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterCouponNot;
import com.obdetor.ylplatform.home.MoreTeacherActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CouponResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 优惠券页面
 */
public class CouponWaitFragment extends BaseFragment implements XListView.IXListViewListener {
	
	/**
	 * The adapter gets this same list instance, so it is changed in place and followed by
	 * notifyDataSetChanged, never reassigned.
	 */
	private List<CouponResponse> list;
	private AdapterCouponNot adapter;
	private XListView xListView;
	private TextView tvEmpty;
	private LoadDataLayout loadDataLayout;
	private boolean showLoadDataLayout = true;
	public int page = 1;
	/**
	 * Set from the fragment arguments. When true, a claimed coupon is returned to the caller
	 * instead of opening another screen.
	 */
	private boolean useNow = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_xlist, container, false);
		initViews(view);
		getCoupon();
		return view;
	}
	
	/**
	 * 控件初始化
	 */
	private void initViews(View view) {
		// The fragment must be created with an arguments bundle, because getBoolean is called on
		// it directly.
		useNow = getArguments().getBoolean("useNow");
		xListView = view.findViewById(R.id.xlv_list);
		list = new ArrayList<>();
		adapter = new AdapterCouponNot(activity, list);
		adapter.setOnOperaListener(new AdapterCouponNot.OnOperaListener() {
			@Override
			public void onOpera(CouponResponse coupon, int index) {
				// State 0 sends a claim request. State 1 either returns the coupon or opens
				// MoreTeacherActivity. Any other state does nothing.
				if(coupon.state == 0) { //立即领取
					ownCoupon(coupon, index);
				} else if(coupon.state == 1) { //立即使用
					if(useNow){ //直接返回被选中的优惠券给本次购买
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("coupon", coupon);
						intent.putExtras(bundle);
						// The coupon goes back as the Serializable extra "coupon" with RESULT_OK,
						// and the activity then closes.
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					} else {
						startActivity(new Intent(activity, MoreTeacherActivity.class));
					}
				}
			}
		});
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		tvEmpty = view.findViewById(R.id.empty);
		tvEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = 1;
				// A tap on the empty view reloads from the first page.
				getCoupon();
			}
		});
		loadDataLayout = view.findViewById(R.id.loadDataLayout);
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
			@Override
			public void onReload(View v, int status) {
				page = 1;
				getCoupon();
			}
		});
	}
	
	/**
	 * 获取优惠券
	 */
	private void getCoupon() {
		// LOADING is set only before the first pull gesture. After a refresh or load-more clears
		// the flag, later retries skip it as well.
		if(showLoadDataLayout) {
			loadDataLayout.setStatus(LoadDataLayout.LOADING);
		}
		Map<String, String> map = new HashMap<>();
		map.put("page", String.valueOf(page));
		// The state sent is always "0", whatever the page.
		map.put("state", "0");
		AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/couponUser", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
			@Override
			public void onRequestSuccess(JSONArray obj, String describe) {
				try {
					loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
					// On page 1 the list is cleared first, so a refresh replaces the items. Later
					// pages append to what is already there.
					if (page == 1) {
						list.clear();
					}
					int size = obj.length();
					Utils.onLoad(true, size, xListView);
					for (int i = 0; i < size; i++) {
						// Each array element is turned back into a string and parsed by Gson into
						// a CouponResponse.
						CouponResponse response = new Gson().fromJson(obj.getJSONObject(i).toString(), CouponResponse.class);
						list.add(response);
					}
					adapter.notifyDataSetChanged();
					// The empty view is attached only after the first successful response, so the
					// empty text cannot show before any data has arrived.
					xListView.setEmptyView(tvEmpty);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onRequestFail(int code, Object data, String describe) {
				loadDataLayout.setStatus(LoadDataLayout.ERROR);
				// The server's description replaces the default error text in the error state.
				loadDataLayout.setErrorText(describe);
			}
		}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
	}
	
	/**
	 * 拥有优惠券
	 * @param position 索引
	 */
	private void ownCoupon(CouponResponse coupon, int position) {
		Map<String, String> map = new HashMap<>();
		map.put("coupon_id", coupon.id);
		AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/getCoupon", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
			@Override
			public void onRequestSuccess(Object obj, String describe) {
				Utils.showToast(activity, "领取成功");
				// The local state becomes 1, so the same coupon is now handled as claimed the next
				// time it is tapped.
				coupon.state = 1;
				// Writes the coupon back at the index the adapter passed in. That index must still
				// match the coupon's place in the list.
				list.set(position, coupon);
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onRequestFail(int code, Object data, String describe) {
				Utils.showToast(activity, describe);
			}
		}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
	}
	
	@Override
	public void onRefresh() {
		showLoadDataLayout = false;
		page = 1;
		// From here on, showLoadDataLayout stays false, so getCoupon no longer sets the
		// full-screen LOADING state.
		getCoupon();
	}
	
	@Override
	public void onLoadMore() {
		showLoadDataLayout = false;
		page++;
		// The page is advanced before the request, so a failed load-more still leaves the counter
		// one higher.
		getCoupon();
	}
}

/*
 * Shows one official activity. It loads the activity by the id passed in the launching intent,
 * fills a banner, a countdown, the price, a participant grid and an action button from the
 * response, and lets the user collect, comment, share, report, open the address on a map, call the
 * contact or join. A main-thread Handler drives a once-per-second sign-up countdown, which
 * getMovementDetailsData restarts after each load and onDestroy stops. Joining runs in a fixed
 * order: capacity and login checks in onClick, a user-info fetch, a confirm dialog, then the join
 * request, which reloads the details on success. Actions that need a token send the user to login
 * first, and a successful login result reloads the page.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.ImageCheckActivity;
import com.obdetor.ylplatform.activity.LoginActivity;
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.adapter.AdapterJoin;
import com.obdetor.ylplatform.adapter.AdapterMerchant;
import com.obdetor.ylplatform.friend.FriendPageActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.publish.map.OverlayDemo;
import com.obdetor.ylplatform.response.HomeRecommendDataResponse;
import com.obdetor.ylplatform.response.LoginResponse;
import com.obdetor.ylplatform.response.MovementDetailsResponse;
import com.obdetor.ylplatform.tools.GlideImageLoader;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.MyGridViewNoLine;
import com.obdetor.ylplatform.view.MyListView;
import com.obdetor.ylplatform.view.ShowDiscussDialog;
import com.obdetor.ylplatform.view.ShowJoinDoneDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 官方活动详情页
 */
public class OfficialMovementDetailsActivity extends BaseActivity implements
		ConfirmDialog.OnConfirmDoneListener, AdapterView.OnItemClickListener, OnBannerListener {
	private Banner banner;
	private TextView tvCollection, tvTitle, tvTime, tvEnd, tvAddress, tvNum,
			tvPhone, tvContent, tvPrice;
	private MyGridViewNoLine myGridView;
	private MyListView myListView;
	private LoadDataLayout loadDataLayout;
	private Button btnJoin;
	private ConfirmDialog confirmDialog;
	private AdapterMerchant adapterMerchant;
	private AdapterJoin adapterJoin;
	/**
	 * Backing list for the participant grid adapter; it is cleared and refilled in place on each
	 * load so the adapter keeps the same list reference.
	 */
	private List<MovementDetailsResponse.Joined> list;
	private LinearLayout layoutMerchant;
	/**
	 * moveId comes from the "mid" intent extra and is the activity id sent with the detail,
	 * collect and join requests; phoneStr is the contact number dialed when the phone row is
	 * tapped.
	 */
	private String moveId, phoneStr;
	/**
	 * Last parsed detail response; stays null until the first load succeeds, and the click
	 * handlers read it directly.
	 */
	private MovementDetailsResponse data;
	/**
	 * Longitude and latitude parsed from the response and passed to the map screen when the
	 * address is tapped.
	 */
	private double lo, la;
	private ShowDiscussDialog showDiscussDialog;

	/**
	 * Seconds left until sign-up closes, counted down by update_thread.
	 */
	private long leftTime = 0;
	private Handler handler = new Handler();
	/**
	 * Banner image URLs from the last load; the banner-click handler reuses them for the
	 * full-screen viewer.
	 */
	private List<String> listUrls = new ArrayList<String>();
	/**
	 * User name and phone from the user-info request, shown in the join confirm dialog.
	 */
	private String nameStr, phoneMyStr;

	/**
	 * Countdown tick, which decrements first and then checks. For example, with leftTime 2 the
	 * first tick shows 1 second and reposts after 1000 ms, and the next tick reaches 0 and stops.
	 * If apply_end_time was empty, leftTime starts at 0 and the first tick goes straight to the
	 * stop branch without touching tvEnd.
	 */
	private Runnable update_thread = new Runnable() {
		public void run() {
			leftTime--;
			if (leftTime > 0) {
				String text = formatLongToTimeStr(leftTime);
				tvEnd.setText(text);
				handler.postDelayed(this, 1000);
			} else {
				// Shows the closed label only when the activity actually has a sign-up deadline,
				// so activities without one keep their layout text.
				if (data != null && !Utils.isEmpty(data.apply_end_time)) tvEnd.setText(formatLongToTimeStr(0L));
				Message message = new Message();
				message.what = 1;
				handlerStop.sendMessage(message);
			}
		}

	};
	/**
	 * Stops the countdown on message 1: it zeroes leftTime and removes any pending tick from the
	 * main handler.
	 */
	final Handler handlerStop = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				leftTime = 0;
				handler.removeCallbacks(update_thread);
				break;
			}
			super.handleMessage(msg);
		}

	};
	private LatLng point;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_official_movement_details);
		initView();
		getMovementDetailsData();
	}

	private void initView() {
		setTitles("活动详情");
		setRightIcon(R.drawable.more_right);
		// Read before any request is built, since every request sends this id.
		moveId = getIntent().getStringExtra("mid");
		banner = (Banner) findViewById(R.id.b_movement_details_banner);
		tvTitle = (TextView) findViewById(R.id.tv_movement_details_title);
		tvEnd = (TextView) findViewById(R.id.tv_movement_details_end);
		tvTime = (TextView) findViewById(R.id.tv_movement_details_time);
		tvAddress = (TextView) findViewById(R.id.tv_movement_details_address);
		tvAddress.setOnClickListener(this);
		tvPrice = (TextView) findViewById(R.id.tv_movement_details_price);
		tvNum = (TextView) findViewById(R.id.tv_movement_details_num);
		tvContent = (TextView) findViewById(R.id.tv_movement_details_content);
		myGridView = (MyGridViewNoLine) findViewById(R.id.mgv_movement_details_pics);
		tvPhone = (TextView) findViewById(R.id.tv_movement_details_phone);
		tvPhone.setOnClickListener(this);

		list = new ArrayList<MovementDetailsResponse.Joined>();
		adapterJoin = new AdapterJoin(this, list);
		myGridView.setAdapter(adapterJoin);
		myGridView.setOnItemClickListener(this);

		layoutMerchant = (LinearLayout) findViewById(R.id.layout_movement_details_merchant);
		myListView = (MyListView) findViewById(R.id.mlv_movement_details_units);

		// Merchants arrive as a serializable intent extra rather than in the detail response; the
		// section is hidden when the extra is missing or empty.
		@SuppressWarnings("unchecked")
		List<HomeRecommendDataResponse.Merchant> listMerchant = (List<HomeRecommendDataResponse.Merchant>) getIntent()
				.getSerializableExtra("merchant");
		if (listMerchant != null && listMerchant.size() > 0) {
			layoutMerchant.setVisibility(View.VISIBLE);
			adapterMerchant = new AdapterMerchant(this, listMerchant);
			myListView.setAdapter(adapterMerchant);
			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Opens the merchant screen with that merchant's id under the same "mid" key
					// this screen reads.
					HomeRecommendDataResponse.Merchant merchant = (HomeRecommendDataResponse.Merchant) parent
							.getItemAtPosition(position);
					startActivity(new Intent(OfficialMovementDetailsActivity.this,
							MerchantDetailsActivity.class).putExtra("mid", merchant.id));
				}
			});

		} else {
			layoutMerchant.setVisibility(View.GONE);
		}

		findViewById(R.id.tv_movement_details_rule).setOnClickListener(this);
		findViewById(R.id.tv_movement_details_rule2).setOnClickListener(this);
		findViewById(R.id.tv_movement_details_share).setOnClickListener(this);
		findViewById(R.id.tv_movement_details_collection).setOnClickListener(
				this);
		findViewById(R.id.tv_movement_details_comment).setOnClickListener(this);
		btnJoin = (Button) findViewById(R.id.btn_movement_details_join);
		btnJoin.setOnClickListener(this);
		tvCollection = (TextView) findViewById(R.id.tv_movement_details_collection);
		loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
		// The reload button of the loading layout repeats the detail request after an error or
		// no-network state.
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {

			@Override
			public void onReload(View v, int status) {
				getMovementDetailsData();

			}
		});
	}

	// 格式化剩余时间
	public String formatLongToTimeStr(Long l) {
		// Splits a count of seconds into days, hours, minutes and seconds by subtracting the
		// larger units. For example, 90061 gives days 1, hour 25-24=1, min 1501-1440-60=1, second
		// 90061-86400-3600-60=1. An input of 0 yields the closed label instead of a zero
		// countdown.
		long days = 0;
		long hour = 0;
		long min = 0;
		long second = 0;
		days = l / (60 * 60 * 24);
		hour = l / (60 * 60) - days * 24;
		min = l / 60 - days * 24 * 60 - hour * 60;
		second = l - days * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
		String strTime = "报名截止：" + days + "天" + hour + "小时" + min + "分" + second
				+ "秒";
		if (days == 0 && hour == 0 && min == 0 && second == 0) {
			strTime = "已截止";
		}
		return strTime;
	}

	// 官方活动详情
	public void getMovementDetailsData() {
		// Shows the loading state at once; each outcome below replaces it with success, error or
		// no-network.
		loadDataLayout.setStatus(LoadDataLayout.LOADING);
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", moveId);
		map.put("type", "0");
		map.put("token", preferences.getToken());
		AsynHttpRequest.httpPost(false, this,
				"https://app.example/mapi/index.php?act=deal_detail&act_2=index", map,
				new JsonHttpRepSuccessListener<String>() {

					@Override
					public void onRequestSuccess(String obj,
							String describe) {
						try {
							loadDataLayout
									.setStatus(LoadDataLayout.SUCCESS);
							JSONObject object = new JSONObject(obj);
							data = new Gson().fromJson(object.getJSONObject(
									"data").toString(),
									MovementDetailsResponse.class);
							// Banner URLs are rebuilt from scratch on each load so a reload never
							// duplicates images.
							int size = data.image.size();
							listUrls.clear();
							for (int i = 0; i < size; i++) {
								listUrls.add(data.image.get(i).ad_image);
							}
							banner.setImages(listUrls)
									.setImageLoader(new GlideImageLoader())
									.setOnBannerListener(
											OfficialMovementDetailsActivity.this)
									.start();
							// Double.valueOf throws on an empty or non-numeric coordinate, which
							// lands in the catch below and shows the error state.
							lo = Double.valueOf(data.deal_longitude);
							la = Double.valueOf(data.deal_latitude);
							tvTitle.setText(data.name);
							// end_time is in seconds and is multiplied by 1000 for the millisecond
							// date formatter.
							tvTime.setText(data.date
									+ "~"
									+ Utils.initTime(
											Long.parseLong(data.end_time) * 1000,
											"yyyy/MM/dd"));
							if (!Utils.isEmpty(data.apply_end_time)) {
								// apply_end_time is compared with the current time in seconds, so
								// it is an epoch-seconds deadline; a past deadline gives a zero or
								// negative value, and the first tick then stops.
								leftTime = Long.parseLong(data.apply_end_time)
										- System.currentTimeMillis() / 1000;
							}
							// Removing first keeps a single countdown chain when the page reloads
							// after login or joining; without it two chains would each decrement
							// leftTime and the clock would run at double speed.
							handler.removeCallbacks(update_thread);
							handler.postDelayed(update_thread, 100);// 开始倒计时
							tvAddress.setText(data.address);
							// Shows joined count over capacity, for example 3 joined of "10" as
							// 3/10.
							tvNum.setText(data.join_num.size() + "/"
									+ data.total_num + "人");
							tvContent.setText(Html.fromHtml(data.description));
							// An empty price or one that parses to zero, such as "0.00", shows the
							// free label; anything else shows the currency sign and the raw price
							// string.
							tvPrice.setText(Utils.isEmpty(data.deal_price)
									|| Double.valueOf(data.deal_price) == 0 ? "免费"
									: "￥" + data.deal_price);
							tvCollection
									.setText(data.is_collect == 0 ? "收藏" : "已收藏");
							tvCollection
									.setCompoundDrawablesWithIntrinsicBounds(
											0,
											data.is_collect == 0 ? R.drawable.movement_details_collent
													: R.drawable.movement_details_collent_true,
											0, 0);
							phoneStr = data.mobile;
							tvPhone.setText("联系电话：" + phoneStr);
							point = new LatLng(Double.valueOf(data.deal_latitude),
									Double.valueOf(data.deal_longitude));

							list.clear();
							list.addAll(data.join_num);
							adapterJoin.notifyDataSetChanged();
							// The button is enabled only while status equals the sign-up-open
							// text, the viewer is not the activity's owner, and is_join is not
							// "1"; in any other status the button shows the status text itself.
							if (!Utils.isEmpty(data.status) && data.status.equals("报名中")) {
								if (data.user_id.equals(preferences.getUserId())) {
									btnJoin.setEnabled(false);
									btnJoin.setText("立即加入");
								} else {
									if (data.is_join.equals("1")) {
										btnJoin.setEnabled(false);
										btnJoin.setText("已加入");
									} else {
										btnJoin.setEnabled(true);
										btnJoin.setText("立即加入");
									}
								}
							} else {
								btnJoin.setEnabled(false);
								btnJoin.setText(data.status);
							}
						} catch (Exception e) {
							e.printStackTrace();
							loadDataLayout
									.setStatus(LoadDataLayout.ERROR);
						}
					}

					@Override
					public void onRequestFail(String data, String describe) {
						loadDataLayout
								.setStatus(LoadDataLayout.ERROR);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						// Network-level failure shows the no-network state instead of the generic
						// error.
						loadDataLayout
								.setStatus(LoadDataLayout.NO_NETWORK);
					}
				}

		);
	}

	// 收藏
	public void collection() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", preferences.getToken());
		map.put("deal_id", moveId);
		map.put("type", "1");
		AsynHttpRequest.httpPost(true, this,
				"https://app.example/mapi/index.php?act=uc_do_collect&act_2=index", map,
				new JsonHttpRepSuccessListener<String>() {

					@Override
					public void onRequestSuccess(String obj,
							String describe) {
						try {
							// The collect state is flipped locally from the current label and not
							// read from the response body.
							tvCollection.setText(tvCollection.getText()
									.toString().equals("收藏") ? "已收藏" : "收藏");
							// Runs after setText, so it reads the new label and picks the matching
							// icon.
							tvCollection
									.setCompoundDrawablesWithIntrinsicBounds(
											0,
											tvCollection
													.getText()
													.toString()
													.equals("收藏") ? R.drawable.movement_details_collent
													: R.drawable.movement_details_collent_true,
											0, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String data, String describe) {
						Utils.showToast(OfficialMovementDetailsActivity.this, describe);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(OfficialMovementDetailsActivity.this, "请求失败或解析数据错误");
					}
				}

		);
	}

	// 参加活动
	public void join() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", preferences.getToken());
		map.put("deal_id", moveId);
		map.put("deal_type", "0");
		AsynHttpRequest.httpPost(true, this,
				"https://app.example/mapi/index.php?act=deal_support&act_2=index", map,
				new JsonHttpRepSuccessListener<String>() {

					@Override
					public void onRequestSuccess(String obj,
							String describe) {
						try {
							// Reloads so the participant grid, counts and button reflect the new
							// participant before the done dialog appears.
							getMovementDetailsData();
							showJoinDoneDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String data, String describe) {
						Utils.showToast(OfficialMovementDetailsActivity.this, describe);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(OfficialMovementDetailsActivity.this, "请求失败或解析数据错误");
					}
				}

		);
	}

	private void showJoinDoneDialog() {
		new ShowJoinDoneDialog(this).show();
	}

	private void showDiscussDialog() {
		// Built once with the data object current at that moment; later reloads do not rebuild it.
		if (showDiscussDialog == null) {
			showDiscussDialog = new ShowDiscussDialog(this, data, "0");
		}
		showDiscussDialog.show();
	}

	private void goLogin() {
		// Request code 0 is what onActivityResult checks to reload after a successful login.
		startActivityForResult(new Intent(this, LoginActivity.class), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				getMovementDetailsData();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_movement_details_join:
			// The activity counts as full when the joined list size equals the parsed total
			// capacity; in that case no login or request is attempted.
			if (data.join_num.size() == Integer.valueOf(data.total_num)) {
				Utils.showToast(this, "活动人数已满，请选择参加其他活动");
			} else {
				if (Utils.isEmpty(preferences.getToken())) {
					goLogin();
				} else {
					// A logged-in user goes through the user-info fetch, which then opens the
					// confirm dialog.
					getUserInfoData();
				}
			}
			break;
		case R.id.tv_movement_details_collection:
			if (Utils.isEmpty(preferences.getToken())) {
				goLogin();
			} else {
				collection();
			}
			break;
		case R.id.tv_movement_details_comment:
			if (Utils.isEmpty(preferences.getToken())) {
				goLogin();
			} else {
				showDiscussDialog();
			}
			break;
		case R.id.tv_movement_details_share:
			UMImage image = new UMImage(OfficialMovementDetailsActivity.this,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.icon));//资源文件
			UMWeb web = new UMWeb("http://app.example/wap/index.php?ctl=deal&act=show&id=" + data.id);
			web.setTitle(data.name);//标题
			web.setThumb(image);
			// The share description is the description with its HTML stripped, cut to its first
			// 100 characters.
			String text = Html.fromHtml(data.description).toString();
			web.setDescription(text.length()>100?text.substring(0, 100):text);//描述

			new ShareAction(OfficialMovementDetailsActivity.this)
					.withMedia(web)
					.setDisplayList(SHARE_MEDIA.WEIXIN,
							SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
							SHARE_MEDIA.QZONE).setCallback(umShareListener)
					.open();
			break;
		case R.id.tv_movement_details_rule:
			startActivity(new Intent(this, WebActivity.class).putExtra("index",
					3));
			break;
		case R.id.tv_movement_details_rule2:
			startActivity(new Intent(this, WebActivity.class).putExtra("index",
					4));
			break;
		case R.id.tv_movement_details_address:// 地址
			startActivity(new Intent(this,
					OverlayDemo.class).putExtra("lo", lo).putExtra("la", la)
					.putExtra("address", tvAddress.getText().toString()));
			break;
		case R.id.tv_movement_details_phone:// 联系电话
			Utils.callPhone(this, phoneStr);
			break;
		// The title bar's right icon, set in initView, opens the report screen, but only once
		// details have loaded with a non-empty id.
		case R.id.tv_view_title_menu:
			if (data != null) {
				if (!Utils.isEmpty(data.id)) {
					showReportDialog(data.id);
				}
			}
			break;
		}
	}
	
	/**
	 * Share outcome callbacks; only success, failure and cancel show a toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Utils.showToast(OfficialMovementDetailsActivity.this, "分享成功");
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Utils.showToast(OfficialMovementDetailsActivity.this, "分享失败");
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Utils.showToast(OfficialMovementDetailsActivity.this, "分享已取消");
        }
    };
    

	private void showReportDialog(String dealID) {
		// Passes the id with type "1" to the report screen.
		startActivity(new Intent(this, ReportActivity.class).putExtra("id", dealID).putExtra("type", "1"));

	}

	// 获取用户信息
	public void getUserInfoData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", preferences.getToken());
		AsynHttpRequest.httpPost(false, this,
				"https://app.example/mapi/index.php?act=uc_index&act_2=index", map,
				new JsonHttpRepSuccessListener<String>() {

					@Override
					public void onRequestSuccess(String obj,
							String describe) {
						try {
							// The user's name and mobile are read from the "data" object of the
							// user-info response and kept for the confirm dialog.
							JSONObject object = new JSONObject(obj);
							LoginResponse response = new Gson().fromJson(
									object.getJSONObject("data").toString(),
									LoginResponse.class);
							nameStr = response.user_name;
							phoneMyStr = response.mobile;
							showConfirmDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String data, String describe) {
						Utils.showToast(OfficialMovementDetailsActivity.this, describe);
					}
				}, new JsonHttpRepFailListener() {

					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(OfficialMovementDetailsActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	private void showConfirmDialog() {
		// The dialog is created once, so its text keeps the name, phone and price from the first
		// time it was shown.
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(this, "小主，请确认活动参与者", "参与者："
					+ nameStr + "\n联系电话：" + phoneMyStr
					+ (Utils.isEmpty(data.deal_price) || Double.valueOf(data.deal_price) == 0 ? "" : "\n活动价格：￥"+data.deal_price), "", "");

			confirmDialog.setOnConfirmDoneListener(this);
		}
		confirmDialog.show();
	}

	public void startWebNavi() {
		LatLng pt_start = new LatLng(29.540221,106.516555);
		LatLng pt_end = new LatLng(29.607955,106.604182);

		//构建 导航参数
		NaviParaOption para = new NaviParaOption()
				.startPoint(pt_start).endPoint(pt_end);

		BaiduMapNavigation.openWebBaiduMapNavi(para, this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Zeroing and removing the pending tick stops the countdown, so no tick runs after the
		// activity is destroyed.
		leftTime = 0;
		handler.removeCallbacks(update_thread);// 停止倒计时
	}

	@Override
	public void onConfirmDone() {
		// Confirming closes the dialog and sends the join request; join's success path reloads the
		// details.
		confirmDialog.dismiss();
		join();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each grid item is a participant, and tapping one opens that user's page by user id.
		MovementDetailsResponse.Joined joined = (MovementDetailsResponse.Joined) parent.getItemAtPosition(position);
		startActivity(new Intent(this, FriendPageActivity.class).putExtra(
				"uid", joined.user_id));
	}

	@Override
	public void OnBannerClick(int index) {
		// The image viewer reads its pictures from the shared static list, so it is filled with
		// the current banner URLs before launch and the index selects the starting image.
		Const.listPics.clear();
		Const.listPics.addAll(listUrls);
		startActivity(new Intent(this, ImageCheckActivity.class).putExtra(
				"index", index));
	}

}

/*
 * Shows one free giveaway item, fetched by the id passed in the launching Intent, and lets the
 * user claim it, bookmark it, comment, share, report it, call or map the host, or open a
 * participant's page. getFreeDetailsData loads the item into the field data and fills every view
 * from it, so the click handlers act on the last successful load. A countdown Runnable posted on
 * handler ticks once a second toward the item's end time. Actions that need an account first check
 * the stored token; without one they start LoginActivity with request code 0, and a successful
 * return from it triggers a reload.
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
import android.widget.ImageView;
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
import com.obdetor.ylplatform.adapter.AdapterAppleImg2;
import com.obdetor.ylplatform.adapter.AdapterJoin;
import com.obdetor.ylplatform.friend.AddFriendActivity;
import com.obdetor.ylplatform.friend.FriendPageActivity;
import com.obdetor.ylplatform.mine.PaySelectActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.publish.map.OverlayDemo;
import com.obdetor.ylplatform.response.LoginResponse;
import com.obdetor.ylplatform.response.MovementDetailsResponse;
import com.obdetor.ylplatform.response.UserResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.MyGridViewNoLine;
import com.obdetor.ylplatform.view.ShowDiscussDialog;
import com.obdetor.ylplatform.view.ShowJoinDoneDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity for the free-item detail screen; it handles clicks for every view registered in
 * initView and also listens for the confirm button of its own ConfirmDialog.
 */
public class FreeDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener, ConfirmDialog.OnConfirmDoneListener{

	private Button btnAdd, btnJoin;
	private CircularImage ciHead, ivLevel;
	private ImageView ivAuth, ivPic;
	private LoadDataLayout loadDataLayout;
	private ShowDiscussDialog showDiscussDialog;
	private MyGridViewNoLine myGridView, mgvImage;
	private AdapterJoin adapterJoin;
	/**
	 * Participant rows. The same instance is given to AdapterJoin, and getFreeDetailsData refills
	 * it with clear and addAll before calling notifyDataSetChanged.
	 */
	private List<MovementDetailsResponse.Joined> list;
	private ConfirmDialog confirmDialog;
	/**
	 * Item id read from the "mid" extra; every request about this item sends it as id or deal_id.
	 */
	private String moveId;
	/**
	 * Last parsed response; null until the first load succeeds.
	 */
	private MovementDetailsResponse data;
	/**
	 * Seconds left until the item's end_time; update_thread decrements it.
	 */
	private long leftTime = 0;
	private TextView tvAddress, tvCollection, tvContent,
			tvEnd, tvName, tvNum, tvTime, tvTimes, tvInfo, tvLeft, tvPhone, tvTitle;
	private String phoneStr;
	private LatLng point;
	/**
	 * Latitude and longitude parsed from the last response and passed to the map screen when the
	 * address is tapped; both stay 0 before any load.
	 */
	private double la, lo;
	/**
	 * Main-thread handler that runs update_thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Countdown tick. It decrements first and then shows the result, so with 65 seconds left the
	 * first tick shows 0 days 0 hours 1 minute 4 seconds. While time remains it reposts itself
	 * after 1000 ms; at zero or below it shows the deadline-passed text and sends message 1 to
	 * handlerStop to end the loop.
	 */
	private Runnable update_thread = new Runnable() {
		public void run() {
			leftTime--;
			if (leftTime > 0) {
				String time = formatLongToTimeStr(leftTime);
				tvEnd.setText(time);
				handler.postDelayed(this, 1000);
			}else{
				tvEnd.setText(formatLongToTimeStr(0L));
				Message msg=new Message();
				msg.what=1;
				handlerStop.sendMessage(msg);
			}
		}
	};;
	/**
	 * On message 1, stops the countdown by zeroing leftTime and removing any queued update_thread.
	 */
	final Handler handlerStop = new Handler(){  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 1:  
            	leftTime=0;
            	handler.removeCallbacks(update_thread); 
                break;  
            }  
            super.handleMessage(msg);  
        }  
	  };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run before getFreeDetailsData, because the load reads moveId and drives
		// loadDataLayout, and both are set up there.
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_free_details);
		initView();
		getFreeDetailsData();
	}

	private void initView() {
		setTitles("不花钱详情");
		setRightIcon(R.drawable.more_right);
		// Null if the launching Intent lacks the extra.
		moveId = getIntent().getStringExtra("mid");
		ivPic = (ImageView) findViewById(R.id.iv_free_details_pic);
		tvTitle = (TextView) findViewById(R.id.tv_free_details_title);
		tvEnd = (TextView) findViewById(R.id.tv_free_details_end);
		tvTime = (TextView) findViewById(R.id.tv_free_details_time);
		tvAddress = (TextView) findViewById(R.id.tv_free_details_address);
		tvAddress.setOnClickListener(this);
		tvNum = (TextView) findViewById(R.id.tv_free_details_num);
		tvContent = (TextView) findViewById(R.id.tv_free_details_content);
		tvName = (TextView) findViewById(R.id.tv_free_details_name);
		mgvImage = (MyGridViewNoLine) findViewById(R.id.mgv_free_details_pics_top);
		myGridView = (MyGridViewNoLine) findViewById(R.id.mgv_free_details_pics);
		ciHead = (CircularImage) findViewById(R.id.ci_free_details_head);
		list = new ArrayList<MovementDetailsResponse.Joined>();
		adapterJoin = new AdapterJoin(this, list);
		myGridView.setAdapter(adapterJoin);
		myGridView.setOnItemClickListener(this);
		findViewById(R.id.tv_free_details_rule).setOnClickListener(this);
		findViewById(R.id.tv_free_details_rule2).setOnClickListener(this);
		findViewById(R.id.tv_free_details_share).setOnClickListener(this);
		findViewById(R.id.tv_free_details_comment).setOnClickListener(this);
		tvCollection = (TextView) findViewById(R.id.tv_free_details_collection);
		tvCollection.setOnClickListener(this);
		tvPhone = (TextView) findViewById(R.id.tv_free_details_phone);
		tvPhone.setOnClickListener(this);
		tvLeft = (TextView) findViewById(R.id.tv_free_details_left);
		btnAdd = (Button) findViewById(R.id.btn_free_details_add);
		btnAdd.setOnClickListener(this);
		btnJoin = (Button) findViewById(R.id.btn_free_details_join);
		btnJoin.setOnClickListener(this);
		tvTimes = (TextView) findViewById(R.id.tv_free_details_times);
		tvInfo = (TextView) findViewById(R.id.tv_free_details_info);
		ivAuth = (ImageView) findViewById(R.id.iv_free_details_authentication);
		ivLevel = (CircularImage) findViewById(R.id.iv_free_details_vip);
		loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
		// The retry control of the loading layout repeats the whole detail request.
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
			@Override
			public void onReload(View v, int status) {
				// 重新加载数据的点击事件
				getFreeDetailsData();
			}
		});
	}
	
	/**
	 * @param l  remaining time in seconds
	 * @return countdown text
	 */  
    public String formatLongToTimeStr(Long l) {  
        // Splits seconds into days, hours, minutes and seconds by subtracting the larger units.
        // For 90061: day 1, hour 25-24=1, minute 1501-1440-60=1, second 90061-86400-3600-60=1.
        long day = l / 86400;  
        long hour = l / 3600 - day * 24;  
        long minute = l / 60 - day * 24 * 60 - hour * 60;  
        long second = l - day * 24 * 3600 - hour * 3600 - minute * 60;  
        String time="免费抢截止："+day+"天"+hour+"小时"+minute+"分"+second+"秒";  
        // An input of 0 returns the deadline-passed text instead of a zero count.
        if(day==0&&hour==0&&minute==0&&second==0){
        	time="已截止";
        }
        return time;  
    }  

	/**
	 * Requests the item with type "2" and the user's token, then fills the screen. The layout
	 * moves from loading to success, or to error when the server fails or an exception is thrown
	 * while filling, or to no network.
	 */
	public void getFreeDetailsData() {
		loadDataLayout.setStatus(LoadDataLayout.LOADING);
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", moveId);
		map.put("type", "2");
		map.put("token", preferences.getToken());
		AsynHttpRequest.httpPost(false, this,
				"https://www.platform.example/mapi/index.php?act=deal_detail&act_2=index", map,
				new JsonHttpRepSuccessListener<String>() {
					@Override
					public void onRequestSuccess(String rawJsonData, String describe) {
						try {
							// Success is set before parsing. Any exception below switches the
							// layout to ERROR, but views filled before the throw keep their new
							// values.
							loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
							JSONObject obj = new JSONObject(rawJsonData);
							data = new Gson().fromJson(obj.getJSONObject("data")
									.toString(), MovementDetailsResponse.class);
							
							// One image goes to the single ImageView and several go to the grid;
							// with no images both are hidden.
							int size=data.image.size();
							if(size==1){
								ivPic.setVisibility(View.VISIBLE);
								mgvImage.setVisibility(View.GONE);
								Utils.showImage(FreeDetailsActivity.this, data.image.get(0).ad_image, R.drawable.no_pic, ivPic);
								ivPic.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Replaces the contents of Const.listPics with only this
										// image before opening the viewer at index 0.
										Const.listPics.clear();
										Const.listPics.add(data.image.get(0).ad_image);
										startActivity(new Intent(FreeDetailsActivity.this,
												ImageCheckActivity.class).putExtra("index", 0));
									}
								});
							}else if(size>1){
								ivPic.setVisibility(View.GONE);
								mgvImage.setVisibility(View.VISIBLE);
								mgvImage.setAdapter(new AdapterAppleImg2(FreeDetailsActivity.this, data.image, true));
							}else{
								ivPic.setVisibility(View.GONE);
								mgvImage.setVisibility(View.GONE);
							}
							
							tvTitle.setText(data.name);
							// Double.valueOf throws on a missing or non-numeric coordinate, which
							// ends the fill with ERROR.
							lo=Double.valueOf(data.deal_longitude);
							la=Double.valueOf(data.deal_latitude);
							// end_time is in seconds. It is multiplied by 1000 for the date text
							// and compared with the current time in seconds for the countdown.
							tvTime.setText(data.date+"~"+Utils.initTime(Long.parseLong(data.end_time)*1000,"yyyy/MM/dd"));
							leftTime=Long.parseLong(data.end_time)-System.currentTimeMillis()/1000;
							// a reload must not start a second countdown
							handler.removeCallbacks(update_thread);
							// The first tick runs after 100 ms, so the countdown text appears
							// almost at once.
							handler.postDelayed(update_thread, 100);
							tvAddress.setText(data.address);
							// Shows the joined count over capacity; for example, 3 joined of 10
							// gives 3/10.
							tvNum.setText(data.join_num.size()+"/"+data.total_num);
							tvContent.setText(Html.fromHtml(data.description));
							tvName.setText(data.user_name);
							// is_collect 0 means not bookmarked; any other value shows the
							// bookmarked label and icon.
							tvCollection.setText(data.is_collect==0?"收藏":"已收藏");
							tvCollection.setCompoundDrawablesWithIntrinsicBounds(0,
									data.is_collect==0?R.drawable.movement_details_collent:R.drawable.movement_details_collent_true,
													0, 0);
							Utils.showImage(FreeDetailsActivity.this, data.user_image, R.drawable.default_head, ciHead);
							tvTimes.setText("共组织活动 "+data.total_add+" 次");
							// Kept for the phone click, which dials this number.
							phoneStr=data.mobile;
							tvLeft.setText("剩余数量："+data.surplus_num);
							tvPhone.setText("联系电话："+phoneStr);
							// The item's owner never sees the add-friend button. Other users see
							// it enabled only when is_friend is "0".
							if(data.user_id.equals(preferences.getUserId())){
								btnAdd.setVisibility(View.GONE);
							}else{
								btnAdd.setVisibility(View.VISIBLE);
								if(data.is_friend.equals("0")){
									btnAdd.setEnabled(true);
									btnAdd.setText("加好友");
								}else{
									btnAdd.setEnabled(false);
									btnAdd.setText("已加好友");
								}
							}
							// Join is enabled only when status equals the in-progress string, the
							// viewer is not the owner, and is_join is not "1". Otherwise the
							// button is disabled and shows the status, the claimed label or the
							// free label.
							if(Utils.isEmpty(data.status)||!data.status.equals("抢购中")){
								btnJoin.setEnabled(false);
								btnJoin.setText(data.status);
							}else{
								if(data.user_id.equals(preferences.getUserId())){
									btnJoin.setEnabled(false);
									btnJoin.setText("免费抢");
								}else if(data.is_join.equals("1")){
									btnJoin.setEnabled(false);
									btnJoin.setText("已抢");
								}else{
									btnJoin.setEnabled(true);
									btnJoin.setText("免费抢");
								}
							}
							if(Utils.isEmpty(data.introduce)){
								tvInfo.setVisibility(View.GONE);
							}else{
								tvInfo.setVisibility(View.VISIBLE);
								tvInfo.setText(data.introduce);
							}
							// A value of "0" counts as empty and hides the badge.
							if(Utils.isEmpty(data.user_company_image)||data.user_company_image.equals("0")){
								ivAuth.setVisibility(View.GONE);
							}else{
								ivAuth.setVisibility(View.VISIBLE);
								Utils.showImage(FreeDetailsActivity.this, data.user_company_image,
										R.drawable.no_pic, ivAuth);
							}
							if(Utils.isEmpty(data.user_type_image)){
								ivLevel.setVisibility(View.GONE);
							}else{
								ivLevel.setVisibility(View.VISIBLE);
								Utils.showImage(FreeDetailsActivity.this, data.user_type_image,
										R.drawable.no_pic, ivLevel);
							}
							point=new LatLng(Double.valueOf(data.deal_latitude),
									Double.valueOf(data.deal_longitude));
							list.clear();
							list.addAll(data.join_num);
							// The participant grid is hidden when nobody has joined.
							if(list.size()>0){
								myGridView.setVisibility(View.VISIBLE);
								adapterJoin.notifyDataSetChanged();
							}else{
								myGridView.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							loadDataLayout.setStatus(LoadDataLayout.ERROR);
						}
					}

					@Override
					public void onRequestFail(String data, String describe) {
						// The server reported a failure.
						loadDataLayout.setStatus(LoadDataLayout.ERROR);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet,
							int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						// Any transport-level failure shows the no-network status, whatever
						// isNoNet says.
						loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
					}
				});
	}

	/**
	 * Toggles the bookmark on the server. On success the label is flipped locally from its current
	 * text, not read back from the response.
	 */
	public void collection() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", preferences.getToken());
		map.put("deal_id", moveId);
		map.put("type", "2");
		AsynHttpRequest.httpPost(true, this,
				"https://www.platform.example/mapi/index.php?act=uc_do_collect&act_2=index", map,
				new JsonHttpRepSuccessListener<String>() {
					@Override
					public void onRequestSuccess(String rawJsonData, String describe) {
						try {
							tvCollection.setText(tvCollection.getText()
									.toString().equals("收藏") ? "已收藏" : "收藏");
							// Runs after the text swap, so the icon is chosen from the new label.
							tvCollection.setCompoundDrawablesWithIntrinsicBounds(0,
									tvCollection.getText().toString().equals("收藏")
											? R.drawable.movement_details_collent
											: R.drawable.movement_details_collent_true,
											0, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String data, String describe) {
						Utils.showToast(FreeDetailsActivity.this, describe);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet,
							int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						Utils.showToast(FreeDetailsActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	/**
	 * Claims the item. On success it reloads the details so the counts and the claimed state
	 * refresh, then shows the completion dialog.
	 */
	public void join() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", preferences.getToken());
		map.put("deal_id", moveId);
		map.put("deal_type", "2");
		AsynHttpRequest.httpPost(true, this,
				"https://www.platform.example/mapi/index.php?act=deal_support&act_2=index", map,
				new JsonHttpRepSuccessListener<String>() {
					@Override
					public void onRequestSuccess(String rawJsonData, String describe) {
						try {
							getFreeDetailsData();
							showJoinDoneDialog();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String data, String describe) {
						Utils.showToast(FreeDetailsActivity.this, describe);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet,
							int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						Utils.showToast(FreeDetailsActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	private void showJoinDoneDialog() {
		new ShowJoinDoneDialog(this).show();
	}

	/**
	 * Built once on first use from the details loaded at that moment, then reused.
	 */
	private void showDiscussDialog() {
		if (showDiscussDialog == null)
			showDiscussDialog = new ShowDiscussDialog(this, data, "2");
		showDiscussDialog.show();
	}

	/**
	 * Created once with this activity as its listener; its confirm button leads to onConfirmDone.
	 */
	private void showConfirmDialog() {
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(this, "小主",
					"您当前免费抢的次数不足，请提升会员等级", "取消", "去认证");
			confirmDialog.setOnConfirmDoneListener(this);
		}
		confirmDialog.show();
	}

	/**
	 * Request code 0 is the code onActivityResult checks before reloading after login.
	 */
	private void goLogin() {
		startActivityForResult(new Intent(this, LoginActivity.class), 0);
	}

	@Override
	public void onClick(View view) {
		// BaseActivity receives the click first; the switch handles only this screen's views.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tv_view_title_menu:
			// The report entry is ignored until a load has produced an item id.
			if(data!=null&&!Utils.isEmpty(data.id)){
				showReportDialog(data.id);
			}
			break;
		case R.id.tv_free_details_address:
			// Uses lo and la from the last load, together with the shown address text.
			startActivity(new Intent(this, OverlayDemo.class).putExtra("lo", lo).putExtra("la", la).putExtra("address", tvAddress.getText().toString()));
			break;
		case R.id.tv_free_details_phone:
			Utils.callPhone(this,phoneStr);
			break;
		case R.id.tv_free_details_rule:
			startActivity(new Intent(this, WebActivity.class).putExtra("index", 3));
			break;
		case R.id.tv_free_details_rule2:
			startActivity(new Intent(this, WebActivity.class).putExtra("index", 4));
			break;
		case R.id.tv_free_details_share:
			UMImage image = new UMImage(FreeDetailsActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.icon));
			UMWeb web = new UMWeb("http://www.platform.example/wap/index.php?ctl=deal&act=show&id="+data.id);
			web.setTitle(data.name);
			web.setThumb(image);  
			// The description is the HTML body reduced to plain text and cut to its first 100
			// characters; a 250-character body becomes 100.
			String content=Html.fromHtml(data.description).toString();
			web.setDescription(content.length()>100?content.substring(0, 100):content);
			new ShareAction(FreeDetailsActivity.this).withMedia(web)
					.setDisplayList(SHARE_MEDIA.WEIXIN,
							SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
							SHARE_MEDIA.QZONE).setCallback(umShareListener)
					.open();
			break;
		case R.id.tv_free_details_comment:
			// Comment, bookmark, add-friend and join each go to login when no token is stored.
			if(Utils.isEmpty(preferences.getToken())){
				goLogin();
			}else{
				showDiscussDialog();
			}
			break;
		case R.id.tv_free_details_collection:
			if(Utils.isEmpty(preferences.getToken())){
				goLogin();
			}else{
				collection();
			}
			break;
		case R.id.btn_free_details_add:
			if(Utils.isEmpty(preferences.getToken())){
				goLogin();
			}else{
				// Passes the host's id, name and avatar to AddFriendActivity as a serializable
				// UserResponse.
				UserResponse user=new UserResponse();
				user.id=data.user_id;
				user.user_name=data.user_name;
				user.user_image=data.user_image;
				Bundle bundle=new Bundle();
				bundle.putSerializable("data", user);
				startActivity(new Intent(FreeDetailsActivity.this, AddFriendActivity.class).putExtras(bundle));
			}
			break;
		case R.id.btn_free_details_join:
			if(Utils.isEmpty(preferences.getToken())){
				goLogin();
			}else{
				// A claim goes through getUserInfoData, which checks the user's quota before
				// calling join.
				getUserInfoData();
			}
			break;
		default:
			break;
		}
	}

	private void showReportDialog(String id) {
		startActivity(new Intent(this, ReportActivity.class).putExtra("id", id).putExtra("type", "2"));
	}
	
	/**
	 * Fetches the current user's profile to decide how a claim proceeds. With zero free claims
	 * left it opens the upgrade prompt. Otherwise, a full item (joined count equals total_num,
	 * such as 10 of 10) shows a sold-out toast, and only when neither applies does join run. A
	 * non-numeric count throws, is caught and shows the generic failure toast.
	 */
	public void getUserInfoData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", preferences.getToken());
		AsynHttpRequest.httpPost(false, this, "https://www.platform.example/mapi/index.php?act=uc_index&act_2=index",
				map, new JsonHttpRepSuccessListener<String>() {
					@Override
					public void onRequestSuccess(String rawJsonData, String describe) {
						try {
							JSONObject obj = new JSONObject(rawJsonData);
							LoginResponse login=new Gson().fromJson(obj.getJSONObject("data").toString(), LoginResponse.class);
							if(Integer.valueOf(login.user_free_num)==0){
								showConfirmDialog();
							}else{
								if(data.join_num.size()==Integer.valueOf(data.total_num)){
									Utils.showToast(FreeDetailsActivity.this, "不花钱福利数量已抢光，请选择去抢其他福利");
								}else{
									join();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Utils.showToast(FreeDetailsActivity.this, "请求失败或解析数据错误");
						}
					}
					@Override
					public void onRequestFail(String data, String describe) {
						Utils.showToast(FreeDetailsActivity.this, describe);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet,
							int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						Utils.showToast(FreeDetailsActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	/**
	 * Sends a friend request to the item's host with a fixed message; on success it shows the
	 * server text and disables the button.
	 */
	protected void addFriend() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", preferences.getToken());
		map.put("friend_id", data.user_id);
		map.put("message", "来自不花钱详情");
		AsynHttpRequest.httpPost(true, this, "https://www.platform.example/mapi/index.php?act=friend&act_2=add_friend",
				map, new JsonHttpRepSuccessListener<String>() {
					@Override
					public void onRequestSuccess(String rawJsonData, String describe) {
						try {
							Utils.showToast(FreeDetailsActivity.this, describe);
							btnAdd.setEnabled(false);
							btnAdd.setText("已添加");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String data, String describe) {
						Utils.showToast(FreeDetailsActivity.this, describe);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet,
							int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						Utils.showToast(FreeDetailsActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	public void startWebNavi() {
		LatLng sll = new LatLng(29.540221, 106.516555);// 出发地
		LatLng ell = new LatLng(29.607955, 106.604182);// 目的地
		BaiduMapNavigation.openWebBaiduMapNavi(new NaviParaOption()
				.startPoint(sll).endPoint(ell), this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the Joined row at that position and opens that participant's page by user_id.
		MovementDetailsResponse.Joined join=(MovementDetailsResponse.Joined) parent.getItemAtPosition(position);
		startActivity(new Intent(this, FriendPageActivity.class).putExtra("uid", join.user_id));
	}
	
	/**
	 * Reports each share outcome as a toast; the start callback does nothing.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		// 分享开始的回调
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		// 分享成功的回调
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Utils.showToast(FreeDetailsActivity.this, "分享成功");
		}

		// 分享失败的回调
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Utils.showToast(FreeDetailsActivity.this, "分享失败");
		}

		// 分享取消的回调
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Utils.showToast(FreeDetailsActivity.this, "分享已取消");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the login screen started by goLogin reloads, so the owner,
		// friend, bookmark and claim states reflect the new account.
		if(requestCode==0&&resultCode==RESULT_OK){
			getFreeDetailsData();
		}
	}

	@Override
	public void onConfirmDone() {
		// Confirming the low-quota prompt opens the payment selection screen.
		startActivity(new Intent(this, PaySelectActivity.class));
	}

	@Override
	protected void onDestroy() {
		// Removes the pending tick so the countdown does not keep reposting itself after the
		// activity is gone.
		handler.removeCallbacks(update_thread);
		super.onDestroy();
	}
	
}

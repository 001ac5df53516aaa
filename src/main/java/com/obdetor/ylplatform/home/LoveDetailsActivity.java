/*
 * Shows one dating profile, loaded by the id passed in the "lid" intent extra. getLoveDetailsData
 * posts that id, parses the "data" object with Gson into the data field, and fills the banner,
 * text views and label layout. It also hides the add button when the profile belongs to the
 * current user. The data field stays null until a load parses, so the click handlers check it
 * before building report or add-friend requests. Banner clicks hand the image list to
 * ImageCheckActivity through the shared Const.listPics list.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.ImageCheckActivity;
import com.obdetor.ylplatform.activity.LoginActivity;
import com.obdetor.ylplatform.friend.AddFriendActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.LoveDataResponse;
import com.obdetor.ylplatform.response.UserResponse;
import com.obdetor.ylplatform.tools.GlideImageLoader;
import com.obdetor.ylplatform.tools.StatusBarUtil;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.LineBreakLayout;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 相亲交友相亲资料详情
 */
public class LoveDetailsActivity extends BaseActivity implements OnBannerListener {
	/**
	 * Hidden when the loaded profile's user_id equals the logged-in user's id.
	 */
	private Button btnAdd;
	private Banner banner;
	private TextView tvName, tvLoginTime, tvSexAge, tvConstellation, tvAddress, tvSignature, tvIndustry, tvHaunt, tvArea;
	private LineBreakLayout lblLabel;
	/**
	 * Gallery URLs in the order of data.image; cleared and refilled on each successful load.
	 */
	private List<String> listUrls = new ArrayList<>();
	/**
	 * Null until a response parses; assigned before the views are filled, so it stays set even if
	 * a later step throws.
	 */
	private LoveDataResponse data;
	private String loveId;
	private LoadDataLayout loadDataLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_love_details);
		initView();
		// initView must run first: the request reads loveId and drives loadDataLayout.
		getLoveDetailsData();
	}

	private void initView() {
		setStatusBarHeight();
		StatusBarUtil.setDarkMode(this);
		// Null if the extra is absent, and then put into the request params as is.
		loveId = getIntent().getStringExtra("lid");

		banner = (Banner) findViewById(R.id.b_love_details_pics);
		tvName = (TextView) findViewById(R.id.tv_love_details_name);
		tvLoginTime = (TextView) findViewById(R.id.tv_love_details_login_time);
		tvSexAge = (TextView) findViewById(R.id.tv_love_details_age);
		tvConstellation = (TextView) findViewById(R.id.tv_love_details_constellation);
		tvAddress = (TextView) findViewById(R.id.tv_love_details_address);
		tvSignature = (TextView) findViewById(R.id.tv_love_details_signature);
		tvIndustry = (TextView) findViewById(R.id.tv_love_details_industry);
		tvHaunt = (TextView) findViewById(R.id.tv_love_details_haunt);
		tvArea = (TextView) findViewById(R.id.tv_love_details_area);
		lblLabel = (LineBreakLayout) findViewById(R.id.lbl_love_details_label);
		btnAdd = (Button) findViewById(R.id.btn_love_details_add);

		btnAdd.setOnClickListener(this);
		setRightMenu("举报");

		loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
		// Retry resends the same request with the same loveId.
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
			@Override
			public void onReload(View v, int status) {
				getLoveDetailsData();
			}
		});

	}

	public void getLoveDetailsData() {
		// Status moves to SUCCESS, to ERROR on a server failure or any parse exception, or to
		// NO_NETWORK on a transport error.
		loadDataLayout.setStatus(LoadDataLayout.LOADING);
		Map<String, String> params = new HashMap<>();
		params.put("id", loveId);
		AsynHttpRequest.httpPost(false, this, "https://www.platform.example/mapi/index.php?act=blind_detail&act_2=index", params, new JsonHttpRepSuccessListener<String>() {
			@Override
			public void onRequestSuccess(String message, String describe) {
				try {
					// Set before parsing; an exception below, such as a missing "data" key or a
					// null field, switches it to ERROR and leaves the views filled so far
					// unchanged.
					loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
					JSONObject obj = new JSONObject(message);
					data = new Gson().fromJson(obj.getJSONObject("data").toString(), LoveDataResponse.class);
					int size = data.image.size();
					listUrls.clear();
					for (int i = 0; i < size; i++) {
						listUrls.add(data.image.get(i).image);
					}
					// Three image entries give a three-page banner; the clicked page index reaches
					// OnBannerClick.
					banner.setImages(listUrls).setImageLoader(new GlideImageLoader()).setOnBannerListener(LoveDetailsActivity.this).start();

					tvName.setText(data.name);
					// "0" shows ♀ and any other value shows ♂, so sex "1" with age 28 gives "♂
					// 28".
					tvSexAge.setText((data.sex.equals("0") ? "♀" : "♂") + " " + data.age);
					tvConstellation.setText(data.constellation);
					tvAddress.setText(data.address);
					tvSignature.setText(data.signature);
					// Comma-separated, so "a,b" gives two labels; split drops trailing empty
					// pieces.
					lblLabel.setLoveLabels(data.label.split(","));
					tvIndustry.setText(data.trade);
					tvHaunt.setText(data.haunt);
					// The area line shows the same address field as tvAddress.
					tvArea.setText(data.address);
					btnAdd.setVisibility(data.user_id.equals(preferences.getUserId()) ? View.GONE : View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
					loadDataLayout.setStatus(LoadDataLayout.ERROR);
				}
			}

			@Override
			public void onRequestFail(String data, String describe) {
				loadDataLayout.setStatus(LoadDataLayout.ERROR);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
				loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
			}
		});
	}

	/**
	 * Needs data loaded, since it reads data.user_id; on success it disables the button and marks
	 * it as added.
	 */
	protected void addFriend() {
		Map<String, String> params = new HashMap<>();
		params.put("token", preferences.getToken());
		params.put("friend_id", data.user_id);
		params.put("message", "来自相亲交友详情");
		AsynHttpRequest.httpPost(true, this, "https://www.platform.example/mapi/index.php?act=friend&act_2=add_friend", params, new JsonHttpRepSuccessListener<String>() {
			@Override
			public void onRequestSuccess(String obj, String describe) {
				try {
					Utils.showToast(LoveDetailsActivity.this, describe);
					btnAdd.setEnabled(false);
					btnAdd.setText("已添加");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(String data, String describe) {
				Utils.showToast(LoveDetailsActivity.this, describe);
			}
		}, new JsonHttpRepFailListener() {
			@Override
			public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
				Utils.showToast(LoveDetailsActivity.this, "请求失败或解析数据错误");
			}
		});
	}

	private void goLogin() {
		startActivityForResult(new Intent(this, LoginActivity.class), 0);
	}

	@Override
	public void onClick(View v) {
		// Base class handles its own views first.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_view_title_menu:
				// Reporting is only possible once a profile with a non-empty user id has loaded.
				if (null == data || Utils.isEmpty(data.user_id)) {
					return;
				}
				showReportDialog(data.user_id);
				break;
			case R.id.btn_love_details_add://添加到好友
				// Login is checked before data, so a logged-out user is sent to login even before
				// the profile loads.
				if (Utils.isEmpty(preferences.getToken())) {
					goLogin();
					return;
				}
				if (null == data) {
					return;
				}
				UserResponse userData = new UserResponse();
				userData.id = data.user_id;
				userData.user_name = data.name;
				// The avatar is the first gallery image, or "" when there are none.
				userData.user_image = (data.image == null || data.image.isEmpty()) ? "" : data.image.get(0).image;
				Bundle bd = new Bundle();
				bd.putSerializable("data", userData);
				startActivity(new Intent(LoveDetailsActivity.this, AddFriendActivity.class).putExtras(bd));
				break;
		}
	}

	private void showReportDialog(String id) {
		// Passes the reported user's id and a fixed type value.
		startActivity(new Intent(this, ReportActivity.class).putExtra("id", id).putExtra("type", "4"));
	}


	@Override
	public void OnBannerClick(int position) {
		// Const.listPics is shared static state, cleared so the viewer holds only this profile's
		// images; position indexes into that copy.
		Const.listPics.clear();
		Const.listPics.addAll(listUrls);
		startActivity(new Intent(this, ImageCheckActivity.class).putExtra("index", position));
	}
}

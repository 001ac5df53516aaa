/*
 * Loads an existing activity record into an edit form, lets the user add pictures, and posts the
 * edited fields back to the server. On create it reads the "mid" extra and fetches the record,
 * which fillRecord copies into the views and into the two picture lists. On each resume it fetches
 * the user's membership type and then the paid tier list, and picks the people limit of the tier
 * matching that type. Picked images are compressed, uploaded on a background task, and reported
 * back through onUpLoadImageDone. Submitting validates the form, and a membership-level rejection
 * from the server opens a purchase dialog that leads to the pay selection screen.
 */
package com.obdetor.ylplatform.publish;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterAddPics;
import com.obdetor.ylplatform.adapter.AdapterPublishType;
import com.obdetor.ylplatform.mine.PaySelectActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.EditMovementDetailsResponse;
import com.obdetor.ylplatform.response.LoginResponse;
import com.obdetor.ylplatform.response.PaySelectResponse;
import com.obdetor.ylplatform.response.ThemeDataResponse;
import com.obdetor.ylplatform.tools.UploadImage;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.ContainsEmojiEditText;
import com.obdetor.ylplatform.view.DynamicHeightListView;
import com.obdetor.ylplatform.view.MyGridViewNoLine;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class EditMovementActivity extends BaseActivity implements UploadImage.OnUploadImageDoneListener,
		ConfirmDialog.OnConfirmDoneListener {
	/**
	 * Categories from getMovementThemeData, cleared and refilled in place on each successful
	 * fetch, so the popup adapter built once over this same list sees new data.
	 */
	private List<ThemeDataResponse> listType;

	// 上传图片工具类
	private UploadImage uploadImage;

	/**
	 * 动态适配器
	 */
	private AdapterAddPics adapterAddPics;
	/**
	 * Paid tiers in server order; showConfirmDialog relies on that order when it picks the first
	 * tier large enough.
	 */
	private List<PaySelectResponse> payList;

	/**
	 * 上传后的图片网址
	 */
	public List<String> list;
	/**
	 * 显示控件显示的图片路径
	 */
	public List<String> listShow;

	/**
	 * Built lazily on the first showPopupWindow call and reused afterwards.
	 */
	private PopupWindow popupWindow;
	// 截图后的文件路径
	private String mCropImgFilePath = "";

	// ui控件开始
	private MyGridViewNoLine mgvPics;
	private TextView tvStart;
	private TextView tvEnd;
	private TextView tvDeadLine;
	private TextView tvAddressDetails;
	private TextView tvTel;
	private TextView tvAmount;
	private TextView tvType;
	private TextView tvNum;
	private ContainsEmojiEditText etTitle;
	private ContainsEmojiEditText etContent;
	// 进度
	private LoadingDialog ld;
	/**
	 * Sent as "id" both when fetching the record and when submitting the edit.
	 */
	private String moveId;
	private String cid = "";
	/**
	 * Non-null only between onCreate and onDestroy of the live instance.
	 */
	public static EditMovementActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		instance = this;
		setContentView(R.layout.activity_edit_movement);
		// initView must run first: the details request reads moveId, and its callback fills lists
		// and views created there.
		initView();
		getMovementDetailsData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including return from the pay selection screen, so user_type and
		// people_num_cur are refreshed after a purchase.
		getUserInfoData();
	}

	/**
	 * Filled by getUserInfoData and compared with each tier's type in getPaySelectData.
	 */
	private String user_type;

	// 会员等级
	public void getUserInfoData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", preferences.getToken());
		AsynHttpRequest.httpPost(true, this, "https://www.app-host.example/mapi/index.php?act=uc_index&act_2=index", params,
				new JsonHttpRepSuccessListener<String>() {
					@Override
					public void onRequestSuccess(String response, String describe) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							Gson gson = new Gson();
							LoginResponse li = gson.fromJson(jsonObject.getJSONObject("data").toString(),
									LoginResponse.class);
							user_type = li.user_type;
							// The pay list is requested only after user_type is set, because its
							// handler compares every record against user_type.
							getPaySelectData();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onRequestFail(String data, String describe) {

					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
					}
				});
	}

	/**
	 * Shown in the purchase dialog; stays "20" until a pay record whose type equals user_type
	 * overwrites it, and the last such record wins.
	 */
	private String people_num_cur = "20";

	// 付费查询
	public void getPaySelectData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", preferences.getToken());
		AsynHttpRequest.httpPost(true, this, "https://www.app-host.example/mapi/index.php?act=pay_info&act_2=pay_list", params,
				new JsonHttpRepSuccessListener<String>() {
					@Override
					public void onRequestSuccess(String response, String describe) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONArray dataArray = jsonObject.getJSONArray("data");
							int length = dataArray.length();
							// Cleared before refilling so repeated resumes do not duplicate tiers.
							payList.clear();
							for (int i = 0; i < length; i++) {
								JSONObject json_obj = dataArray.getJSONObject(i);
								Gson gson = new Gson();
								PaySelectResponse record = gson.fromJson(json_obj.toString(), PaySelectResponse.class);
								if (user_type.equals(record.type)) {
									people_num_cur = record.people_num;
								}
								payList.add(record);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onRequestFail(String data, String describe) {

					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
					}
				});
	}

	/**
	 * 功能：初始化ui
	 */
	private void initView() {
		setTitles("修改活动");
		// Null when the starting intent carries no "mid" extra.
		moveId = getIntent().getStringExtra("mid");
		uploadImage = new UploadImage(this);
		uploadImage.setOnUploadImageDoneListener(this);

		mgvPics = (MyGridViewNoLine) findViewById(R.id.mgv_publish_movement_pics);
		list = new ArrayList<String>();
		listShow = new ArrayList<String>();
		// All three lists exist before any request is sent, so callbacks can add to them.
		payList = new ArrayList<PaySelectResponse>();
		etTitle = (ContainsEmojiEditText) findViewById(R.id.et_publish_movement_title);
		etContent = (ContainsEmojiEditText) findViewById(R.id.et_publish_movement_content);

		tvType = (TextView) findViewById(R.id.tv_publish_movement_type);
		// Registered, but onClick ignores this id, so the type cannot be changed here.
		tvType.setOnClickListener(this);
		tvStart = (TextView) findViewById(R.id.tv_publish_movement_start);
		tvEnd = (TextView) findViewById(R.id.tv_publish_movement_end);
		tvDeadLine = (TextView) findViewById(R.id.tv_publish_movement_deadline);
		tvAddressDetails = (TextView) findViewById(R.id.tv_publish_movement_address_details);
		tvAmount = (TextView) findViewById(R.id.tv_publish_movement_amount);
		tvNum = (TextView) findViewById(R.id.tv_publish_movement_num);
		tvTel = (TextView) findViewById(R.id.tv_publish_movement_tel);

		// The start, end, deadline and amount layouts have no case in onClick and fall to the
		// default branch.
		findViewById(R.id.layout_publish_movement_start).setOnClickListener(this);
		findViewById(R.id.layout_publish_movement_end).setOnClickListener(this);
		findViewById(R.id.layout_publish_movement_deadline).setOnClickListener(this);
		findViewById(R.id.layout_publish_movement_address_details).setOnClickListener(this);
		findViewById(R.id.layout_publish_movement_amount).setOnClickListener(this);
		findViewById(R.id.layout_publish_movement_num).setOnClickListener(this);
		findViewById(R.id.layout_publish_movement_tel).setOnClickListener(this);

		findViewById(R.id.btn_publish_movement_submit).setOnClickListener(this);
		listType = new ArrayList<ThemeDataResponse>();
	}

	/**
	 * 功能：回显数据
	 */
	private void fillRecord(EditMovementDetailsResponse res) {
		// 填充图片
		int length = res.image.size();
		// Each existing image adds the same server URL to both lists, so index i names one picture
		// in both. Uploads later add the server URL to list and the local path to listShow.
		for (int i = 0; i < length; i++) {
			list.add(res.image.get(i).image);
			listShow.add(res.image.get(i).image);
		}
		adapterAddPics = new AdapterAddPics(this, listShow);
		mgvPics.setAdapter(adapterAddPics);
		etTitle.setText(res.name);
		etContent.setText(res.description);
		// Server times are seconds and are scaled to milliseconds, e.g. 1500000000 becomes
		// 1500000000000 before formatting.
		tvStart.setText(Utils.initTime(Long.valueOf(res.begin_time) * 1000, "yyyy/MM/dd HH:mm"));
		tvEnd.setText(Utils.initTime(Long.valueOf(res.end_time) * 1000, "yyyy/MM/dd HH:mm"));
		tvDeadLine.setText(Utils.initTime(Long.valueOf(res.apply_end_time) * 1000, "yyyy/MM/dd HH:mm"));
		tvAddressDetails.setText(res.api_address);
		tvAmount.setText(res.limit_price);
		tvNum.setText(res.people_num);
		tvTel.setText(res.mobile);
	}

	// 活动原有数据
	public void getMovementDetailsData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", moveId);
		params.put("type", "1");
		params.put("token", preferences.getToken());
		AsynHttpRequest.httpPost(false, this, "https://www.app-host.example/mapi/index.php?act=project_edit&act_2=deal_list",
				params, new JsonHttpRepSuccessListener<String>() {
					@Override
					public void onRequestSuccess(String response, String describe) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							Gson gson = new Gson();
							EditMovementDetailsResponse res = gson.fromJson(jsonObject.getJSONObject("data").toString(),
									EditMovementDetailsResponse.class);
							fillRecord(res);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onRequestFail(String data, String describe) {
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Utils.loge("onActivityResult::requestCode = " + requestCode);
		Utils.loge("onActivityResult::resultCode = " + resultCode);
		// Cancelled or failed picker results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 选择地点
			case 0:
				// Request code 0 stores the chosen longitude and latitude, 0 when an extra is
				// missing.
				lo = data.getDoubleExtra("lo", 0);
				la = data.getDoubleExtra("la", 0);
				break;
			// 选择图片
			case 1001:
				// The dialog is closed either by the compressor's onError or at the end of
				// onUpLoadImageDone.
				ld = new LoadingDialog(this);
				ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
				ld.show();

				ArrayList<String> pictures = data.getStringArrayListExtra("key_back_pictures");
				if (pictures != null && pictures.size() > 0) {
					// Only the first returned picture is used.
					mCropImgFilePath = pictures.get(0);
					// 压缩
					File file = new File(mCropImgFilePath);
					// Compression runs asynchronously. onSuccess swaps mCropImgFilePath to the
					// compressed file, so the upload and listShow both use that file.
					Luban.get(this).load(file).putGear(Luban.THIRD_GEAR).setCompressListener(new OnCompressListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(File file) {
							mCropImgFilePath = file.getAbsolutePath();
							// The upload runs off the main thread; the string argument is not
							// read.
							new UploadPic().execute("");
						}

						@Override
						public void onError(Throwable e) {
							ld.close();
						}
					}).launch();
				}
				break;
			}
		}
	}

	// 上传图片
	class UploadPic extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				uploadImage.uploadFile(new File(mCropImgFilePath));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				this.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 上传图片完毕后的回调
	 */
	@Override
	public void onUpLoadImageDone(String desPath) {
		try {
			if (!Utils.isEmpty(desPath)) {
				JSONObject jsonObject = new JSONObject(desPath);
				String status = jsonObject.getString("status");
				// A status of "0" counts as failure; any other status reads public_url.
				if (status.equals("0")) {
					Utils.showToast(this, "上传图片失败");
				} else {
					String desPath2 = jsonObject.getString("public_url");
					list.add(desPath2);
					// The local compressed path goes to listShow while the server URL went to
					// list, keeping both lists the same length.
					listShow.add(mCropImgFilePath);
					adapterAddPics.notifyDataSetChanged();
				}
			} else {
				Utils.showToast(this, "上传图片失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after every outcome, including a JSON parse error, so the loading dialog set up in
		// onActivityResult always closes.
		ld.close();
	}

	/**
	 * 功能：获取图片的显示字符串
	 */
	public String getUrlsShow() {
		// Joins the display paths with commas: ["a","b"] gives "a,b", one entry gives it
		// unchanged, none gives "".
		if (listShow.size() == 0) {
			return "";
		}
		StringBuffer sbUrls = new StringBuffer();
		int len = listShow.size();
		for (int i = 0; i < len; i++) {
			sbUrls.append(listShow.get(i));
			if (i != len - 1) {
				sbUrls.append(",");
			}
		}
		return sbUrls.toString();
	}

	/**
	 * 功能：获取提交用的图片网址字符串，域名替换为 "."
	 */
	public String getUrls() {
		// Same joining as getUrlsShow but over server URLs. Each URL has the plain-http host
		// prefix replaced by ".", so that prefix plus "/img/1.jpg" becomes "./img/1.jpg"; URLs
		// with any other prefix pass through unchanged.
		if (list.size() == 0) {
			return "";
		}
		StringBuffer sbUrls = new StringBuffer();
		int len = list.size();
		for (int i = 0; i < len; i++) {
			sbUrls.append(list.get(i).replace("http://www.app-host.example", "."));
			if (i != len - 1) {
				sbUrls.append(",");
			}
		}
		return sbUrls.toString();
	}

	@Override
	public void onConfirmDone() {
		// Reached from the purchase dialog's confirm button; returning later triggers onResume,
		// which re-reads membership and tiers.
		Intent intent = new Intent(this, PaySelectActivity.class);
		startActivity(intent);
	}

	// 查询类型
	public void getMovementThemeData() {
		Map<String, String> params = new HashMap<String, String>();
		// Requests categories with type "0". Failures and parse errors only show a toast.
		params.put("type", "0");
		AsynHttpRequest.httpPost(true, this, "https://www.app-host.example/mapi/index.php?act=category&act_2=index", params,
				new JsonHttpRepSuccessListener<String>() {
					@Override
					public void onRequestSuccess(String response, String describe) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONArray dataArray = jsonObject.getJSONArray("data");
							int length = dataArray.length();
							listType.clear();
							for (int i = 0; i < length; i++) {
								JSONObject json_obj = dataArray.getJSONObject(i);
								Gson gson = new Gson();
								ThemeDataResponse record = gson.fromJson(json_obj.toString().trim(),
										ThemeDataResponse.class);
								listType.add(record);
							}
							// The popup opens only after listType has been refilled.
							showPopupWindow();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onRequestFail(String data, String describe) {
						Utils.showToast(EditMovementActivity.this, describe);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						Utils.showToast(EditMovementActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	private void showPopupWindow() {
		// The view, adapter and click listener are set up once; later calls only show the existing
		// window again.
		if (popupWindow == null) {
			LayoutInflater mLayoutInflater = LayoutInflater.from(this);
			View popupWindow_view = mLayoutInflater.inflate(R.layout.view_publish_type_dialog, null, false);

			popupWindow = new PopupWindow(popupWindow_view, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves touch handling to the popup itself.
					return false;
				}
			});
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.touming));
			DynamicHeightListView lvType = (DynamicHeightListView) popupWindow_view
					.findViewById(R.id.lv_view_publish_type_item);

			lvType.setAdapter(new AdapterPublishType(this, listType));
			// 设置监听器
			lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ThemeDataResponse type = (ThemeDataResponse) parent.getItemAtPosition(position);
					// 类型id
					tvType.setText(type.cate_name);
					// cid takes the chosen category id, and the name is shown in tvType.
					cid = type.cate_id;
					popupWindow.dismiss();
				}
			});
		}
		// showAsDropDown(anchor, xoff, yoff)：相对某个控件的位置，有偏移
		// 类型
		popupWindow.showAsDropDown(tvType, 0, 0);
	}

	// 提交活动
	public void submitEditMovement() {
		// Checks run in order: images, title, content, address, people count, phone. The first
		// empty one shows a toast and stops the submit.
		String urls = getUrls();
		if (Utils.isEmpty(urls)) {
			Utils.showToast(this, "请上传活动图片");
			return;
		}
		final String title = etTitle.getText().toString().trim();
		if (Utils.isEmpty(title)) {
			Utils.showToast(this, "请输入活动名称");
			return;
		}
		String content = etContent.getText().toString();
		if (Utils.isEmpty(content)) {
			Utils.showToast(this, "请输入活动详情内容");
			return;
		}
		String ad = tvAddressDetails.getText().toString();
		if (Utils.isEmpty(ad)) {
			Utils.showToast(this, "请输入活动详细地址");
			return;
		}
		// Final because the failure callback passes it to showConfirmDialog.
		final String numStr = tvNum.getText().toString().trim();
		if (Utils.isEmpty(numStr)) {
			Utils.showToast(this, "请输入活动人数");
			return;
		}
		String tel = tvTel.getText().toString().trim();
		if (Utils.isEmpty(tel)) {
			Utils.showToast(this, "请输入联系电话");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", title);
		params.put("id", moveId);
		params.put("description", content);
		params.put("people_num", numStr);
		params.put("mobile", tel);
		params.put("image", urls);
		params.put("api_address", ad);
		params.put("token", preferences.getToken());
		AsynHttpRequest.httpPost(true, this, "https://www.app-host.example/mapi/index.php?act=project_edit&act_2=deal_edit",
				params, new JsonHttpRepSuccessListener<String>() {
					@Override
					public void onRequestSuccess(String response, String describe) {
						try {
							Utils.showToast(EditMovementActivity.this, describe);
							// RESULT_OK tells the calling screen that the edit succeeded before
							// this screen closes.
							setResult(RESULT_OK);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String data, String describe) {
						// Only a failure message containing the membership-level phrase opens the
						// purchase dialog; all others are shown as a toast.
						if (describe.contains("会员等级不够")) {
							showConfirmDialog(numStr);
						} else {
							Utils.showToast(EditMovementActivity.this, describe);
						}
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
							Map<String, String> httpHeaders) {
						Utils.showToast(EditMovementActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	private void showConfirmDialog(String numStr) {
		// Scans tiers in server order for the first whose people_num is above the requested count.
		// With tiers 20, 50 and 100 and a request of 50, 50<20 and 50<50 fail and 50<100 picks the
		// third tier's name. If no tier qualifies, type stays "".
		int length = payList.size();
		String type = "";
		// 人数
		int num = Integer.valueOf(numStr);
		for (int i = 0; i < length; i++) {
			int minNum = Integer.valueOf(payList.get(i).people_num);
			if (num < minNum) {
				type = payList.get(i).name;
				break;
			}
		}
		// The limit comes from the last resume fetch, or "20" if no tier matched user_type.
		String msg = "您当前只能发布" + people_num_cur + "人以下的活动，要想发布" + numStr + "人的活动您需要购买" + type;
		ConfirmDialog dialog = new ConfirmDialog(this, "小主", msg, "取消", "去购买");
		// Confirming calls onConfirmDone, which opens the pay selection screen.
		dialog.setOnConfirmDoneListener(this);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 类型不可修改
		case R.id.tv_publish_movement_type:
			break;
		case R.id.layout_publish_movement_address_details:
			Utils.showInputDialog(this, tvAddressDetails, "请输入活动地点详细地址", "", "", "");
			break;
		case R.id.layout_publish_movement_num:
			// The input dialog writes its result straight into tvNum; the "number" argument goes
			// with the numeric people count.
			Utils.showInputDialog(this, tvNum, "请输入活动人数", "", "", "number");
			break;
		case R.id.layout_publish_movement_tel:
			Utils.showInputDialog(this, tvTel, "请输入联系电话", "", "", "phone");
			break;
		// 提交活动
		case R.id.btn_publish_movement_submit:
			// Validation and the network request both happen in submitEditMovement.
			submitEditMovement();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it no longer points to this destroyed activity.
		instance = null;
	}

	// 地点经纬度
	private double lo = 0;
	/**
	 * Both coordinates start at 0 and are set only by a request-code-0 result in onActivityResult.
	 */
	private double la = 0;

}

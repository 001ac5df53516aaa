/*
 * Gathers a free-activity form, uploads its pictures and posts it to the server. Each field is
 * written to preferences as it changes and read back in onCreate, so an unfinished draft is
 * restored when the screen is reopened. A returned picture is compressed and uploaded in the
 * background. onUpLoadImageDone then appends the server URL to list and the local path to listShow
 * together, so the two lists stay index-aligned. Themes are fetched on the first tap of the type
 * field. submitFree checks the fields in a fixed order and, on success, clears the draft and
 * closes.
 */
package com.obdetor.ylplatform.publish;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.adapter.AdapterAddPics;
import com.obdetor.ylplatform.adapter.AdapterPublishType;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.publish.map.LocationDemo;
import com.obdetor.ylplatform.response.ThemeDataResponse;
import com.obdetor.ylplatform.tools.UploadImage;
import com.obdetor.ylplatform.tools.Utils;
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

/**
 * 发布不花钱
 */
public class PublishFreeActivity extends BaseActivity implements UploadImage.OnUploadImageDoneListener {

	private AdapterAddPics adapterAddPics;
	/**
	 * Points at the live screen between onCreate and onDestroy, and is null otherwise.
	 */
	public static PublishFreeActivity instance;
	/** Set when SelectPhotoDialog asked for the camera permission. */
	public boolean isClickRequestCameraPermission;
	private UploadImage uploadImage;
	/**
	 * Holds the picked picture's path, then the compressed file's path once compression succeeds.
	 * UploadPic uploads from it, and onUpLoadImageDone appends it to listShow.
	 */
	private String mCropImgFilePath = "";
	/**
	 * Server URLs of the uploaded pictures, comma-joined by getUrls and sent as the image
	 * parameter.
	 */
	public List<String> list;
	/**
	 * Local preview paths shown by the grid adapter, in the same order as list.
	 */
	public List<String> listShow;
	private ContainsEmojiEditText etVideo;
	private ContainsEmojiEditText etTitle;
	private TextView tvType;
	/**
	 * Themes from the server; while it is empty, tapping the type field fetches them instead of
	 * opening the popup.
	 */
	private List<ThemeDataResponse> listType;
	private PopupWindow popupWindow;
	/**
	 * Id of the chosen theme, restored from preferences or set from the popup; submitFree rejects
	 * an empty value.
	 */
	private String cid;
	private ContainsEmojiEditText etContent;
	private TextView tvStart;
	private TextView tvEnd;
	private TextView tvAddress;
	private TextView tvAddressDetails;
	private TextView tvNum;
	private TextView tvTel;
	/**
	 * Coordinates from the location picker. A value of 0 means no place was chosen, and submitFree
	 * refuses to post while either one is 0.
	 */
	private double lo = 0d, la = 0d;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_publish_free);
		// initView must run first because it creates the lists and adapter that fillRecord fills.
		// initRecord runs after fillRecord, so setting the restored text does not fire the
		// watchers that write back to preferences.
		initView();
		fillRecord();
		initRecord();
	}

	private void initView() {
		setTitles("发布不花钱");
		uploadImage = new UploadImage(this);
		uploadImage.setOnUploadImageDoneListener(this);
		MyGridViewNoLine gv = (MyGridViewNoLine) findViewById(R.id.mgv_publish_free_pics);
		list = new ArrayList<>();
		listShow = new ArrayList<>();
		adapterAddPics = new AdapterAddPics(PublishFreeActivity.this,
				listShow);
		gv.setAdapter(adapterAddPics);
		etVideo = (ContainsEmojiEditText) findViewById(R.id.et_publish_free_video);
		etTitle = (ContainsEmojiEditText) findViewById(R.id.et_publish_free_title);
		etContent = (ContainsEmojiEditText) findViewById(R.id.et_publish_free_content);
		tvType = (TextView) findViewById(R.id.tv_publish_free_type);
		tvType.setOnClickListener(this);
		tvStart = (TextView) findViewById(R.id.tv_publish_free_start);
		tvEnd = (TextView) findViewById(R.id.tv_publish_free_end);
		tvAddress = (TextView) findViewById(R.id.tv_publish_free_address);
		tvAddressDetails = (TextView) findViewById(R.id.tv_publish_free_address_details);
		tvNum = (TextView) findViewById(R.id.tv_publish_free_num);
		tvTel = (TextView) findViewById(R.id.tv_publish_free_tel);
		findViewById(R.id.layout_publish_free_start).setOnClickListener(this);
		findViewById(R.id.layout_publish_free_end).setOnClickListener(this);
		findViewById(R.id.layout_publish_free_address).setOnClickListener(this);
		findViewById(R.id.layout_publish_free_address_details).setOnClickListener(this);
		findViewById(R.id.layout_publish_free_num).setOnClickListener(this);
		findViewById(R.id.layout_publish_free_tel).setOnClickListener(this);
		findViewById(R.id.tv_publish_free_rule).setOnClickListener(this);
		findViewById(R.id.btn_publish_free_submit).setOnClickListener(this);
		listType = new ArrayList<>();
	}

	/**
	 * Loading dialog created for each returned picture and closed when that picture's upload or
	 * compression ends.
	 */
	private LoadingDialog ld;

	/**
	 * 填充记录
	 */
	private void fillRecord() {
		// Both stored strings are comma-joined and paired by index. For example, "a.jpg,b.jpg" and
		// "u1,u2" give listShow [a.jpg, b.jpg] and list [u1, u2]. An empty stored string splits to
		// a single empty entry, which is skipped, so nothing is added.
		String[] fakeUrls = preferences.getFreeUrlShow().split(",");
		String[] imgUrls = preferences.getFreeUrlSubmit().split(",");
		int length = fakeUrls.length;
		for (int i = 0; i < length; i++) {
			if (!Utils.isEmpty(imgUrls[i])) {
				list.add(imgUrls[i]);
			}
			if (!Utils.isEmpty(fakeUrls[i])) {
				listShow.add(fakeUrls[i]);
			}
		}
		adapterAddPics.notifyDataSetChanged();
		etVideo.setText(preferences.getFreeVideo());
		etTitle.setText(preferences.getFreeTitle());
		// The label is set only when a name is stored, so the layout's own text stays otherwise.
		if (!Utils.isEmpty(preferences.getFreeTypeName())) {
			tvType.setText(preferences.getFreeTypeName());
		}
		cid = preferences.getFreeTypeId();
		etContent.setText(preferences.getFreeContent());
		tvStart.setText(preferences.getFreeStart());
		tvEnd.setText(preferences.getFreeEnd());
		tvAddress.setText(preferences.getFreeAddr());
		// Coordinates are stored as strings and parsed only when present; otherwise they stay 0,
		// the "not chosen" value.
		if (!Utils.isEmpty(preferences.getFreeLO())) {
			lo = Double.valueOf(preferences.getFreeLO());
		}
		if (!Utils.isEmpty(preferences.getFreeLA())) {
			la = Double.valueOf(preferences.getFreeLA());
		}
		tvAddressDetails.setText(preferences.getFreeAddrDetails());
		tvNum.setText(preferences.getFreeNum());
		tvTel.setText(preferences.getFreePhone());
	}

	/**
	 * 初始化监听
	 */
	private void initRecord() {
		// One watcher per field copies the text into preferences after each change. This includes
		// the TextViews filled by dialogs, so values set through pickers are saved too.
		etVideo.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				preferences.setFreeVideo(s.toString().trim());
			}
		});
		etTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				preferences.setFreeTitle(s.toString().trim());
			}
		});
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Content is saved untrimmed, unlike the other fields, so its leading and trailing
				// whitespace is kept.
				preferences.setFreeContent(s.toString());
			}
		});
		tvStart.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				preferences.setFreeStart(s.toString().trim());
			}
		});
		tvEnd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				preferences.setFreeEnd(s.toString().trim());
			}
		});
		tvAddressDetails.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				preferences.setFreeAddrDetails(s.toString().trim());
			}
		});
		tvNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				preferences.setFreeNum(s.toString().trim());
			}
		});
		tvTel.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				preferences.setFreePhone(s.toString().trim());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Utils.loge("onActivityResult::requestCode = " + requestCode);
		Utils.loge("onActivityResult::resultCode = " + resultCode);
		// Only successful results are handled; a cancelled picker leaves the form unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Code 0 matches the location picker started in onClick. Missing coordinate extras
				// default to 0, which leaves the place unchosen for submitFree.
				case 0:
					tvAddress.setText(data.getStringExtra("address"));
					lo = data.getDoubleExtra("lo", 0d);
					la = data.getDoubleExtra("la", 0d);
					preferences.setFreeAddr(tvAddress.getText().toString());
					preferences.setFreeLO(String.valueOf(lo));
					preferences.setFreeLA(String.valueOf(la));
					break;
				case 1001:
					// The dialog opened here is closed by onUpLoadImageDone, by the compression
					// error callback, or right away when no picture came back.
					ld = new LoadingDialog(PublishFreeActivity.this);
					ld.setInterceptBack(true)
							.setLoadingText("加载中...")
							.setLoadStyle(0);
					ld.show();
					// Only the first returned picture is used, even if several come back.
					ArrayList<String> photos = data.getStringArrayListExtra("key_back_pictures");
					if (photos != null && photos.size() > 0) {
						mCropImgFilePath = photos.get(0);
						File targetFile = new File(mCropImgFilePath);

						Luban.get(PublishFreeActivity.this)
								.load(targetFile)
								.putGear(Luban.THIRD_GEAR)
								.setCompressListener(new OnCompressListener() {
									@Override
									public void onStart() {

									}

									@Override
									public void onSuccess(File file) {
										// Swapping in the compressed file's path makes both the
										// upload and the preview use the smaller file.
										mCropImgFilePath = file.getAbsolutePath();
										new UploadPic().execute("");
									}

									@Override
									public void onError(Throwable e) {
										ld.close();
									}
								}).launch();


					} else {
						ld.close();
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * imgUrl holds the raw JSON reply. A status of "0" counts as a failure; otherwise public_url
	 * joins list while mCropImgFilePath joins listShow, keeping them aligned, and both are
	 * re-saved. A JSON error is only logged. ld.close runs after the try, so the dialog closes on
	 * every path.
	 */
	@Override
	public void onUpLoadImageDone(String imgUrl) {
		try {
			if (!Utils.isEmpty(imgUrl)) {
				JSONObject object = new JSONObject(imgUrl);
				if (object.getString("status").equals("0")) {
					Utils.showToast(this, "上传图片失败");
				} else {
					imgUrl = object.getString("public_url");
					list.add(imgUrl);
					listShow.add(mCropImgFilePath);
					adapterAddPics.notifyDataSetChanged();
					preferences.setFreeUrlShow(getUrlsShow());
					preferences.setFreeUrlSubmit(getUrls());
				}
			} else {
				Utils.showToast(this, "上传图片失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ld.close();
	}

	/**
	 * Runs uploadFile off the main thread. The reply reaches the screen through onUpLoadImageDone,
	 * not through the task's return value, which is always null.
	 */
	class UploadPic extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// 上传压缩后的图片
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
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取预览图地址
	 */
	public String getUrlsShow() {
		// Joins preview paths with commas, for example [a, b] becomes "a,b". An empty list gives
		// "", which fillRecord later reads back as no pictures.
		if (listShow.size() == 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		int size = listShow.size();
		for (int i = 0; i < size; i++) {
			sb.append(listShow.get(i));
			if (i != size - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * 获取图片地址
	 */
	public String getUrls() {
		// Same join for server URLs. An empty result makes submitFree stop with the "upload a
		// picture" prompt.
		StringBuffer sb = new StringBuffer();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			sb.append(list.get(i));
			if (i != size - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * 获取活动主题数据
	 */
	public void getFreeThemeData() {
		// Sends type "1". Each element of the reply's data array is mapped by Gson to a
		// ThemeDataResponse, and listType is cleared first so a repeated fetch does not duplicate
		// entries. The popup opens only after a parse that succeeds; a parse error is only logged.
		Map<String, String> params = new HashMap<>();
		params.put("type", "1");
		AsynHttpRequest.httpPost(true, this, "https://www.platform.example/mapi/index.php?act=category&act_2=index", params, new JsonHttpRepSuccessListener<String>() {
					@Override
					public void onRequestSuccess(String response, String describe) {
						try {
							JSONObject object = new JSONObject(response);
							JSONArray array = object.getJSONArray("data");
							int length = array.length();
							listType.clear();
							for (int i = 0; i < length; i++) {
								JSONObject object1 = array.getJSONObject(i);
								ThemeDataResponse response1 = new Gson().fromJson(object1.toString().trim(),
										ThemeDataResponse.class);
								listType.add(response1);
							}
							showPopupWindow();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String data, String describe) {
						Utils.showToast(PublishFreeActivity.this, describe);
					}
				},
				new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(PublishFreeActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	/**
	 * 显示活动类型popupwindow
	 */
	private void showPopupWindow() {
		// The window is built on the first call only; later calls show the same window again under
		// the type field.
		if (null == popupWindow) {
			View view = LayoutInflater.from(this).inflate(R.layout.view_publish_type_dialog, null);
			popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.touming));
			DynamicHeightListView lv = (DynamicHeightListView) view.findViewById(R.id.lv_view_publish_type_item);
			lv.setAdapter(new AdapterPublishType(this, listType));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// Picking a theme updates the label and cid, saves both to preferences so the
					// draft keeps them, then closes the popup.
					ThemeDataResponse data = (ThemeDataResponse) adapterView.getItemAtPosition(i);
					tvType.setText(data.cate_name);
					cid = data.cate_id;
					preferences.setFreeTypeName(data.cate_name);
					preferences.setFreeTypeId(cid);
					popupWindow.dismiss();
				}
			});
		}
		popupWindow.showAsDropDown(tvType, 0, 0);
	}

	/**
	 * 提交不花钱活动
	 */
	public void submitFree() {
		// The checks run in this order, and the first empty field shows its prompt and stops the
		// submit.
		String url = getUrls();
		if (Utils.isEmpty(url)) {
			Utils.showToast(this, "请上传活动图片");
			return;
		}
		String title = etTitle.getText().toString().trim();
		if (Utils.isEmpty(title)) {
			Utils.showToast(this, "请输入活动名称");
			return;
		}
		if (Utils.isEmpty(cid)) {
			Utils.showToast(this, "请选择活动主题");
			return;
		}
		String content = etContent.getText().toString();
		if (Utils.isEmpty(content)) {
			Utils.showToast(this, "请输入活动详情内容");
			return;
		}
		String timeStart = tvStart.getText().toString().trim();
		if (Utils.isEmpty(timeStart)) {
			Utils.showToast(this, "请选择活动开始时间");
			return;
		}
		String timeEnd = tvEnd.getText().toString().trim();
		if (Utils.isEmpty(timeEnd)) {
			Utils.showToast(this, "请选择活动结束时间");
			return;
		}
		String num = tvNum.getText().toString().trim();
		if (Utils.isEmpty(num)) {
			Utils.showToast(this, "请输入限购数量");
			return;
		}
		// The place is checked by its coordinates, not by the address text, so a typed detail
		// address alone is not enough.
		if (lo == 0 || la == 0) {
			Utils.showToast(this, "请选择活动地点");
			return;
		}
		String address = tvAddress.getText().toString();
		String addressDetails = tvAddressDetails.getText().toString();
		String tel = tvTel.getText().toString().trim();
		if (Utils.isEmpty(tel)) {
			Utils.showToast(this, "请输入联系电话");
			return;
		}
		Map<String, String> params = new HashMap<>();
		params.put("name", title);
		params.put("cate_id", cid);
		params.put("description", content);
		params.put("longitude", String.valueOf(lo));
		params.put("latitude", String.valueOf(la));
		params.put("free_num", num);
		params.put("begin_time", timeStart);
		params.put("end_time", timeEnd);
		params.put("mobile", tel);
		// The key name is used as it stands. The video field is optional and may be sent empty.
		params.put("vedio", etVideo.getText().toString().trim());
		params.put("image", url);
		// The detailed address is preferred when given. For example, detail "Room 3" with a picked
		// address "Main St" sends "Room 3", while an empty detail sends "Main St".
		params.put("api_address", (Utils.isEmpty(addressDetails) ? address : addressDetails));
		params.put("token", preferences.getToken());
		AsynHttpRequest.httpPost(true, this, "https://www.platform.example/mapi/index.php?act=project_add&act_2=deal_free", params, new JsonHttpRepSuccessListener<String>() {
					@Override
					public void onRequestSuccess(String response, String describe) {
						try {
							// Drafts are cleared only on success, so after a failed post the form
							// still restores next time.
							preferences.clearFreeRecord();
							Utils.showToast(PublishFreeActivity.this, describe);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String data, String describe) {
						Utils.showToast(PublishFreeActivity.this, describe);
					}
				},
				new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
						Utils.showToast(PublishFreeActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// Date dialogs and input dialogs write straight into their TextViews, and the watchers
			// from initRecord then save the new values.
			case R.id.layout_publish_free_start:
			Utils.showDateDialogNYRSF(this, tvStart);
				break;
			case R.id.layout_publish_free_end:
				Utils.showDateDialogNYRSF(this, tvEnd);
				break;
			case R.id.layout_publish_free_address:
				// Request code 0 is the one onActivityResult reads the address and coordinates
				// back from.
				startActivityForResult(new Intent(this, LocationDemo.class), 0);
				break;
			case R.id.layout_publish_free_address_details:
				Utils.showInputDialog(this,tvAddressDetails,"请输入活动地点详细地址","","","");
				break;
			case R.id.layout_publish_free_num:
				Utils.showInputDialog(this, tvNum, "请输入限购数量", "", "", "number");
				break;
			case R.id.layout_publish_free_tel:
				Utils.showInputDialog(this, tvTel, "请输入联系电话", "", "", "phone");
				break;
			case R.id.tv_publish_free_type:
				// The fetch happens only while no themes are loaded; afterwards taps reuse the
				// cached list and popup without asking the server again.
				if (listType.size() == 0) {
					getFreeThemeData();
				} else {
					showPopupWindow();
				}
				break;
			case R.id.tv_publish_free_rule:
				startActivity(new Intent(this, WebActivity.class).putExtra("index", 6));
				break;
			case R.id.btn_publish_free_submit:
				submitFree();
				break;
		}
	}

	/**
	 * 拍照图片的保存路径: the file SelectPhotoDialog has the camera write to.
	 */
	public String generateCameraFilePath() {
		// Names the file by the current time in milliseconds, inside the app cache directory.
		return new File(getCacheDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static reference so the finished screen is no longer reachable through
		// instance.
		instance = null;
	}
}

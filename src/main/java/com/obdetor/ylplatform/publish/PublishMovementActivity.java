/*
 * Lets the user compose an event and publish it to the server: images, title, theme, description,
 * times, location, fee, head count and phone. Every field is saved to preferences as it changes,
 * and the draft is restored in onCreate, so an unfinished form survives leaving the screen. A
 * picked image is compressed with Luban and uploaded in an AsyncTask. The returned public URL goes
 * into list and the local path into listShow, and both are saved as comma-joined strings. On each
 * resume the user's type is fetched, followed by the membership plans. If the server rejects a
 * submission for membership level, those plans fill a dialog that leads to the payment screen.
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.obdetor.ylplatform.publish.map.LocationDemo;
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

/**
 * Acts as its own upload listener and confirm-dialog listener, so upload results and the "buy"
 * confirmation come back into this class's methods.
 */
public class PublishMovementActivity extends BaseActivity implements UploadImage.OnUploadImageDoneListener,
		ConfirmDialog.OnConfirmDoneListener {
	/**
	 * Assigned in onCreate and reset to null in onDestroy, so other classes can reach the screen
	 * that is currently alive.
	 */
	public static PublishMovementActivity instance;
	/** Set when SelectPhotoDialog asked for the camera permission. */
	public boolean isClickRequestCameraPermission;
	private ContainsEmojiEditText etTitle, etContent;
	private TextView tvType, tvStart, tvEnd, tvDeadLine, tvAddress,
			tvAddressDetails, tvAmount, tvNum, tvTel;
	private PopupWindow popupWindow;
	private List<ThemeDataResponse> listType;
	private AdapterAddPics adapterAddPics;
	/**
	 * list holds the server URLs that are submitted, and listShow holds the local paths that the
	 * grid shows. onUpLoadImageDone appends to both together, which keeps the entries at the same
	 * index paired.
	 */
	public List<String> list, listShow;
	private UploadImage uploadImage;
	/**
	 * Set to the picked image, then replaced by the compressed file before UploadPic reads it.
	 * onUpLoadImageDone also reads it to record what the grid shows.
	 */
	private String mCropImgFilePath = "";
	/**
	 * Created anew for each picked image in onActivityResult, and closed by onUpLoadImageDone, by
	 * a compression error, or when no picture came back.
	 */
	private LoadingDialog ld;

	/**
	 * Theme id from the popup or the draft; an empty value makes submitMovement stop with a toast.
	 */
	private String cid = "";
	/**
	 * Zero means no location has been chosen; submitMovement rejects the form if either coordinate
	 * is 0.
	 */
	private double lo = 0, la = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		instance = this;
		setContentView(R.layout.activity_publish_movement);
		// Order matters: initView creates the lists and views that fillRecord writes into.
		// Restoring before initRecord attaches the watchers also keeps the restore from writing
		// every value straight back to preferences.
		initView();
		fillRecord();
		initRecord();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from PaySelectActivity, so user_type and the
		// plan limits are current before the user submits.
		getUserInfoData();
	}

	private void initView() {
		setTitles("发布活动");
		uploadImage = new UploadImage(this);
		// Upload results arrive in onUpLoadImageDone.
		uploadImage.setOnUploadImageDoneListener(this);
		MyGridViewNoLine mgvPics = (MyGridViewNoLine) findViewById(R.id.mgv_publish_movement_pics);
		list = new ArrayList<>();
		listShow = new ArrayList<>();
		// The adapter is given listShow itself, so appending to listShow and calling
		// notifyDataSetChanged is enough to refresh the grid.
		adapterAddPics = new AdapterAddPics(this, listShow);
		mgvPics.setAdapter(adapterAddPics);
		// Filled later by getPaySelectData and read by showConfirmDialog.
		payList = new ArrayList<>();
		etTitle = (ContainsEmojiEditText) findViewById(R.id.et_publish_movement_title);
		etContent = (ContainsEmojiEditText) findViewById(R.id.et_publish_movement_content);
		tvType = (TextView) findViewById(R.id.tv_publish_movement_type);
		tvType.setOnClickListener(this);
		tvStart = (TextView) findViewById(R.id.tv_publish_movement_start);
		tvEnd = (TextView) findViewById(R.id.tv_publish_movement_end);
		tvDeadLine = (TextView) findViewById(R.id.tv_publish_movement_deadline);
		tvAddress = (TextView) findViewById(R.id.tv_publish_movement_address);
		tvAddressDetails = (TextView) findViewById(R.id.tv_publish_movement_address_details);
		tvAmount = (TextView) findViewById(R.id.tv_publish_movement_amount);
		tvNum = (TextView) findViewById(R.id.tv_publish_movement_num);
		tvTel = (TextView) findViewById(R.id.tv_publish_movement_tel);
		findViewById(R.id.layout_publish_movement_start)
				.setOnClickListener(this);
		findViewById(R.id.layout_publish_movement_end).setOnClickListener(this);
		findViewById(R.id.layout_publish_movement_deadline).setOnClickListener(
				this);
		findViewById(R.id.layout_publish_movement_address).setOnClickListener(
				this);
		findViewById(R.id.layout_publish_movement_address_details)
				.setOnClickListener(this);
		findViewById(R.id.layout_publish_movement_amount).setOnClickListener(
				this);
		findViewById(R.id.layout_publish_movement_num).setOnClickListener(this);
		findViewById(R.id.layout_publish_movement_tel).setOnClickListener(this);
		findViewById(R.id.btn_publish_movement_submit).setOnClickListener(this);
		// Starts empty; the first tap on the type label sees size 0 and fetches the themes.
		listType = new ArrayList<>();
	}

	// Restores the unfinished draft saved in preferences
	private void fillRecord() {
		String urlsShow = preferences.getMovementUrlShow();
		String urlsSubmit = preferences.getMovementUrlSubmit();
		// Both strings were saved by getUrlsShow and getUrls as comma-joined lists. Example:
		// "a.jpg,b.jpg" and "u1,u2" rebuild listShow as [a.jpg, b.jpg] and list as [u1, u2]. With
		// no draft, split of "" yields one empty element, which the isEmpty checks skip.
		String[] arrayShow = urlsShow.split(",");
		String[] arrayUrl = urlsSubmit.split(",");
		for (int j = 0, length = arrayShow.length; j < length; j++) {
			if (!Utils.isEmpty(arrayUrl[j])) {
				list.add(arrayUrl[j]);
			}
			if (!Utils.isEmpty(arrayShow[j])) {
				listShow.add(arrayShow[j]);
			}
		}
		adapterAddPics.notifyDataSetChanged();
		etTitle.setText(preferences.getMovementTitle());
		// Only replaces the label when a name was saved, so the layout's default text stays
		// otherwise.
		if (!Utils.isEmpty(preferences.getMovementTypeName())) {
			tvType.setText(preferences.getMovementTypeName());
		}
		cid = preferences.getMovementTypeId();
		etContent.setText(preferences.getMovementContent());
		tvStart.setText(preferences.getMovementStart());
		tvEnd.setText(preferences.getMovementEnd());
		tvDeadLine.setText(preferences.getMovementDead());
		tvAddress.setText(preferences.getMovementAddr());
		// Coordinates are stored as strings; an empty one leaves the field at 0, which still
		// counts as "not chosen".
		if (!Utils.isEmpty(preferences.getMovementLO())) {
			lo = Double.valueOf(preferences.getMovementLO());
		}
		if (!Utils.isEmpty(preferences.getMovementLA())) {
			la = Double.valueOf(preferences.getMovementLA());
		}
		tvAddressDetails.setText(preferences.getMovementAddrDetails());
		tvAmount.setText(preferences.getMovementMoney());
		tvNum.setText(preferences.getMovementNum());
		tvTel.setText(preferences.getMovementPhone());
	}

	// Saves every edit to preferences so the draft survives leaving the screen
	private void initRecord() {
		etTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The title is trimmed when saved, while the content below is saved as typed;
				// submitMovement treats the two fields the same way.
				preferences.setMovementTitle(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				preferences.setMovementContent(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		// The time labels are filled by date dialogs, not typing, so a watcher on the TextView
		// catches those programmatic setText calls and saves them.
		tvStart.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				preferences.setMovementStart(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		tvEnd.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				preferences.setMovementEnd(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		tvDeadLine.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				preferences.setMovementDead(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		// The same pattern covers the detail address, fee, head count and phone, each filled
		// through an input dialog from onClick.
		tvAddressDetails.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				preferences.setMovementAddrDetails(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		tvAmount.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				preferences.setMovementMoney(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		tvNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				preferences.setMovementNum(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		tvTel.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				preferences.setMovementPhone(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
	}

	/**
	 * Runs the blocking upload of mCropImgFilePath off the main thread. The server reply is not
	 * returned here; UploadImage delivers it to onUpLoadImageDone, which closes the loading
	 * dialog.
	 */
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Utils.loge("onActivityResult::requestCode = " + requestCode);
		Utils.loge("onActivityResult::resultCode = " + resultCode);
		// Cancelled or failed results are ignored, so the form keeps its previous address and
		// images.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// Result of the location picker
				tvAddress.setText(data.getStringExtra("address"));
				// Missing extras give 0, which submitMovement treats as no location.
				lo = data.getDoubleExtra("lo", 0);
				la = data.getDoubleExtra("la", 0);
				// tvAddress and the coordinates have no watcher, so they are saved here explicitly
				// for fillRecord.
				preferences.setMovementAddr(tvAddress.getText().toString());
				preferences.setMovementLO(String.valueOf(lo));
				preferences.setMovementLA(String.valueOf(la));
			} else if (requestCode == 1001) {
				ld = new LoadingDialog(PublishMovementActivity.this);
				// The dialog blocks the back key while compression and upload run.
				ld.setInterceptBack(true).setLoadingText("加载中...")
						.setLoadStyle(0);
				ld.show();
				ArrayList<String> stringArrayListExtra = data
						.getStringArrayListExtra("key_back_pictures");
				if (stringArrayListExtra != null
						&& stringArrayListExtra.size() > 0) {
					// Only the first returned picture is used, even if more came back.
					mCropImgFilePath = stringArrayListExtra.get(0);
					File file = new File(mCropImgFilePath);
					// The compressed file replaces the original path in onSuccess, so the
					// compressed copy is both uploaded and shown in the grid.
					Luban.get(this).load(file).putGear(Luban.THIRD_GEAR)
							.setCompressListener(new OnCompressListener() {
								@Override
								public void onSuccess(File file) {
									mCropImgFilePath = file.getAbsolutePath();
									// A new task is created each time because an AsyncTask
									// instance can be executed only once.
									new UploadPic().execute("");
								}

								@Override
								public void onStart() {

								}

								@Override
								public void onError(Throwable e) {
									ld.close();
								}
							}).launch();
				} else {
					// Nothing was picked, so no upload will ever call back to close the dialog.
					ld.close();
				}
			}
		}
	}

	@Override
	public void onUpLoadImageDone(String data) {
		try {
			if (!Utils.isEmpty(data)) {
				JSONObject json = new JSONObject(data);
				if (json.getString("status").equals("0")) {
					Utils.showToast(PublishMovementActivity.this, "上传图片失败");
				} else {
					String public_url = json.getString("public_url");
					list.add(public_url);
					listShow.add(mCropImgFilePath);
					adapterAddPics.notifyDataSetChanged();
					preferences.setMovementUrlShow(getUrlsShow());
					preferences.setMovementUrlSubmit(getUrls());
				}
			} else {
				Utils.showToast(PublishMovementActivity.this, "上传图片失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ld.close();
	}

	/**
	 * Joins listShow with commas and no trailing comma, e.g. [a, b, c] gives "a,b,c" and an empty
	 * list gives "". Used only for the saved draft.
	 */
	public String getUrlsShow() {
		if (listShow.size() == 0) {
			return "";
		}
		StringBuffer stringBuffer = new StringBuffer();
		int len = listShow.size();
		for (int x = 0; x < len; x++) {
			stringBuffer.append(listShow.get(x));
			if (x != len - 1) {
				stringBuffer.append(",");
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * Same join over the uploaded URLs. The result is both the image parameter of the submit
	 * request and its first check: an empty result stops the submission.
	 */
	public String getUrls() {
		if (list.size() == 0) {
			return "";
		}
		StringBuffer stringBuffer = new StringBuffer();
		int len = list.size();
		for (int x = 0; x < len; x++) {
			stringBuffer.append(list.get(x));
			if (x != len - 1) {
				stringBuffer.append(",");
			}
		}
		return stringBuffer.toString();
	}

	private List<PaySelectResponse> payList;
	/**
	 * Set by getUserInfoData before it calls getPaySelectData, which compares it with each plan's
	 * type.
	 */
	private String user_type;
	/**
	 * Head-count limit shown in the upgrade dialog. It keeps "20" until a plan whose type matches
	 * user_type is found.
	 */
	private String people_num_cur = "20";

	@Override
	public void onConfirmDone() {
		Intent intent = new Intent(PublishMovementActivity.this,
				PaySelectActivity.class);
		startActivity(intent);
	}

	/**
	 * Posts the token and rebuilds payList from the "data" array. Along the way it records the
	 * people_num of the plan matching user_type. Failures are ignored, so payList keeps its
	 * previous contents.
	 */
	public void getPaySelectData() {
		Map<String, String> params = new HashMap<>();
		String token = preferences.getToken();
		params.put("token", token);
		AsynHttpRequest
				.httpPost(
						true,
						PublishMovementActivity.this,
						"https://www.platform.example/mapi/index.php?act=pay_info&act_2=pay_list",
						params, new JsonHttpRepSuccessListener<String>() {

							@Override
							public void onRequestSuccess(String obj,
									String describe) {
								try {
									JSONObject json = new JSONObject(obj);
									JSONArray array = json.getJSONArray("data");
									int len = array.length();
									// Cleared first because every resume refetches; without it the
									// plans would pile up.
									payList.clear();
									for (int i = 0; i < len; i++) {
										PaySelectResponse psr = new Gson()
												.fromJson(array.getJSONObject(i)
														.toString(),
														PaySelectResponse.class);
										// user_type is always set here, because this method is
										// only started from getUserInfoData's success callback.
										if (user_type.equals(psr.type)) {
											people_num_cur = psr.people_num;
										}
										payList.add(psr);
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
							public void onError(boolean isNoNet,
									int httpStatusCode,
									byte[] rawData,
									Map<String, String> httpHeaders) {
							}
						});
	}

	/**
	 * Fetches the current user and stores user_type, then chains getPaySelectData. The chaining
	 * guarantees the plan lookup sees the type.
	 */
	public void getUserInfoData() {
		Map<String, String> params = new HashMap<>();
		String token = preferences.getToken();
		params.put("token", token);
		AsynHttpRequest
				.httpPost(
						true,
						PublishMovementActivity.this,
						"https://www.platform.example/mapi/index.php?act=uc_index&act_2=index",
						params, new JsonHttpRepSuccessListener<String>() {

							@Override
							public void onRequestSuccess(String obj,
									String describe) {
								try {
									JSONObject json = new JSONObject(obj);
									LoginResponse mUser = new Gson()
											.fromJson(json.getJSONObject("data")
													.toString(),
													LoginResponse.class);
									user_type = mUser.user_type;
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
							public void onError(boolean isNoNet,
									int httpStatusCode,
									byte[] rawData,
									Map<String, String> httpHeaders) {
							}
						});
	}

	/**
	 * Requests the category list with type "0", replaces listType with the result and opens the
	 * popup. Server or network failures show a toast, and listType stays empty, so the next tap
	 * tries again.
	 */
	public void getMovementThemeData() {
		Map<String, String> params = new HashMap<>();
		params.put("type", "0");
		AsynHttpRequest.httpPost(true, PublishMovementActivity.this,
				"https://www.platform.example/mapi/index.php?act=category&act_2=index", params,
				new JsonHttpRepSuccessListener<String>() {

					@Override
					public void onRequestSuccess(String obj, String describe) {
						try {
							JSONObject jsonObject = new JSONObject(obj);
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							int len = jsonArray.length();
							listType.clear();
							for (int i = 0; i < len; i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								ThemeDataResponse tdr = new Gson()
										.fromJson(json.toString().trim(),
												ThemeDataResponse.class);
								listType.add(tdr);
							}
							showPopupWindow();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String data, String describe) {
						Utils.showToast(PublishMovementActivity.this, describe);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData,
							Map<String, String> httpHeaders) {
						Utils.showToast(PublishMovementActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	private void showPopupWindow() {
		// The popup is built once and reused. Its adapter holds listType itself, so later contents
		// show without rebuilding.
		if (popupWindow == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.view_publish_type_dialog, null);
			// The fourth argument makes the window focusable, so it takes key input, and the
			// background drawable lets a touch outside dismiss it.
			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false lets every touch reach the popup's own views unchanged.
					return false;
				}
			});
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.touming));
			DynamicHeightListView listView = (DynamicHeightListView) view
					.findViewById(R.id.lv_view_publish_type_item);
			listView.setAdapter(new AdapterPublishType(this, listType));
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					ThemeDataResponse sdr = (ThemeDataResponse) parent
							.getItemAtPosition(position);
					// tvType has no watcher, so the chosen name and id are saved here for
					// fillRecord.
					tvType.setText(sdr.cate_name);
					cid = sdr.cate_id;
					preferences.setMovementTypeName(sdr.cate_name);
					preferences.setMovementTypeId(cid);
					popupWindow.dismiss();
				}
			});
		}
		// Anchored below the type label at zero offset each time.
		popupWindow.showAsDropDown(tvType, 0, 0);
	}

	/**
	 * Checks the fields in a fixed order: images, title, theme, content, start, end, deadline,
	 * location, fee, head count, phone. The first missing one shows its toast and nothing is sent.
	 * Address texts are optional. On success the draft is erased and the screen closes. A
	 * membership-level rejection opens the upgrade dialog instead of a toast.
	 */
	public void submitMovement() {
		String images = getUrls();
		if (Utils.isEmpty(images)) {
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
		String start = tvStart.getText().toString().trim();
		if (Utils.isEmpty(start)) {
			Utils.showToast(this, "请选择活动开始时间");
			return;
		}
		String end = tvEnd.getText().toString().trim();
		if (Utils.isEmpty(end)) {
			Utils.showToast(this, "请选择活动结束时间");
			return;
		}
		String deadLine = tvDeadLine.getText().toString().trim();
		if (Utils.isEmpty(deadLine)) {
			Utils.showToast(this, "请选择活动报名截止时间");
			return;
		}
		// Location is checked by coordinates, not by the address text.
		if (lo == 0 || la == 0) {
			Utils.showToast(this, "请选择活动地点");
			return;
		}
		String address = tvAddress.getText().toString();
		String addressDetails = tvAddressDetails.getText().toString();
		String amount = tvAmount.getText().toString().trim();
		if (Utils.isEmpty(amount)) {
			Utils.showToast(this, "请输入活动费用");
			return;
		}
		// Final because the failure callback passes it to showConfirmDialog.
		final String num = tvNum.getText().toString().trim();
		if (Utils.isEmpty(num)) {
			Utils.showToast(this, "请输入活动人数");
			return;
		}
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
		params.put("limit_price", amount);
		params.put("people_num", num);
		params.put("begin_time", start);
		params.put("end_time", end);
		params.put("mobile", tel);
		params.put("image", images);
		params.put("apply_end_time", deadLine);
		// The detail address wins when present. Example: details "" and address "Park" send
		// "Park".
		params.put("api_address",
				!Utils.isEmpty(addressDetails) ? addressDetails : address);
		params.put("token", preferences.getToken());
		AsynHttpRequest.httpPost(true, PublishMovementActivity.this,
				"https://www.platform.example/mapi/index.php?act=project_add&act_2=index", params,
				new JsonHttpRepSuccessListener<String>() {
					@Override
					public void onRequestSuccess(String obj, String describe) {
						try {
							// Clearing the saved draft keeps the next visit from restoring an
							// event that was already published.
							preferences.clearMovementRecord();
							Utils.showToast(PublishMovementActivity.this,
									describe);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onRequestFail(String data, String describe) {
						// Membership level too low for this number of people
						if (describe.contains("会员等级不够")) {
							showConfirmDialog(num);
						} else {
							Utils.showToast(PublishMovementActivity.this,
									describe);
						}
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData,
							Map<String, String> httpHeaders) {
						Utils.showToast(PublishMovementActivity.this, "请求失败或解析数据错误");
					}
				});
	}

	private void showConfirmDialog(String num) {
		String str = "";
		int len = payList.size();
		// num comes from the "number" input dialog.
		int cur = Integer.valueOf(num);
		// First membership plan that allows more than the requested number of people
		for (int i = 0; i < len; i++) {
			// Example: plans with people_num 50, 100 and 200, and num "80". Since 80 < 50 fails
			// and 80 < 100 holds, str is the 100-person plan's name. If no plan exceeds the count,
			// str stays "".
			if (cur < Integer.valueOf(payList.get(i).people_num)) {
				str = payList.get(i).name;
				break;
			}
		}
		// Combines the current limit people_num_cur, the requested count and the plan name into
		// the dialog text.
		String payType = "您当前只能发布" + people_num_cur + "人以下的活动，"
				+ "要想发布" + num + "人的" + "活动" + "您需要购买" + str;
		ConfirmDialog confirmDialog = new ConfirmDialog(this, "小主", payType,
				"取消", "去购买");
		// The confirm button leads to onConfirmDone, which opens the payment screen.
		confirmDialog.setOnConfirmDoneListener(this);
		confirmDialog.show();
	}

	@Override
	public void onClick(View v) {
		// BaseActivity handles its own clicks first; the switch covers this form's views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_publish_movement_type:
			// Themes are fetched only while the cached list is empty; later taps reopen the popup
			// with the cached list.
			if (listType.size() == 0) {
				getMovementThemeData();
			} else {
				showPopupWindow();
			}
			break;
		case R.id.layout_publish_movement_start:
			// The date dialogs write into the given TextView, which fires its watcher and saves
			// the value.
			Utils.showDateDialogNYRSF(this, tvStart);
			break;
		case R.id.layout_publish_movement_end:
			Utils.showDateDialogNYRSF(this, tvEnd);
			break;
		case R.id.layout_publish_movement_deadline:
			Utils.showDateDialogNYRSF(this, tvDeadLine);
			break;
		case R.id.layout_publish_movement_address:
			Intent intent = new Intent(this, LocationDemo.class);
			// Request code 0 is the one onActivityResult treats as a location result.
			startActivityForResult(intent, 0);
			break;
		case R.id.layout_publish_movement_address_details:
			// Input dialogs write into the given TextView in the same way. The last argument is
			// passed to Utils as given for each field.
			Utils.showInputDialog(this, tvAddressDetails, "请输入活动地点详细地址",
					"", "", "");
			break;
		case R.id.layout_publish_movement_amount:
			Utils.showInputDialog(this, tvAmount, "请输入活动费用(单位：元)", "", "",
					"number_d");
			break;
		case R.id.layout_publish_movement_num:
			Utils.showInputDialog(this, tvNum, "请输入活动人数", "", "", "number");
			break;
		case R.id.layout_publish_movement_tel:
			Utils.showInputDialog(this, tvTel, "请输入联系电话", "", "", "phone");
			break;
		case R.id.btn_publish_movement_submit:
			submitMovement();
			break;
		}
	}

	/**
	 * 拍照图片的保存路径: the file SelectPhotoDialog has the camera write to.
	 */
	public String generateCameraFilePath() {
		// The name comes from the current time in milliseconds, so two calls within the same
		// millisecond return the same path.
		return new File(getCacheDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static reference so it never points at a destroyed screen.
		instance = null;
	}
}

/*
 * Collects a gift package's name, description, price and cover image, then submits them to the
 * server. Tapping the cover checks the camera and storage permissions. If they are missing, an
 * explanation dialog comes first. Once all are granted, a picture dialog opens. Picked images come
 * back through onActivityResult and are uploaded one at a time with OkHttp, and a successful
 * upload stores the returned URL in coverStr and shows it in ivCover. Tapping save checks each
 * field and the uploaded cover, posts them, and finishes with RESULT_OK on success.
 */
package com.obdetor.ylplatform.me;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectPictureDialog;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建礼包
 */
public class CreateGiftActivity extends BaseActivity {
	
	private EditText etName;
	private EditText etDesc;
	private EditText etPrice;
	private ImageView ivCover;
	private SelectPictureDialog selectPictureDialog;
	/**
	 * All three permissions must be granted together before the picture dialog opens.
	 */
	private final String[] PERMISSION_CAMERA = new String[]{Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Written just before each upload call. upload reads it straight away to build the File, so
	 * each upload uses the path that was current when it started.
	 */
	private String filePathForUpload;
	/**
	 * Holds the most recently created loading dialog. The upload callbacks close whichever dialog
	 * it holds when they run.
	 */
	private LoadingDialog ld;
	/**
	 * Set only by an upload whose response has code 1. addGift refuses to submit while it is
	 * empty.
	 */
	private String coverStr;
	private ConfirmDialog cd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_create_gift);
		initViews();
	}
	
	/**
	 * 初始化
	 */
	private void initViews() {
		setTitles("创建礼包");
		etName = findViewById(R.id.et_create_gift_name);
		etDesc = findViewById(R.id.et_create_gift_desc);
		etPrice = findViewById(R.id.et_create_gift_price);
		ivCover = findViewById(R.id.iv_create_gift_cover);
		ivCover.setOnClickListener(this);
		findViewById(R.id.btn_create_gift_save).setOnClickListener(this);
	}
	
	/**
	 * 请求权限
	 */
	private void requestPermissions() {
		//先申请运行时权限
		XXPermissions.with(this).permission(PERMISSION_CAMERA).request(new OnPermission() {
			@Override
			public void hasPermission(List<String> granted, boolean isAll) {
				// isAll is true only if every requested permission was granted. A partial grant
				// shows a toast and never opens the picture dialog.
				if (isAll) {
					showPhotoDialog();
				} else {
					Utils.showToast(CreateGiftActivity.this, "获取部分权限成功，但部分权限未正常授予");
				}
			}
			
			@Override
			public void noPermission(List<String> denied, boolean quick) {
				// quick marks a permanent denial, so the user is sent to the app's permission
				// settings page.
				if (quick) {
					Utils.showToast(CreateGiftActivity.this, "被永久拒绝授权，请手动授予权限");
					//如果是被永久拒绝就跳转到应用权限系统设置页面
					XXPermissions.gotoPermissionSettings(CreateGiftActivity.this, true);
				} else {
					Utils.showToast(CreateGiftActivity.this, "获取权限失败");
				}
			}
		});
	}
	
	/**
	 * 图片选择器
	 */
	private void showPhotoDialog() {
		// The dialog is created once and reused on later taps.
		if (selectPictureDialog == null) {
			selectPictureDialog = new SelectPictureDialog(this, false);
		}
		selectPictureDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled picker changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case PictureConfig.CHOOSE_REQUEST://图片选择结果回调
					List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
					if (selectList != null && selectList.size() > 0) {
						// Each selected item opens its own loading dialog and starts its own
						// upload. The last upload to succeed decides coverStr.
						for (LocalMedia media : selectList) {
							try{
								//显示正在加载框
								ld = new LoadingDialog(this);
								ld.setInterceptBack(true).setLoadingText("加载中...").setLoadStyle(0);
								ld.show();
								filePathForUpload = media.getCompressPath();
								upload();
							} catch (Exception e){
								e.printStackTrace();
							}
						}
					}
					break;
			}
		}
	}
	
	/**
	 * 上传选择的图片
	 */
	private void upload() {
		File file = new File(filePathForUpload);
		// A new OkHttpClient is built for each upload.
		OkHttpClient okHttpClient = new OkHttpClient();
		RequestBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
				.build();
		Request request = new Request.Builder()
				.url("https://app.example/api/common/upload")
				.post(requestBody)
				.build();
		// OkHttp runs these callbacks off the main thread, so dialog and view changes are posted
		// with runOnUiThread.
		okHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				try{
					CreateGiftActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(ld != null){
								ld.close();
							}
							Utils.showToast(CreateGiftActivity.this, "上传文件失败");
						}
					});
				} catch (Exception ex){
					ex.printStackTrace();
					if(ld != null){
						ld.close();
					}
					Utils.showToast(CreateGiftActivity.this, "上传文件失败");
				}
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read here on the background thread, because string() does I/O. Only
				// the resulting text is passed to the UI thread.
				String result = response.body().string();
				CreateGiftActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							if(ld != null){
								ld.close();
							}
							if (!Utils.isEmpty(result)) {
								JSONObject obj = new JSONObject(result);
								int code = obj.getInt("code");
								// A code of 1 marks success, and data.fullurl becomes the cover
								// URL. Any other code shows the server's msg, or a default message
								// if msg is empty.
								if (code == 1) {
									UploadResponse response = new Gson().fromJson(obj.getJSONObject("data").toString(), UploadResponse.class);
									coverStr = response.fullurl;
									Utils.showImage(CreateGiftActivity.this, coverStr, R.drawable.no_banner, ivCover);
								} else {
									// If msg is missing, getString throws a JSONException, and the
									// catch below closes the dialog and shows the generic failure
									// toast.
									String msg = obj.getString("msg");
									if (Utils.isEmpty(msg)) {
										msg = "上传文件失败";
									}
									Utils.showToast(CreateGiftActivity.this, msg);
								}
							} else {
								Utils.showToast(CreateGiftActivity.this, "上传文件失败");
							}
						} catch (JSONException e){
							e.printStackTrace();
							if(ld != null){
								ld.close();
							}
							Utils.showToast(CreateGiftActivity.this, "上传文件失败");
						}
					}
				});
			}
		});
	}
	
	/**
	 * 创建礼包功能
	 */
	private void addGift(){
		String name = etName.getText().toString();
		if(Utils.isEmpty(name)){
			Utils.showToast(this, "请输入礼包名称");
			return;
		}
		String desc = etDesc.getText().toString();
		if(Utils.isEmpty(desc)){
			Utils.showToast(this, "请输入礼包描述");
			return;
		}
		String price = etPrice.getText().toString();
		if(Utils.isEmpty(price)){
			Utils.showToast(this, "请输入价格");
			return;
		}
		// The cover is checked last, so missing text fields are reported before a missing image.
		if(Utils.isEmpty(coverStr)){
			Utils.showToast(this, "请上传礼包封面图");
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("name", name);
		map.put("price", price);
		map.put("introductory", desc);
		// Type and state are always sent as "1"; only the user's text and the cover URL vary.
		map.put("type", "1");
		map.put("state", "1");
		map.put("cover_img", coverStr);
		AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Course/add", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
			@Override
			public void onRequestSuccess(Object obj, String describe) {
				Utils.showToast(CreateGiftActivity.this, "创建礼包成功");
				// RESULT_OK tells the calling screen that a gift was created.
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			public void onRequestFail(int code, Object data, String describe) {
				Utils.showToast(CreateGiftActivity.this, describe);
			}
		}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
	}
	
	/**
	 * 显示提示权限对话框
	 */
	private void showCD(){
		// The explanation dialog is built once. Its listener asks for permissions only when the
		// user confirms, that is when isCancel is false.
		if(cd == null){
			cd = new ConfirmDialog(this, "提示", "为了正常地使用上传封面图功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能"
					, "取消", "确定");
			cd.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
				@Override
				public void onCancelDone(boolean isCancel) {
					if(!isCancel){
						requestPermissions();
					}
				}
			});
		}
		cd.show();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_create_gift_save: //创建礼包
				addGift();
				break;
			case R.id.iv_create_gift_cover: //选择礼包封面图
				//判断是否全部授予
				if (!XXPermissions.isHasPermission(CreateGiftActivity.this, PERMISSION_CAMERA)) {
					showCD();
				} else {
					requestPermissions();
				}
				break;
		}
	}
}

/*
 * Bottom-sheet dialog offering edit, delete and cancel for one project identified by mid. Edit
 * starts EditFreeActivity with mid as the "mid" extra. Delete first opens a ConfirmDialog with
 * this dialog as its listener, and onConfirmDone then posts a cancel request carrying the stored
 * token and the id. Every click dismisses this sheet, so the network call runs after it is closed,
 * still using the saved context and mid.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.publish.EditFreeActivity;
import com.obdetor.ylplatform.tools.MyPreferences;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class SelectEditDialog2 extends Dialog implements View.OnClickListener, ConfirmDialog.OnConfirmDoneListener{
	
	private Context context;
	private String mid;

	public SelectEditDialog2(Context context, String mid) {
		super(context, R.style.ShareDialog);
		this.context = context;
		this.mid = mid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_myinfo_edit2);
		findViewsInit();
	}
	
	/**
	 * Must run after setContentView in onCreate, because it looks up the three action views in the
	 * inflated layout.
	 */
	private void findViewsInit(){
		//拿到Dialog的window,为了设定其位置
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);	//设置它从底部出现
		window.setWindowAnimations(R.style.mystyle);
		setCanceledOnTouchOutside(true);	//触摸外部时，Dialog消失
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;	//宽度的设置
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;	//设置高度
		// Assigning flags replaces any existing window flags rather than adding to them; the 0.5
		// dimAmount only applies because FLAG_DIM_BEHIND is set.
		params.flags = (WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		params.dimAmount = 0.5f;	//透明度的设置
		window.setAttributes(params);
		
		findViewById(R.id.tv_myinfo_report_edit).setOnClickListener(this);
		findViewById(R.id.tv_myinfo_report_delete).setOnClickListener(this);
		findViewById(R.id.tv_myinfo_report_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_myinfo_report_delete:
			showConfirmDialog();
			break;
		case R.id.tv_myinfo_report_edit:
			context.startActivity(new Intent(context, EditFreeActivity.class).putExtra("mid", mid));
			break;

		default:
			break;
		}
		// Runs for every id, including cancel and unknown ones, so any tap closes the sheet.
		this.dismiss();
	}

	private void showConfirmDialog() {
		ConfirmDialog dialog = new ConfirmDialog(context, "小主", "真的要取消不花钱吗？", "", "");
		dialog.setOnConfirmDoneListener(this);
		dialog.show();
	}
	/**
	 * Public and callable directly; it sends the MyPreferences token and mid as id, then shows the
	 * server's describe text on both success and business failure.
	 */
	public void delete() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", MyPreferences.getInstance(context).getToken());
		map.put("id" , mid);
		
		AsynHttpRequest.httpPost(true, context, "https://www.app-server.example/mapi/index.php?act=project_edit&act_2=cancel", map,
				new JsonHttpRepSuccessListener<String>() {
					@Override
					public void onRequestSuccess(String obj,String describe) {
						try {
							Utils.showToast(context, describe);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRequestFail(String data, String describe) {
						Utils.showToast(context, describe);
					}
				}, new JsonHttpRepFailListener() {
					@Override
					public void onError(boolean isNoNet, int httpStatusCode,
							byte[] rawData, Map<String, String> httpHeaders) {
						// Transport or parse errors all show one fixed message; the status code,
						// raw data and headers are ignored.
						Utils.showToast(context, "请求失败或解析数据错误");
					}
				});
	}

	@Override
	public void onConfirmDone() {
		// Reached through the listener registered in showConfirmDialog.
		delete();
	}
}

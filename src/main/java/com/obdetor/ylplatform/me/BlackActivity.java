/*
 * Shows the user's blacklist in a list and lets them remove entries in bulk. getBlackList posts to
 * the server and appends the returned entries to list, which AdapterBlack displays; a loading
 * layout shows loading, error and no-network states and retries on reload. Tapping the title menu
 * toggles an edit mode held in the static showSelect flag. In edit mode, row taps and the
 * select-all box fill adapter.listSelect. The remove button then asks for confirmation and sends
 * the selected ids, clearing and reloading the list on success.
 */
package com.obdetor.ylplatform.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterBlack;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.BlackResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private ListView listView;
	private TextView tvEmpty;
	private LoadDataLayout loadDataLayout;
	private RelativeLayout layoutOperation;
	private ConfirmDialog confirmDialog;
	
	//标记是否可以选择
	public static boolean showSelect = false;
	public static CheckBox cbAll;
	
	/**
	 * Backing data shared with the adapter; it is changed in place and followed by
	 * notifyDataSetChanged so the adapter sees each change.
	 */
	private List<BlackResponse.Black> list;
	private AdapterBlack adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_black);
		initView();
		getBlackList();
	}
	
	private void initView() {
		setTitles("黑名单");
		setRightMenu("编辑");
		showSelect = false;
		
		listView = (ListView) findViewById(R.id.lv_black);
		list = new ArrayList<BlackResponse.Black>();
		adapter = new AdapterBlack(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		tvEmpty = (TextView) findViewById(R.id.empty);
		layoutOperation = (RelativeLayout) findViewById(R.id.layout_black_operation);
		cbAll = (CheckBox) findViewById(R.id.cb_black_all);
		// The checkbox and the remove button reuse this activity's onClick, which tells them apart
		// by view id.
		cbAll.setOnClickListener(this);
		findViewById(R.id.btn_black_remove).setOnClickListener(this);
		tvEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBlackList();
			}
		});
		
		loadDataLayout = ((LoadDataLayout) findViewById(R.id.loadDataLayout));
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
			@Override
			public void onReload(View v, int status) {
				getBlackList();
			}
		});
	}
	
	//获取黑名单列表
	private void getBlackList() {
		// On success the response entries are appended without clearing, so callers that reload
		// must clear list first, as removeBlack does.
		loadDataLayout.setStatus(LoadDataLayout.LOADING);
		HashMap<String, String> map = new HashMap<>();
		
		AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Order/blacklist", map, BlackResponse.class, new JsonHttpRepSuccessListener<BlackResponse>() {
			@Override
			public void onRequestSuccess(BlackResponse response, String describe) {
				loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
				list.addAll(response.data);
				adapter.notifyDataSetChanged();
				// The empty view is attached only after the first successful load, so tvEmpty does
				// not show while data is still loading or after a failure.
				listView.setEmptyView(tvEmpty);
			}
			
			@Override
			public void onRequestFail(int code, Object data, String describe) {
				loadDataLayout.setStatus(LoadDataLayout.ERROR);
				loadDataLayout.setErrorText(describe);
			}
		}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Outside edit mode, row taps are ignored.
		if (!showSelect)
			return;
		
		// Tapping a row toggles its membership in the selection: a selected entry is removed and
		// any other is added.
		BlackResponse.Black bean = (BlackResponse.Black) parent.getItemAtPosition(position);
		if (adapter.listSelect.contains(bean))
			adapter.listSelect.remove(bean);
		else
			adapter.listSelect.add(bean);
		
		adapter.notifyDataSetChanged();
		// The select-all box follows the selection, for example with 3 rows, choosing the third
		// makes 3 == 3 and checks it.
		cbAll.setChecked(adapter.listSelect.size() == list.size());
	}
	
	//移除黑名单
	private void removeBlack() {
		// Builds a comma-separated id string, for example selected ids 5 and 8 give "5,8" with no
		// trailing comma.
		int size = adapter.listSelect.size();
		if (size == 0) {
			Utils.showToast(this, "请选择咨询师");
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size; i++) {
			BlackResponse.Black bean = adapter.listSelect.get(i);
			sb.append(bean.id);
			if (i != size - 1)
				sb.append(",");
		}
		
		Map<String, String> map = new HashMap<>();
		map.put("ids", sb.toString());
		
		AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Order/blacklistDelete", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
			@Override
			public void onRequestSuccess(Object response, String describe) {
				Utils.showToast(BlackActivity.this, "移除成功");
				// Clearing both the data and the selection before reloading keeps removed entries
				// from staying on screen or staying selected.
				list.clear();
				adapter.listSelect.clear();
				getBlackList();
			}
			
			@Override
			public void onRequestFail(int code, Object data, String describe) {
				Utils.showToast(BlackActivity.this, describe);
			}
		}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
	}
	
	//显示确认弹框
	private void showConfirmDialog() {
		if (adapter.listSelect.size() == 0) {
			Utils.showToast(this, "请选择咨询师");
			return;
		}
		// The dialog is built once and reused; confirming, which reports isCancel as false, runs
		// removeBlack.
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(this, "提示", "确定要移除黑名单吗？", "取消", "确定");
			confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
				@Override
				public void onCancelDone(boolean isCancel) {
					if (!isCancel) {
						removeBlack();
					}
				}
			});
		}
		confirmDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_view_title_menu:   //是否显示选择
				// Toggling edit mode swaps the menu label, shows or hides the bottom operation
				// bar, and redraws rows so they can show or hide their selection state.
				showSelect = !showSelect;
				setRightMenu(showSelect ? "取消" : "编辑");
				layoutOperation.setVisibility(showSelect ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case R.id.cb_black_all:     //全选/取消全选
				// By the time onClick runs, the click has already toggled the checkbox, so
				// isChecked is the new state. Checking it adds every row not yet selected, and
				// unchecking it clears the selection.
				if (!cbAll.isChecked()) {
					adapter.listSelect.clear();
				} else {
					for (int i = 0, size = list.size(); i < size; i++) {
						BlackResponse.Black bean = list.get(i);
						if (!adapter.listSelect.contains(bean))
							adapter.listSelect.add(bean);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.btn_black_remove:     //移除
				showConfirmDialog();
				break;
			default:
				break;
		}
	}
}

/*
 * Shows the signed-in user's course list and picks one of two list adapters by the user's role.
 * Each onResume fetches user info first. Its success stores the response in objUIR. For roles 2, 3
 * and 11 to 16 it attaches the teacher adapter, hides the radio group and sets a title menu; for
 * other roles it attaches the plain adapter. It then calls getMyCourse, which posts the user id
 * and stateStr, refills the one shared list in place and notifies whichever adapter matches the
 * role. The radio group, empty view, reload callback, teacher adapter callback and add-course
 * dialog all refresh the list through getMyCourse.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterCourseTeacher;
import com.obdetor.ylplatform.adapter.AdapterMyCourse;
import com.obdetor.ylplatform.home.CourseDetailsActivity;
import com.obdetor.ylplatform.home.CourseGiftDetailsActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CourseResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.SelectAddCourseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的课程
 */
public class MyCourseActivity extends BaseActivity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup radioGroup;
	private LoadDataLayout loadDataLayout;
	private ListView listView;
	// 添加课程对话框
	private SelectAddCourseDialog selectAddCourseDialog;

	private TextView tvEmpty;
	// 课程列表
	private List<CourseResponse.Course> list;
	// 课程适配器
	private AdapterMyCourse adapter;
	// 老师课程适配器
	private AdapterCourseTeacher adapterCourseTeacher;
	// 课程列表请求的 state 参数
	private String stateStr = "0";

	/**
	 * Null until the first user info request succeeds. getMyCourse and onItemClick read its roles,
	 * and onItemClick also reads consult_state.
	 */
	private UserInfoResponse objUIR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_course);
		initViews();
	}

	/**
	 * 设置从布局对象
	 */
	private void initViews() {
		setTitles("我的课程");
		listView = (ListView) findViewById(R.id.lv_list);
		// Both adapters get this same list object, so getMyCourse can clear and refill it once,
		// whichever adapter the role attached.
		list = new ArrayList<CourseResponse.Course>();
		adapter = new AdapterMyCourse(this, list);
		adapterCourseTeacher = new AdapterCourseTeacher(this, list);
		// The teacher adapter reports a finished setting through this callback, which reloads the
		// list so the change shows.
		adapterCourseTeacher.setOnSetDoneListener(new AdapterCourseTeacher.OnSetListener() {

			@Override
			public void onSetDone() {
				getMyCourse();
			}

		});
		radioGroup = (RadioGroup) findViewById(R.id.rg_my_course);
		radioGroup.setOnCheckedChangeListener(this);
		listView.setOnItemClickListener(this);

		tvEmpty = (TextView) findViewById(R.id.empty);
		tvEmpty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMyCourse();
			}

		});
		loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
		loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {

			@Override
			public void onReload(View v, int status) {
				getMyCourse();
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// User info is fetched on every resume, not only at creation. The adapter choice and the
		// course list are therefore rebuilt each time the screen returns, for example after an
		// edit or details screen closes.
		getUserInfo();
	}

	private void getUserInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		AsynHttpRequest
				.httpPostMAP(
						this,
						"https://app.example/api/user/userInfoo",
						map,
						UserInfoResponse.class,
						new JsonHttpRepSuccessListener<UserInfoResponse>() {

							@Override
							public void onRequestSuccess(UserInfoResponse obj,
									String describe) {
								objUIR = obj;
								// Teacher-side test: roles 2 or 3, or 11 through 16, since both
								// bounds are exclusive. Role 12 takes this branch, while roles 1
								// or 17 take the plain branch. The same test is repeated in
								// getMyCourse and onItemClick, so all three must change together.
								if (obj.roles == 3 || obj.roles == 2 || (obj.roles > 10 && obj.roles < 17)) {
									setRightMenu("新增课程");
									listView.setAdapter(adapterCourseTeacher);
									radioGroup.setVisibility(View.GONE);
								} else {
									listView.setAdapter(adapter);
									radioGroup.setVisibility(View.VISIBLE);
								}
								// The course list is requested only after the adapter is attached,
								// so the data it loads lands in the adapter being shown.
								getMyCourse();
							}

							@Override
							public void onRequestFail(int code, Object data,
									String describe) {
								Utils.showToast(MyCourseActivity.this, describe);
							}

						}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(MyCourseActivity.this, "网络开小差啦"));
	}

	/**
	 * 获取课程列表
	 */
	private void getMyCourse() {
		loadDataLayout.setStatus(LoadDataLayout.LOADING);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", preferences.getUserId());
		map.put("state", stateStr);

		AsynHttpRequest
				.httpPostMAP(
						this,
						"https://app.example/api/Course/courseList",
						map,
						CourseResponse.class,
						new JsonHttpRepSuccessListener<CourseResponse>() {

							@Override
							public void onRequestSuccess(CourseResponse obj,
									String describe) {
								loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
								// Clearing and adding keeps the list object both adapters hold.
								// Assigning a new list here would leave the adapters showing the
								// old one.
								list.clear();
								list.addAll(obj.data);
								// With objUIR still null, the plain adapter is the one notified.
								if (objUIR != null && (objUIR.roles == 3 || objUIR.roles == 2 || (objUIR.roles > 10 && objUIR.roles < 17))) {
									adapterCourseTeacher.notifyDataSetChanged();
								} else {
									adapter.notifyDataSetChanged();
								}
								// The empty view is bound only after a successful load. An empty
								// result then shows tvEmpty, and tapping it reloads.
								listView.setEmptyView(tvEmpty);
							}

							@Override
							public void onRequestFail(int code, Object data,
									String describe) {
								loadDataLayout
										.setStatus(LoadDataLayout.ERROR);
								loadDataLayout.setErrorText(describe);
							}

						}, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
	}

	/**
	 * 显示添加课程对话框
	 */
	private void showSelectAddCourseDialog() {
		// The dialog is built once, on first use, and reused after that. Its add callback reloads
		// the list so a new course appears.
		if (selectAddCourseDialog == null) {
			selectAddCourseDialog = new SelectAddCourseDialog(this);
			selectAddCourseDialog
					.setOnAddListener(new SelectAddCourseDialog.OnAddListener() {

						@Override
						public void onAddDone() {
							getMyCourse();
						}

					});
		}
		selectAddCourseDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CourseResponse.Course course = (CourseResponse.Course) parent.getItemAtPosition(position);
		// State 0 opens the edit screen when consult_state is 1 and the role passes the teacher
		// test, and the details screen otherwise. State 1 opens the gift details screen. Any other
		// state opens nothing. Each screen gets the course id as "id".
		if (course.state == 0) {
			if (objUIR.consult_state == 1 && (objUIR.roles == 3 || objUIR.roles == 2 || (objUIR.roles > 10 && objUIR.roles < 17))) {
				startActivity(new Intent(this, CourseEditActivity.class)
						.putExtra("id", course.id));
			} else {
				startActivity(new Intent(this, CourseDetailsActivity.class)
						.putExtra("id", course.id));
			}
		} else if (course.state == 1) {
			startActivity(new Intent(this, CourseGiftDetailsActivity.class)
					.putExtra("id", course.id));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// A click on the title menu id opens the add-course dialog. Other ids only pass through
		// BaseActivity's onClick.
		case R.id.tv_view_title_menu:
			showSelectAddCourseDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		switch (checkedId) {
		case R.id.rb_my_course_resultant:
			stateStr = "1";
			break;
		case R.id.rb_my_course_single:
			stateStr = "0";
			break;
		default:
			break;
		}
		// Every check change reloads the list. If the id matches neither case, stateStr keeps its
		// previous value.
		getMyCourse();
	}

}

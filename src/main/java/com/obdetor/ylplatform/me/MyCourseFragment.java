/*
 * Fragment that lists the signed-in user's courses through one of two adapters chosen by role.
 * onCreateView inflates the layout and wires the views. Each onResume requests user info. Its
 * success stores objUIR, attaches the teacher adapter and hides the radio group for roles 2, 3 and
 * 11 to 16, or attaches the plain adapter otherwise, then calls getMyCourse. getMyCourse posts the
 * user id and stateStr, refills the shared list in place and notifies the matching adapter. The
 * radio group, empty view, reload callback, teacher adapter callback and add-course dialog all
 * reload through getMyCourse. Context comes from the inherited activity field.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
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
public class MyCourseFragment extends BaseFragment implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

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
     * Set by the last successful user info request. onItemClick reads it, so it must be set
     * before that runs; getMyCourse checks it for null.
     */
    private UserInfoResponse objUIR;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment framework adds the
        // returned view to the container itself.
        View v = inflater.inflate(R.layout.my_course_fragment, container, false);
        initViews(v);
        return v;
    }

    /**
     * 设置从布局对象
     */
    private void initViews(View v) {
        listView = (ListView) v.findViewById(R.id.lv_list);
        // Both adapters are given this same list object, so getMyCourse refills it once whichever
        // adapter is attached.
        list = new ArrayList<CourseResponse.Course>();
        // The inherited activity field serves as the context for both adapters, the dialog, every
        // request and every intent in this fragment.
        adapter = new AdapterMyCourse(this.activity, list);
        adapterCourseTeacher = new AdapterCourseTeacher(this.activity, list);
        // The teacher adapter calls this after a setting is done, and the list reloads to show the
        // change.
        adapterCourseTeacher.setOnSetDoneListener(new AdapterCourseTeacher.OnSetListener() {

            @Override
            public void onSetDone() {
                getMyCourse();
            }

        });
        radioGroup = (RadioGroup) v.findViewById(R.id.rg_my_course);
        radioGroup.setOnCheckedChangeListener(this);
        listView.setOnItemClickListener(this);

        tvEmpty = (TextView) v.findViewById(R.id.empty);
        // Tapping the empty view retries the course list request.
        tvEmpty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMyCourse();
            }

        });
        loadDataLayout = (LoadDataLayout) v.findViewById(R.id.loadDataLayout);
        // The reload button in the load layout's error or no-network state runs the same course
        // request again.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {

            @Override
            public void onReload(View v, int status) {
                getMyCourse();
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // User info is requested on every resume, so the role, the adapter choice and the course
        // list are rebuilt each time the fragment comes back into view.
        getUserInfo();
    }

    private void getUserInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        AsynHttpRequest
                .httpPostMAP(
                        activity,
                        "https://app.example/api/user/userInfoo",
                        map,
                        UserInfoResponse.class,
                        new JsonHttpRepSuccessListener<UserInfoResponse>() {

                            @Override
                            public void onRequestSuccess(UserInfoResponse obj,
                                                         String describe) {
                                objUIR = obj;
                                // Teacher-side test: roles 2 or 3, or 11 through 16, since 10 and
                                // 17 are excluded. Role 15 attaches the teacher adapter and hides
                                // the state filter; role 1 or 17 attaches the plain adapter and
                                // shows the filter. getMyCourse and onItemClick repeat this test,
                                // so all three must change together.
                                if (obj.roles == 3 || obj.roles == 2 || (obj.roles > 10 && obj.roles < 17)) {
                                    listView.setAdapter(adapterCourseTeacher);
                                    radioGroup.setVisibility(View.GONE);
                                } else {
                                    listView.setAdapter(adapter);
                                    radioGroup.setVisibility(View.VISIBLE);
                                }
                                // The course request follows the adapter change, so its data is
                                // shown through the adapter just attached.
                                getMyCourse();
                            }

                            @Override
                            public void onRequestFail(int code, Object data,
                                                      String describe) {
                                // A server-side failure shows its text as a toast. No adapter is
                                // attached then and the course list is not requested.
                                Utils.showToast(activity, describe);
                            }

                        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }

    /**
     * 获取课程列表
     */
    public void getMyCourse() {
        // This method is public, so it can be called from outside. A caller must wait until
        // onCreateView has bound the views. Before getUserInfo has set objUIR, the plain adapter
        // is notified.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // user_id comes from the stored preferences rather than objUIR, so the course request does
        // not depend on user info having arrived.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", preferences.getUserId());
        map.put("state", stateStr);

        AsynHttpRequest
                .httpPostMAP(
                        activity,
                        "https://app.example/api/Course/courseList",
                        map,
                        CourseResponse.class,
                        new JsonHttpRepSuccessListener<CourseResponse>() {

                            @Override
                            public void onRequestSuccess(CourseResponse obj,
                                                         String describe) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // The list is emptied and refilled in place, because both adapters
                                // hold this list object; assigning a new list would leave them
                                // showing old data.
                                list.clear();
                                list.addAll(obj.data);
                                // Only the adapter matching the role is notified. The role test
                                // here must agree with the one that chose the adapter in
                                // getUserInfo.
                                if (objUIR != null && (objUIR.roles == 3 || objUIR.roles == 2 || (objUIR.roles > 10 && objUIR.roles < 17))) {
                                    adapterCourseTeacher.notifyDataSetChanged();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // The empty view is bound after the first successful load. From
                                // then on an empty result shows tvEmpty, which reloads on tap.
                                listView.setEmptyView(tvEmpty);
                            }

                            @Override
                            public void onRequestFail(int code, Object data,
                                                      String describe) {
                                // A failure reported by the server shows the error state with the
                                // server's text. The reload listener can then retry.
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
        // The dialog is created on first use and kept. Later calls just show it again, and a
        // completed add reloads the list.
        if (selectAddCourseDialog == null) {
            selectAddCourseDialog = new SelectAddCourseDialog(this.activity);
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
        // State 0 opens the edit screen only when consult_state is 1 and the role passes the
        // teacher test; otherwise it opens the details screen. State 1 opens the gift details
        // screen, and other states open nothing. The course id travels as the "id" extra.
        if (course.state == 0) {
            if (objUIR.consult_state == 1 && (objUIR.roles == 3 || objUIR.roles == 2 || (objUIR.roles > 10 && objUIR.roles < 17))) {
                startActivity(new Intent(activity, CourseEditActivity.class)
                        .putExtra("id", course.id));
            } else {
                startActivity(new Intent(activity, CourseDetailsActivity.class)
                        .putExtra("id", course.id));
            }
        } else if (course.state == 1) {
            startActivity(new Intent(activity, CourseGiftDetailsActivity.class)
                    .putExtra("id", course.id));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Clicks on the title menu id open the add-course dialog. Every click first passes
            // through BaseFragment's onClick.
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
        // Each check change reloads with the new stateStr. An unmatched id keeps the previous
        // value but still reloads.
        getMyCourse();
    }
}

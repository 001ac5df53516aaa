/*
 * Shows the course list of one union and fetches it again from the server on every resume, on a
 * tap on the empty view, on a reload request, after a change in a row and after an add from the
 * dialog. The "showEdit" extra sets the mode once, in initViews: it picks which of two adapters
 * backs the list, whether the title menu appears and which screen a row tap opens. Both adapters
 * wrap the same list, so getUnionCourse refills that list in place and notifies only the adapter
 * in use. initViews must run before onResume, because getUnionCourse needs the layout, unionId and
 * list that it sets up.
 */
package com.obdetor.ylplatform.union;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterMyCourse;
import com.obdetor.ylplatform.adapter.AdapterUnionCourseTeacher;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CourseResponse;
import com.obdetor.ylplatform.view.SelectAddUnionCourseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联盟课程列表
 */
public class UnionCourseActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private boolean showEdit;
    private String unionId;
    private ListView listView;

    /**
     * Both adapters hold this one instance, so it is filled in place and never reassigned after
     * initViews.
     */
    private List<CourseResponse.Course> list;
    private AdapterMyCourse adapter;
    private AdapterUnionCourseTeacher adapterUnionCourseTeacher;
    private TextView tvEmpty;
    private LoadDataLayout loadDataLayout;
    private SelectAddUnionCourseDialog selectAddUnionCourseDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_list);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here covers the first display and every return from the edit or details
        // screen, so changes made there show up.
        getUnionCourse();
    }

    private void initViews() {
        setTitles("联盟课程");
        // A missing extra gives false, which is read-only mode.
        showEdit = getIntent().getBooleanExtra("showEdit", false);
        if (showEdit) {
            setRightMenu("新增课程");
        }
        // unionId is sent as union_id with each request and passed to the teacher adapter and the
        // add dialog.
        unionId = getIntent().getStringExtra("unionId");
        listView = findViewById(R.id.lv_list);
        list = new ArrayList<>();
        adapter = new AdapterMyCourse(this, list);
        adapterUnionCourseTeacher = new AdapterUnionCourseTeacher(this, list, unionId);
        adapterUnionCourseTeacher.setOnSetDoneListener(new AdapterUnionCourseTeacher.OnSetListener() {
            @Override
            public void onSetDone() {
                getUnionCourse();
            }
        });
        // The adapter is chosen once, and no later code switches it.
        if (showEdit)
            listView.setAdapter(adapterUnionCourseTeacher);
        else
            listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        tvEmpty = findViewById(R.id.empty);

        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUnionCourse();
            }
        });

        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int loadStatus) {
                getUnionCourse();
            }
        });

    }


    /**
     * Posts state "0" and the union id, then maps success, failure and no network to the matching
     * loading-layout status.
     */
    private void getUnionCourse() {
        // 10: loading
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("state", "0");
        map.put("union_id", unionId);
        AsynHttpRequest.httpPostMAP(UnionCourseActivity.this,
                "https://platform.example/api/union/unionCourseList", map,
                CourseResponse.class,
                new JsonHttpRepSuccessListener<CourseResponse>() {

                    @Override
                    public void onRequestSuccess(CourseResponse obj, String describe) {
                        // 11: success
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // Clearing first means each load replaces the earlier rows instead of
                        // appending to them.
                        list.clear();
                        list.addAll(obj.data);
                        if (showEdit)
                            adapterUnionCourseTeacher.notifyDataSetChanged();
                        else
                            adapter.notifyDataSetChanged();
                        // The empty view is attached only after a successful load, so it appears
                        // when the server returns an empty list.
                        listView.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // 13: error
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        // The failure message from the server is shown as the error text.
                        loadDataLayout.setErrorText(describe);

                    }

                // 14: no network
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    private void showSelectAddCourseDialog() {
        // The dialog is built once and then reused, so its listener is attached only once.
        if (selectAddUnionCourseDialog == null) {
            selectAddUnionCourseDialog = new SelectAddUnionCourseDialog(this, unionId);
            selectAddUnionCourseDialog.setOnAddListener(new SelectAddUnionCourseDialog.OnAddListener() {
                @Override
                public void onAddDone() {
                    getUnionCourse();
                }
            });
        }
        selectAddUnionCourseDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The cast assumes the adapter's items are Course objects.
        CourseResponse.Course teacher = (CourseResponse.Course) adapterView.getItemAtPosition(i);
        if (showEdit) {
            // The edit screen gets both the course id and the union id, while the details screen
            // gets only the course id.
            startActivity(new Intent(this, UnionCourseEditActivity.class)
                    .putExtra("id", teacher.id)
                    .putExtra("unionId", unionId));
        } else {
            Intent intent = new Intent(this, UnionCourseDetailsActivity.class);
            intent.putExtra("id", teacher.id);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // The title menu exists only in edit mode, so this path opens the add dialog only
            // there.
            case R.id.tv_view_title_menu:
                showSelectAddCourseDialog();
                break;
        }
    }
}

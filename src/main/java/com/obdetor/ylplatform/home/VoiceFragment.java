/*
 * Lists the courses of one teacher, fetched by a POST with the teacher id and fixed type and state
 * values. The list loads once when the view is created and again whenever the empty view is
 * tapped, and each load replaces all rows. A "more" link opens MoreVoiceActivity for the same
 * teacher. Tapping a course opens its details only when a token is stored, and otherwise opens
 * LoginActivity.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.activity.LoginActivity;
import com.obdetor.ylplatform.adapter.AdapterCourse;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CourseResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 语音介绍
 */
public class VoiceFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    private MyListView myListView;
    private AdapterCourse adapter;
    private List<CourseResponse.Course> list;
    private String teacherId;
    private TextView tvEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the layout parameters from its root are
        // not applied against container.
        View view = inflater.inflate(R.layout.fragment_mylist, null);
        initView(view);
        getVoice();
        return view;
    }

    private void initView(View view) {
        // The "teacherId" argument must be set by whoever creates this fragment. It is sent as
        // user_id and passed on to MoreVoiceActivity.
        teacherId = getArguments().getString("teacherId");
        myListView = (MyListView) view.findViewById(R.id.mlv_list);
        list = new ArrayList<>();
        adapter = new AdapterCourse(activity, list);
        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(this);
        tvEmpty = (TextView) view.findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view repeats the same request without any paging.
                getVoice();
            }
        });
        view.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, MoreVoiceActivity.class).putExtra("teacherId", teacherId));
            }
        });
    }

    /**
     * 获取音频列表
     */
    private void getVoice() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", teacherId);
        // user_id selects the teacher, and type and state are always "2" and "0" for this list.
        params.put("type", "2");
        params.put("state", "0");
        AsynHttpRequest.httpPostMAP(activity, "https://platform.example/api/Course/courseList", params, CourseResponse.class,
                new JsonHttpRepSuccessListener<CourseResponse>() {
                    @Override
                    public void onRequestSuccess(CourseResponse obj, String describe) {
                        // Each success replaces the entire list, because this screen has no
                        // paging.
                        list.clear();
                        list.addAll(obj.data);
                        adapter.notifyDataSetChanged();
                        // The empty view is attached only after data has arrived, so it stays
                        // hidden while the first request is pending.
                        myListView.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // On failure the describe text is shown as a toast and the current rows
                        // are left unchanged.
                        Utils.showToast(activity, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An empty stored token sends the user to LoginActivity, and the tapped course is not
        // opened from here.
        if (Utils.isEmpty(preferences.getToken())) {
            startActivity(new Intent(activity, LoginActivity.class));
        } else {
            CourseResponse.Course course = (CourseResponse.Course) parent.getItemAtPosition(position);
            // The course id is passed under the extra key "id".
            startActivity(new Intent(activity, CourseDetailsActivity.class).putExtra("id", course.id));
        }
    }
}

/*
 * Shows one teacher's courses in a list inside a fragment: onCreateView wires the views through
 * initView and then asks the server for the list with getCourse. The server reply replaces the
 * contents of the shared list that the adapter draws, so the adapter and the callbacks must work
 * on that same list instance. Tapping a row opens course details only when a login token exists,
 * otherwise the login screen; the more link opens the full list for the same teacher.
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

public class CourseFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private AdapterCourse adapter;
    private MyListView myListView;
    private TextView tvEmpty;
    private List<CourseResponse.Course> list;
    private String teacherId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mylist, null);
        initView(view);
        // Must run after initView, since the request reads teacherId and its callback fills the
        // list and adapter set up there.
        getCourse();
        return view;
    }

    private void initView(View view) {

        // Requires the fragment to have been created with an arguments bundle holding "teacherId";
        // if getArguments returns null, this line throws.
        teacherId = getArguments().getString("teacherId");

        myListView = view.findViewById(R.id.mlv_list);
        list = new ArrayList<>();
        adapter = new AdapterCourse(activity, list);

        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(this);

        tvEmpty = view.findViewById(R.id.empty);
        // Tapping the empty view sends the same request again as a retry.
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCourse();
            }
        });

        view.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, MoreCourseActivity.class).putExtra("teacherId", teacherId));
            }
        });

    }

    private void getCourse() {

        Map<String, String> params = new HashMap<>();
        // Filters the course list by the teacher taken from the arguments, with fixed type and
        // state codes.
        params.put("user_id", teacherId);
        params.put("type", "1");
        params.put("state", "0");
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/Course/courseList", params, CourseResponse.class, new JsonHttpRepSuccessListener<CourseResponse>() {

            @Override
            public void onRequestSuccess(CourseResponse obj, String describe) {

                // Clearing and refilling keeps the list object the adapter holds, so
                // notifyDataSetChanged redraws from the new data.
                list.clear();
                list.addAll(obj.data);
                adapter.notifyDataSetChanged();

                // The empty view is attached only after a successful load, so it does not appear
                // while the first request is still pending.
                myListView.setEmptyView(tvEmpty);

            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }

        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // An empty token sends the user to log in instead of opening the course.
        if(Utils.isEmpty(preferences.getToken())){
            startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        CourseResponse.Course course = (CourseResponse.Course) adapterView.getItemAtPosition(i);
        startActivity(new Intent(activity, CourseDetailsActivity.class).putExtra("id", course.id));
    }

}

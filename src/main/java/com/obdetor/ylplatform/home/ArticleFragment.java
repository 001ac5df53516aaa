/*
 * Lists one teacher's articles inside a fragment and opens course details when a row is tapped.
 * The teacher id comes from the fragment arguments and is posted with type 3 and state 0 to the
 * course-list endpoint. A successful reply refills the list the adapter reads, then notifies the
 * adapter. Tapping the empty view repeats the request, the more link opens the full article list
 * for the same teacher, and row taps first require a stored login token.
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
import com.obdetor.ylplatform.adapter.AdapterArticle;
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
 * 文章Fragment
 */
public class ArticleFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private MyListView myListView;
    private TextView tvEmpty;

    private AdapterArticle adapter;
    /**
     * This list is created here and handed to the adapter, so replies update this same instance in
     * place rather than replacing it.
     */
    private List<CourseResponse.Course> list;

    private String teacherId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mylist, null);

        // initView must run first because getArticle's callbacks use list, adapter, myListView and
        // tvEmpty, which initView assigns.
        initView(view);
        //获取文章列表
        getArticle();

        return view;
    }

    private void initView(View view) {
        // Requires a "teacherId" string in the arguments; getArguments() is null when the fragment
        // was created without arguments, and this line would then throw.
        teacherId = getArguments().getString("teacherId");

        myListView = view.findViewById(R.id.mlv_list);

        list = new ArrayList<>();
        adapter = new AdapterArticle(activity, list);
        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(this);

        //重新请求数据
        tvEmpty = view.findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getArticle();
            }
        });

        view.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, MoreArticleActivity.class)
                        .putExtra("teacherId", teacherId));
            }
        });
    }

    /**
     * 获取文章列表
     */
    private void getArticle() {

        //请求成功
        JsonHttpRepSuccessListener<CourseResponse> listener = new JsonHttpRepSuccessListener<CourseResponse>() {
            @Override
            public void onRequestSuccess(CourseResponse obj, String describe) {
                // Clearing before adding makes a repeated request, such as a retry from the empty
                // view, replace the rows instead of appending a second copy.
                list.clear();
                list.addAll(obj.data);
                // The empty view is attached only after a successful reply, so the empty hint and
                // its retry tap work only from then on.
                adapter.notifyDataSetChanged();

                //列表为空时显示
                myListView.setEmptyView(tvEmpty);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                //展示返回错误信息
                Utils.showToast(activity, describe);
            }
        };

        //POST请求
        Map<String, String> params = new HashMap<>();
        params.put("user_id", teacherId);
        // Fixed filter values, sent as strings with every request next to the teacher id.
        params.put("type", "3");
        params.put("state", "0");
        // There are two failure paths: the listener's onRequestFail shows the describe text from
        // the reply, and this lambda, which gets no-network and HTTP status parameters, shows a
        // fixed network message.
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/Course/courseList", params, CourseResponse.class, listener,
                //请求失败
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }

    /**
     * An empty token sends the user to login instead of opening the course; the tapped row is not
     * remembered, so it must be tapped again after login.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //登录判断
        if (Utils.isEmpty(preferences.getToken())) {
            startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        //文章详情
        CourseResponse.Course course = (CourseResponse.Course) parent.getItemAtPosition(position);
        // The course id is the only extra CourseDetailsActivity receives.
        startActivity(new Intent(activity, CourseDetailsActivity.class)
                .putExtra("id", course.id));
    }
}

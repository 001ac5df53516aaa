/*
 * Shows a teacher's comments in a fragment and links to the fuller comment screen. The teacher id
 * and three rating values arrive in the fragment arguments. The id is posted to the
 * consult-comment endpoint, and the reply refills the list the adapter reads. The ratings are used
 * only to pass on, together with the id, to MoreCommentActivity.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterComment;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CommentListResponse;
import com.obdetor.ylplatform.response.CommentResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论Fragment
 */
public class CommentFragment extends BaseFragment {

    private MyListView myListView;
    private TextView tvEmpty;

    private AdapterComment adapter;
    private List<CommentResponse> list;

    private String teacherId;
    /**
     * Rating values read from the arguments; getFloat returns 0 for a missing key, and here they
     * are only passed on to MoreCommentActivity.
     */
    private float major, bearing, punctuality;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mylist, null);

        // initView must come first so the list, the adapter and the views exist before
        // getComment's callbacks use them.
        initView(view);

        //获取评论列表
        getComment();

        return view;
    }

    private void initView(View view) {
        teacherId = getArguments().getString("teacherId");
        major = getArguments().getFloat("major");
        bearing = getArguments().getFloat("bearing");
        punctuality = getArguments().getFloat("punctuality");

        myListView = view.findViewById(R.id.mlv_list);

        // The adapter keeps this list instance, so replies clear and refill it in place.
        list = new ArrayList<>();
        adapter = new AdapterComment(activity, list);
        myListView.setAdapter(adapter);

        //重新请求数据
        tvEmpty = view.findViewById(R.id.empty);
        // Tapping the empty hint repeats the same request.
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getComment();
            }
        });

        //评论更多
        view.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, MoreCommentActivity.class)
                        .putExtra("teacherId", teacherId)
                        .putExtra("major", major)
                        .putExtra("bearing", bearing)
                        .putExtra("punctuality", punctuality));
            }
        });
    }

    /**
     * 获取评论列表
     */
    private void getComment() {

        JsonHttpRepSuccessListener<CommentListResponse> listener = new JsonHttpRepSuccessListener<CommentListResponse>() {
            @Override
            public void onRequestSuccess(CommentListResponse obj, String describe) {
                // Any exception during the refresh is caught and only printed, so a malformed
                // reply does not crash the fragment.
                try {
                    list.clear();
                    list.addAll(obj.data);
                    adapter.notifyDataSetChanged();

                    //列表为空时显示
                    myListView.setEmptyView(tvEmpty);
                } catch (Exception e) {e.printStackTrace();}
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {

                // Server-reported failures show the describe text from the reply.
                Utils.showToast(activity, describe);
            }
        };

        //POST请求
        Map<String, String> params = new HashMap<>();
        params.put("user_id", teacherId);
        // Only the teacher id is sent; transport failures go to the lambda, which shows a fixed
        // network message instead.
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/consult/consultComment", params, CommentListResponse.class, listener,
                //请求失败
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }
}

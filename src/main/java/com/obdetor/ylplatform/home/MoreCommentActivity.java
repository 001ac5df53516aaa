/*
 * Shows a teacher's three average ratings in a list header and pages through that teacher's
 * comments beneath it. The ratings come straight from intent extras; the comments come from the
 * consult comment endpoint through getComment. Refresh, load-more, the empty view and the reload
 * button all set page and then call getComment. On success, page 1 replaces the shared list and
 * later pages are appended. The success handler catches any exception and falls back to the error
 * status; tapping a comment row does nothing.
 */
package com.obdetor.ylplatform.home;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterComment;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CommentListResponse;
import com.obdetor.ylplatform.response.CommentResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreCommentActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private TextView tvEmpty;
    private LoadDataLayout loadDataLayout;
    /**
     * True only until the first pull gesture. onRefresh and onLoadMore clear it for good, so the
     * loading status is then skipped for every later request, retries included.
     */
    private boolean showLoadDataLayout = true;
    private XListView xListView;
    private AdapterComment adapter;
    /**
     * The same list object the adapter renders. Both callbacks modify it in place, which is why
     * they notify the adapter afterwards.
     */
    private List<CommentResponse> list;
    /**
     * Page to request, starting at 1. A value of 1 at response time means the list is replaced
     * rather than extended.
     */
    private int page = 1;
    private String teacherId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_xlist);
        initView();
        getComment();
    }

    private void initView() {
        setTitles("评价");
        teacherId = getIntent().getStringExtra("teacherId");
        // Each rating defaults to 0 when its extra is missing, which leaves that bar with no
        // filled stars.
        float major = getIntent().getFloatExtra("major", 0);
        float bearing = getIntent().getFloatExtra("bearing", 0);
        float punctuality = getIntent().getFloatExtra("punctuality", 0);
        xListView = (XListView) findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterComment(this, list);
        // Inflated with a null parent, so layout_* attributes on the header's root element are not
        // applied.
        View headView = getLayoutInflater().inflate(R.layout.view_comment_head, null);
        ((RatingBar) headView.findViewById(R.id.rating_evaluate_major)).setRating(major);
        ((RatingBar) headView.findViewById(R.id.rating_evaluate_bearing)).setRating(bearing);
        ((RatingBar) headView.findViewById(R.id.rating_evaluate_punctuality)).setRating(punctuality);
        xListView.setDivider(new ColorDrawable(0xfff4f5f7));
        xListView.setDividerHeight(Utils.dp2px(this, 5));
        xListView.addHeaderView(headView);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled; Utils.onLoad is handed each page's item count on success.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        tvEmpty = (TextView) findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to page 1 makes a retry replace whatever rows are shown.
                page = 1;
                getComment();
            }
        });
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View view, int status) {
                page = 1;
                getComment();
            }
        });
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getComment();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Raised before the request so the response is treated as an additional page and appended.
        page++;
        getComment();
    }

    private void getComment() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> params = new HashMap<>();
        params.put("user_id", teacherId);
        // Only the teacher id and page are sent; the course lists also send type and state.
        params.put("page", String.valueOf(page));

        AsynHttpRequest.httpPostMAP(this, "https://ylplatform.example/api/consult/consultComment", params, CommentListResponse.class,
                new JsonHttpRepSuccessListener<CommentListResponse>() {
                    @Override
                    public void onRequestSuccess(CommentListResponse obj, String describe) {
                        // Any exception here is printed, the remaining steps are skipped and the
                        // error state is shown. If it happens after the clear, the list stays empty.
                        try {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // page is checked when the response arrives: a page-1 response clears
                            // the earlier rows, and any other page adds to them.
                            if (page == 1)
                                list.clear();
                            Utils.onLoad(true, obj.data.size(), xListView);
                            list.addAll(obj.data);
                            adapter.notifyDataSetChanged();
                            // Attached only after a successful load, so the empty view is not
                            // shown while the first request is pending.
                            xListView.setEmptyView(tvEmpty);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Keeps the adapter in step with list, which the failed block may
                            // already have cleared or extended.
                            adapter.notifyDataSetChanged();
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // Ends the list's load as unsuccessful with zero items, then shows the
                        // server's describe text in the error status.
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    // Connection-level failure: the arguments go unused and the no-network status
                    // is shown.
                    Utils.onLoad(false, 0, xListView);
                    loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                }
        );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}

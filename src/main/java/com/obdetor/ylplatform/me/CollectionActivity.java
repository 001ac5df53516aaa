/*
 * Lists the user's collected consultant entries as a paged list fetched by POST with only a page
 * number. The initial load, pull-to-refresh, tapping the empty view and the reload button all
 * fetch page 1, which replaces the list, while load-more fetches the next page and appends it.
 * These paths share page and showLoadDataLayout. Tapping a row opens TeacherDetailsActivity,
 * passing that row's user_id as the "teacherId" extra.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterHomeTeacher2;
import com.obdetor.ylplatform.home.TeacherDetailsActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.SearchResultResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Same list instance the adapter holds. It is cleared or appended in place.
     */
    private List<SearchResultResponse.SearchResult> list;
    private AdapterHomeTeacher2 adapter;
    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;

    /**
     * Cleared by the first refresh or load-more and never set back, so only earlier loads show the
     * loading state.
     */
    private boolean showLoadDataLayout=true;

    /**
     * 1-based page. It is reset to 1 for full reloads and incremented by onLoadMore.
     */
    private int page=1;//页码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_xlist);

        initView();
        getCollection();
    }

    private void initView() {
        setTitles("我的收藏");
        xListView = findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterHomeTeacher2(this, list);
        // Opaque light-grey divider. Its 5 dp height is converted to pixels for the screen
        // density.
        xListView.setDivider(new ColorDrawable(0xfff4f5f7));
        xListView.setDividerHeight(Utils.dp2px(this, 5));
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Load-more starts disabled, so only pull-to-refresh is active at first.
        xListView.setPullLoadEnable(false);
        // Row taps are routed to onItemClick below.
        xListView.setOnItemClickListener(this);

        tvEmpty = findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                getCollection();
            }
        });

        loadDataLayout=findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page=1;
                getCollection();
            }
        });
    }

    //获取我的收藏
    private void getCollection(){
        // Only requests made while the flag is still true switch the layout to its loading state.
        if (showLoadDataLayout){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        Map<String,String> map=new HashMap<>();
        map.put("page",page+"");
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/consult/collectConsultList", map, SearchResultResponse.class, new JsonHttpRepSuccessListener<SearchResultResponse>() {
            @Override
            public void onRequestSuccess(SearchResultResponse obj, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                // Page 1 replaces the rows, and later pages append.
                if (page==1){
                    //下拉刷新
                    list.clear();
                }
                // Row count of this page, passed to Utils.onLoad with the list view before the
                // rows are added.
                int size=obj.data.size();
                Utils.onLoad(true,size,xListView);
                list.addAll(obj.data);
                adapter.notifyDataSetChanged();
                // The empty view is attached only after data has come back, so it does not show
                // before the first response.
                xListView.setEmptyView(tvEmpty);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // Shows the error state with the server's description text. Reload then restarts
                // from page 1.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        },(isNoNet,httpStatusCode,rawData,httpHeaders)->{
            // The network-failure arguments are ignored, and only the no-network state is shown.
            loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Reading the item through the AdapterView keeps the position consistent with any header
        // rows the list adds. A null item opens nothing.
        SearchResultResponse.SearchResult item= (SearchResultResponse.SearchResult) adapterView.getItemAtPosition(i);
        if (item!=null){
            //点击老师item
            startActivity(new Intent(this,TeacherDetailsActivity.class).putExtra("teacherId",item.user_id));
        }
    }

    @Override
    public void onRefresh() {
        // Refetches page 1 without the loading state and replaces the rows.
        showLoadDataLayout=false;
        //下拉刷新
        page=1;
        getCollection();

    }

    @Override
    public void onLoadMore() {
        // Requests the next page, whose rows are appended.
        showLoadDataLayout=false;
        //上拉加载
        page++;
        getCollection();
    }
}

/*
 * Shows a union's news as a paged pull-to-refresh list. getUnionNews is the single loader: it
 * posts the union id and current page, replaces the list on page 1 or appends on later pages, and
 * drives a load-state layout. Refresh, the empty view, the reload button and a RESULT_OK return
 * from a child screen all reset to page 1, while load-more advances the page. Tapping an item
 * opens its details and the optional add menu opens the editor, both with request code 0, so
 * either can trigger a reload.
 */
package com.obdetor.ylplatform.union;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterUnionNews;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.UnionNewsResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnionNewsActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView mlvNews;
    /**
     * The same list instance is handed to the adapter, so adding to it and calling
     * notifyDataSetChanged is how the rows update.
     */
    private List<UnionNewsResponse.UnionNews> list;
    private AdapterUnionNews adapterUnionNews;
    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;
    /**
     * True only until the first pull gesture; after that, no reload shows the full-screen loading
     * state, since nothing sets the flag back.
     */
    private boolean showLoadDataLayout = true;
    private String unionId;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_union_news);
        initView();
        getUnionNews();
    }

    private void initView() {
        setTitles("新闻动态");
        unionId = getIntent().getStringExtra("unionId");
        // The add menu appears only when the caller passes showEdit true.
        if(getIntent().getBooleanExtra("showEdit",false))
            setRightMenu("新增");
        mlvNews = findViewById(R.id.xlv_union_news_list);
        mlvNews.setXListViewListener(this);
        mlvNews.setPullRefreshEnable(true);
        // Load-more starts disabled, so the list begins with only pull-to-refresh.
        mlvNews.setPullLoadEnable(false);
        mlvNews.setOnItemClickListener(this);
        list = new ArrayList<>();
        adapterUnionNews = new AdapterUnionNews(this,list);
        mlvNews.setAdapter(adapterUnionNews);
        tvEmpty = findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                getUnionNews();
            }
        });
        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getUnionNews();
            }
        });
    }

    public void getUnionNews() {
        // status codes: 10 loading, 11 success, 13 error, 14 no network
        if(showLoadDataLayout)
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String,String> map = new HashMap<>();
        map.put("union_id",unionId);
        map.put("page",String.valueOf(page));
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/union/unionNewsList", map, UnionNewsResponse.class, new JsonHttpRepSuccessListener<UnionNewsResponse>() {
            @Override
            public void onRequestSuccess(UnionNewsResponse obj, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                // Page 1 replaces the contents; for example, after pages 1 and 2 have loaded, a
                // refresh clears both before adding the new first page.
                if(page == 1)
                    list.clear();
                Utils.onLoad(true,obj.data.size(),mlvNews);
                list.addAll(obj.data);
                adapterUnionNews.notifyDataSetChanged();
                // The empty view is attached only after a successful load, so the empty text never
                // shows before data has been requested.
                mlvNews.setEmptyView(tvEmpty);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getUnionNews();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The page is advanced before the request, so the loader fetches the next page and appends
        // it.
        page++;
        getUnionNews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UnionNewsResponse.UnionNews obj = (UnionNewsResponse.UnionNews) parent.getItemAtPosition(position);
        startActivityForResult(new Intent(this, UnionNewsDetailsActivity.class).putExtra("id",obj.id).putExtra("unionId",unionId),0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 covers both the details screen and the editor; a RESULT_OK from either, such as
        // after deleting an item, reloads from page 1.
        if(resultCode == RESULT_OK && requestCode == 0) {
            page = 1;
            getUnionNews();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_view_title_menu:
                startActivityForResult(new Intent(this,UnionNewsEditActivity.class).putExtra("unionId",unionId),0);
                break;
        }
    }
}

/*
 * Shows a paged, pull-to-refresh list of teachers for the union given by the "unionId" extra,
 * optionally limited to experts. getHomeTeacher posts the shared page, sort and coupon state and
 * fills the list behind the adapter. Refresh, load-more, the radio filter, the empty view and the
 * reload layout only adjust that state and call it again. requestSeq numbers each request so that
 * only the newest success updates the list.
 */
package com.obdetor.ylplatform.union;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterUnionHomeTeacher;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.SearchTeacherResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联盟-在线预约
 */
public class UnionOnlineActivity extends BaseActivity implements XListView.IXListViewListener
        , RadioGroup.OnCheckedChangeListener {

    private List<SearchTeacherResponse.Teachers> list;
    private AdapterUnionHomeTeacher adapterUnionHomeTeacher;
    private XListView mlvOnline;
    private String unionId;
    /**
     * True only until the first refresh, load-more or filter change; after that, later loads no
     * longer show the full-screen loading state, though errors still replace the content.
     */
    private boolean showLoadDataLayout = true;
    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;
    private int page = 1;
    /**
     * Incremented for each request; a success whose captured number no longer matches is dropped,
     * so a slow reply for an old filter or page cannot overwrite newer results.
     */
    private int requestSeq;
    private String sort = "1";//请求参数 type
    private boolean isExpert;//是否是专家
    private String coupon = "";//请求参数 consult_coupon

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_union_online);
        initView();
        getHomeTeacher();
    }

    private void initView() {
        setTitles("在线预约");
        unionId = getIntent().getStringExtra("unionId");
        isExpert = getIntent().getBooleanExtra("isExpert", false);
        RadioGroup rgType = (RadioGroup) findViewById(R.id.rg_union_online_type);
        rgType.setOnCheckedChangeListener(this);
        mlvOnline = (XListView) findViewById(R.id.xlv_union_online_list);
        mlvOnline.setXListViewListener(this);
        mlvOnline.setPullRefreshEnable(true);
        // Load-more starts disabled; after each success, Utils.onLoad receives the list view and
        // the size of the page just returned.
        mlvOnline.setPullLoadEnable(false);
        list = new ArrayList<>();
        adapterUnionHomeTeacher = new AdapterUnionHomeTeacher(this, list);
        mlvOnline.setAdapter(adapterUnionHomeTeacher);
        tvEmpty = (TextView) findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHomeTeacher();
            }
        });
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getHomeTeacher();
            }
        });
    }

    /**
     * 获取联盟下属老师在线预约列表
     */
    private void getHomeTeacher() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);//加载中
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("union_id", unionId);
        map.put("type", sort);
        map.put("consult_coupon", coupon);
        // The expert key is only sent in expert mode; otherwise it is left out of the request
        // entirely.
        if (isExpert) {
            map.put("expert", "1");
        }
        final int seq = ++requestSeq;

        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/union/unionConsultList", map, SearchTeacherResponse.class,
                new JsonHttpRepSuccessListener<SearchTeacherResponse>() {
                    @Override
                    public void onRequestSuccess(SearchTeacherResponse data, String describe) {
                        if (seq != requestSeq) {
                            return;
                        }
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // Page 1 replaces the list and later pages append: a refresh clears and
                        // refills it, while load-more from page 1 to 2 adds the new teachers after
                        // the existing ones.
                        if (page == 1) {
                            list.clear();
                        }
                        Utils.onLoad(true, data.data.size(), mlvOnline);
                        list.addAll(data.data);
                        adapterUnionHomeTeacher.notifyDataSetChanged();
                        // The empty view is attached after a successful load, so its text appears
                        // only once a request has finished with no rows.
                        mlvOnline.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // A server failure shows the error state with the server's description; a
                        // network-level failure shows the no-network state instead.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getHomeTeacher();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The page is advanced before the request, so page is above 1 and the result is appended
        // rather than replacing the list.
        page++;
        getHomeTeacher();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The first three options pick a type value and clear the coupon; the fourth sends an
        // empty type with consult_coupon "2". Any change scrolls to the top and restarts from page
        // 1.
        switch (checkedId) {
            case R.id.rb_union_online_type_one:
                sort = "1";
                coupon = "";
                break;
            case R.id.rb_union_online_type_two:
                sort = "2";
                coupon = "";
                break;
            case R.id.rb_union_online_type_three:
                sort = "3";
                coupon = "";
                break;
            case R.id.rb_union_online_type_four:
                sort = "";
                coupon = "2";
                break;
        }
        mlvOnline.setSelection(0);
        showLoadDataLayout = false;
        page = 1;
        getHomeTeacher();
    }
}

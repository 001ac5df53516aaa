/*
 * Shows a paged, pull-to-refresh list of teachers filtered by the category ids in the fragment
 * arguments and by the shared static sort and coupon filters. onCreateView sets up the views and
 * then requests page 1. getTeacherList is the one loading path, used on creation, by the
 * empty-view tap, by the reload button, by refresh and load-more, and by TeacherListActivity. Page
 * 1 replaces the rows and later pages append, while a failed request steps the page number back.
 * Tapping a row opens TeacherDetailsActivity with that teacher's user_id.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterHomeTeacher;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.SearchTeacherResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师列表页面
 */
public class TeacherFragment extends BaseFragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    private XListView xListView;
    private AdapterHomeTeacher adapter;
    private List<SearchTeacherResponse.Teachers> list;
    /**
     * The page number the next getTeacherList call asks for. It is public so TeacherListActivity
     * can reset it to 1 before reloading.
     */
    public int page = 1;//分页页码
    /**
     * This field is static, so every TeacherFragment instance shares one value, which is sent as
     * the type query parameter. TeacherListActivity resets it to "1" and changes it from its sort
     * buttons.
     */
    public static String sort = "1";
    /**
     * Also static and shared by all instances. TeacherListActivity sets it to "2" for its fourth
     * type button and leaves it empty otherwise.
     */
    public static String consult_coupon = "";
    private String typeId;
    private String topTypeId;
    private TextView tvEmpty;
    private LoadDataLayout loadDataLayout;
    private boolean showLoadDataLayout = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xlist, container, false);
        initViews(view);
        page = 1;
        getTeacherList();
        return view;
    }

    private void initViews(View view) {
        typeId = getArguments().getString("type");
        topTypeId = getArguments().getString("typeTop");
        // Missing arguments become "" because concatenating a null String into the URL would
        // insert the text "null". TeacherListActivity gives the first tab only "typeTop" and every
        // other tab only "type".
        typeId = Utils.isEmpty(typeId) ? "" : typeId;
        topTypeId = Utils.isEmpty(topTypeId) ? "" : topTypeId;
        xListView = (XListView) view.findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterHomeTeacher(activity, list);
        xListView.setDivider(new ColorDrawable(0xFFF4F5F7));
        xListView.setDividerHeight(Utils.dp2px(activity, 5));
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvEmpty = view.findViewById(R.id.empty);
        // Tapping the empty view restarts from page 1, so the reload replaces the rows instead of
        // appending to them.
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                getTeacherList();
            }
        });
        loadDataLayout = view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getTeacherList();
            }
        });
    }

    /**
     * 获取老师列表
     */
    public void getTeacherList() {
        // showLoadDataLayout starts true and is only ever set to false. After the first
        // pull-to-refresh or load-more, later requests never put loadDataLayout into LOADING.
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        // The query string is built from typeId, page, sort, consult_coupon and topTypeId, and
        // each value is inserted as it is.
        AsynHttpRequest.httpGet(activity, "https://platform.example/api/consult/consultList" + "?class_id=" + typeId + "&page=" + page +
                "&type=" + sort + "&consult_coupon=" + consult_coupon + "&top_class_id=" + topTypeId,
                SearchTeacherResponse.class, new JsonHttpRepSuccessListener<SearchTeacherResponse>() {
                    @Override
                    public void onRequestSuccess(SearchTeacherResponse obj, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // Page 1 replaces the rows and any later page appends. For example,
                        // refresh resets page to 1 and clears the old rows, while load-more asks
                        // for page 2 and adds to them.
                        if (page == 1) {
                            list.clear();
                        }
                        // obj.data is read here, before the list is touched, so a response without
                        // data stops the callback and leaves the old rows in place.
                        Utils.onLoad(true, obj.data.size(), xListView);
                        list.addAll(obj.data);
                        adapter.notifyDataSetChanged();
                        // The empty view is attached only after a successful response, so tvEmpty
                        // does not appear while the first request is still pending.
                        xListView.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // Undoes the increment made in onLoadMore so the next load-more asks for
                        // the same page again. For example, a failed page 3 returns page to 2, and
                        // page 1 is never lowered.
                        if (page > 1) page--;
                        Utils.onLoad(false, 0, xListView);
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    // A network failure rolls the page back in the same way but shows the
                    // NO_NETWORK state instead of an error text.
                    if (page > 1) page--;
                    Utils.onLoad(false, 0, xListView);
                    loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                });
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getTeacherList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The page is raised before the request is sent, and both failure paths lower it again.
        page++;
        getTeacherList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read through the parent's adapter rather than from the list, and a null item
        // is ignored.
        SearchTeacherResponse.Teachers teacher = (SearchTeacherResponse.Teachers) parent.getItemAtPosition(position);
        if (teacher != null) {
            startActivity(new Intent(activity, TeacherDetailsActivity.class).putExtra("teacherId", teacher.user_id));
        }
    }
}

/*
 * Drives the home list: a paged, filterable list from the loveList endpoint with an all/recommend
 * tab pair and buttons that open other screens. onCreateView builds the views and fetches user
 * info. Only a successful user-info response starts the first list load, because the request sends
 * the user's role and the incomplete-profile banner depends on it. onResume checks the appAuth
 * switch to show or hide the tabs and retitle a button in LoveMainActivity. Tab changes, filter
 * results from MatchActivity, refresh and retries all reset page to 1 before calling getLoveList,
 * while load-more advances it.
 */
package com.obdetor.ylplatform.love;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterLove;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.LoveListResponse;
import com.obdetor.ylplatform.response.MatchResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相亲首页Fragment
 */
public class LoveHomeFragment extends BaseFragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private RadioButton rbLoveAll, rbLoveRecommend;
    private XListView xListView;
    private AdapterLove adapter;
    private List<LoveListResponse.LoveList> list;
    private LoadDataLayout loadDataLayout;
    private boolean showLoadDataLayout = true;
    /**
     * Public one-based page counter; getLoveList reads it when sending and the failure callbacks
     * compare it with the page that was sent.
     */
    public int page = 1;
    /**
     * "2" is sent for the all tab and "1" for the recommend tab, as set in onCheckedChanged; "2"
     * is used until a tab change occurs.
     */
    private String recommendStr = "2";
    private TextView tvEmpty;
    private UserInfoResponse obj;
    private LinearLayout layoutInfoAll;

    /**
     * Public filter fields sent verbatim in every list request; empty strings until
     * onActivityResult copies values from a MatchActivity result.
     */
    public String age_min = "";
    public String age_max = "";
    public String stature_min = "";
    public String stature_max = "";
    public String education = "";
    public String house = "";
    public String car = "";
    public String location = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.love_home_fragment, container, false);
        initViews(view);
        // The first list load happens in the success callback, so if user info fails the list
        // stays empty until a refresh, retry, tab change or filter result.
        getUserInfo();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, so the recommend switch is queried again each
        // time.
        getRecommendSwitch();
    }

    private void initViews(View view) {
        setStatusBarHeight(view);
        layoutInfoAll = (LinearLayout) view.findViewById(R.id.layout_love_info_all);
        radioGroup = (RadioGroup) view.findViewById(R.id.rg_love);
        radioGroup.setOnCheckedChangeListener(this);
        rbLoveAll = (RadioButton) view.findViewById(R.id.rb_love_all);
        rbLoveRecommend = (RadioButton) view.findViewById(R.id.rb_love_recommend);
        // These four click targets are routed through onClick below.
        view.findViewById(R.id.iv_love_match).setOnClickListener(this);
        view.findViewById(R.id.iv_love_care).setOnClickListener(this);
        view.findViewById(R.id.iv_love_history).setOnClickListener(this);
        view.findViewById(R.id.tv_love_input).setOnClickListener(this);
        xListView = (XListView) view.findViewById(R.id.xlv_love_list);
        list = new ArrayList<>();
        adapter = new AdapterLove(activity, list);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        tvEmpty = view.findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                getLoveList();
            }
        });
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getLoveList();
            }
        });
    }

//    获取个人信息
    private void getUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPostMAP(activity, "https://platform.example/api/user/userInfoo", map,
                UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse r, String describe) {
                        obj = r;
                        // The banner shows only when data_completion is 0 and the recommend tab is
                        // checked, the same rule onCheckedChanged applies.
                        layoutInfoAll.setVisibility(obj.data_completion == 0 && rbLoveRecommend
                                .isChecked() ? View.VISIBLE : View.GONE);
                        getLoveList();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(activity, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }

//    是否开起推荐开关
    private void getRecommendSwitch() {
        HashMap<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPostMAP(activity, "https://platform.example/api/common/appAuth", map,
                Boolean.class, new JsonHttpRepSuccessListener<Boolean>() {
                    @Override
                    public void onRequestSuccess(Boolean obj, String describe) {
                        // INVISIBLE rather than GONE keeps the tab group's space in the layout
                        // when the switch is off.
                        radioGroup.setVisibility(obj ? View.VISIBLE : View.INVISIBLE);
                        // The button is retitled only when LoveMainActivity.instance is set.
                        if (LoveMainActivity.instance != null) {
                            LoveMainActivity.instance.rbRecommend.setText(obj ? "推荐" : "首页");
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(activity, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }

    public void getLoveList() {
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        // Captured for the failure callbacks, which roll back only if page is still the one this
        // request used.
        final int requestPage = page;
        map.put("page", String.valueOf(page));
        map.put("recommend", recommendStr);
        map.put("age_min", age_min);
        map.put("age_max", age_max);
        map.put("stature_min", stature_min);
        map.put("stature_max", stature_max);
        map.put("education", education);
        map.put("house", house);
        map.put("car", car);
        map.put("location", location);
        // Sends an empty role until user info has loaded, e.g. for a tab change made before the
        // profile response arrives.
        map.put("user_role", obj == null ? "" : String.valueOf(obj.roles));
        // union_id is added only when Const.unionId is non-empty.
        if (!Utils.isEmpty(Const.unionId)) {
            map.put("union_id", Const.unionId);
        }
        AsynHttpRequest.httpPostMAP(activity, "https://platform.example/api/love/loveList", map,
                LoveListResponse.class, new JsonHttpRepSuccessListener<LoveListResponse>() {
                    @Override
                    public void onRequestSuccess(LoveListResponse obj, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // Reads page at response time: when it is 1 the list is replaced,
                        // otherwise results are appended.
                        if (page == 1) {
                            list.clear();
                        }
                        Utils.onLoad(true, obj.data.size(), xListView);
                        list.addAll(obj.data);
                        adapter.notifyDataSetChanged();
                        xListView.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // If load-more to page 3 fails while page is still 3, page drops to 2 so
                        // the next load-more asks for 3 again; page 1 is never decremented.
                        if (page == requestPage && page > 1) {
                            page--;
                        }
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    if (page == requestPage && page > 1) {
                        page--;
                    }
                    loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                });
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getLoveList();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        page = page + 1;
        getLoveList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LoveListResponse.LoveList item = (LoveListResponse.LoveList) parent
                .getItemAtPosition(position);
        // Opens details with the item's id field.
        startActivity(new Intent(activity, LoveDetailsActivity.class).putExtra("id", item.id));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only two ids get tab-specific handling, but every call falls through to the page reset
        // and reload below.
        switch (checkedId) {
            case R.id.rb_love_all:
                // The selected tab is drawn at 24sp and the other at 14sp.
                rbLoveAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                rbLoveRecommend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                recommendStr = "2";
                layoutInfoAll.setVisibility(View.GONE);
                break;
            case R.id.rb_love_recommend:
                rbLoveAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rbLoveRecommend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                recommendStr = "1";
                // obj can still be null if user info has not arrived, so the banner stays hidden
                // in that case.
                layoutInfoAll.setVisibility(obj != null && obj.data_completion == 0 ? View.VISIBLE : View.GONE);
                break;
        }
        // Every tab change restarts at the first page with the new recommend value.
        page = 1;
        getLoveList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the MatchActivity launch in onClick; the result carries a
        // MatchResponse under "match".
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            MatchResponse obj = (MatchResponse) data.getSerializableExtra("match");
            // All eight filter fields are replaced from the result, then the list reloads from the
            // first page.
            page = 1;
            age_max = obj.age_max;
            age_min = obj.age_min;
            stature_max = obj.stature_max;
            stature_min = obj.stature_min;
            education = obj.education;
            car = obj.car;
            house = obj.house;
            location = obj.location;
            getLoveList();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the id selects which screen to open.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_love_care:
                startActivity(new Intent(activity, LoveCollectionActivity.class));
                break;
            case R.id.iv_love_history:
                startActivity(new Intent(activity, LoveHistoryActivity.class));
                break;
            case R.id.iv_love_match:
                startActivityForResult(new Intent(activity, MatchActivity.class), 0);
                break;
            case R.id.tv_love_input:
                startActivity(new Intent(activity, MyLoveDetailsActivity.class));
                break;
        }
    }
}

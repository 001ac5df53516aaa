/*
 * Shows a union's home screen: a header with a banner, shortcut buttons and a two-option radio
 * group above a paged, pull-to-refresh list of teachers for the union given in the fragment
 * arguments. onCreateView builds the views and requests page 1 of the list, while onResume fetches
 * the banner again on every resume. Refresh, load-more and radio changes all adjust the shared
 * page and expertStr fields and go through getHomeTeacher, which tags each request with requestSeq
 * so only the newest reply changes the list. Header clicks open other screens, and the love entry
 * picks its target from the role data in MainActivity.obj.
 */
package com.obdetor.ylplatform.union;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.adapter.AdapterUnionHomeTeacher;
import com.obdetor.ylplatform.home.HistoryActivity;
import com.obdetor.ylplatform.home.SearchActivity;
import com.obdetor.ylplatform.home.TeacherDetailsActivity;
import com.obdetor.ylplatform.love.LoveIndexActivity;
import com.obdetor.ylplatform.love.LoveMainActivity;
import com.obdetor.ylplatform.love.LoveRolesActivity;
import com.obdetor.ylplatform.love.MyLoveDetailsStartActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.SearchTeacherResponse;
import com.obdetor.ylplatform.response.ShareDataResponse;
import com.obdetor.ylplatform.response.UnionNewsResponse;
import com.obdetor.ylplatform.tools.GlideImageLoader;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.XListView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for list refresh, banner, radio group, row and view clicks, so
 * every event ends in one of the methods below.
 */
public class UnionHomeFragment extends BaseFragment implements XListView.IXListViewListener, OnBannerListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    /**
     * 1-based page for the next teacher request: reset to 1 by refresh and tab changes, raised by
     * load-more, and stepped back when the newest such request fails.
     */
    private int page = 1;
    private XListView mlvTeacher;
    private List<SearchTeacherResponse.Teachers> teachersList;
    private AdapterUnionHomeTeacher adapterUnionHomeTeacher;
    private String unionId;
    private Banner banner;
    private List<UnionNewsResponse.UnionNews> bannerList;
    private OnCheckStudyListener onCheckStudyListener;
    private LoadDataLayout loadDataLayout;
    private String expertStr = "1";//1专家 0咨询师

    /**
     * The host registers here to learn of clicks on tv_union_home_pxbm; with no listener set, that
     * click does nothing.
     */
    public void setOnCheckMeListener(OnCheckStudyListener onCheckStudyListener) {
        this.onCheckStudyListener = onCheckStudyListener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.union_home_fragment, container, false);
        // initViews must run first, because getHomeTeacher reads unionId and uses loadDataLayout,
        // the list and its adapter, which are all set up there.
        initViews(view);
        getHomeTeacher();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is requested each time the fragment resumes, while the teacher list loads
        // only when the view is created or the user refreshes, loads more or switches tabs.
        getBanner();
    }

    private void initViews(View view) {
        setTitles(view, "联盟首页");
        Bundle bundle = getArguments();
        // The arguments Bundle must be present; unionId goes into every request and every child
        // screen launched from here.
        unionId = bundle.getString("unionId");
        String classId = bundle.getString("classId");
        View headerView = getLayoutInflater().inflate(R.layout.view_union_home_header_view, null);
        banner = headerView.findViewById(R.id.union_banner);
        bannerList = new ArrayList<>();
        headerView.findViewById(R.id.tv_union_home_search).setOnClickListener(this);
        headerView.findViewById(R.id.iv_union_home_history).setOnClickListener(this);
        ImageView ivLove = headerView.findViewById(R.id.iv_union_home_love);
        Utils.showImage(activity, "https://files.app.example/uploads/love_enter.png", 0, ivLove);
        // The love entry is visible only when classId is non-empty and equals "206"; a GONE view
        // gets no clicks, so its onClick branch runs only in that case.
        ivLove.setVisibility(!Utils.isEmpty(classId) && classId.equals("206") ? View.VISIBLE : View.GONE);
        ivLove.setOnClickListener(this);
        headerView.findViewById(R.id.tv_union_home_lmjs).setOnClickListener(this);
        headerView.findViewById(R.id.tv_union_home_zxyy).setOnClickListener(this);
        headerView.findViewById(R.id.tv_union_home_zszj).setOnClickListener(this);
        headerView.findViewById(R.id.tv_union_home_pxbm).setOnClickListener(this);
        headerView.findViewById(R.id.tv_union_home_xwdt).setOnClickListener(this);
        headerView.findViewById(R.id.tv_union_home_lmkc).setOnClickListener(this);
        headerView.findViewById(R.id.tv_union_home_hhrrz).setOnClickListener(this);
        headerView.findViewById(R.id.tv_union_home_more).setOnClickListener(this);
        ((RadioGroup) headerView.findViewById(R.id.rg_union_home)).setOnCheckedChangeListener(this);
        mlvTeacher = view.findViewById(R.id.xlv_union_list);
        mlvTeacher.setXListViewListener(this);
        mlvTeacher.setPullRefreshEnable(true);
        mlvTeacher.setPullLoadEnable(false);
        teachersList = new ArrayList<>();
        adapterUnionHomeTeacher = new AdapterUnionHomeTeacher(activity, teachersList);
        // The header is added before setAdapter, which older ListView versions require, and it
        // shifts the row positions that onItemClick receives.
        mlvTeacher.addHeaderView(headerView);
        mlvTeacher.setAdapter(adapterUnionHomeTeacher);
        mlvTeacher.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {

            }
        });
    }

    public void getBanner() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("union_id", unionId);
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/union/unionBannerList", map, UnionNewsResponse.class, new JsonHttpRepSuccessListener<UnionNewsResponse>() {
            @Override
            public void onRequestSuccess(UnionNewsResponse obj, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                List<String> urlList = new ArrayList<>();
                // bannerList is cleared and refilled in the same order as urlList, so one banner
                // position indexes both, and repeated resumes do not pile up entries.
                bannerList.clear();
                for (int i = 0, size = obj.data.size(); i < size; i++) {
                    UnionNewsResponse.UnionNews unionNews = obj.data.get(i);
                    bannerList.add(unionNews);
                    urlList.add(unionNews.cover);
                }
                banner
                        .setImages(urlList)
                        .setImageLoader(new GlideImageLoader()).setOnBannerListener(UnionHomeFragment.this).start();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            // On no network only the status view changes; bannerList and the banner keep what they
            // last showed.
            loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
        });
    }

    /**
     * Only the first load sets LOADING on loadDataLayout. Refresh, load-more and tab switches
     * clear this flag, so the list stays in view while they load. getBanner always sets LOADING.
     */
    private boolean showLoadDataLayout = true;

    /**
     * Raised once per teacher request; a reply whose captured seq no longer matches was overtaken
     * and is ignored. Example: a tab switch sends seq 3 while a load-more with seq 2 is in flight,
     * so seq 2's reply neither appends rows nor changes page.
     */
    private int requestSeq;

    private void getHomeTeacher() {
        if (showLoadDataLayout) loadDataLayout.setStatus(LoadDataLayout.LOADING);
        final int seq = ++requestSeq;
        // page is captured now because it can change before the reply arrives; reqPage decides
        // whether the reply replaces or appends.
        final int reqPage = page;
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("union_id", unionId);
        map.put("expert", expertStr);
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/union/unionConsultList", map, SearchTeacherResponse.class, new JsonHttpRepSuccessListener<SearchTeacherResponse>() {
            @Override
            public void onRequestSuccess(SearchTeacherResponse obj, String describe) {
                if (seq != requestSeq) return;
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                // Page 1 replaces the list (first load, refresh, tab change); later pages are
                // appended.
                if (reqPage == 1) teachersList.clear();
                Utils.onLoad(true, obj.data.size(), mlvTeacher);
                teachersList.addAll(obj.data);
                adapterUnionHomeTeacher.notifyDataSetChanged();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // Rolls back the load-more increment so the next load-more asks for the same page:
                // page 3 fails, page returns to 2, and the next pull asks for 3 again. Replies
                // that are stale, or for page 1, leave page alone.
                if (seq == requestSeq && page > 1) page--;
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            // Same rollback as onRequestFail, for the no-network path.
            if (seq == requestSeq && page > 1) page--;
            loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
        });
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        // Starting again at page 1 makes the reply replace the list instead of appending.
        page = 1;
        getHomeTeacher();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Raised before the request is sent; the failure paths in getHomeTeacher step it back if
        // this is still the newest request.
        page++;
        getHomeTeacher();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_union_home_search:
                startActivity(new Intent(activity, SearchActivity.class));
                break;
            case R.id.iv_union_home_history:
                startActivity(new Intent(activity, HistoryActivity.class));
                break;
            case R.id.iv_union_home_love:
                // Set before the role checks, so it is updated even when the role dialog is shown
                // instead of a love screen.
                Const.unionId = unionId;
                // MainActivity.obj may be null; then every check fails and the role dialog is
                // shown.
                if (MainActivity.obj != null && MainActivity.obj.is_admin) {
                    startActivity(new Intent(activity, LoveIndexActivity.class));
                } else if (MainActivity.obj != null && (MainActivity.obj.roles == 4 ||
                        MainActivity.obj.roles == 5 ||
                        MainActivity.obj.roles == 17 ||
                        MainActivity.obj.roles == 18)) {
                    // only these member roles may enter the love module
                    if (Utils.isEmpty(MainActivity.obj.union_id) || MainActivity.obj.union_id.equals("0")) {
                        // A user whose union id is empty or "0" goes to the love index, and the
                        // click handling ends here.
                        startActivity(new Intent(activity, LoveIndexActivity.class));
                        return;
                    }
                    // For role 4 with data_completion 0, role_play picks the screen: if no entry
                    // has id "5" or "18", isOrg stays true and LoveRolesActivity opens with the
                    // union id; otherwise MyLoveDetailsStartActivity opens. Every other allowed
                    // case reaches LoveMainActivity.
                    if (MainActivity.obj.data_completion == 0 && MainActivity.obj.roles == 4) {
                        boolean isOrg = true;
                        for (ShareDataResponse shareDataResponse : MainActivity.obj.role_play) {
                            if (shareDataResponse.id.equals("5") || shareDataResponse.id.equals("18")) {
                                isOrg = false;
                                break;
                            }
                        }
                        if (isOrg) {
                            startActivity(new Intent(activity, LoveRolesActivity.class).putExtra("unionId", unionId));
                        } else {
                            startActivity(new Intent(activity, MyLoveDetailsStartActivity.class));
                        }
                    } else {
                        startActivity(new Intent(activity, LoveMainActivity.class));
                    }
                } else {
                    showRoleDialog();
                }
                break;
            case R.id.tv_union_home_lmjs:
                startActivity(new Intent(activity, UnionInfoActivity.class).putExtra("unionId", unionId));
                break;
            case R.id.tv_union_home_zxyy:
            // Both shortcuts open the same screen with isExpert false; tv_union_home_zszj opens it
            // with true.
            case R.id.tv_union_home_more:
                startActivity(new Intent(activity, UnionOnlineActivity.class).putExtra("isExpert", false).putExtra("unionId", unionId));
                break;
            case R.id.tv_union_home_zszj:
                startActivity(new Intent(activity, UnionOnlineActivity.class).putExtra("isExpert", true).putExtra("unionId", unionId));
                break;
            case R.id.tv_union_home_pxbm:
                if (onCheckStudyListener != null) onCheckStudyListener.onCheck();
                break;
            case R.id.tv_union_home_xwdt:
                startActivity(new Intent(activity, UnionNewsActivity.class).putExtra("unionId", unionId));
                break;
            case R.id.tv_union_home_lmkc:
                startActivity(new Intent(activity, UnionCourseActivity.class).putExtra("unionId", unionId));
                break;
            case R.id.tv_union_home_hhrrz:
                startActivity(new Intent(activity, UnionSQZFHAuthActivity.class).putExtra("unionId", unionId));
                break;
        }
    }

    private ConfirmDialog confirmDialogRole;

    private void showRoleDialog() {
        // Built on first use and then reused, so repeated clicks show the same dialog instance.
        if (confirmDialogRole == null) {
            confirmDialogRole = new ConfirmDialog(activity, "提示", "仅会员可使用此功能\n请前往“我的”切换", "我已知晓", "去切换");
            confirmDialogRole.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // Only a non-cancel result acts: MainActivity is started with isMe in a new
                    // task before App.getInstance().exit() runs.
                    if (!isCancel) {
                        startActivity(new Intent(activity, MainActivity.class).putExtra("isMe", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        App.getInstance().exit();
                    }
                }
            });
        }
        confirmDialogRole.show();
    }

    @Override
    public void OnBannerClick(int position) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // The header row shifts positions, so the item is read through the adapter view rather
            // than by indexing teachersList; a null item, as for a header, is skipped.
            SearchTeacherResponse.Teachers teacher = (SearchTeacherResponse.Teachers) adapterView.getItemAtPosition(position);
            if (teacher != null) {
                startActivity(new Intent(activity, TeacherDetailsActivity.class).putExtra("teacherId", teacher.user_id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // An id other than these two leaves expertStr unchanged but still reloads page 1.
        switch (checkedId) {
            case R.id.rb_union_home_zszj:
                expertStr = "1";
                break;
            case R.id.rb_union_home_zxs:
                expertStr = "0";
                break;
        }
        // A new filter restarts at page 1 so its reply replaces the old tab's rows, and the
        // requestSeq bump in getHomeTeacher drops any reply still pending for the previous tab.
        page = 1;
        showLoadDataLayout = false;
        getHomeTeacher();
    }

    /**
     * Implemented by the host to react to the tv_union_home_pxbm click; see setOnCheckMeListener.
     */
    public interface OnCheckStudyListener {
        void onCheck();
    }
}

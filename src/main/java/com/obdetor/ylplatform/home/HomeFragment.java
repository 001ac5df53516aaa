/*
 * Builds the home screen: a header with search, history, a union entry image, a notice bar, a
 * banner carousel and a paged category menu sits on top of a pull-to-refresh list of hot experts,
 * and four independent requests each fill one part. initViews must run before any request, because
 * the requests and their callbacks write into the views and lists it creates. The LoadDataLayout
 * is shared by the banner and expert requests; each sets it to loading, then success, error or
 * no-network as it finishes, while its reload action repeats only the expert request. The list's
 * refresh and load-more callbacks change the paging fields page and showLoadDataLayout before
 * calling getHomeData. Clicks that need a session check the stored token first and otherwise open
 * the login screen for a result.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.activity.LoginActivity;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.adapter.AdapterHomeTeacher;
import com.obdetor.ylplatform.adapter.AdapterMenu;
import com.obdetor.ylplatform.adapter.MyViewPagerAdapter;
import com.obdetor.ylplatform.love.LoveIndexActivity;
import com.obdetor.ylplatform.love.LoveMainActivity;
import com.obdetor.ylplatform.love.LoveRolesActivity;
import com.obdetor.ylplatform.love.MyLoveDetailsStartActivity;
import com.obdetor.ylplatform.me.MsgActivity;
import com.obdetor.ylplatform.me.WalletActivity;
import com.obdetor.ylplatform.msg.ChatActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.BannerResponse;
import com.obdetor.ylplatform.response.HomeTypeResponse;
import com.obdetor.ylplatform.response.MsgResponse;
import com.obdetor.ylplatform.response.SearchTeacherResponse;
import com.obdetor.ylplatform.response.ShareDataResponse;
import com.obdetor.ylplatform.tools.GlideImageLoader;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.union.UnionListActivity;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.ImageDialog;
import com.obdetor.ylplatform.view.XListView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements OnBannerListener, XListView.IXListViewListener {
    private Banner banner;
    /**
     * Filled in the same loop that builds the carousel's image list, so index i here matches the
     * carousel position passed to OnBannerClick.
     */
    private List<BannerResponse> bannerList;
    private ViewPager viewPager;
    private List<View> viewPagerList;
    private LinearLayout group;
    /**
     * Categories from getHomeType are appended here and then split into menu pages of 10.
     */
    private List<HomeTypeResponse> typesList;
    private XListView mlvTeacher;
    private LoadDataLayout loadDataLayout;
    private List<SearchTeacherResponse.Teachers> teachersList;
    private AdapterHomeTeacher adapterHomeTeacher;
    private TextView tvMsg;
    private LinearLayout layoutNotice;
    /**
     * Count of category menu pages, not expert pages; the dot indicator's page-change listener
     * also reads it.
     */
    private int totalPage;
    private final int mPageSize = 10;
    /**
     * 1-based page number of the expert list sent as "page"; onRefresh resets it to 1 and
     * onLoadMore raises it by one.
     */
    private int page = 1;
    /**
     * True only for the first load; the pull callbacks set it false so later loads do not put the
     * whole layout into the loading state over the list.
     */
    private boolean showLoadDataLayout = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment returns the view itself.
        View mView = inflater.inflate(R.layout.home_fragment, container, false);
        // Must run before the requests: getBanner calls loadDataLayout.setStatus at once, and
        // every callback uses fields assigned in initViews.
        initViews(mView);
        getSysMsg();
        getBanner();
        getHomeType();
        getHomeData();
        return mView;
    }

    private void initViews(View view) {
        setTitles(view, "首页");
        hideBackIcon(view);
        // Inflated with no parent and added as a list header, so search, banner, menu and notice
        // scroll together with the experts.
        View headerView = getLayoutInflater().inflate(R.layout.view_home_header_view, null);
        headerView.findViewById(R.id.tv_home_search).setOnClickListener(this);
        headerView.findViewById(R.id.iv_home_history).setOnClickListener(this);
        ImageView ivLove = headerView.findViewById(R.id.iv_home_love);
        Utils.showImage(activity, "https://cdn.example/uploads/union_enter.png", 0, ivLove);
        ivLove.setOnClickListener(this);
        headerView.findViewById(R.id.tv_home_more).setOnClickListener(this);
        tvMsg = headerView.findViewById(R.id.tv_home_msg);
        banner = headerView.findViewById(R.id.banner);
        bannerList = new ArrayList<>();
        viewPager = headerView.findViewById(R.id.vp_home_menu);
        group = headerView.findViewById(R.id.points);
        typesList = new ArrayList<>();
        // This icon comes from the fragment's own layout, not the header; onClick opens the coupon
        // promotion screen for it.
        view.findViewById(R.id.iv_home_msg).setOnClickListener(this);
        mlvTeacher = view.findViewById(R.id.xlv_list);
        mlvTeacher.setXListViewListener(this);
        mlvTeacher.setPullRefreshEnable(true);
        // Load-more starts off; Utils.onLoad is later given each result count.
        mlvTeacher.setPullLoadEnable(false);
        teachersList = new ArrayList<>();
        adapterHomeTeacher = new AdapterHomeTeacher(activity, teachersList);
        // Added before setAdapter, which older ListView versions require for header views.
        mlvTeacher.addHeaderView(headerView);
        mlvTeacher.setAdapter(adapterHomeTeacher);
        mlvTeacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Position counts the header rows too, so the item is read from the adapter
                    // view instead of indexing teachersList; a header row gives no Teachers, and
                    // the null check and catch keep such taps from opening a screen.
                    SearchTeacherResponse.Teachers teachers = (SearchTeacherResponse.Teachers) parent.getItemAtPosition(position);
                    if (teachers != null) {
                        startActivity(new Intent(activity, TeacherDetailsActivity.class)
                                .putExtra("teacherId", teachers.user_id));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Its visibility is set by getSysMsg once the first system message arrives or none does.
        layoutNotice = headerView.findViewById(R.id.layout_home_notice);
        layoutNotice.setOnClickListener(this);
        loadDataLayout = view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getHomeData();
            }
        });
    }

    /**
     * Turning showAd off makes getCouponImage return early on later calls, so the ad dialog
     * appears once until that preference is set again.
     */
    private void showImageDialog(String img){
        preferences.setShowAd(false);
        preferences.setShowAdCeng(true);
        new ImageDialog(activity, img).show();
    }

    /**获取首页广告活动状态*/
    public void getCouponImage() {
        // Needs both a stored token and the showAd preference; a non-empty string result is
        // treated as the image to show in the dialog.
        if (Utils.isEmpty(preferences.getToken())){//未登录
            return;
        }
        if (!preferences.getShowAd()){
            return;
        }
        // No parameters are sent; the empty map still makes this a POST.
        Map<String, String> map = new HashMap<>();
        String url = "https://app.example/api/common/couponUrl";
        AsynHttpRequest.httpPostMAP(activity, url, map, String.class, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String obj, String describe) {
                if (!Utils.isEmpty(obj)){
                    showImageDialog(obj);
                }
            }
            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }

    /**获取系统通知*/
    private void getSysMsg(){
        // Without a token nothing is requested, so the notice bar keeps the visibility set by its
        // layout.
        if (Utils.isEmpty(preferences.getToken())){//未登录
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Only the first page of messages is asked for, since just one message is shown.
        map.put("page", "1");
        String url = "https://app.example/api/user/message";
        AsynHttpRequest.httpPostMAP(activity, url, map, MsgResponse.class, new JsonHttpRepSuccessListener<MsgResponse>() {
            @Override
            public void onRequestSuccess(MsgResponse obj, String describe) {
                // Only the first message is shown, and its content is rendered as HTML; an empty
                // or missing list hides the notice bar.
                if (obj.data != null && obj.data.size() > 0){
                    layoutNotice.setVisibility(View.VISIBLE);
                    MsgResponse.Msg msg = obj.data.get(0);
                    tvMsg.setText(Html.fromHtml(msg.content));
                }else {
                    layoutNotice.setVisibility(View.GONE);
                }
            }
            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }

    /**获取banner*/
    public void getBanner() {
        // Shares the loading state with getHomeData; whichever request finishes last decides the
        // final status shown.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        String url = "https://app.example/api/common/bannerList";
        AsynHttpRequest.httpGet(activity, url, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                try {
                    // Reset before parsing so the flag ends true only if this response holds at
                    // least one banner of type "love".
                    Const.isShowGroupAdd = false;
                    List<String> cover = new ArrayList<>();
                    bannerList.clear();
                    int size = obj.length();
                    for (int i = 0; i < size; i++) {
                        // This local banner shadows the Banner field only inside the loop body.
                        BannerResponse banner = new Gson().fromJson(obj.getJSONObject(i).toString(), BannerResponse.class);
                        // A banner whose type is null would stop here, because equals is called on
                        // it.
                        if (banner.type.equals("love")){
                            Const.isShowGroupAdd = true;
                        }
                        bannerList.add(banner);
                        cover.add(banner.image);
                    }
                    // Outside the loop, banner is the Banner field again, so the carousel receives
                    // the cover list in the same order as bannerList.
                    banner.setImages(cover)
                            .setImageLoader(new GlideImageLoader())
                            .setOnBannerListener(HomeFragment.this)
                            .start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // The server's description becomes the error text on the shared load layout.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    /**获取首页分类*/
    private void getHomeType() {
        String url = "https://app.example/api/common/consultCategory";
        AsynHttpRequest.httpGet(activity, url, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    // Results are appended to typesList without clearing it first.
                    int size = obj.length();
                    for (int i = 0; i < size; i++) {
                        HomeTypeResponse banner = new Gson().fromJson(obj.getJSONObject(i).toString(), HomeTypeResponse.class);
                        typesList.add(banner);
                    }
                    //计算viewPager要显示的总页数，每页10个
                    totalPage = (int) Math.ceil(typesList.size() * 1.0 / 10);
                    viewPagerList = new ArrayList<>();
                    for (int i = 0; i < totalPage; i++) {
                        // Each menu page is its own GridView; AdapterMenu gets the full list along
                        // with the page index and the page size of 10.
                        GridView gv = (GridView) View.inflate(activity, R.layout.adapter_home_vp, null);
                        gv.setAdapter(new AdapterMenu(activity, typesList, i, 10));
                        viewPagerList.add(gv);
                    }
                    viewPager.setAdapter(new MyViewPagerAdapter(viewPagerList));
                    final ImageView[] ivPoints;
                    // With zero or one page no dots are built and the group's visibility is left
                    // as it was.
                    if (totalPage > 1) {
                        group.setVisibility(View.VISIBLE);
                        //创建圆点
                        ivPoints = new ImageView[totalPage];
                        for (int i = 0; i < totalPage; i++) {
                            ivPoints[i] = new ImageView(activity);
                            // The first dot starts focused because the ViewPager opens on page 0.
                            if (i == 0) {
                                ivPoints[i].setImageResource(R.drawable.page_focuese);
                            } else {
                                ivPoints[i].setImageResource(R.drawable.page_unfocused);
                            }
                            group.addView(ivPoints[i]);
                        }
                        // The listener keeps the dot focus in step with swipes; ivPoints is final
                        // so the anonymous class can capture it.
                        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                            @Override
                            public void onPageSelected(int position) {
                                // Every dot is reset on each page change, so exactly one, the
                                // selected one, stays focused.
                                for (int i = 0; i < totalPage; i++) {
                                    if (i == position) {
                                        ivPoints[i].setImageResource(R.drawable.page_focuese);
                                    } else {
                                        ivPoints[i].setImageResource(R.drawable.page_unfocused);
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                Utils.showToast(activity, "网络开小差啦"));
    }

    /**获取首页专家数据*/
    private void getHomeData() {
        // The full-layout loading state appears only on the first load, not on pull refresh or
        // load more.
        if (showLoadDataLayout){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        // Asks only for hot experts, one page per call.
        map.put("hot", "1");
        String url = "https://app.example/api/consult/consultList";
        AsynHttpRequest.httpPostMAP(activity, url, map, SearchTeacherResponse.class,
                new JsonHttpRepSuccessListener<SearchTeacherResponse>() {
                    @Override
                    public void onRequestSuccess(SearchTeacherResponse obj, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // Page 1 replaces the list, as after onRefresh; any later page is appended
                        // to what is already shown.
                        if (page == 1) {
                            teachersList.clear();
                        }
                        // The returned item count is passed on with the list view, so the pull
                        // header or footer is settled with the size of this page.
                        Utils.onLoad(true, obj.data.size(), mlvTeacher);
                        teachersList.addAll(obj.data);
                        adapterHomeTeacher.notifyDataSetChanged();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // A failure reports zero items so the pull state still ends, then shows
                        // the error on the shared layout.
                        Utils.onLoad(true, 0, mlvTeacher);
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.onLoad(true, 0, mlvTeacher);
                    loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                });
    }

    @Override
    public void OnBannerClick(int i) {
        // A banner tap without a token always opens login, whatever the banner's target.
        if (Utils.isEmpty(preferences.getToken())) {
            startActivityForResult(new Intent(activity, LoginActivity.class), 0);
        } else {
            // Guards against a tap index beyond the parsed list, for example when the carousel and
            // list are out of step.
            if (bannerList.size() > i){
                BannerResponse banner = bannerList.get(i);
                if (banner != null) {
                    String link = banner.link;
                    // For in-app pages the session token is added to the link: "page?id=3" becomes
                    // "page?id=3&token=T" and "page" becomes "page?token=T".
                    if (banner.target == 1) {
                        if (link.contains("?")){
                            link = link + "&token=" + preferences.getToken();
                        }else {
                            link = link + "?token=" + preferences.getToken();
                        }
                    }
                    // Target 1 opens inside the app's web screen, 2 hands the link to an outside
                    // app through ACTION_VIEW, and 3 jumps to a native screen chosen by type; any
                    // other value does nothing.
                    if (banner.target == 1) {//应用内打开
                        startActivity(new Intent(activity, WebActivity.class)
                                .putExtra("title", "")
                                .putExtra("url", link));
                    } else if (banner.target == 2) {//应用外打开
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(link);
                        intent.setData(uri);
                        startActivity(intent);
                    } else if (banner.target == 3) {//跳转 action 类型：chat          // 聊天
                        // course          // 课程
                        // recharge        // 充值
                        // giftPack        // 礼包
                        // consultant      // 专家
                        // love            // 相亲
                        switch (banner.type) {
                            case "chat":
                                // The chat screen gets the banner's source id as chat id, an empty
                                // name, chat type 1 and the gift option off.
                                Bundle bundle = new Bundle();
                                bundle.putString("chatId", banner.sourceid);
                                bundle.putString("chatName", "");
                                bundle.putInt("chatType", 1);
                                bundle.putBoolean("showGift", false);
                                startActivity(new Intent(activity, ChatActivity.class).putExtras(bundle));
                                break;
                            case "course":
                                startActivity(new Intent(activity, CourseDetailsActivity.class)
                                        .putExtra("id", banner.sourceid));
                                break;
                            case "recharge":
                                startActivity(new Intent(activity, WalletActivity.class));//充值
                                break;
                            case "giftPack":
                                startActivity(new Intent(activity, CourseGiftActivity.class)
                                        .putExtra("showCreate", false));
                                break;
                            case "consultant":
                                startActivity(new Intent(activity, TeacherDetailsActivity.class)
                                        .putExtra("teacherId", banner.sourceid));
                                break;
                            case "love":
                                // MainActivity.obj holds the current user; an admin goes straight
                                // to the love index screen.
                                if (MainActivity.obj!=null && MainActivity.obj.is_admin){//管理员
                                    startActivity(new Intent(activity, LoveIndexActivity.class));
                                }else if (MainActivity.obj!=null && (MainActivity.obj.roles == 4 || MainActivity.obj.roles == 5 ||
                                        MainActivity.obj.roles == 17 || MainActivity.obj.roles == 18)){//pgm
                                    // An empty union id or the text "0" counts as no union and
                                    // opens the love index screen.
                                    if (Utils.isEmpty(MainActivity.obj.union_id) || MainActivity.obj.union_id.equals("0")) {//没有工会
                                        startActivity(new Intent(activity, LoveIndexActivity.class));
                                    }else{
                                        // Only role 4 with data_completion 0 is sent to a setup
                                        // screen; any other listed role, or complete data, opens
                                        // the love main screen.
                                        if (MainActivity.obj.data_completion == 0 && MainActivity.obj.roles == 4){//资料未完善
                                            boolean is0or1 = false;
                                            // Looks for a played role with id "5" or "18" and
                                            // stops at the first match; with none the user picks
                                            // roles for the union, otherwise the details start
                                            // screen opens.
                                            for (ShareDataResponse model : MainActivity.obj.role_play){
                                                if (model.id.equals("5") || model.id.equals("18")){
                                                    is0or1 = true;
                                                    break;
                                                }
                                            }
                                            if (!is0or1){
                                                startActivity(new Intent(activity, LoveRolesActivity.class)
                                                        .putExtra("unionId",MainActivity.obj.union_id));
                                            }else {
                                                startActivity(new Intent(activity, MyLoveDetailsStartActivity.class));
                                            }
                                        }else {
                                            startActivity(new Intent(activity, LoveMainActivity.class));
                                        }
                                    }
                                }else {
                                    showRoleDialog();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // BaseFragment gets the click first, then the ids handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_home_msg://优惠推广
                startActivity(new Intent(activity, CouponTeacherActivity.class));
                break;
            case R.id.layout_home_notice://系统消息
                // Opening system messages needs a session; without a token the login screen opens
                // for a result instead.
                if (Utils.isEmpty(preferences.getToken())) {
                    startActivityForResult(new Intent(activity, LoginActivity.class), 0);
                } else {
                    startActivity(new Intent(activity, MsgActivity.class));
                }
                break;
            case R.id.tv_home_search://搜索
                startActivity(new Intent(activity, SearchActivity.class));
                break;
            case R.id.iv_home_love://亲屏联盟
                // The union list also needs a stored token, or the login screen opens.
                if (Utils.isEmpty(preferences.getToken())) {
                    startActivityForResult(new Intent(activity, LoginActivity.class), 0);
                } else {
                    startActivity(new Intent(activity, UnionListActivity.class));
                }
                break;
            case R.id.iv_home_history://历史记录
                // History needs a session in the same way; search, coupons and more experts open
                // without one.
                if (Utils.isEmpty(preferences.getToken())) {
                    startActivityForResult(new Intent(activity, LoginActivity.class), 0);
                } else {
                    startActivity(new Intent(activity, HistoryActivity.class));
                }
                break;
            case R.id.tv_home_more://更多专家
                startActivity(new Intent(activity, MoreTeacherActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Created on the first call and reused afterwards, so its listener is set only once.
     */
    private ConfirmDialog confirmDialogRole;
    private void showRoleDialog(){
        if (confirmDialogRole == null){
            confirmDialogRole = new ConfirmDialog(activity, "提示","仅会员可使用此功能\n请前往“我的”切换","我已知晓", "去切换");
            confirmDialogRole.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // When the listener reports not cancelled, MainActivity is started in a new
                    // task with isMe set, and then App.getInstance().exit() is called.
                    if (!isCancel){
                        startActivity(new Intent(activity, MainActivity.class)
                                .putExtra("isMe", true)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        App.getInstance().exit();
                    }
                }
            });
        }
        confirmDialogRole.show();
    }

    @Override
    public void onRefresh() {
        // A pull refresh turns off the full loading state, starts again at page 1, and the success
        // callback replaces the list.
        showLoadDataLayout = false;
        page = 1;
        getHomeData();
    }

    @Override
    public void onLoadMore() {
        // Load more keeps the current rows: page is raised before the request, so the next page is
        // appended.
        showLoadDataLayout = false;
        page = page + 1;
        getHomeData();
    }
}

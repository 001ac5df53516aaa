/*
 * Shows a second banner-plus-list screen that follows the same flow as the official activities
 * screen, with different request values and a different detail screen. onCreateView inflates and
 * fetches only once. getPrivateBannerData fills the banner and, only on success, chains into
 * getPrivateData, which writes rows into the list shared with the adapter. The overlay's reload
 * restarts from the banner. Pull-to-refresh and load-more change the page counter and call
 * getPrivateData directly.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterMovementPrivate;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.BannerResponse;
import com.obdetor.ylplatform.response.HomeRecommendDataResponse;
import com.obdetor.ylplatform.tools.GlideImageLoader;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovementPrivateFragment extends BaseFragment implements OnBannerListener,
        AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Cached root; keeping it stops a recreated view hierarchy from inflating the layout and
     * fetching the data again.
     */
    private View view;
    private LoadDataLayout loadDataLayout;
    private Banner banner;
    private XListView xListView;
    /**
     * Shared with the adapter, so rows are added or cleared in place before notifyDataSetChanged.
     */
    private List<HomeRecommendDataResponse> list;
    private AdapterMovementPrivate adapterMovementPrivate;
    /**
     * Page number for the next list request: set back to 1 by refresh, advanced by load-more.
     */
    private int page = 1;
    /**
     * Cleared by the first pull action, after which list requests stop showing the LOADING overlay
     * over the rows.
     */
    private boolean showLoadDataLayout = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home_private, null);
            initView(view);
            getPrivateBannerData();
        }
        return view;
    }

    private void initView(View view) {
        xListView = view.findViewById(R.id.lv_movement_private_item);
        View headView = getLayoutInflater().inflate(R.layout.view_home_movement_head, null);
        banner = headView.findViewById(R.id.b_home_movement_head_banner);
        int bw = Utils.getScreenWidth(activity);
        // Integer height kept at 200/710 of the screen width, multiplied first. A width of 720
        // gives 144000 / 710 = 202 px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bw * 200 / 710);
        banner.setLayoutParams(layoutParams);
        list = new ArrayList<>();
        adapterMovementPrivate = new AdapterMovementPrivate(activity, list);
        // Adding the banner as a list header lets it scroll away with the rows, and makes list
        // positions include it.
        xListView.addHeaderView(headView);
        xListView.setAdapter(adapterMovementPrivate);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);
        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                // Reloading repeats the whole chain, banner first and then the list.
                getPrivateBannerData();
            }
        });
    }

    /**
     * 获取民宿活动的顶部轮播图
     */
    public void getPrivateBannerData() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        HashMap<String, String> map = new HashMap<>();
        // Banner set selector for this screen; the official fragment uses a different value at the
        // same endpoint.
        map.put("type", "2");
        AsynHttpRequest.httpPost(false, activity, "https://www.platform.example/mapi/index.php?act=deal_adv&act_2=index", map, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String json, String describe) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("adv_image");
                    List<String> images = new ArrayList<>();
                    int size=jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject json2 = jsonArray.getJSONObject(i);
                        BannerResponse bannerResponse = new Gson().fromJson(json2.toString(), BannerResponse.class);
                        images.add(bannerResponse.ad_image);
                    }
                    // The banner gets only the image addresses gathered above, and this fragment
                    // as its click listener.
                    banner.setImages(images).setImageLoader(new GlideImageLoader()).setOnBannerListener(MovementPrivateFragment.this).start();
                    // The list request runs only after a successful banner response. Any failure
                    // above leaves the list unloaded.
                    getPrivateData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    /**
     * 民宿活动的数据
     */
    public void getPrivateData() {
        // The overlay is shown only before any pull action has happened.
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        // Selects the kind of deals listed here; the official fragment sends a different value.
        map.put("deal_type", "1");
        AsynHttpRequest.httpPost(false, activity, "https://www.platform.example/mapi/index.php?act=deals&act_2=index", map, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String json, String describe) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    int size = jsonArray.length();
                    // Stops the pull animation and passes on how many rows arrived.
                    Utils.onLoad(true, size, xListView);
                    // Refreshing on page 1 drops the old rows. Each later page adds its rows after
                    // them, so two load-mores after a refresh show pages 1 to 3.
                    if (page == 1) {
                        list.clear();
                    }
                    for (int i = 0; i < size; i++) {
                        JSONObject json2 = jsonArray.getJSONObject(i);
                        HomeRecommendDataResponse response = new Gson().fromJson(json2.toString().trim(), HomeRecommendDataResponse.class);
                        list.add(response);
                    }
                    adapterMovementPrivate.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                // Also stops the pull animation on failure, so the list can be pulled again.
                Utils.onLoad(false, 0, xListView);
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.onLoad(false, 0, xListView);
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    @Override
    public void OnBannerClick(int position) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions include header rows, so the item comes from the adapter view, not from list. A
        // header with no data gives null and is ignored.
        HomeRecommendDataResponse response = (HomeRecommendDataResponse) adapterView.getItemAtPosition(i);
        if (response != null) {
            // Only the item id is passed, as "mid"; the official screen also passes the company
            // object.
            startActivity(new Intent(activity, MovementDetailsActivity.class).putExtra("mid", response.deal_id));
        }
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;
        getPrivateData();
    }

    @Override
    public void onLoadMore() {
        // Advances the page and fetches it without the overlay; its rows append to the list.
        showLoadDataLayout = false;
        page++;
        getPrivateData();
    }

}

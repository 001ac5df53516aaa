/*
 * Shows a recommendation list under a banner header, with pull-to-refresh and paging, and opens a
 * details screen for a tapped item. Loading is chained: getHomeRecommendBannerData fetches the
 * banner images and, only when that succeeds, calls getHomeRecommendData for the list. The reload
 * button of the status layout restarts the whole chain. The list request sends the current page;
 * refresh resets it to 1 and load-more increments it, while failed requests step it back.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeRecommendFragment extends BaseFragment implements OnBannerListener, AdapterView.OnItemClickListener,
        XListView.IXListViewListener {
    /**
     * Static reference to the most recently created instance, set in onCreate so other code can
     * reach this fragment. It is not cleared here.
     */
    public static HomeRecommendFragment instance;
    private View view;
    private Banner banner;
    public XListView xListView;
    /**
     * Shared with the adapter. The list callbacks change this list in place and then notify the
     * adapter, so it must not be reassigned after initView.
     */
    private List<HomeRecommendDataResponse> list;
    private AdapterMovementPrivate adapterMovementPrivate;
    /**
     * 1-based page number sent with each list request.
     */
    private int page = 1;
    /**
     * True only until the first pull-to-refresh or load-more. After that, list requests no longer
     * switch the status layout to LOADING, so the list stays visible during a pull.
     */
    private boolean showLoadDataLayout = true;
    private LoadDataLayout loadDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept. When the fragment's view is recreated the cached
        // view is returned, and the banner request runs only on the first inflation.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home_recommend, null);
            initView(view);
            getHomeRecommendBannerData();
        }
        return view;
    }

    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.lv_home_recommend_item);
        View headView = getLayoutInflater().inflate(R.layout.view_home_head, null);
        banner = (Banner) headView.findViewById(R.id.b_view_home_head_banner);
        // Height is in a 600:750 ratio to screen width. Multiplying before dividing limits integer
        // rounding; for example, 1080 wide gives 1080*600/750 = 864 px.
        int bannerHeight = Utils.getScreenWidth(activity) * 600 / 750;
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                bannerHeight);
        banner.setLayoutParams(bannerParams);
        xListView.setTempView(false);
        list = new ArrayList<>();
        adapterMovementPrivate = new AdapterMovementPrivate(activity, list);
        // The header takes list position 0, which is why onItemClick receives null data for it.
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
                getHomeRecommendBannerData();
            }
        });
    }

    @Override
    public void OnBannerClick(int position) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        HomeRecommendDataResponse homeRecommendDataResponse =
                (HomeRecommendDataResponse) adapterView.getItemAtPosition(i);
        // header views carry no item data
        if (homeRecommendDataResponse == null || homeRecommendDataResponse.deal_type == null) return;
        // deal_type "0" opens official details with the id and merchant in a bundle. Any other
        // value opens movement details with only the id.
        if (homeRecommendDataResponse.deal_type.equals("0")) {
            Bundle bundle = new Bundle();
            bundle.putString("mid", homeRecommendDataResponse.deal_id);
            bundle.putSerializable("merchant", (Serializable) homeRecommendDataResponse.deal_company);
            startActivity(new Intent(activity, OfficialMovementDetailsActivity.class).putExtras(bundle));
        } else {
            startActivity(new Intent(activity, MovementDetailsActivity.class)
                    .putExtra("mid", homeRecommendDataResponse.deal_id));
        }
    }

    public void getHomeRecommendBannerData() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> post_map = new HashMap<>();
        post_map.put("type", "1");
        AsynHttpRequest.httpPost(false, activity, "https://www.app.example/mapi/index.php?act=deal_adv&act_2=index", post_map,
                new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String response, String describe) {
                try {
                    // The status moves to SUCCESS before parsing, so a response that fails to parse
                    // still leaves the loading state. In that case the error state is shown, with
                    // reload, and the list request is never made.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("adv_image");
                    List<String> images = new ArrayList<>();
                    // Each adv_image entry is parsed into a BannerResponse and only its ad_image
                    // is kept, in server order. An empty array gives an empty image list.
                    for (int i = 0, length = jsonArray.length(); i < length; i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        Gson gson = new Gson();
                        BannerResponse bannerResponse = gson.fromJson(obj.toString(), BannerResponse.class);
                        images.add(bannerResponse.ad_image);
                    }
                    banner.setImages(images).setImageLoader(new GlideImageLoader()).setOnBannerListener(HomeRecommendFragment.this).start();
                    // The list request starts only after banner parsing succeeds, so any banner
                    // failure also leaves the list unloaded.
                    getHomeRecommendData();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                // A failure answer from the server shows the error state. onError below shows
                // NO_NETWORK for every transport error, whatever isNoNet or the status code is.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    public void getHomeRecommendData() {
        if (showLoadDataLayout) loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> post_map = new HashMap<>();
        post_map.put("page", String.valueOf(page));
        AsynHttpRequest.httpPost(false, activity,
                "https://www.app.example/mapi/index.php?act=index&act_2=indexs", post_map, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String response, String describe) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    int length = jsonArray.length();
                    // Utils.onLoad receives the number of items on this page.
                    Utils.onLoad(true, length, xListView);
                    // Page 1 replaces the list, so a refresh drops old items, while later pages
                    // append. Clearing comes after the data array is read, so a response without
                    // it keeps the old items.
                    if (page == 1) list.clear();
                    for (int i = 0; i < length; i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        Gson gson = new Gson();
                        HomeRecommendDataResponse homeRecommendDataResponse =
                                gson.fromJson(jo.toString().trim(), HomeRecommendDataResponse.class);
                        list.add(homeRecommendDataResponse);
                    }
                    adapterMovementPrivate.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.onLoad(false, 0, xListView);
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                // Rolls the page back after a failed load-more so the next pull asks for the same
                // page again. For example, with page 2 loaded, load-more makes it 3 and a failure
                // returns it to 2; page 1 is never lowered.
                if (page > 1) page--;
                Utils.onLoad(false, 0, xListView);
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                if (page > 1) page--;
                Utils.onLoad(false, 0, xListView);
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        // Refresh always restarts at page 1, whose response clears the list before refilling it.
        page = 1;
        getHomeRecommendData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // Incremented before the request; the two failure callbacks undo it.
        page++;
        getHomeRecommendData();
    }
}

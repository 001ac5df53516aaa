/*
 * Builds a home screen from a banner carousel, a category grid and a paged list of deals, loaded
 * by three chained requests. After the one-time inflate, getFreeBannerData runs first; its success
 * starts getFreeThemeData, whose success starts getFreeData. A failure in the banner or category
 * stage therefore stops the chain and leaves LoadDataLayout in ERROR or NO_NETWORK, and reload
 * restarts from the banner. The categories fill two grids: the list header grid gets all of them,
 * and a second grid outside the list gets the first four plus a "更多" entry and is shown only while
 * the list is scrolled past a threshold. Deals are paged through `page`: refresh resets it to 1,
 * load-more increments it, and a failed request rolls it back.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.adapter.AdapterFreeFunction;
import com.obdetor.ylplatform.adapter.AdapterFreeItem;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.BannerResponse;
import com.obdetor.ylplatform.response.HomeFreeDataResponse;
import com.obdetor.ylplatform.response.ThemeDataResponse;
import com.obdetor.ylplatform.theme.ClassicFreeActivity;
import com.obdetor.ylplatform.tools.GlideImageLoader;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.MyGridViewNoLine;
import com.obdetor.ylplatform.view.XListView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 免费（Home）
 */

public class FreeFragment extends BaseFragment implements OnBannerListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private View view;
    private XListView xListView;
    private Banner banner;
    /**
     * myGridViewNoLine lives in the list header and scrolls with it; myGridViewNoLine2 sits in the
     * fragment layout outside the list, so it stays in place while the list scrolls.
     */
    private MyGridViewNoLine myGridViewNoLine, myGridViewNoLine2;
    /**
     * Deals for the main list, grown page by page.
     */
    private List<HomeFreeDataResponse> list;
    /**
     * listType holds every category for the header grid; listType2 holds the first four plus the
     * "更多" entry.
     */
    private List<ThemeDataResponse> listType;
    private List<ThemeDataResponse> listType2;
    private AdapterFreeFunction adapterFreeFunction, adapterFreeFunction2;
    private AdapterFreeItem adapterFreeItem;

    /**
     * 1-based page number sent with the next deals request.
     */
    private int page = 1;
    private boolean showLoadDataLayout = true;

    private LinearLayout.LayoutParams layoutParams;

    private LoadDataLayout loadDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home_free, null);
            initView(view);
            getFreeBannerData();
        }
        return view;
    }

    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.lv_movement_private_item);

        View headView = getLayoutInflater().inflate(R.layout.view_home_free_head, null);

        banner = (Banner) headView.findViewById(R.id.b_home_free_head_banner);

        //图片比例710*200
        int bannerWidth = 710;
        int bannerHeight = 200;

        int screenWidth = Utils.getScreenWidth(activity);
        // Keeps the 710:200 ratio at full screen width, multiplying before dividing so integer
        // division loses little: for a 1080px screen, 1080*200/710 = 304px.
        int height = screenWidth * bannerHeight / bannerWidth;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        banner.setLayoutParams(layoutParams);

        myGridViewNoLine = (MyGridViewNoLine) headView.findViewById(R.id.mgvnl_home_free_head_function);

        listType = new ArrayList<>();
        listType2 = new ArrayList<>();

        adapterFreeFunction = new AdapterFreeFunction(activity, listType);

        myGridViewNoLine.setAdapter(adapterFreeFunction);

        // Opens the category screen with the tapped category's name and id.
        myGridViewNoLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThemeDataResponse themeDataResponse = (ThemeDataResponse) parent.getItemAtPosition(position);
                startActivity(new Intent(activity, ClassicFreeActivity.class)
                        .putExtra("typeName", themeDataResponse.cate_name)
                        .putExtra("typeId", themeDataResponse.cate_id));
            }
        });


        int dp = Utils.dp2px(activity, 10);

        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.topMargin = 0;// HomeMovementActivity shows its tab bar above the fragment, not over it
        layoutParams2.leftMargin = dp;
        layoutParams2.rightMargin = dp;
        layoutParams2.bottomMargin = dp;

        // Taken from the fragment layout, not the head view, so it floats above the list instead
        // of scrolling away with the header.
        myGridViewNoLine2 = (MyGridViewNoLine) view.findViewById(R.id.mgvnl_home_free_head_function2);

        myGridViewNoLine2.setLayoutParams(layoutParams2);

        adapterFreeFunction2 = new AdapterFreeFunction(activity, listType2);

        myGridViewNoLine2.setAdapter(adapterFreeFunction2);

        myGridViewNoLine2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThemeDataResponse themeDataResponse = (ThemeDataResponse) parent.getItemAtPosition(position);
                // The appended "更多" entry is created without a cate_id, so tapping it takes the
                // else branch: it hides the floating grid and scrolls back to the top, where the
                // full category grid is.
                if (!Utils.isEmpty(themeDataResponse.cate_id)) {
                    startActivity(new Intent(activity, ClassicFreeActivity.class)
                            .putExtra("typeName", themeDataResponse.cate_name)
                            .putExtra("typeId", themeDataResponse.cate_id));
                } else {
                    myGridViewNoLine2.setVisibility(View.GONE);

                    // Posting defers the scroll until after the GONE change has been laid out.
                    xListView.post(new Runnable() {
                        @Override
                        public void run() {
                            xListView.smoothScrollToPosition(0);
                        }
                    });
                }
            }
        });

        list = new ArrayList<>();

        adapterFreeItem = new AdapterFreeItem(activity, list);

        // The header is added before setAdapter, which older Android releases require; its
        // position then maps to null data.
        xListView.addHeaderView(headView);

        xListView.setAdapter(adapterFreeItem);

        xListView.setXListViewListener(FreeFragment.this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);

        xListView.setOnItemClickListener(this);

        xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs on every scroll callback and shows the floating grid only while the
                // estimated offset is at least 890dp.
                int scrollY = getScrollY();

                if (scrollY >= Utils.dp2px(activity, 890)) {
                    myGridViewNoLine2.setVisibility(View.VISIBLE);
                } else {
                    myGridViewNoLine2.setVisibility(View.GONE);
                }
            }
        });

        loadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);

        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getFreeBannerData();
            }
        });
    }

    /**
     * Estimates the list's scroll offset by assuming every row is as tall as the first visible
     * child: with first visible position 3, child height 200 and top -50, the result is 50 + 3*200
     * = 650. It returns 0 when there are no children.
     */
    public int getScrollY() {
        View c = xListView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = xListView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + firstVisiblePosition * c.getHeight();
    }

    public void getFreeBannerData() {
        // Unlike getFreeData, this always shows LOADING, because it begins the whole chain.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> param = new HashMap<>();
        param.put("type", "4");
        AsynHttpRequest.httpPost(false, activity, "https://www.api-host.example/mapi/index.php?act=deal_adv&act_2=index", param, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String response, String describe) {
                try {
                    // SUCCESS is set before parsing; a parse error in the catch block switches it
                    // to ERROR and stops the chain.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("adv_image");

                    List<Object> objectList = new ArrayList<>();
                    int length = jsonArray.length();

                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        BannerResponse bannerResponse = new Gson().fromJson(jsonObject.toString(), BannerResponse.class);
                        // Only each entry's ad_image is collected; GlideImageLoader loads these
                        // values into the banner.
                        objectList.add(bannerResponse.ad_image);
                    }

                    //设置banner
                    banner.setImages(objectList)
                            .setImageLoader(new GlideImageLoader())
                            .setOnBannerListener(FreeFragment.this)
                            .start();
                    // Categories are requested only after the banner has been set up.
                    getFreeThemeData();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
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


    public void getFreeThemeData() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> param = new HashMap<>();
        param.put("type", "1");
        AsynHttpRequest.httpPost(false, activity, "https://www.api-host.example/mapi/index.php?act=category&act_2=index", param, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String response, String describe) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("data");

                    int length = jsonArray.length();

                    listType.clear();
                    listType2.clear();

                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ThemeDataResponse themeDataResponse = new Gson().fromJson(jsonObject.toString().trim(), ThemeDataResponse.class);
                        listType.add(themeDataResponse);


                        // Only the first four categories go to the floating grid; "更多" is appended
                        // after the loop, so that grid holds at most five entries.
                        if (i < 4) {
                            listType2.add(themeDataResponse);
                        }
                    }

                    // Rows are the ceiling of length/5, and the header grid's height is set to
                    // 70dp per row: 12 categories give (12+4)/5 = 3 rows, or 210dp, and 0
                    // categories give a height of 0.
                    int rows = (length + 4) / 5;

                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(activity, rows * 70));
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    int dp = Utils.dp2px(activity, 10);
                    layoutParams.topMargin = dp;
                    layoutParams.bottomMargin = dp;
                    layoutParams.leftMargin = dp;
                    layoutParams.rightMargin = dp;

                    myGridViewNoLine.setLayoutParams(layoutParams);

                    adapterFreeFunction.notifyDataSetChanged();

                    ThemeDataResponse themeDataResponse2 = new ThemeDataResponse();
                    themeDataResponse2.cate_name = "更多";
                    listType2.add(themeDataResponse2);

                    adapterFreeFunction2.notifyDataSetChanged();

                    // Deals are requested only after the categories are in place.
                    getFreeData();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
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

    public void getFreeData() {
        // LOADING shows only until the first refresh or load-more clears the flag.
        if (showLoadDataLayout) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(page));
        param.put("deal_type", "2");
        // Location is read from the static MainActivity.instance at the moment the request is
        // built.
        param.put("latitude", String.valueOf(MainActivity.instance.la));
        param.put("longitude", String.valueOf(MainActivity.instance.lo));
        AsynHttpRequest.httpPost(false, activity, "https://www.api-host.example/mapi/index.php?act=deals&act_2=index", param, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String response, String describe) {
                try {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("data");

                    int length = jsonArray.length();

                    Utils.onLoad(true, length, xListView);

                    // Page 1 replaces the list and later pages append to it: a refresh with page=1
                    // clears it, and load-more with page=2 adds to the end.
                    if (page == 1) {
                        list.clear();
                    }
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        HomeFreeDataResponse freeDataResponse = new Gson().fromJson(jsonObject.toString().trim(), HomeFreeDataResponse.class);
                        list.add(freeDataResponse);
                    }

                    adapterFreeItem.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                Utils.onLoad(false, 0, xListView);
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again: page 3 fails and drops back to 2, and the next load-more requests 3
                // again. Page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.onLoad(false, 0, xListView);
                if (page > 1) {
                    page--;
                }
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }
        });
    }

    /**
     * Banner taps are received but do nothing.
     */
    @Override
    public void OnBannerClick(int position) {

    }

    /**
     * Refresh reloads only the deals from page 1; the banner and categories are not fetched again.
     */
    @Override
    public void onRefresh() {
        showLoadDataLayout = false;
        page = 1;

        getFreeData();
    }

    @Override
    public void onLoadMore() {
        showLoadDataLayout = false;
        // The page is incremented before the request; the failure callbacks undo this.
        page++;


        getFreeData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row has no data and returns null, which the null check skips; the deal's
        // deal_id is passed to the details screen as "mid".
        HomeFreeDataResponse freeDataResponse = (HomeFreeDataResponse) parent.getItemAtPosition(position);
        if (freeDataResponse != null) {
            startActivity(new Intent(activity, FreeDetailsActivity.class).putExtra("mid", freeDataResponse.deal_id));
        }
    }
}

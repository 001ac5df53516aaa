/*
 * Shows the user's received coupons (state 1) as a paged list, fetched by POST as a raw JSONArray
 * and parsed row by row with Gson. The adapter's operation callback claims an unclaimed coupon
 * through ownCoupon. For a claimed coupon it either returns it to the host activity in picker mode
 * or opens a teacher list or course gift screen, depending on coupon type. After a successful load
 * with rows, a guide overlay is pointed at the adapter's view while a preference flag allows it,
 * and tapping the overlay clears that flag. Refresh, the empty view and reload fetch page 1 and
 * replace the list, while load-more appends the next page.
 */
package com.obdetor.ylplatform.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterCouponNot;
import com.obdetor.ylplatform.home.CourseGiftActivity;
import com.obdetor.ylplatform.home.MoreTeacherActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CouponResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.GuideView;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券-已领取
 */
public class CouponNotFragment extends BaseFragment implements XListView.IXListViewListener {

    private List<CouponResponse> list;
    private AdapterCouponNot adapter;
    private XListView xListView;
    private LoadDataLayout loadDataLayout;
    private TextView tvEmpty;
    private GuideView guideView;

    /**
     * Cleared by the first refresh or load-more and never set back, so only earlier loads show the
     * loading state.
     */
    private boolean showLoadDataLayout = true;

    /**
     * 1-based page. Full reloads reset it to 1, and onLoadMore adds one.
     */
    public int page = 1;//页码
    private boolean useNow = false;//是否选择券后返回
    private String classic = "";//优惠券的属性

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xlist, container, false);
        initViews(view);
        getCoupon();
        return view;
    }

    private void initViews(View view){
        // Arguments must be set by the host. Here only useNow and classic are read, so the "type"
        // argument is unused in this fragment.
        useNow=getArguments().getBoolean("useNow",false);
        // May be null when the host had no "classic" extra. It is sent as the request's "type"
        // field.
        classic=getArguments().getString("classic");

        xListView = view.findViewById(R.id.xlv_list);
        list = new ArrayList<>();
        adapter = new AdapterCouponNot(activity, list);
        adapter.setOnOperaListener(new AdapterCouponNot.OnOperaListener() {
            // State 0 claims the coupon at that index. State 1 returns it or navigates. Any other
            // state does nothing.
            @Override
            public void onOpera(CouponResponse coupon,int index) {
                //优惠券操作
                if (coupon.state==0){
                    //未领取
                    ownCoupon(coupon,index);
                }else if (coupon.state==1){
                    //已领取
                    if (useNow){
                        // Picker mode puts the coupon in the Serializable "coupon" extra, sets
                        // RESULT_OK on the host activity and closes it.
                        Intent intent=new Intent();
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("coupon",coupon);
                        intent.putExtras(bundle);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }else{
                        //类型1、3跳转老师列表，其余跳转课程礼包
                        if(coupon.type==1||coupon.type==3){
                            // Types 1 and 3 open the teacher list. Every other type opens the
                            // course gift screen with showCreate set to false.
                            startActivity(new Intent(activity, MoreTeacherActivity.class));
                        }else{
                            startActivity(new Intent(activity, CourseGiftActivity.class).putExtra("showCreate",false));
                        }
                    }
                }
            }
        });
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);

        tvEmpty = view.findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                getCoupon();
            }
        });

        loadDataLayout = view.findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                page = 1;
                getCoupon();
            }
        });
    }

    private void getCoupon(){
        if (showLoadDataLayout){
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        Map<String,String> map=new HashMap<>();
        map.put("page",page+"");
        // The state is always "1", so this list only requests received coupons.
        map.put("state","1");//状态：1已领取
        map.put("type",classic);
        // The response is requested as a raw JSONArray and converted to CouponResponse objects
        // below.
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/couponUser", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try{
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                    if (page==1){
                        //下拉刷新
                        list.clear();
                    }
                    int size=obj.length();
                    Utils.onLoad(true,size,xListView);
                    // Each element is turned back into JSON text and parsed by a new Gson
                    // instance. A JSONException jumps to the catch, skipping the remaining rows,
                    // the guide and the notify call.
                    for (int i = 0; i <size ; i++) {
                        JSONObject jsonObject=obj.getJSONObject(i);
                        CouponResponse coupon=new Gson().fromJson(jsonObject.toString(),CouponResponse.class);
                        list.add(coupon);
                    }
                    //首次进入时显示引导
                    if (adapter.view!=null&&list.size()>0&&preferences.getShowAdCeng()){
                        // Posted with a 100 ms delay on the current thread's looper before the
                        // overlay is built.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TextView textView=new TextView(activity);
                                textView.setText("点击去使用，开始免费咨询");
                                textView.setTextColor(getResources().getColor(R.color.white));
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                                textView.setGravity(Gravity.CENTER);
                                // Circular highlight around the adapter's view, with the white 16
                                // sp hint placed below it over an R.color.black_50 background.
                                guideView=GuideView.Builder.newInstance(activity).setTargetView(adapter.view)
                                        .setCustomGuideView(textView)
                                        .setDirction(GuideView.Direction.BOTTOM)
                                        .setShape(GuideView.MyShape.CIRCULAR)
                                        .setBgColor(getResources().getColor(R.color.black_50))
                                        .setOnclickListener(new GuideView.OnClickCallback() {
                                            @Override
                                            public void onClickedGuideView() {
                                                guideView.hide();
                                                // Tapping the overlay hides it and turns the
                                                // preference off, so later loads skip the guide.
                                                preferences.setShowAdCeng(false);
                                            }
                                        })
                                        .build();
                                guideView.show();
                            }
                        },100);
                    }


                    adapter.notifyDataSetChanged();
                    xListView.setEmptyView(tvEmpty);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // Shows the error state with the server's description. Reload restarts at page 1.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        },(isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    //领取优惠券
    private void ownCoupon(CouponResponse coupon,int index){
        Map<String, String> map = new HashMap<>();
        // The claim request sends only the coupon's id.
        map.put("coupon_id", coupon.id);
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/getCoupon", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(activity,"领取成功");
                // After success the same object is marked state 1 and stored back at its index, so
                // the next tap takes the claimed path.
                coupon.state=1;//领取
                list.set(index,coupon);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // A failed claim shows the server's description as a toast and leaves the coupon's
                // state unchanged.
                Utils.showToast(activity, describe);
            }
        },(isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity,"网络开小差啦"));
    }

    @Override
    public void onRefresh() {
        // Refetches page 1 without the loading state and replaces the rows.
        showLoadDataLayout = false;
        //下拉刷新
        page = 1;
        getCoupon();

    }

    @Override
    public void onLoadMore() {
        // Requests the next page. Because page is then above 1, its rows are appended.
        showLoadDataLayout = false;
        //上拉加载
        page++;
        getCoupon();
    }


}

/*
 * Shows the details of one event and lets the user act on it. On create it reads the event id,
 * posts it to a detail endpoint and fills the banner, texts, organizer block and participant grid
 * from the parsed response. That response is kept in data, and most click handlers read it.
 * Collect, comment, add-friend and join first require a stored token; without one they open login,
 * and an OK result from login reloads the details. Joining runs as a chain of calls: a capacity
 * check, a fetch of the current user's name and phone, a confirm dialog, the join request, then a
 * reload plus a done dialog. A main-thread Runnable counts leftTime down once per second to show
 * the time left to register.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.ganxin.library.LoadDataLayout;
import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.ImageCheckActivity;
import com.obdetor.ylplatform.activity.LoginActivity;
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.adapter.AdapterJoin;
import com.obdetor.ylplatform.friend.AddFriendActivity;
import com.obdetor.ylplatform.friend.FriendPageActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.publish.map.OverlayDemo;
import com.obdetor.ylplatform.response.LoginResponse;
import com.obdetor.ylplatform.response.MovementDetailsResponse;
import com.obdetor.ylplatform.response.UserResponse;
import com.obdetor.ylplatform.tools.GlideImageLoader;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.MyGridViewNoLine;
import com.obdetor.ylplatform.view.ShowDiscussDialog;
import com.obdetor.ylplatform.view.ShowJoinDoneDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 活动详情
 */

public class MovementDetailsActivity extends BaseActivity implements ConfirmDialog.OnConfirmDoneListener,
        AdapterView.OnItemClickListener, OnBannerListener {

    private LoadDataLayout loadDataLayout;
    private Button btnAdd, btnJoin;
    private TextView tvPhone, tvTitle, tvEnd, tvTime, tvAddress, tvPrice, tvNum, tvContent, tvName, tvCollection, tvTimes;
    private MyGridViewNoLine myGridView;
    private CircularImage ciHead, ivLevel;
    private ImageView ivAuth;
    private Banner banner;
    private AdapterJoin adapterJoin;
    /**
     * Participant list handed to adapterJoin in initView; each load refills this same instance
     * with clear and addAll rather than assigning a new list.
     */
    private List<MovementDetailsResponse.Joined> list;
    /**
     * Last parsed detail response; null until the first successful load, and read by the click
     * handlers, the share text and the confirm dialog.
     */
    private MovementDetailsResponse data;
    /**
     * moveId identifies the event in every request; phoneStr is the organizer's number; phoneMyStr
     * and nameStr hold the current user's details for the join confirmation.
     */
    private String moveId, phoneStr, phoneMyStr, nameStr;
    /**
     * Event longitude and latitude parsed from the response, passed to the map screen when the
     * address is tapped.
     */
    private double lo, la;
    private ShowDiscussDialog showDiscussDialog;
    private ConfirmDialog confirmDialog;
    /**
     * Seconds left until registration closes; recalculated on each load that has an apply_end_time
     * and decremented by update_thread.
     */
    private long leftTime = 0l;
    /**
     * Created on the main thread, so update_thread runs there and may touch views directly.
     */
    private Handler handler = new Handler();
    private LatLng point;
    /**
     * Banner image URLs from the last load, also copied into the shared picture list when a banner
     * image is clicked.
     */
    private List<String> listUrls = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_movement_details);
        initView();
        getMovementDetailsData();
    }

    /**
     * Resolves the event id, binds views and click listeners, and attaches the participant
     * adapter; it must run before getMovementDetailsData, which reads moveId and loadDataLayout.
     */
    private void initView() {
        setTitles("活动详情");
        setRightIcon(R.drawable.more_right);
        // A deep-link launch carries the id as the query parameter param1; an in-app launch passes
        // it as the extra mid.
        Uri uri = getIntent().getData();
        if (uri != null) {
            moveId = uri.getQueryParameter("param1");
        } else {
            moveId = getIntent().getStringExtra("mid");
        }
        banner = (Banner) findViewById(R.id.b_movement_details_banner);
        tvTitle = (TextView) findViewById(R.id.tv_movement_details_title);
        tvEnd = (TextView) findViewById(R.id.tv_movement_details_end);
        tvTime = (TextView) findViewById(R.id.tv_movement_details_time);
        tvAddress = (TextView) findViewById(R.id.tv_movement_details_address);
        tvAddress.setOnClickListener(this);
        tvPrice = (TextView) findViewById(R.id.tv_movement_details_price);
        tvNum = (TextView) findViewById(R.id.tv_movement_details_num);
        tvContent = (TextView) findViewById(R.id.tv_movement_details_content);
        tvName = (TextView) findViewById(R.id.tv_movement_details_name);
        myGridView = (MyGridViewNoLine) findViewById(R.id.mgv_movement_details_pics);
        ciHead = (CircularImage) findViewById(R.id.ci_movement_details_head);
        tvPhone = (TextView) findViewById(R.id.tv_movement_details_phone);
        tvPhone.setOnClickListener(this);
        list = new ArrayList<>();
        adapterJoin = new AdapterJoin(this, list);
        myGridView.setAdapter(adapterJoin);
        myGridView.setOnItemClickListener(this);
        btnAdd = (Button) findViewById(R.id.btn_movement_details_add);
        btnAdd.setOnClickListener(this);
        findViewById(R.id.tv_movement_details_rule).setOnClickListener(this);
        findViewById(R.id.tv_movement_details_rule2).setOnClickListener(this);
        findViewById(R.id.tv_movement_details_share).setOnClickListener(this);
        findViewById(R.id.tv_movement_details_collection).setOnClickListener(this);
        findViewById(R.id.tv_movement_details_comment).setOnClickListener(this);
        btnJoin = (Button) findViewById(R.id.btn_movement_details_join);
        btnJoin.setOnClickListener(this);
        tvCollection = (TextView) findViewById(R.id.tv_movement_details_collection);
        tvTimes = (TextView) findViewById(R.id.tv_movement_details_times);
        ivAuth = (ImageView) findViewById(R.id.iv_movement_details_authentication);
        ivLevel = (CircularImage) findViewById(R.id.iv_movement_details_vip);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // The layout's reload action repeats the full detail request, for example after an error
        // or no-network state.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getMovementDetailsData();
            }
        });
    }

    /**
     * Splits a count of seconds into days, hours, minutes and seconds by subtracting each larger
     * unit already taken; for example 90061 gives day 1, hour 25-24=1, min 1501-1440-60=1, s
     * 90061-86400-3600-60=1.
     */
    public String formatLongToTimeStr(Long l) {
        long day = l / (24 * 60 * 60);
        long hour = (l / (60 * 60) - day * 24);
        long min = ((l / 60) - day * 24 * 60 - hour * 60);
        long s = (l - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        StringBuffer sb = new StringBuffer();
        sb.append("报名截止：");
        sb.append(day + "天");
        sb.append(hour + "小时");
        sb.append(min + "分");
        sb.append(s + "秒");
        // Only an input of exactly zero yields the closed text; the prefixed countdown built above
        // is discarded in that case.
        if (day == 0 && hour == 0 && min == 0 && s == 0) return "已截止";
        return sb.toString();
    }

    /**
     * 获取活动详情
     */
    public void getMovementDetailsData() {
        // Shows the loading state, then posts id, type 1 and token; the callbacks switch the
        // layout to success, error or no-network.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> ps = new HashMap<>();
        ps.put("id", moveId);
        ps.put("type", "1");
        ps.put("token", preferences.getToken());
        AsynHttpRequest.httpPost(false, this, "https://www.platform.example/mapi/index.php?act=deal_detail&act_2=index", ps,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String s, String describe) {
                        try {
                            // Success is set first, but any exception thrown while parsing or
                            // binding below drops to the catch, which switches the layout to
                            // error.
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            JSONObject jsonObject = new JSONObject(s);
                            Gson gson = new Gson();
                            data = gson.fromJson(jsonObject.getJSONObject("data").toString(), MovementDetailsResponse.class);
                            int size = data.image.size();
                            listUrls.clear();
                            // Collects one URL per image entry; listUrls is cleared first so a
                            // reload does not append duplicates to the banner.
                            for (int i = 0; i < size; i++) {
                                listUrls.add(data.image.get(i).ad_image);
                            }
                            banner.setImages(listUrls).setImageLoader(new GlideImageLoader()).setOnBannerListener(MovementDetailsActivity.this).start();
                            lo = Double.valueOf(data.deal_longitude);
                            la = Double.valueOf(data.deal_latitude);
                            tvTitle.setText(data.name);
                            // end_time is in seconds and is multiplied by 1000 to milliseconds
                            // before formatting as year/month/day.
                            tvTime.setText(data.date + "~" + Utils.initTime(Long.parseLong(data.end_time) * 1000, "yyyy/MM/dd"));
                            if (!Utils.isEmpty(data.apply_end_time)) {
                                // Both values are in seconds: the server deadline minus the
                                // current time in seconds since the epoch.
                                leftTime = Long.parseLong(data.apply_end_time) - System.currentTimeMillis() / 1000;
                            }
                            // Removing any pending tick before posting keeps a reload from
                            // starting a second countdown chain that would decrement leftTime
                            // twice per second.
                            handler.removeCallbacks(update_thread);
                            handler.postDelayed(update_thread, 100);
                            tvAddress.setText(data.address);
                            // Shown as joined count over capacity, for example 3 joined of
                            // total_num 10 gives 3/10人.
                            tvNum.setText(data.join_num.size() + "/" + data.total_num + "人");
                            tvContent.setText(Html.fromHtml(data.description));
                            tvName.setText(data.user_name);
                            // An empty price or one that parses to zero shows free; for example
                            // "0.00" gives 0.0 and shows 免费, while "25" shows ￥25.
                            tvPrice.setText(!Utils.isEmpty(data.deal_price) && Double.valueOf(data.deal_price) != 0d ? "￥" + data.deal_price : "免费");
                            tvCollection.setText(data.is_collect == 0 ? "收藏" : "已收藏");
                            // The add-friend button is hidden on the user's own event; otherwise
                            // is_friend "0" enables it and any other value disables it.
                            if (data.user_id.equals(preferences.getUserId())) {
                                btnAdd.setVisibility(View.GONE);
                            } else {
                                btnAdd.setVisibility(View.VISIBLE);
                                if (data.is_friend.equals("0")) {
                                    btnAdd.setEnabled(true);
                                    btnAdd.setText("加好友");
                                } else {
                                    btnAdd.setEnabled(false);
                                    btnAdd.setText("已加好友");
                                }
                            }
                            tvCollection.setCompoundDrawablesWithIntrinsicBounds(0, data.is_collect == 0 ? R.drawable.movement_details_collent : R.drawable.movement_details_collent_true, 0, 0);
                            Utils.showImage(MovementDetailsActivity.this, data.user_image, R.drawable.default_head, ciHead);
                            tvTimes.setText("共组织活动 " + data.total_add + " 次");
                            phoneStr = data.mobile;
                            tvPhone.setText("联系电话：" + phoneStr);
                            // The authentication badge shows only when the image value is
                            // non-empty and not the string "0".
                            if (!Utils.isEmpty(data.user_company_image) && !data.user_company_image.equals("0")) {
                                ivAuth.setVisibility(View.VISIBLE);
                                Utils.showImage(MovementDetailsActivity.this, data.user_company_image, R.drawable.no_pic, ivAuth);
                            } else {
                                ivAuth.setVisibility(View.GONE);
                            }
                            if (Utils.isEmpty(data.user_type_image)) ivLevel.setVisibility(View.GONE);
                            else {
                                ivLevel.setVisibility(View.VISIBLE);
                                Utils.showImage(MovementDetailsActivity.this, data.user_type_image, R.drawable.no_pic, ivLevel);
                            }
                            point = new LatLng(Double.valueOf(data.deal_latitude), Double.valueOf(data.deal_longitude));
                            // The grid is hidden when nobody has joined, and the adapter is told
                            // of changes only when it is visible.
                            list.clear();
                            list.addAll(data.join_num);
                            if (list.size() > 0) {
                                myGridView.setVisibility(View.VISIBLE);
                                adapterJoin.notifyDataSetChanged();
                            } else {
                                myGridView.setVisibility(View.GONE);
                            }
                            // While the status is 报名中 the button is disabled for the organizer and
                            // for users whose is_join is "1", and enabled for everyone else; any
                            // other status disables it and shows the status text as its label.
                            if (!Utils.isEmpty(data.status) && data.status.equals("报名中")) {
                                if (data.user_id.equals(preferences.getUserId())) {
                                    btnJoin.setEnabled(false);
                                    btnJoin.setText("立即加入");
                                } else {
                                    if (data.is_join.equals("1")) {
                                        btnJoin.setEnabled(false);
                                        btnJoin.setText("已加入");
                                    } else {
                                        btnJoin.setEnabled(true);
                                        btnJoin.setText("立即加入");
                                    }
                                }
                            } else {
                                btnJoin.setEnabled(false);
                                btnJoin.setText(data.status);
                            }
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
                }
        );
    }

    /**
     * 收藏
     */
    public void collection() {
        // Sends token, event id and type 1 to the collect endpoint; the label is flipped locally
        // on success instead of being read from the response.
        Map<String, String> ps = new HashMap<>();
        ps.put("token", preferences.getToken());
        ps.put("deal_id", moveId);
        ps.put("type", "1");
        AsynHttpRequest.httpPost(true, this, "https://www.platform.example/mapi/index.php?act=uc_do_collect&act_2=index", ps,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String s, String describe) {
                        try {
                            // The label is set before the icon because the icon line reads the
                            // label that was just written, so both end up showing the same state.
                            tvCollection.setText(tvCollection.getText().toString().equals("收藏") ? "已收藏" : "收藏");
                            tvCollection.setCompoundDrawablesWithIntrinsicBounds(0, tvCollection.getText().toString().equals("收藏") ? R.drawable.movement_details_collent : R.drawable.movement_details_collent_true, 0, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.showToast(MovementDetailsActivity.this, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(MovementDetailsActivity.this, "请求失败或解析数据错误");
                    }
                }
        );
    }

    /**
     * 参加活动
     */
    public void join() {
        // Sends token, event id and deal_type 1 to the join endpoint; it is reached only through
        // onConfirmDone.
        Map<String, String> ps = new HashMap<>();
        ps.put("token", preferences.getToken());
        ps.put("deal_id", moveId);
        ps.put("deal_type", "1");
        AsynHttpRequest.httpPost(true, this, "https://www.platform.example/mapi/index.php?act=deal_support&act_2=index", ps,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String s, String describe) {
                        try {
                            // Reloading refreshes the participant count, grid and join button
                            // after joining; the done dialog is shown at the same time, without
                            // waiting for the reload.
                            getMovementDetailsData();
                            showJoinDoneDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.showToast(MovementDetailsActivity.this, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(MovementDetailsActivity.this, "请求失败或解析数据错误");
                    }
                }
        );
    }

    private void showJoinDoneDialog() {
        new ShowJoinDoneDialog(this).show();
    }

    private void showDiscussDialog() {
        // Built on first use with the data loaded at that moment; later calls show the same
        // instance again.
        if (showDiscussDialog == null) showDiscussDialog = new ShowDiscussDialog(this, data, "1");
        showDiscussDialog.show();
    }

    private void goLogin() {
        // Request code 0 is what onActivityResult checks to reload the details after a successful
        // login.
        startActivityForResult(new Intent(this, LoginActivity.class), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            getMovementDetailsData();
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler is called first; the cases below handle only this screen's view ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_movement_details_rule:
                startActivity(new Intent(this, WebActivity.class).putExtra("index", 3));
                break;
            case R.id.tv_movement_details_rule2:
                startActivity(new Intent(this, WebActivity.class).putExtra("index", 4));
                break;
            case R.id.tv_movement_details_share:
                //分享
                UMImage thumb = new UMImage(this, BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
                UMWeb web = new UMWeb("http://www.platform.example/wap/index.php?ctl=deal&act=show&id=" + data.id);
                web.setTitle(data.name);//标题
                web.setThumb(thumb);  //缩略图
                String desc = Html.fromHtml(data.description).toString();
                // The shared description is the HTML-stripped text cut to its first 100
                // characters; a 250-character text keeps characters 0 to 99.
                web.setDescription(desc.length() > 100 ? desc.substring(0, 100) : desc);//描述

                new ShareAction(MovementDetailsActivity.this).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener).open();
                break;
            case R.id.tv_movement_details_collection:
                // Collecting, commenting, adding a friend and joining all require a stored token;
                // without one goLogin opens the login screen.
                if (Utils.isEmpty(preferences.getToken())) {
                    goLogin();
                } else {
                    collection();//收藏
                }
                break;
            case R.id.tv_movement_details_comment:
                if (Utils.isEmpty(preferences.getToken())) {
                    goLogin();
                } else {
                    showDiscussDialog();//评论
                }
                break;
            case R.id.btn_movement_details_add:
                //加好友
                if (Utils.isEmpty(preferences.getToken())) {
                    goLogin();
                } else {
                    // Only the organizer's id, name and image are copied into the bundle passed to
                    // the add-friend screen.
                    UserResponse user = new UserResponse();
                    user.id = data.user_id;
                    user.user_name = data.user_name;
                    user.user_image = data.user_image;
                    Bundle b = new Bundle();
                    b.putSerializable("data", user);
                    startActivity(new Intent(this, AddFriendActivity.class).putExtras(b));
                }
                break;
            case R.id.btn_movement_details_join:
                //加入
                if (data.join_num.size() == Integer.valueOf(data.total_num)) {
                    Utils.showToast(MovementDetailsActivity.this, "活动人数已满，请选择参加其他活动");
                } else {
                    if (Utils.isEmpty(preferences.getToken())) {
                        goLogin();
                    } else {
                        // The join chain continues asynchronously: user info, then
                        // showConfirmDialog, then onConfirmDone, then join.
                        getUserInfoData();
                    }
                }
                break;
            case R.id.tv_movement_details_phone:
                Utils.callPhone(MovementDetailsActivity.this, phoneStr);
                break;
            case R.id.tv_movement_details_address:
                // The address as displayed and the coordinates from the last load are passed to
                // the map screen.
                startActivity(new Intent(this, OverlayDemo.class).putExtra("lo", lo).
                        putExtra("la", la).putExtra("address", tvAddress.getText().toString()));
                break;
            case R.id.tv_view_title_menu:
                // The title menu opens the report screen only after a load has set data with a
                // non-empty id.
                if (data != null && !Utils.isEmpty(data.id))
                    showReportDialog(data.id);
                break;
        }
    }

    private void showReportDialog(String id) {
        startActivity(new Intent(this, ReportActivity.class).putExtra("id", id).putExtra("type", "1"));
    }

    /**
     * Posts the token to the user-center endpoint and stores the current user's name and phone for
     * the confirm dialog; a parse failure is only logged, and no dialog appears.
     */
    public void getUserInfoData() {
        Map<String, String> ps = new HashMap<>();
        ps.put("token", preferences.getToken());
        AsynHttpRequest.httpPost(false, this, "https://www.platform.example/mapi/index.php?act=uc_index&act_2=index", ps,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String s, String describe) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            Gson gson = new Gson();
                            LoginResponse response = gson.fromJson(jsonObject.getJSONObject("data").toString(), LoginResponse.class);
                            nameStr = response.user_name;
                            phoneMyStr = response.mobile;
                            showConfirmDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.showToast(MovementDetailsActivity.this, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(MovementDetailsActivity.this, "请求失败或解析数据错误");
                    }
                }
        );
    }

    /**
     * The dialog is built once, so its text keeps the name, phone and price from its first
     * display; a price line is added only when the price is non-empty and non-zero.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "小主，请确认活动参与者",
                    "参与者：" + nameStr + "\n联系电话：" + phoneMyStr + (Utils.isEmpty(data.deal_price) || Double.valueOf(data.deal_price) == 0d ? "" : "\n活动价格：￥" + data.deal_price), "", "");
            confirmDialog.setOnConfirmDoneListener(this);
        }
        confirmDialog.show();
    }

    @Override
    public void onConfirmDone() {
        // The dialog is dismissed before the join request starts; join reports its own failures as
        // toasts.
        confirmDialog.dismiss();
        join();
    }

    protected void addFriend() {
        Map<String, String> ps = new HashMap<>();
        ps.put("token", preferences.getToken());
        ps.put("friend_id", data.user_id);//好友id
        ps.put("message", "来自活动详情");
        AsynHttpRequest.httpPost(true, this, "https://www.platform.example/mapi/index.php?act=friend&act_2=add_friend", ps,
                new JsonHttpRepSuccessListener<String>() {
                    @Override
                    public void onRequestSuccess(String s, String describe) {
                        try {
                            Utils.showToast(MovementDetailsActivity.this, describe);
                            btnAdd.setEnabled(false);
                            btnAdd.setText("已添加");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String data, String describe) {
                        Utils.showToast(MovementDetailsActivity.this, describe);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(MovementDetailsActivity.this, "请求失败或解析数据错误");
                    }
                }
        );
    }

    /**
     * Reports the share outcome as a toast for success, failure or cancel; the start callback does
     * nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Utils.showToast(MovementDetailsActivity.this, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Utils.showToast(MovementDetailsActivity.this, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Utils.showToast(MovementDetailsActivity.this, "分享已取消");
        }
    };

    public void startWebNavi() {
        LatLng mLocation = new LatLng(29.540221, 106.516555);
        LatLng car = new LatLng(29.607955, 106.604182);
        NaviParaOption para = new NaviParaOption().startPoint(mLocation).endPoint(car);
        BaiduMapNavigation.openWebBaiduMapNavi(para, MovementDetailsActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing leftTime and the pending tick keeps update_thread from running on this screen
        // after it is destroyed.
        leftTime = 0;
        handler.removeCallbacks(update_thread);
    }

    // Counts the registration deadline down once per second
    private Runnable update_thread = new Runnable() {
        public void run() {
            // The count is decremented before it is tested, so a leftTime of 3 shows 2 and then 1,
            // and stops on the third tick.
            leftTime--;
            if (leftTime > 0) {
                String str = formatLongToTimeStr(leftTime);
                tvEnd.setText(str);
                handler.postDelayed(update_thread, 1000);
            } else {
                // When the deadline has passed or no deadline was loaded, the closed text is shown
                // only if an apply_end_time exists; the stop message is sent either way.
                if (data != null && !Utils.isEmpty(data.apply_end_time)) tvEnd.setText(formatLongToTimeStr(0L));
                Message message = new Message();
                message.what = 1;
                // The countdown ends here because no further tick is posted; handlerStop then also
                // zeroes leftTime and removes any pending tick.
                handlerStop.sendMessage(message);
            }
        }
    };

    final Handler handlerStop = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message code 1, sent by update_thread, stops the countdown.
            if (msg.what == 1) {
                leftTime = 0;
                handler.removeCallbacks(update_thread);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //进入参与者主页
        MovementDetailsResponse.Joined joined = (MovementDetailsResponse.Joined) parent.getItemAtPosition(position);
        startActivity(new Intent(this, FriendPageActivity.class).putExtra("uid", joined.user_id));
    }

    @Override
    public void OnBannerClick(int position) {
        // The image viewer reads the shared static picture list, so it is refilled with this
        // event's banner URLs before opening at the tapped position.
        Const.listPics.clear();
        Const.listPics.addAll(listUrls);
        startActivity(new Intent(MovementDetailsActivity.this, ImageCheckActivity.class).putExtra("index", position));
    }
}

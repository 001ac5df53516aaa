/*
 * Shows another user's dating profile, whose id comes from the launching intent, and lets the
 * viewer act on it. getLoveDetails loads the profile into the views and keeps the response in obj,
 * which later actions read. Revealing a masked phone is a chain of calls: getUserInfo supplies the
 * viewer's union_id, getUserVip2 sets isVip and seeNum, then either the unlock dialog leading to
 * checkPhone or the VIP dialog opens. Following toggles obj.collect, and blacklisting goes through
 * a confirm dialog to addBlack. The message button logs in to the IM service if needed before
 * opening the chat, and the avatar and photo clicks pass images through the shared Const.listPics
 * list.
 */
package com.obdetor.ylplatform.love;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.ImageCheckActivity;
import com.obdetor.ylplatform.msg.ChatActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CheckPhoneResponse;
import com.obdetor.ylplatform.response.LoveDetailsResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.response.Vip1V1LevelResponse;
import com.obdetor.ylplatform.tools.GlideImageLoader;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.LineBreakLayout;
import com.obdetor.ylplatform.view.RoundImageView;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnBannerListener so photo carousel taps come back to OnBannerClick; view clicks are
 * routed through onClick, which BaseActivity is expected to receive.
 */
public class LoveDetailsActivity extends BaseActivity implements OnBannerListener {

    // IM SDK app id (placeholder)
    private static final int SDK_APP_ID = 0;

    private RoundImageView ivHead;
    private TextView tvName, tvPhone,tvGetPhone,tvID,tvAuth,tvAbout,tvPurpose;
    private LinearLayout layoutGetPhone,layoutBase,layoutWant,layoutPhoto;
    private ImageView ivVip, ivCare;
    private Banner banner;
    private LineBreakLayout lblLabel,lblBaseLabel,lblWantLabel;
    /**
     * Latest profile response, null until the first successful load; the avatar click and
     * collection() dereference it, so both assume the details have loaded.
     */
    private LoveDetailsResponse obj;
    private String userId;
    private Button btnLike;
    /**
     * Photo URLs split from love_img; OnBannerClick copies this list, so it must match what the
     * banner is showing.
     */
    private List<String> bannerList;
    private LoadDataLayout loadDataLayout;
    /**
     * Each dialog is built lazily on first use and then reused, so its text and listener are fixed
     * at creation.
     */
    private ConfirmDialog confirmDialog,confirmSeeDialog,confirmVipDialog;
    private boolean isVip = false;
    /**
     * Remaining phone unlocks reported by the VIP lookup; a value above zero picks the unlock
     * dialog over the VIP dialog.
     */
    private int seeNum = 0;
    private TextView tvAuthName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        // The layout must be set before initView looks up views, and initView must run before
        // getLoveDetails because the callback writes to those views and the request reads userId.
        setContentView(R.layout.activity_love_details);
        initView();
        getLoveDetails();
    }

    private void initView() {
        setTitles("详情");
        setRightMenu("拉黑");
        // Every request on this screen uses this id as its key; if the extra is missing, null is
        // put into the params.
        userId = getIntent().getStringExtra("id");
        ivHead = findViewById(R.id.iv_love_details_head);
        ivHead.setOnClickListener(this);
        tvName = findViewById(R.id.tv_love_details_name);
        tvPhone = findViewById(R.id.tv_love_details_phone);
        tvGetPhone = findViewById(R.id.tv_love_details_check_phone);
        tvGetPhone.setOnClickListener(this);
        layoutGetPhone = findViewById(R.id.layout_love_details_check_phone);
        tvID = findViewById(R.id.tv_love_details_id);
        tvAuth = findViewById(R.id.tv_love_details_auth);
        tvAbout = findViewById(R.id.tv_love_details_about);
        tvPurpose = findViewById(R.id.tv_love_details_purpose);
        ivVip = findViewById(R.id.iv_love_details_vip);
        ivCare = findViewById(R.id.iv_love_details_care);
        ivCare.setOnClickListener(this);
        banner = findViewById(R.id.banner_love_details);
        lblLabel = findViewById(R.id.lbl_love_details_label);
        lblBaseLabel = findViewById(R.id.lbl_love_details_base_label);
        lblWantLabel = findViewById(R.id.lbl_love_details_want_label);
        layoutPhoto = findViewById(R.id.layout_love_details_photo);
        layoutBase = findViewById(R.id.layout_love_details_base);
        layoutWant = findViewById(R.id.layout_love_details_want);
        tvAuthName = findViewById(R.id.tv_love_details_auth_name);

        findViewById(R.id.btn_love_details_msg).setOnClickListener(this);
        btnLike = findViewById(R.id.btn_love_details_like);
        btnLike.setOnClickListener(this);

        loadDataLayout = findViewById(R.id.loadDataLayout);
        // A retry from the error or no-network state repeats the same details request.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getLoveDetails();
            }

        });

    }

    /**
     * Asks the server for the full number of the viewed user; on success the unmasked phone
     * replaces the masked one and both unlock controls are hidden. It is reached only when the
     * unlock dialog is confirmed and seeNum is above zero.
     */
    private void checkPhone(){
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        AsynHttpRequest.httpPostMAP(this, "https://api.example/api/love/loveUserEtx", params,
                CheckPhoneResponse.class, new JsonHttpRepSuccessListener<CheckPhoneResponse>() {
                    @Override
                    public void onRequestSuccess(CheckPhoneResponse obj, String describe) {
                        tvPhone.setText(obj.phone);
                        tvGetPhone.setVisibility(View.GONE);
                        layoutGetPhone.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(LoveDetailsActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveDetailsActivity.this, "网络开小差啦"));
    }

    /**
     * Gets the viewer's VIP record for the given union_id and picks the next dialog. An empty
     * limit_time means no VIP and zero unlocks; otherwise VIP holds while the expiry is after now
     * and seeNum comes from see_num. For example, see_num 3 opens the unlock dialog and see_num 0
     * opens the VIP dialog.
     */
    private void getUserVip2(String union_id) {
        Map<String, String> params = new HashMap<>();
        params.put("union_id", union_id);
        params.put("type","2");
        AsynHttpRequest.httpPostMAP(this, "https://api.example/api/Vip/userVip", params,
                Vip1V1LevelResponse.class, new JsonHttpRepSuccessListener<Vip1V1LevelResponse>() {
                    @Override
                    public void onRequestSuccess(Vip1V1LevelResponse obj, String describe) {
                        // Any exception, such as one from parsing limit_time, is only printed, so
                        // no dialog appears in that case.
                        try {
                            if (Utils.isEmpty(obj.limit_time)) {
                                isVip = false;
                                seeNum = 0;
                            }else {
                                // The expiry is compared with System.currentTimeMillis, so
                                // dateToStamp must return milliseconds for this check to be
                                // correct.
                                isVip = Utils.dateToStamp(obj.limit_time) > System.currentTimeMillis();
                                seeNum = obj.see_num;
                            }
                            if (seeNum > 0) {
                                showCheckDialog();
                            }else {
                                showVipDialog();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(LoveDetailsActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    isVip = false;
                    seeNum = 0;
                });
    }


    /**
     * Fetches the profile and fills every section. On failure the load layout shows the server
     * message, and with no network it shows its no-network state.
     */
    private void getLoveDetails(){
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        AsynHttpRequest.httpPostMAP(this, "https://api.example/api/love/loveUserInfo", params,
                LoveDetailsResponse.class, new JsonHttpRepSuccessListener<LoveDetailsResponse>() {
                    @Override
                    public void onRequestSuccess(LoveDetailsResponse obj, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // Kept so that later follow toggles and avatar taps can read the profile.
                        LoveDetailsActivity.this.obj = obj;
                        Utils.showImage(LoveDetailsActivity.this, obj.avatar, R.drawable.default_head, ivHead);
                        tvName.setText(getNameShow(obj.username,obj.nickname,obj.mobile));
                        // Gender 1 shows the male icon and 2 the female icon; any other value
                        // clears the right-hand drawable.
                        tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, obj.gender == 1 ? R.drawable.man : obj.gender == 2 ? R.drawable.woman : 0, 0);
                        tvPhone.setText(obj.phone);
                        // A phone containing '*' is treated as masked, so the unlock link and its
                        // row are shown only then.
                        tvGetPhone.setVisibility(obj.phone.contains("*") ? View.VISIBLE : View.GONE);
                        layoutGetPhone.setVisibility(obj.phone.contains("*") ? View.VISIBLE : View.GONE);
                        tvID.setText("UID " + obj.id);
                        tvAbout.setText(obj.about_me);
                        if (!Utils.isEmpty(obj.display_label)) {
                            lblLabel.setVisibility(View.VISIBLE);
                            // Labels arrive as one comma-separated string, for example "a,b"
                            // becomes ["a","b"]; the same split is used for photos, base labels
                            // and wanted labels.
                            String[] dis = obj.display_label.split(",");
                            lblLabel.setLoveLabels(Arrays.asList(dis));
                        }else {
                            lblLabel.setVisibility(View.GONE);
                        }
                        // Only a status of exactly "1" counts as verified; the empty check keeps
                        // equals from being called on an empty or absent value.
                        tvAuth.setVisibility(!Utils.isEmpty(obj.matrimonial_real_status) && obj.matrimonial_real_status.equals("1") ? View.VISIBLE : View.GONE);
                        tvAuthName.setText(!Utils.isEmpty(obj.matrimonial_real_status) && obj.matrimonial_real_status.equals("1") ? "实名已认证" : "实名未认证");
                        // The VIP badge shows when either VIP flag equals 1.
                        ivVip.setVisibility(obj.vip == 1 || obj.vip_plus == 1 ? View.VISIBLE : View.GONE);
                        // collect equal to 1 means already followed; collection() and its callback
                        // use the same test.
                        ivCare.setImageResource(obj.collect == 1 ? R.drawable.care_true : R.drawable.care_false);
                        btnLike.setText(obj.collect == 1 ? "已关注" : "关注");
                        tvPurpose.setText(obj.love_goal);
                        if (Utils.isEmpty(obj.love_img)){
                            layoutPhoto.setVisibility(View.GONE);
                        }else {
                            layoutPhoto.setVisibility(View.VISIBLE);
                            String[] pics = obj.love_img.split(",");
                            // Wrapped in an ArrayList so the activity holds its own list for the
                            // banner and for OnBannerClick.
                            bannerList = new ArrayList<>(Arrays.asList(pics));
                            banner.setImages(bannerList).setImageLoader(new GlideImageLoader()).setOnBannerListener(LoveDetailsActivity.this).start();
                        }
                        if (!Utils.isEmpty(obj.baseLabel)) {
                            layoutBase.setVisibility(View.VISIBLE);
                            String[] baseLabel = obj.baseLabel.split(",");
                            lblBaseLabel.setLoveBaseLabels(Arrays.asList(baseLabel));
                        }else {
                            layoutBase.setVisibility(View.GONE);
                        }
                        if (!Utils.isEmpty(obj.hit)) {
                            layoutWant.setVisibility(View.VISIBLE);
                            String[] want = obj.hit.split(",");
                            lblWantLabel.setLoveWantLabels(Arrays.asList(want));
                        }else {
                            layoutWant.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    /**
     * Chooses the display name: nickname first, then username, then phone. For example, an empty
     * nickname with username "amy" gives "amy", and both empty gives the phone.
     */
    private String getNameShow(String userName,String nickName,String phone){
        if(!Utils.isEmpty(nickName)) {
            return nickName;
        }else if (!Utils.isEmpty(userName)) {
            return userName;
        }else {
            return phone;
        }
    }

    /**
     * isCancel false means the confirm button was pressed, and only that path calls addBlack.
     */
    private void showConfirmDialog(){
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this,"提示","确定要加入黑名单吗？","取消","确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        addBlack();
                    }
                }
            });
        }
        confirmDialog.show();
    }

    private void showCheckDialog(){
        if (confirmSeeDialog == null) {
            confirmSeeDialog = new ConfirmDialog(this,"提示","您当前可解锁次数还有"+seeNum+"次！","不用了","解锁");
            confirmSeeDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        // seeNum is checked again at confirmation, and the VIP dialog opens
                        // instead if no unlocks remain.
                        if (seeNum > 0) {
                            checkPhone();
                        }else {
                            showVipDialog();
                        }
                    }
                }
            });
        }
        confirmSeeDialog.show();
    }

    /**
     * Confirming opens VipActivity; cancelling does nothing.
     */
    private void showVipDialog(){
        if (confirmVipDialog == null) {
            confirmVipDialog = new ConfirmDialog(this,"提示","需开通VIP才能查看完整信息！","不用了","去开通");
            confirmVipDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        startActivity(new Intent(LoveDetailsActivity.this,VipActivity.class));
                    }
                }
            });
        }
        confirmVipDialog.show();
    }

    /**
     * Files the viewed user through the complaint endpoint with type "3"; on success the screen
     * closes, and on failure it stays open with the server message.
     */
    private void addBlack(){
        Map<String, String> params = new HashMap<>();
        params.put("consult_id", userId);
        params.put("type", "3");
        AsynHttpRequest.httpPostMAP(this, "https://api.example/api/Order/orderComplaint", params,
                Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        Utils.showToast(LoveDetailsActivity.this,"加入黑名单成功");
                        finish();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(LoveDetailsActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveDetailsActivity.this, "网络开小差啦"));
    }

    /**
     * Sends the opposite of the current follow state. For example, collect 1 sends "2" and on
     * success becomes 2, showing care_false and the plain follow text. Any other value sends "1"
     * and becomes 1.
     */
    private void collection(){
        Map<String, String> params = new HashMap<>();
        params.put("attention_id",userId);
        params.put("is_attention",obj.collect == 1 ? "2" : "1"); //1关注2取消
        AsynHttpRequest.httpPostMAP(this, "https://api.example/api/love/collectLove", params,
                Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        // The local state flips only after the server accepts the request, so the
                        // icon and button never run ahead of it.
                        LoveDetailsActivity.this.obj.collect = LoveDetailsActivity.this.obj.collect == 1 ? 2 : 1;
                        ivCare.setImageResource(LoveDetailsActivity.this.obj.collect == 1 ? R.drawable.care_true : R.drawable.care_false);
                        btnLike.setText(LoveDetailsActivity.this.obj.collect == 1 ? "已关注" : "关注");
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(LoveDetailsActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveDetailsActivity.this, "网络开小差啦"));
    }


    /**
     * Opens a one-to-one chat (chatType 1) with gifts enabled, using the name currently shown in
     * tvName, which getNameShow sets after loading.
     */
    private void goChat(){
        Bundle bundle = new Bundle();
        bundle.putString("chatId", userId);
        bundle.putString("chatName", tvName.getText().toString());
        bundle.putInt("chatType", 1);
        bundle.putBoolean("showGift", true);

        startActivity(new Intent(LoveDetailsActivity.this, ChatActivity.class).putExtras(bundle));
    }

    /**
     * Logs in to the IM service with the stored user id and signature if no session exists, then
     * opens the chat; a failed login logs the error code and shows a toast instead.
     */
    private void goMsg(){
        if (!TUILogin.isUserLogined()) {
            String userSig = preferences.getUserSig();
            TUILogin.login(LoveDetailsActivity.this, SDK_APP_ID, preferences.getUserId(), userSig, new TUICallback() {
                @Override
                public void onSuccess() {
                    Utils.loge("login success");
                    goChat();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Utils.loge("login failed, errorCode: " + errorCode + " msg:" + errorMessage);
                    Utils.showToast(LoveDetailsActivity.this, "登录失败，请稍后重试");
                }
            });
        }else {
            goChat();
        }
    }
    /**
     * First step of the phone unlock chain: it fetches the viewer's own profile, with no params,
     * only to pass its union_id on to getUserVip2.
     */
    private void getUserInfo(){
        AsynHttpRequest.httpPostMAP(this, "https://api.example/api/user/userInfoo", new HashMap<>(),
                UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String describe) {
                        getUserVip2(obj.union_id);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(LoveDetailsActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(LoveDetailsActivity.this, "网络开小差啦"));
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles its own views first, then the ids below are dispatched.
        super.onClick(v);
        switch (v.getId()){
            // The title-bar menu set up in initView triggers the blacklist confirmation.
            case R.id.tv_view_title_menu:
                showConfirmDialog();
                break;
            case R.id.iv_love_details_head:
                List<String> head = new ArrayList<>();
                head.add(obj.avatar);
                // Const.listPics is a shared static list that ImageCheckActivity reads, so it is
                // cleared and refilled before each launch and the index points into it.
                Const.listPics.clear();
                Const.listPics.addAll(head);
                startActivity(new Intent(this, ImageCheckActivity.class).putExtra("index",0));
                break;
            case R.id.tv_love_details_check_phone:
                getUserInfo();
                break;
            case R.id.btn_love_details_msg:
                goMsg();
                break;
            case R.id.iv_love_details_care:
            // The heart icon and the follow button both run the same toggle.
            case R.id.btn_love_details_like:
                collection();
                break;
        }
    }


    /**
     * position indexes bannerList, which is copied into the shared list so the viewer opens on the
     * tapped photo.
     */
    @Override
    public void OnBannerClick(int position) {
        Const.listPics.clear();
        Const.listPics.addAll(bannerList);
        startActivity(new Intent(this, ImageCheckActivity.class).putExtra("index",position));
    }
}

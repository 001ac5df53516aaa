/*
 * Renders the user's profile page and routes its taps to other screens or actions. The root view
 * is built once; after that, banner images, a silent version check and the user's details are
 * fetched with async POSTs, and each success callback writes straight into the widgets found in
 * initView. User details are reloaded on every resume, after the banner loads, and after a sign-in
 * succeeds, so the header reflects the server's latest state. Taps are handled through onClick:
 * most open an activity, while others sign in, open a share panel or run a version check that may
 * hand off to an update manager.
 */
package com.obdetor.ylplatform.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.activity.WebActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepFailListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.BannerResponse;
import com.obdetor.ylplatform.response.LoginResponse;
import com.obdetor.ylplatform.response.VersionResponse;
import com.obdetor.ylplatform.tools.GlideImageLoader;
import com.obdetor.ylplatform.tools.StatusBarUtil;
import com.obdetor.ylplatform.tools.UpdateAppHttpUtil;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;
import com.obdetor.ylplatform.view.ShowSignDoneDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.vector.update_app.UpdateAppManager;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the banner's click listener, and is passed as the click listener for every
 * tappable view, so all taps end up in onClick below.
 */
public class MineFragment extends BaseFragment implements OnBannerListener {
    /**
     * Cached root view; onCreateView inflates and wires it only while this is null, so later calls
     * reuse the same widgets and skip the startup requests.
     */
    private View view;
    private Banner banner;

    private CircularImage ciHead;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvFish;
    private TextView tvScore;
    private ImageView ivSign;
    private TextView tvSign;
    private ImageView ivAuth;
    private ImageView ivLevel;

    /**
     * Avatar URL from the most recent user-info response; it stays empty until the first one
     * arrives.
     */
    private String headUrl = "";

    /**
     * Latest parsed user details, replaced on each successful getUserInfoData response.
     */
    private LoginResponse loginResponse;


    /**
     * 版本更新
     */
    private TextView tvVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatusBarUtil.setDarkMode(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // Inflated without a parent because the same view instance is returned again on later
            // calls; the two startup requests below also run only on this first pass.
            view = inflater.inflate(R.layout.fragment_mine, null);
            initView(view);
            getVersionData(false);
            getMineBannerData();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so changes made in screens opened from here (profile edits,
        // points) show up when the user returns.
        getUserInfoData();
    }

    private void initView(View view) {
        // dp2px of 0 gives 0, so no extra offset is added to the status-bar spacing.
        setStatusBarHeight(view, Utils.dp2px(activity, 0));

        View vFoot = view.findViewById(R.id.v_mine_foot);
        // -1 is MATCH_PARENT; the footer spacer is fixed at 80dp high.
        vFoot.setLayoutParams(new LinearLayout.LayoutParams(-1, Utils.dp2px(activity, 80)));

        banner = view.findViewById(R.id.b_mine_banner);
        int width = Utils.getScreenWidth(activity);
        // Keeps a 670:180 width-to-height ratio with integer math; multiplying before dividing
        // keeps precision, e.g. width 1080 gives 194400 / 670 = 290 px.
        int bannerHeight = 180 * width / 670;
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
        banner.setLayoutParams(bannerParams);

        ciHead = view.findViewById(R.id.ci_mine_head);
        tvName = view.findViewById(R.id.tv_mine_name);
        tvTime = view.findViewById(R.id.tv_mine_time);
        tvFish = view.findViewById(R.id.tv_mine_fish);
        tvScore = view.findViewById(R.id.tv_mine_score);
        ivSign = view.findViewById(R.id.iv_mine_sign);
        tvSign = view.findViewById(R.id.tv_mine_sign);
        ivAuth = view.findViewById(R.id.iv_mine_authentication);
        ivLevel = view.findViewById(R.id.iv_mine_vip);

        // Every id registered here is dispatched by its id in onClick; a new tappable view needs
        // both a listener here and a case there.
        view.findViewById(R.id.iv_mine_msg).setOnClickListener(this);
        view.findViewById(R.id.iv_mine_set).setOnClickListener(this);

        view.findViewById(R.id.ci_mine_head).setOnClickListener(this);
        view.findViewById(R.id.layout_mine_info).setOnClickListener(this);
        view.findViewById(R.id.layout_mine_score).setOnClickListener(this);
        view.findViewById(R.id.layout_mine_sign).setOnClickListener(this);

        view.findViewById(R.id.tv_mine_pay_now).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_scan).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_publish).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_join).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_collection).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_merchant_info).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_vip).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_contact_us).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_share).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_city).setOnClickListener(this);

        view.findViewById(R.id.layout_mine_version).setOnClickListener(this);
        tvVersion = view.findViewById(R.id.tv_mine_version);
        // If the version name cannot be read, the label keeps whatever text the layout gives it.
        try {
            tvVersion.setText("当前版本：v" + Utils.getVersionName(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*获取Banner*/
    public void getMineBannerData() {
        // A raw map is posted with the fixed type value "5" as the only parameter.
        Map params = new HashMap();
        params.put("type", "5");
        AsynHttpRequest.httpPost(true, activity, "https://www.platform.example/mapi/index.php?act=deal_adv&act_2=index", params, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String response, String describe) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response must contain an "adv_image" array; a missing key throws, is
                    // caught below, and the banner is never started.
                    JSONArray jsonArray = jsonObject.getJSONArray("adv_image");
                    List<String> imgButtons = new ArrayList<>();
                    int i = 0;
                    for (int I = jsonArray.length(); i < I; i++) {
                        BannerResponse bannerResponse = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), BannerResponse.class);
                        imgButtons.add(bannerResponse.ad_image);
                    }

                    banner.setImages(imgButtons).
                            setImageLoader(new GlideImageLoader()).
                            setOnBannerListener(MineFragment.this).
                            start();
                    // Reloads user details once the banner has started, in addition to the reload
                    // in onResume.
                    getUserInfoData();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(String data, String describe) {
                // A server-side failure shows the server's own description text; transport or
                // parse errors in onError show a generic message instead.
                Utils.showToast(activity, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(activity, "请求失败或解析数据错误");
            }
        });
    }

    public void getUserInfoData() {
        Map params = new HashMap();
        // The stored token is the only parameter; the server works out which user's details to
        // return from it.
        params.put("token", preferences.getToken());
        AsynHttpRequest.httpPost(true, activity, "https://www.platform.example/mapi/index.php?act=uc_index&act_2=index", params, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String response, String describe) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the "data" object is mapped to LoginResponse; its fields are strings,
                    // and several are compared with literal flags below.
                    loginResponse = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), LoginResponse.class);
                    headUrl = loginResponse.iconUrl;
                    Utils.showImage(activity, headUrl, R.drawable.default_head, ciHead);
                    tvName.setText(loginResponse.user_name);
                    // The badge is shown only when the value is non-empty and not "0". Visibility
                    // is only ever switched on here, so it keeps the layout's initial state until
                    // the first qualifying value arrives.
                    if (!Utils.isEmpty(loginResponse.user_company_image) && !loginResponse.user_company_image.equals("0")) {
                        ivAuth.setVisibility(View.VISIBLE);
                        Utils.showImage(activity, loginResponse.user_company_image, R.drawable.no_pic, ivAuth);
                    }
                    if (!Utils.isEmpty(loginResponse.user_type_image)) {
                        ivLevel.setVisibility(View.VISIBLE);
                        Utils.showImage(activity, loginResponse.user_type_image, R.drawable.no_pic, ivLevel);
                    }

                    // end_time is read as seconds and multiplied by 1000 to get milliseconds for
                    // formatting, e.g. 1700000000 becomes 1700000000000; "0" hides the line with
                    // INVISIBLE, which keeps its space in the layout.
                    if (!loginResponse.end_time.equals("0")) {
                        tvTime.setVisibility(View.VISIBLE);
                        tvTime.setText("会员有效期至" + Utils.initTime(Long.parseLong(loginResponse.end_time) * 1000, "yyyy-MM-dd"));
                    } else {
                        tvTime.setVisibility(View.INVISIBLE);
                    }
                    tvScore.setText(loginResponse.user_points);
                    tvFish.setText(loginResponse.user_free_num);
                    // "0" means the user has not signed in yet, so the label offers the sign-in
                    // action; any other value shows the signed-in text.
                    tvSign.setText(loginResponse.is_sign.equals("0") ? "签到" : "已签到");
                    ivSign.setImageResource(loginResponse.is_sign.equals("0") ? R.drawable.sign_true : R.drawable.mine_sign);
                    // The city entry shows only when is_wuye is exactly "1"; otherwise it is GONE
                    // and takes no space.
                    view.findViewById(R.id.layout_mine_city).setVisibility(loginResponse.is_wuye.equals("1") ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(activity, "请求失败或解析数据错误");
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(activity, "请求失败或解析数据错误");
            }
        });
    }

    /*签到*/
    public void sign() {
        // Posts only the token; nothing here prevents repeated taps from sending repeated sign-in
        // requests.
        Map params = new HashMap();
        params.put("token", preferences.getToken());
        AsynHttpRequest.httpPost(true, activity, "https://www.platform.example/mapi/index.php?act=uc_index&act_2=sign_in", params, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String response, String describe) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response's "data" string is shown as the dialog text, then user details
                    // are reloaded so the sign-in label, icon and points update.
                    showSignDoneDialog(activity, jsonObject.getString("data"));
                    getUserInfoData();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(String data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(activity, "请求失败或解析数据错误");
            }
        });
    }

    /**
     * 签到成功弹框提示
     */
    private void showSignDoneDialog(Context context, String msg) {
        ShowSignDoneDialog showSignDoneDialog = new ShowSignDoneDialog(context, msg);
        showSignDoneDialog.show();
    }


    @Override
    public void onClick(View v) {
        // The base class sees every tap first; the switch below then dispatches on the view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_mine_msg:
                startActivity(new Intent(activity, MsgActivity.class));
                break;
            case R.id.iv_mine_set:
                startActivity(new Intent(activity, SetActivity.class));
                break;

            // The avatar and the info row both open the profile editor.
            case R.id.ci_mine_head:
            case R.id.layout_mine_info:
                startActivity(new Intent(activity, EditInfoActivity.class));
                break;
            case R.id.layout_mine_score:
                startActivity(new Intent(activity, ScoreActivity.class));
                break;
            case R.id.layout_mine_sign:
                sign();
                break;

            case R.id.tv_mine_pay_now:
                startActivity(new Intent(activity, PaySelectActivity.class));
                break;
            case R.id.tv_mine_scan:
                startActivity(new Intent(activity, ScannerActivity.class));
                break;
            case R.id.tv_mine_publish:
                startActivity(new Intent(activity, MyPublishActivity.class));
                break;
            case R.id.tv_mine_join:
                startActivity(new Intent(activity, MyJoinActivity.class));
                break;

            case R.id.tv_mine_collection:
                startActivity(new Intent(activity, MyCollectionActivity.class));
                break;

            case R.id.tv_mine_city:
                startActivity(new Intent(activity, WebActivity.class).putExtra("index", 8));
                break;
            case R.id.tv_mine_merchant_info:
                startActivity(new Intent(activity, MerchantInfoActivity.class));
                break;
            case R.id.tv_mine_vip:
                startActivity(new Intent(activity, WebActivity.class).putExtra("index", 5));
                break;

            case R.id.tv_mine_contact_us:
                startActivity(new Intent(activity, ContactUsActivity.class));
                break;

            case R.id.tv_mine_share:
                // The share thumbnail is decoded from the app icon resource each time the share
                // row is tapped.
                UMImage image = new UMImage(activity, BitmapFactory.decodeResource(getResources(), R.drawable.icon));
                UMWeb web = new UMWeb("http://www.platform.example/wap/index.php?ctl=index&act=appdown&res=app");
                web.setTitle("密娱图--密集娱乐，图我快乐");
                web.setThumb(image);
                String content = "密娱图App是一款以用户参与或者发起社群娱乐活动为主的综合社群娱乐平台。用户可以参与平台的官方大型活动，也可以参与平台其他用户发起的娱乐活动。如果平台上没有你想参加的活动，你可以作为活动发起者而发布活动。项目主要包括：自发活动、官方活动、不花钱、炫一炫、单身交友、社群综合服务等。";
                // Caps the description at 100 UTF-16 characters; the text is a fixed literal, so
                // the cap only matters if it is edited.
                if (content.length() > 100) {
                    content = content.substring(0, 100);
                }
                web.setDescription(content);
                // The share panel offers four targets, and each outcome is reported through
                // umShareListener.
                new ShareAction(activity).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).setCallback(umShareListener).open();
                break;
            case R.id.layout_mine_version:
                // A user-initiated check, so its result is reported to the user (a toast or the
                // update flow).
                getVersionData(true);
                break;
        }
    }

    /**
     * 版本更新
     */
    public void getVersionData(boolean ifIsShowVersion) {
        Map<String, String> version_update_params = new HashMap<>();
        version_update_params.put("dev_type", "android");
        try {
            version_update_params.put("version", Utils.getVersionName(activity));
        } catch (Exception e) {
            // Falls back to "1.0" so the request is still sent when the installed version name
            // cannot be read.
            version_update_params.put("version", "1.0");
            e.printStackTrace();
        }
        AsynHttpRequest.httpPost(true, activity, "https://www.platform.example/mapi/index.php?act=version&act_2=index", version_update_params, new JsonHttpRepSuccessListener<String>() {
            @Override
            public void onRequestSuccess(String response, String describe) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    VersionResponse versionResponse = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), VersionResponse.class);
                    // isUpdate "1" recolours the label, with the current version in grey and a red
                    // new-version marker. For a user-initiated check, it then starts the update
                    // manager.
                    if (versionResponse.isUpdate.equals("1")) {
                        tvVersion.setText(Html.fromHtml("<font color=\"#808080\">当前版本：v" + Utils.getVersionName(activity) + "</font><font color=\"#E43A3D\">(有新版本)</font>"));
                        if (ifIsShowVersion) {
                            getVersionDataNew();
                        }
                    } else {
                        // With no update available, the label is left unchanged and a toast
                        // appears only for a user-initiated check.
                        if (ifIsShowVersion) {
                            Utils.showToast(activity, "当前为最新版本");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors stay silent during the startup check and show a toast only when
                    // the user asked.
                    if (ifIsShowVersion) {
                        Utils.showToast(activity, "请求失败或解析数据错误");
                    }
                }
            }

            @Override
            public void onRequestFail(String data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(activity, "请求失败或解析数据错误");
            }
        });
    }

    /**
     * 新版本更新
     */
    public void getVersionDataNew() {
        /*版本更新*/
        try {
            // Builds the library's update manager with this activity, a query-string URL carrying
            // dev_type and the current version, and UpdateAppHttpUtil as its HTTP layer; update()
            // then runs the library's own check and prompt. If the version name cannot be read,
            // the exception is caught and no update starts.
            new UpdateAppManager
                    .Builder()
                    .setActivity(activity)
                    .setUpdateUrl("http://www.platform.example/mapi/index.php?act=version&act_2=index&dev_type=android&version=" + Utils.getVersionName(activity))
                    .setHttpManager(new UpdateAppHttpUtil())
                    .build()
                    .update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void OnBannerClick(int position) {

    }

    /**
     * Reports share outcomes with toasts for success, failure and cancellation; nothing happens at
     * start.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Utils.showToast(activity, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Utils.showToast(activity, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Utils.showToast(activity, "分享已取消");
        }
    };
}

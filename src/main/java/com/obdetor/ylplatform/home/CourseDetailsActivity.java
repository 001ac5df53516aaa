/*
 * Shows one course: a header with cover, title, description, subscriber count and section count, a
 * list of sections, a footer with rule text, and a player for video or audio courses. onResume
 * fetches user info, and its success handler fetches the course details, so every details load
 * carries the user's role and auth status. The details response fills the shared section list,
 * decides whether the pay bar and buy prompt apply, and starts the first section. Paying or
 * authenticating returns through request code 0, and a successful result relaunches this screen
 * for the same course. Sharing sends a web link through the WeChat API registered in initView.
 */
package com.obdetor.ylplatform.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.boredream.bdvideoplayer.BDVideoView;
import com.boredream.bdvideoplayer.utils.DisplayUtils;
import com.boredream.bdvideoplayer.view.VideoControllerView;
import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterCourseDetails;
import com.obdetor.ylplatform.me.AuthSubmitActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CourseDetailsResponse;
import com.obdetor.ylplatform.response.RuleResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.response.VideoDetailInfo;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectShareWechatDialog;
import com.obdetor.ylplatform.view.VoicePlayingIcon;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Switches between the loading, success, error and no-network states of the details request;
     * its reload button restarts the whole user-info then details chain.
     */
    private LoadDataLayout loadDataLayout;
    private ListView lvCourseDetails;
    private RelativeLayout layoutPlay;
    private ImageView ivCover;
    private BDVideoView videoView;
    //列表头部
    private ImageView ivHead;
    private TextView tvTitle, tvDesc, tvNum, tvPeople, tvPrice;
    //列表尾部
    private TextView tvRule;
    //课程ID&列表&适配器&当前课程
    private String courseId;
    /**
     * Sections of the loaded course, handed to the adapter once and then refilled in place on each
     * successful details load.
     */
    private List<CourseDetailsResponse.Section> list;
    private AdapterCourseDetails adapter;
    /**
     * Stays null until course details load; onResume uses null to decide whether to fetch, and
     * shareWeb does nothing while it is null.
     */
    private CourseDetailsResponse course;
    private LinearLayout layoutPay;
    /**
     * confirmDialog prompts to subscribe and confirmDialog2 prompts to authenticate; each is built
     * on first use and reused.
     */
    private ConfirmDialog confirmDialog, confirmDialog2;
    //微信分享
    private IWXAPI api;
    private String teacherName;
    private SelectShareWechatDialog selectShareWechatDialog;
    //课程类型（1、视频）（2、音频）
    private int type;
    private VoicePlayingIcon vpi;
    /**
     * Share target picked in the share dialog and read by shareWeb: true sends to the timeline,
     * false to a chat session.
     */
    private boolean isTimeLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_course_details);
        initView();
        // The rule text is fetched only once here. User info and course details are fetched in
        // onResume until the course has loaded, so returning to the screen keeps the section
        // playing; after the pay or auth screens onActivityResult opens the course afresh.
        getRule();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (course == null) getUserInfo(false);
    }

    private void initView() {
        setTitles("课程");
        setRightMenu("分享");
        //初始化WXAPI
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        courseId = getIntent().getStringExtra("id");
        layoutPlay = findViewById(R.id.layout_course_details);
        videoView = findViewById(R.id.vv);
        // The player reports start and stop here; the animated icon follows it only for audio
        // courses, because video courses hide the icon.
        videoView.setOnVPIListener(new BDVideoView.OnVPIListener() {
            @Override
            public void onVPI(boolean isStart) {
                if (vpi != null && type == 2) {
                    if (isStart) {
                        vpi.start();
                    } else {
                        vpi.stop();
                    }
                }
            }
        });
        // Header and footer are inflated without a parent because the ListView adds them itself as
        // header and footer rows.
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.view_course_details_head, null);
        @SuppressLint("InflateParams") View view1 = getLayoutInflater().inflate(R.layout.view_course_details_foot, null);
        ivCover = findViewById(R.id.iv_course_details_cover);
        vpi = findViewById(R.id.voice_play_int_icon);
        ivHead = view.findViewById(R.id.iv_course_details_head);
        tvTitle = view.findViewById(R.id.tv_course_details_title);
        tvDesc = view.findViewById(R.id.tv_course_details_desc);
        tvNum = view.findViewById(R.id.tv_course_details_num);
        tvPeople = view.findViewById(R.id.tv_course_details_people);
        tvPrice = findViewById(R.id.tv_course_details_price);
        tvRule = view1.findViewById(R.id.tv_course_details_rule);
        lvCourseDetails = findViewById(R.id.lv_course_details);
        list = new ArrayList<>();
        adapter = new AdapterCourseDetails(this, list);
        // Header and footer are added before setAdapter, which older ListView versions require.
        // The header takes position 0, so section rows start at position 1.
        lvCourseDetails.addHeaderView(view);
        lvCourseDetails.addFooterView(view1);
        lvCourseDetails.setAdapter(adapter);
        lvCourseDetails.setOnItemClickListener(this);
        findViewById(R.id.btn_course_details_pay).setOnClickListener(this);
        layoutPay = findViewById(R.id.layout_course_details_pay);
        loadDataLayout = findViewById(R.id.loadDataLayout);
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getUserInfo(false);
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(final boolean isReplay) {
        // On success the user object is passed to getCourseDetails, and buy handling there
        // branches on its roles and is_auth. A failure only shows a toast and leaves
        // loadDataLayout as it was.
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/user/userInfoo",
                new HashMap<>(), UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String describe) {
                        // Static value on the player controller, set before the course loads:
                        // roles 4 with is_auth 0 gives 1, and any other user, or roles 4 with
                        // is_auth 1, gives 30.
                        VideoControllerView.min = (obj.roles == 4&& obj.is_auth != 1) ? 1 : 30;
                        getCourseDetails(obj, isReplay);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(CourseDetailsActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(CourseDetailsActivity.this,"网络开小差啦"));
    }

    /**
     * 获取课程详情
     */
    private void getCourseDetails(UserInfoResponse o, final boolean isReplay) {
        //显示占位布局小方块
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("course_id", courseId);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Course/courseDetail", map,
                CourseDetailsResponse.class, new JsonHttpRepSuccessListener<CourseDetailsResponse>() {
                    @Override
                    public void onRequestSuccess(CourseDetailsResponse obj, String describe) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        course = obj;
                        teacherName = obj.consult_name;
                        adapter.setType(obj.type);
                        type = obj.type;
                        // The pay bar shows only when all three hold: price above 0, is_buy equal
                        // to 2, and the course owner is not the current user. For example, price
                        // 9.9 with is_buy 2 on another user's course shows it, while the owner's
                        // own course hides it.
                        if (obj.price > 0 && obj.is_buy == 2 && !obj.user_id.equals(preferences.getUserId())) {
                            layoutPay.setVisibility(View.VISIBLE);
                        } else {
                            layoutPay.setVisibility(View.GONE);
                        }
                        Utils.showImage(CourseDetailsActivity.this, obj.cover_img, R.drawable.no_banner, ivHead);
                        tvTitle.setText(obj.name);
                        tvDesc.setText(obj.introductory);
                        tvPeople.setText(obj.buyNum + "人订阅");
                        // section is assumed non-null here; its size feeds both the count label
                        // and the price label, so 12 sections at price 9.9 read "订阅￥9.9/12讲".
                        tvNum.setText(obj.section.size() + "讲");
                        tvPrice.setText("订阅￥" + obj.price + "/" + obj.section.size() + "讲");
                        // Refilled in place rather than replaced, so the adapter keeps the same
                        // list object before notifyDataSetChanged.
                        list.clear();
                        list.addAll(obj.section);
                        adapter.notifyDataSetChanged();
                        // The player is shown only for video (1) or audio (2) courses that have at
                        // least one section; any other case hides it and shows the cover image
                        // instead.
                        if ((type == 1 || type == 2) && list.size() > 0) {
                            layoutPlay.setVisibility(View.VISIBLE);
                            vpi.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
                            ivCover.setVisibility(View.GONE);
                            String url = list.get(0).url;
                            // Relative section paths get the server base prepended before the URL
                            // is passed to the app proxy, whose URL is what the player receives.
                            if (!url.startsWith("http")) {
                                url = "https://app.example" + url;
                            }
                            final String firstUrl = App.getProxy(CourseDetailsActivity.this).getProxyUrl(url);
                            // Uses the same paid-course test as the pay bar, so only viewers who
                            // have not bought the course get a buy listener from the player.
                            if (obj.is_buy == 2 && !obj.user_id.equals(preferences.getUserId()) && obj.price > 0) {
                                videoView.setOnBuyListener(new BDVideoView.OnBuyListener() {
                                    @Override
                                    public void onBuy() {
                                        videoView.pause();
                                        if (type == 2) vpi.stop();
                                        // o is the user fetched just before this request: roles 4
                                        // without auth is sent to the auth prompt, and every other
                                        // user to the subscribe prompt.
                                        if (o.roles==4&&o.is_auth != 1){
                                            showConfirmRolesDialog();
                                        }else {
                                            showConfirmDialog();
                                        }
                                    }
                                });
                            }
                            // false starts the first section from scratch; true asks the player to
                            // replay what it already holds.
                            if (!isReplay) {
                                //设置标题和视频的路径，然后发起播放
                                VideoDetailInfo d = new VideoDetailInfo();
                                d.title = "";
                                d.videoPath = firstUrl;
                                videoView.startPlayVideo(d);
                            } else {
                                videoView.replay();
                            }
                            // The icon is stopped right after playback is requested and is started
                            // again through the OnVPIListener callback.
                            if (vpi != null && type == 2) vpi.stop();
                        } else {
                            layoutPlay.setVisibility(View.GONE);
                            ivCover.setVisibility(View.VISIBLE);
                            Utils.showImage(CourseDetailsActivity.this, obj.cover_img, R.drawable.no_banner, ivCover);
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        //显示失败小方块
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        loadDataLayout.setErrorText(describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    private void showConfirmRolesDialog() {
        if (confirmDialog2 == null) {
            confirmDialog2 = new ConfirmDialog(this, "提示","您还不是“超级会员”\n需“实名”成为“超级会员”才能试看","取消","去实名",false);
            confirmDialog2.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // false means the confirm button ("去实名") was pressed, which opens the auth
                    // screen with request code 0. Cancelling calls replay and then pause, so the
                    // player is reset but not running.
                    if (!isCancel) {
                        confirmDialog2.dismiss();
                        //跳转到实名页面
                        startActivityForResult(new Intent(CourseDetailsActivity.this, AuthSubmitActivity.class), 0);
                    } else {
                        videoView.replay();
                        videoView.pause();
                    }
                }
            });
        }
        confirmDialog2.show();
    }

    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "提示", "试看结束，订阅后可观看全部内容", "取消", "立即订阅", false);
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // Confirming turns off auto play and opens the pay screen with the loaded
                    // course under request code 0; cancelling restarts the audio icon and replays.
                    if (!isCancel) {
                        confirmDialog.dismiss();
                        videoView.setAutoPlay(false);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("course", course);
                        startActivityForResult(new Intent(CourseDetailsActivity.this, CoursePayActivity.class).putExtras(bundle), 0);
                    } else {
                        if (vpi != null && type == 2) vpi.start();
                        videoView.replay();
                    }
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * 获取规则
     */
    private void getRule() {
        // Fetched once from onCreate; the result fills the footer text below the section list.
        AsynHttpRequest.httpGet(this, "https://app.example/api/Treaty/detail?id=4", RuleResponse.class,
                new JsonHttpRepSuccessListener<RuleResponse>() {
                    @Override
                    public void onRequestSuccess(RuleResponse obj, String describe) {
                        // Any exception while setting the text is printed and the footer keeps its
                        // previous text.
                        try {
                            tvRule.setText(obj.content);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(CourseDetailsActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(CourseDetailsActivity.this,"网络开小差啦"));
    }

    /**
     * 创建订单
     */
    private void createOrder() {
        Map<String, String> map = new HashMap<>();
        map.put("rel_id", courseId);
        // Posts the course id as rel_id; only on success does it open the pay screen, and it opens
        // it without a request code, so onActivityResult does not run for it.
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/teacher_course/subscribeAdd", map, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("course", course);
                        startActivity(new Intent(CourseDetailsActivity.this, CoursePayActivity.class).putExtras(bundle));
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(CourseDetailsActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(CourseDetailsActivity.this,"网络开小差啦"));
    }

    /**
     * 微信分享弹窗
     */
    private void showShareWechatDialog() {
        if (selectShareWechatDialog == null) {
            selectShareWechatDialog = new SelectShareWechatDialog(this, false);
            // The listener stores the chosen target before calling shareWeb, which reads
            // isTimeLine.
            selectShareWechatDialog.setOnSelectTypesListener(new SelectShareWechatDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(boolean isTimeLine) {
                    CourseDetailsActivity.this.isTimeLine = isTimeLine;
                    shareWeb();
                }
            });
        }
        selectShareWechatDialog.show();
    }

    /**
     * 分享网页
     */
    private void shareWeb() {
        if (course == null) return;
        // The shared link carries the course id, the course's consult_id and the current user id
        // as query values.
        String url = "https://app.example/#/pages/index/course_details?id=" + courseId + "&userId=" + course.consult_id + "&uuid=" + preferences.getUserId();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "示例应用";
        // The description uses the teacher name and the title shown on screen, both set by the
        // last successful details load.
        msg.description = "学习的好东西，" + teacherName + "咨询师的《" + tvTitle.getText().toString() + "》！";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);
        // The share icon resource is converted to bytes for the thumbnail; the true argument is
        // passed through to Utils.bmpToByteArray.
        msg.thumbData = Utils.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // The timeline scene posts publicly; the session scene sends to a single chat.
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so "webpage" yields "webpage"
        // followed by that number, giving each request its own transaction id. A null type yields
        // the time alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 0 is shared by the auth screen and the pay screens. On RESULT_OK a new
            // instance of this screen opens for the same course and this one finishes, so user
            // info and details load again.
            case 0:
                if (resultCode == RESULT_OK) {
                    startActivity(new Intent(CourseDetailsActivity.this, CourseDetailsActivity.class)
                            .putExtra("id", courseId));
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_course_details_pay:
                Bundle b = new Bundle();
                // course is null until details load, so a tap before then sends a null course to
                // the pay screen.
                b.putSerializable("course", course);
                startActivityForResult(new Intent(CourseDetailsActivity.this, CoursePayActivity.class)
                        .putExtras(b), 0);
                break;
            // The title-bar menu view, labelled "分享" in initView, opens the share dialog.
            case R.id.tv_view_title_menu:
                showShareWechatDialog();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // For video and audio courses a tap plays that section in place. Position 0 is the
            // header, so position - 1 picks the section, and a header or footer tap falls outside
            // the list and is caught below.
            if (type == 1 || type == 2) {
                //设置标题和视频的路径，然后发起播放
                if (videoView != null) {
                    String url = list.get(position - 1).url;
                    if (!url.startsWith("http")) {
                        url = "https://app.example" + url;
                    }
                    final String path = App.getProxy(this).getProxyUrl(url);
                    VideoDetailInfo d = new VideoDetailInfo();
                    d.title = "";
                    d.videoPath = path;
                    // Auto play is turned back on because the subscribe and article paths turn it
                    // off.
                    videoView.setAutoPlay(true);
                    videoView.startPlayVideo(d,false);
                    if (vpi != null && type == 2) vpi.start();
                }
            }else {
                // Other course types open as articles: a paid course that is not bought and not
                // owned shows a toast. Otherwise the whole list and the section index go to
                // ArticleDetailsActivity.
                if (course.is_buy == 2 && !course.user_id.equals(preferences.getUserId()) && course.price > 0) {
                    Utils.showToast(this, "订阅之后即可查看精彩内容");
                } else {
                    if (position > 0) {
                        videoView.setAutoPlay(false);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("article", (Serializable) list);
                        bundle.putInt("index", position - 1);
                        startActivity(new Intent(this, ArticleDetailsActivity.class).putExtras(bundle));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape runs the window fullscreen and portrait returns it to normal; other
        // orientations leave the flags unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is told about each start, stop and destroy of the screen; the audio icon is
        // stopped as well.
        videoView.onStop();
        if (vpi != null && type == 2) vpi.stop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        videoView.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.onDestroy();
        if (vpi != null && type == 2) vpi.stop();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates the screen to portrait instead of closing, and does nothing
        // while the player is locked. Only in portrait does back leave the screen.
        if (!DisplayUtils.isPortrait(this)) {
            if (!videoView.isLock()) {
                DisplayUtils.toggleScreenOrientation(this);
            }
        } else {
            super.onBackPressed();
        }
        // Runs after either branch, so the audio icon stops even when back only rotates the
        // screen.
        if (vpi != null && type == 2) vpi.stop();
    }
}

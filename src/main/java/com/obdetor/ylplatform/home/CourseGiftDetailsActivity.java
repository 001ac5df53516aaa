/*
 * Shows a gift bundle of course sections and lets the user get it or share it to WeChat. The
 * bundle id comes from the intent, and its details are fetched from the server. They fill a list
 * header, the section list, and either a video player or a cover image. initView must run before
 * getCourseDetails, because the request callback writes into the views, list and adapter it
 * creates. The loaded response is kept in course and type, which later decide whether a tapped
 * section plays video, opens the article screen or only shows a subscribe prompt. Lifecycle and
 * back-press events are passed on to the video view.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.boredream.bdvideoplayer.BDVideoView;
import com.boredream.bdvideoplayer.utils.DisplayUtils;
import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterCourseDetails;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CourseDetailsResponse;
import com.obdetor.ylplatform.response.RuleResponse;
import com.obdetor.ylplatform.response.VideoDetailInfo;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.SelectShareWechatDialog;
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

/**
 * Section taps come through onItemClick, while onClick (from BaseActivity) handles the title-bar
 * share menu and the pay button.
 */
public class CourseGiftDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ImageView ivCover;
    private TextView tvTitle, tvDesc, tvNum, tvPeople;
    private Button btnPay;
    private ListView lvCourseDetails;
    /**
     * This one list instance is handed to the adapter and later passed whole to the article
     * screen, so it is refilled in place rather than replaced.
     */
    private List<CourseDetailsResponse.Section> list;
    private AdapterCourseDetails adapter;

    private BDVideoView videoView;

    private LoadDataLayout loadDataLayout;
    private SelectShareWechatDialog selectShareWechatDialog;
    /**
     * Set by the share dialog just before shareWeb reads it: true sends to the WeChat timeline,
     * false to a chat session.
     */
    private boolean isTimeLine;

    private String courseId;
    /**
     * Copy of the loaded course type; 1 or 2 means sections are videos, any other value treats
     * them as articles.
     */
    private int type;
    /**
     * Stays null until the first successful load; shareWeb returns early while it is null, and a
     * tap before loading fails inside onItemClick's try block.
     */
    private CourseDetailsResponse course;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_course_gift_details);
        initView();
        getCourseDetails();
    }

    private void initView() {
        setTitles("热门礼包");
        setRightMenu("分享");
        // The API handle is created and registered with the app id here, so that shareWeb's
        // sendReq can hand the message to WeChat.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        // The "id" extra is sent as course_id in every detail request and embedded in the share
        // link.
        courseId = getIntent().getStringExtra("id");

        ivCover = findViewById(R.id.iv_course_gift_details_cover);
        videoView = findViewById(R.id.vv);

        // The header and footer are inflated without a parent, so their child views must be looked
        // up through headView rather than the activity.
        View headView = getLayoutInflater().inflate(R.layout.view_course_gift_details_head, null);
        View footView = getLayoutInflater().inflate(R.layout.view_course_gift_details_foot, null);
        tvTitle = headView.findViewById(R.id.tv_course_gift_details_title);
        tvDesc = headView.findViewById(R.id.tv_course_gift_details_desc);
        tvNum = headView.findViewById(R.id.tv_course_gift_details_num);
        tvPeople = headView.findViewById(R.id.tv_course_gift_details_people);

        lvCourseDetails = findViewById(R.id.lv_course_gift_details);
        list = new ArrayList<>();
        adapter = new AdapterCourseDetails(this, list);
        adapter.showHead = true;
        // The header takes list position 0, so row positions are one higher than section indexes;
        // onItemClick subtracts 1 for this.
        lvCourseDetails.addHeaderView(headView);
        lvCourseDetails.addFooterView(footView);
        lvCourseDetails.setAdapter(adapter);
        lvCourseDetails.setOnItemClickListener(this);

        btnPay = findViewById(R.id.btn_course_gift_details_pay);
        btnPay.setOnClickListener(this);

        loadDataLayout = findViewById(R.id.loadDataLayout);
        // A reload from the error or no-network state simply repeats the same detail request.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int currentStatus) {
                getCourseDetails();
            }
        });

    }

    /**
     * Posts course_id and, on success, rebuilds the whole screen from the response; server errors
     * show their message in the load layout, and network failures switch it to the no-network
     * state.
     */
    private void getCourseDetails() {
        // 10: loading
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> map = new HashMap<>();
        map.put("course_id", courseId);

        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/Course/courseDetail", map,
                CourseDetailsResponse.class,
                new JsonHttpRepSuccessListener<CourseDetailsResponse>() {
                    @Override
                    public void onRequestSuccess(CourseDetailsResponse obj, String describe) {
                        // 11: success
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        course = obj;
                        adapter.setType(obj.type);
                        type = obj.type;
                        tvTitle.setText(obj.name);
                        tvDesc.setText(obj.introductory);
                        // The section count becomes the lesson total, e.g. 5 sections show as 5
                        // followed by the lesson suffix.
                        tvNum.setText(obj.section.size() + "讲");
                        tvPeople.setText(obj.buyNum + "人订阅");
                        btnPay.setText("获取：￥" + obj.price);
                        // The pay button shows only for a paid bundle (price > 0) that is not
                        // bought (is_buy == 2) and not owned by the current user. For example,
                        // price 99, is_buy 2, another user's bundle: visible. Price 0: hidden.
                        if (obj.price > 0 && obj.is_buy == 2 && !obj.user_id.equals(preferences.getUserId()))
                            btnPay.setVisibility(View.VISIBLE);
                        else btnPay.setVisibility(View.GONE);
                        // The shared list is cleared and refilled before the adapter is told the
                        // data changed.
                        list.clear();
                        list.addAll(obj.section);
                        adapter.notifyDataSetChanged();

                        // The first section's video auto-starts only for video types with at least
                        // one section when the user has access: bought (is_buy == 1), owner, or
                        // free. Any other case shows the cover image instead.
                        if ((type == 1 || type == 2) && list.size() > 0 && (course.is_buy == 1 || course.user_id.equals(preferences.getUserId()) || course.price == 0)) {
                            videoView.setVisibility(View.VISIBLE);
                            ivCover.setVisibility(View.GONE);
                            String url = list.get(0).url;
                            // Relative section paths are prefixed with the app's server host, so a
                            // path such as /video/a.mp4 becomes a full https address.
                            if (!url.startsWith("http")) {
                                url = "https://app.example" + url;
                            }
                            // The player is given the URL returned by App.getProxy, not the server
                            // address itself.
                            String proxyPath = App.getProxy(CourseGiftDetailsActivity.this).getProxyUrl(url);

                            VideoDetailInfo videoDetail = new VideoDetailInfo();
                            videoDetail.title = "";
                            videoDetail.videoPath = proxyPath;

                            videoView.startPlayVideo(videoDetail);
                        } else {
                            videoView.setVisibility(View.GONE);
                            ivCover.setVisibility(View.VISIBLE);
                            Utils.showImage(CourseGiftDetailsActivity.this, obj.cover_img, R.drawable.no_banner, ivCover);
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // 13: error
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        // The server's describe text is shown as the error message.
                        loadDataLayout.setErrorText(describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK));
    }

    private void getRule() {
        AsynHttpRequest.httpGet(this, "https://app.example/api/Treaty/detail?id=4", RuleResponse.class,
                new JsonHttpRepSuccessListener<RuleResponse>() {
                    @Override
                    public void onRequestSuccess(RuleResponse obj, String describe) {

                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(CourseGiftDetailsActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(CourseGiftDetailsActivity.this, "网络开小差啦"));
    }

    private void createOrder() {
        Map<String, String> map = new HashMap<>();
        map.put("rel_id", courseId);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/teacher_course/subscribeAdd", map,
                Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("course", course);
                        startActivity(new Intent(CourseGiftDetailsActivity.this, CoursePayActivity.class).putExtras(bundle));
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(CourseGiftDetailsActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(CourseGiftDetailsActivity.this, "网络开小差啦"));
    }

    /**
     * The dialog is built once and reused; choosing a target stores it in isTimeLine and then
     * shares right away.
     */
    private void showShareWechatDialog() {
        if (selectShareWechatDialog == null) {
            selectShareWechatDialog = new SelectShareWechatDialog(this, false);
            selectShareWechatDialog.setOnSelectTypesListener(new SelectShareWechatDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(boolean isTimeLine) {
                    CourseGiftDetailsActivity.this.isTimeLine = isTimeLine;
                    shareWeb();
                }
            });
        }
        selectShareWechatDialog.show();
    }


    private void shareWeb() {
        if (course == null) return;
        WXWebpageObject webPage = new WXWebpageObject();
        // The shared link carries the bundle id, the course's consult_id and the current user's
        // id.
        webPage.webpageUrl = "https://app.example/#/pages/index/gift_details?id=" + courseId + "&userId=" + course.consult_id + "&uuid=" + preferences.getUserId();
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = "示例应用";
        msg.description = "这个礼包里面有很多值得学习的课程，还让我更加充实和进步。我希望大家也能够像我一样受益于这个礼包，一起共同成长和进步。";
        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_share);
        msg.thumbData = Utils.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Each request gets a distinct transaction: "webpage" followed by the current time in
        // milliseconds.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type yields only the millisecond timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one the pay button uses to start GetCourseGiftActivity; a
        // RESULT_OK return reloads the details so the purchase state and pay button are current.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            getCourseDetails();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // This id is the title-bar right menu labelled for sharing in initView.
            case R.id.tv_view_title_menu:
                showShareWechatDialog();
                break;
            case R.id.btn_course_gift_details_pay:
                Bundle bundle = new Bundle();
                bundle.putSerializable("course", course);
                // The loaded course travels as a Serializable extra, and the result comes back
                // through onActivityResult with code 0.
                startActivityForResult(new Intent(this, GetCourseGiftActivity.class).putExtras(bundle), 0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // This locked case uses the same test that makes the pay button visible, so a locked
            // bundle only shows a subscribe prompt.
            if (course.is_buy == 2 && !course.user_id.equals(preferences.getUserId()) && course.price > 0)
                Utils.showToast(this, "订阅之后即可查看精彩内容");
            else {
                if (type == 1 || type == 2) {
                    if (videoView != null) {
                        // Subtracting 1 skips the header row, so tapping position 3 plays section
                        // index 2.
                        String url = list.get(position - 1).url;
                        if (!url.startsWith("http")) {
                            url = "https://app.example" + url;
                        }
                        String proxyPath = App.getProxy(this).getProxyUrl(url);

                        VideoDetailInfo videoDetail = new VideoDetailInfo();
                        videoDetail.title = "";
                        videoDetail.videoPath = proxyPath;

                        videoView.setAutoPlay(true);
                        videoView.startPlayVideo(videoDetail, false);
                    }
                } else if (position > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("article", (Serializable) list);
                    bundle.putInt("index", position - 1);
                    startActivity(new Intent(this, ArticleDetailsActivity.class).putExtras(bundle));
                }
            }
        } catch (Exception e) {
            // Any exception while handling a tap is printed and the tap is dropped.
            e.printStackTrace();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Android delivers this callback only when the activity handles its own configuration
        // changes. Landscape playback goes fullscreen, and portrait brings the status bar back.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The video view is stopped and started along with the activity so playback follows
        // visibility.
        videoView.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        videoView.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The video view is released when the activity is destroyed.
        videoView.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 优先于videoview受理物理返回键的点击。
        if (!DisplayUtils.isPortrait(this)) {
            // 只有非锁定状态才修改旋转方向
            if (!videoView.isLock()) {
                // In landscape, Back rotates the screen to portrait instead of leaving; while the
                // player is locked, Back does nothing. Only in portrait does Back close the
                // activity.
                DisplayUtils.toggleScreenOrientation(this);
            }
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Shows one course whose sections are split into several named groups, with media playback, a
 * subscription gate and WeChat sharing. onCreate builds the list with its header and footer and
 * loads the rule text once. Each onResume fetches the user profile, then the course details. Those
 * details fill the header, add one radio button per group and load the first group into the list
 * shared with AdapterCourseDetails. For types 1 and 2 they also start the first section in the
 * player. Selecting a group swaps the list contents, and tapping a row either plays that section
 * or opens article details. A successful result from the auth or pay screens relaunches this
 * activity.
 */
package com.obdetor.ylplatform.union;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.obdetor.ylplatform.home.ArticleDetailsActivity;
import com.obdetor.ylplatform.home.CoursePayActivity;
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

/**
 * Listens for list row taps and group selection itself; button and title-menu clicks arrive
 * through the onClick override below.
 */
public class UnionCourseDetailsActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    private BDVideoView videoView;
    private RelativeLayout layoutPlay;
    private ListView lvCourseDetails;
    private ImageView ivCover, ivHead;
    private TextView tvTitle, tvPrice, tvDesc, tvNum, tvRule;
    /**
     * The one list instance handed to the adapter; it is refilled in place with clear/addAll so
     * the adapter never needs a new reference.
     */
    private List<com.obdetor.ylplatform.response.CourseDetailsResponse.Section> list;
    private AdapterCourseDetails adapter;
    private String courseId;
    private CourseDetailsResponse course;
    private LinearLayout   layoutPay;
    private ConfirmDialog  confirmDialog, confirmDialog2;
    private String         teacherName;
    private SelectShareWechatDialog selectShareWechatDialog;
    private IWXAPI                  api;
    private boolean                 isTimeLine;
    private VoicePlayingIcon        vpi;
    /**
     * Course type from the server; 1 and 2 are played in videoView, and only type 2 also drives
     * the vpi animation.
     */
    private int                     type;
    private LoadDataLayout          loadDataLayout;
    private HorizontalScrollView    scrollView;
    private RadioGroup              radioGroup;
    /**
     * Half the screen width in pixels, the target offset when scrolling a selected group button
     * into view.
     */
    private int                     screenHalf;
    private TextView tvPeople;
    /**
     * Groups from the server; each group's radio button id equals its index here, which
     * onCheckedChanged relies on.
     */
    private List<com.obdetor.ylplatform.response.CourseDetailsResponse.UnionSection>
            unionSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_course_details);
        initView();
        // The rule text is fetched once here, while course data is fetched in onResume so it
        // refreshes on every return to this screen.
        getRule();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume restarts the user-info then course-details chain, and because isReplay is
        // false the first section of the first group is started again.
        getUserInfo(false);
    }

    private void initView() {
        setTitles("课程");
        setRightMenu("分享");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Registration must happen before shareWeb calls api.sendReq.
        api.registerApp("YOUR_WECHAT_APP_ID");
        courseId = getIntent().getStringExtra("id");
        layoutPlay = (RelativeLayout) findViewById(R.id.layout_course_details);


        videoView = (BDVideoView) findViewById(R.id.vv);


        // Playback start and stop events animate the vpi icon, but only for type 2 courses.
        videoView.setOnVPIListener(isStart -> {
            if (vpi != null && type == 2) {
                if (isStart) {
                    vpi.start();
                } else {
                    vpi.stop();
                }
            }
        });
        // Header and footer are inflated without a parent because ListView adds them itself below.
        View view = getLayoutInflater().inflate(R.layout.view_union_course_details_head, null);
        View view1 = getLayoutInflater().inflate(R.layout.view_course_details_foot, null);

        ivCover = (ImageView) findViewById(R.id.iv_course_details_cover);
        // ivCover and vpi come from the activity layout, not from the list header.
        vpi = (VoicePlayingIcon) findViewById(R.id.voice_play_int_icon);

        //union个数横向滑动
        scrollView = view.findViewById(R.id.hsv_union_course_list);
        radioGroup = view.findViewById(R.id.rg_union_course_list);
        radioGroup.setOnCheckedChangeListener(this);
        screenHalf = Utils.getScreenWidth(this) / 2;

        ivHead = (ImageView) view.findViewById(R.id.iv_course_details_head);
        tvTitle = (TextView) view.findViewById(R.id.tv_course_details_title);
        tvDesc = (TextView) view.findViewById(R.id.tv_course_details_desc);
        tvNum = (TextView) view.findViewById(R.id.tv_course_details_num);
        tvPeople = (TextView) view.findViewById(R.id.tv_course_details_people);
        tvPrice = (TextView) findViewById(R.id.tv_course_details_price);
        tvRule = (TextView) view1.findViewById(R.id.tv_course_details_rule);

        lvCourseDetails = (ListView) findViewById(R.id.lv_course_details);
        list = new ArrayList<>();
        adapter = new AdapterCourseDetails(this, list);
        // Header and footer go in before setAdapter, and the header takes position 0, so section i
        // appears at list position i + 1.
        lvCourseDetails.addHeaderView(view);
        lvCourseDetails.addFooterView(view1);
        lvCourseDetails.setAdapter(adapter);
        lvCourseDetails.setOnItemClickListener(this);
        // Only the pay button is wired here; the title share menu is presumably wired by
        // BaseActivity, since onClick handles its id.
        findViewById(R.id.btn_course_details_pay).setOnClickListener(this);
        layoutPay = (LinearLayout) findViewById(R.id.layout_course_details_pay);

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        // Retrying reruns the whole chain, user info first, then course details.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getUserInfo(false);
            }
        });
    }

    /**
     * Posts an empty parameter map. On success it sets the static VideoControllerView.min and then
     * loads course details with the returned profile. A failure here only shows a toast and leaves
     * loadDataLayout as it was. Every call in this class passes isReplay as false.
     */
    private void getUserInfo(boolean isReplay) {
        Map<String, String> params = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/user/userInfoo", params, UserInfoResponse.class,
                                    new JsonHttpRepSuccessListener<UserInfoResponse>() {

                                        @Override
                                        public void onRequestSuccess(UserInfoResponse obj, String
                                                describe) {
                                            // A profile with roles 4 and is_auth other than 1 gets
                                            // min = 1; for example roles 4 with is_auth 1 gets 30.
                                            if (obj.roles == 4 && obj.is_auth != 1) {
                                                VideoControllerView.min = 1;
                                            } else {
                                                VideoControllerView.min = 30;
                                            }
                                            getCourseDetails(obj, isReplay);

                                        }

                                        @Override
                                        public void onRequestFail(int code, Object data, String
                                                describe) {
                                            Utils.showToast(UnionCourseDetailsActivity.this,
                                                            describe);
                                        }
                                    }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(this, "网络开小差啦");
                });
    }

    /**
     * Shows the loading state, then requests the course by courseId. It fills the header, the
     * group buttons, the list and the player. userInfo is captured so the buy callback can later
     * pick which dialog to show.
     */
    private void getCourseDetails(UserInfoResponse userInfo, boolean isReplay) {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, String> params = new HashMap<>();
        params.put("course_id", courseId);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/union/unionCourseDetail", params,
                                    CourseDetailsResponse.class,
                                    new JsonHttpRepSuccessListener<CourseDetailsResponse>() {

                                        @Override
                                        public void onRequestSuccess(CourseDetailsResponse obj, String
                                                describe) {
                                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                            course = obj;
                                            teacherName = obj.consult_name;
                                            adapter.setType(obj.type);
                                            type = obj.type;
                                            // The pay bar shows only when the price is positive,
                                            // is_buy equals 2 and the viewer is not the course
                                            // owner; the same three-part test gates the buy
                                            // callback and the row taps.
                                            if (obj.price > 0 && obj.is_buy == 2
                                                    && !obj.user_id.equals(preferences.getUserId()))
                                                layoutPay.setVisibility(View.VISIBLE);
                                            else
                                                layoutPay.setVisibility(View.GONE);
                                            Utils.showImage(UnionCourseDetailsActivity.this,
                                                            obj.cover_img, R.drawable.no_banner,
                                                            ivHead);
                                            tvTitle.setText(obj.name);
                                            tvDesc.setText(obj.introductory);
                                            tvPeople.setText(obj.buyNum + "人订阅");
                                            // The count comes from obj.section, not from the
                                            // groups in union_section.
                                            tvNum.setText(obj.section.size() + "讲");
                                            // Built by concatenation: for example price 99 with 12
                                            // sections gives "订阅￥99/12讲".
                                            tvPrice.setText("订阅￥" + obj.price + "/" + obj.section.size
                                                    () + "讲");

                                            //实例化单选按钮
                                            unionSection = new ArrayList<>();
                                            // Assigned before the buttons are added, because
                                            // RadioGroup can call onCheckedChanged while a
                                            // pre-checked button is added, and that method reads
                                            // this field.
                                            unionSection = obj.union_section;
                                            // Clearing first keeps a reload from stacking a second
                                            // set of group buttons.
                                            radioGroup.removeAllViews();
                                            for (int i = 0, size = unionSection.size(); i < size; i++) {
                                                CourseDetailsResponse.UnionSection unionSection1 =
                                                        unionSection.get(i);
                                                RadioButton radioButton = (RadioButton)
                                                        getLayoutInflater().inflate(R.layout.view_rb, null);
                                                radioButton.setText(unionSection1.name);
                                                // The id is the group index, so onCheckedChanged can
                                                // use checkedId directly in unionSection.get.
                                                radioButton.setId(i);
                                                radioButton.setChecked(i == 0);
                                                radioGroup.addView(radioButton);
                                            }


                                            list.clear();
                                            // Requires union_section to hold at least one group,
                                            // since the first group is read unconditionally.
                                            list.addAll(unionSection.get(0).list);
                                            adapter.notifyDataSetChanged();
                                            // Types 1 and 2 use the player; any other type shows
                                            // only the cover image.
                                            if (2 == type ||
                                                    1 == type) {
                                                // A group with no sections falls back to the cover
                                                // image even for media types.
                                                if (list.size() > 0) {
                                                    layoutPlay.setVisibility(View.VISIBLE);
                                                    vpi.setVisibility(type == 2
                                                                      ? View.VISIBLE : View.GONE);
                                                    ivCover.setVisibility(View.GONE);

                                                    String url = list.get(0).url;
                                                    if (!url.startsWith("http"))
                                                        url = "https://app.example" + url;
                                                    // The player is given the proxy URL returned by
                                                    // App.getProxy rather than the remote address.
                                                    String localPath = App.getProxy
                                                            (UnionCourseDetailsActivity.this)
                                                            .getProxyUrl(url);
                                                    // The buy callback is installed only for viewers who
                                                    // must still pay. It pauses playback, stops the icon
                                                    // and chooses the auth dialog or the subscribe
                                                    // dialog from the captured profile.
                                                    if (obj.is_buy == 2 && !obj.user_id.equals(preferences.getUserId()) && obj.price > 0) {
                                                        videoView.setOnBuyListener(() -> {
                                                            videoView.pause();
                                                            if (type == 2)
                                                                vpi.stop();
                                                            if (userInfo.roles == 4 && userInfo.is_auth != 1) {
                                                                showConfirmRolesDialog();
                                                            } else {
                                                                showConfirmDialog();
                                                            }
                                                        });
                                                    }
                                                    // A normal load starts the first section as a new
                                                    // resource; isReplay would replay the current one
                                                    // instead.
                                                    if (!isReplay) {
                                                        VideoDetailInfo resource = new VideoDetailInfo();
                                                        resource.title = "";
                                                        resource.videoPath = localPath;
                                                        videoView.startPlayVideo(resource);
                                                    } else {
                                                        videoView.replay();
                                                    }
                                                    // The icon is stopped right after starting, and the
                                                    // player's start event restarts it through the
                                                    // listener set in initView.
                                                    if (vpi != null && type == 2) {
                                                        vpi.stop();
                                                    }

                                                } else {
                                                    layoutPlay.setVisibility(View.GONE);
                                                    ivCover.setVisibility(View.VISIBLE);
                                                    Utils.showImage(UnionCourseDetailsActivity.this,
                                                            obj.cover_img, R.drawable.no_banner,
                                                            ivCover);
                                                }

                                            } else {
                                                layoutPlay.setVisibility(View.GONE);
                                                ivCover.setVisibility(View.VISIBLE);
                                                Utils.showImage(UnionCourseDetailsActivity.this,
                                                        obj.cover_img, R.drawable.no_banner,
                                                        ivCover);
                                            }
                                        }

                                        @Override
                                        public void onRequestFail(int code, Object data, String
                                                describe) {
                                            // Both error states show on loadDataLayout, whose
                                            // reload button reruns getUserInfo.
                                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                                            loadDataLayout.setErrorText(describe);
                                        }
                                    }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
                });
    }

    /**
     * Created once and reused. Confirming opens the auth screen under request code 0. Cancelling
     * calls replay then pause, which leaves the video reset but not playing.
     */
    private void showConfirmRolesDialog() {
        if (confirmDialog2 == null) {
            confirmDialog2 = new ConfirmDialog(this, "提示", "您还不是\u201c超级会员\u201d\n" +
                    "需\u201c实名\u201d成为\u201c超级会员\u201d才能试看", "取消", "去实名", false);
            confirmDialog2.setOnCancelListener(isCancel -> {
                if (!isCancel) {
                    confirmDialog2.dismiss();
                    startActivityForResult(new Intent(this, AuthSubmitActivity.class), 0);
                } else {
                    videoView.replay();
                    videoView.pause();
                }
            });
        }
        confirmDialog2.show();
    }

    /**
     * Created once and reused. Confirming turns off autoplay and opens the pay screen with the
     * course and coupon 1 under request code 0. Cancelling restarts the icon for type 2 and
     * replays.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "提示", "试看结束，订阅后可观看全部内容", "取消",
                                               "立即订阅", false);
            confirmDialog.setOnCancelListener(isCancel -> {
                if (!isCancel) {
                    confirmDialog.dismiss();
                    videoView.setAutoPlay(false);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("course", course);
                    bundle.putInt("coupon", 1);
                    startActivityForResult(new Intent(this,
                                                      CoursePayActivity.class).putExtras(bundle), 0);
                } else {
                    if (vpi != null && type == 2) {
                        vpi.start();
                    }
                    videoView.replay();
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * Loads treaty text id 4 into the footer once per activity instance; any exception while
     * setting the text is only printed.
     */
    private void getRule() {
        AsynHttpRequest.httpGet(this, "https://app.example/api/Treaty/detail?id=4", RuleResponse.class, new JsonHttpRepSuccessListener<RuleResponse>() {

            @Override
            public void onRequestSuccess(RuleResponse obj, String describe) {
                try {
                    tvRule.setText(obj.content);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(UnionCourseDetailsActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(this, "网络开小差啦");
        });
    }

    /**
     * The dialog is built lazily and reused; the chosen target is stored in isTimeLine before
     * shareWeb reads it.
     */
    private void showShareWechatDialog() {
        if (selectShareWechatDialog == null) {
            selectShareWechatDialog = new SelectShareWechatDialog(this, false);
            selectShareWechatDialog.setOnSelectTypesListener(isTimeLine -> {
                this.isTimeLine = isTimeLine;
                shareWeb();
            });
        }
        selectShareWechatDialog.show();
    }

    private void shareWeb() {
        // Does nothing until course details have loaded, since the link needs course.consult_id.
        if (course == null) return;
        WXWebpageObject webpage = new WXWebpageObject();
        // The link carries the course id, the course's consult_id and the current user's id as
        // query parameters.
        webpage.webpageUrl = "https://app.example/#/pages/index/course_details?id=" + courseId + "&userId=" + course.consult_id+"&uuid="+preferences.getUserId();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "示例平台";
        // Uses the title currently shown in the header, so it matches the last loaded details.
        msg.description = "学习的好东西，" + teacherName + "咨询师的《" + tvTitle.getText()
                .toString() + "》！";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);
        msg.thumbData = Utils.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // isTimeLine true posts to the timeline; false sends to a chat.
        req.scene = (isTimeLine ? SendMessageToWX.Req.WXSceneTimeline
                     : SendMessageToWX.Req.WXSceneSession);
        api.sendReq(req);
    }

    /**
     * Builds a transaction tag: "webpage" gives "webpage" followed by the current milliseconds,
     * and null gives the milliseconds alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
               : type + System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 covers both the auth and pay screens. RESULT_OK relaunches this screen
        // for the same courseId and finishes the current one, so all state is rebuilt.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            startActivity(new Intent(this, UnionCourseDetailsActivity.class).putExtra("id", courseId));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_course_details_pay:
                // Sends the same extras as the subscribe dialog, so the pay screen sees both entry
                // points the same way.
                Bundle bundle = new Bundle();
                bundle.putSerializable("course", course);
                bundle.putInt("coupon", 1);
                startActivityForResult(new Intent(this, CoursePayActivity.class).putExtras(bundle), 0);
                break;
            case R.id.tv_view_title_menu:

                showShareWechatDialog();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Positions are offset by the header, so row p maps to list index p - 1. For media
            // types, tapping the header or footer makes list.get throw, and the catch below
            // swallows it.
            if (2 == type || 1 == type) {
                if (videoView != null) {
                    String url = list.get(position - 1).url;
                    if (!url.startsWith("http"))
                        url = "https://app.example" + url;
                    String localPath = App.getProxy(this).getProxyUrl(url);
                    VideoDetailInfo resource = new VideoDetailInfo();
                    resource.title = "";
                    resource.videoPath = localPath;

                    // Autoplay is switched on before starting, which undoes the false set before
                    // opening the pay or article screens.
                    videoView.setAutoPlay(true);
                    videoView.startPlayVideo(resource, false);
                    if (vpi != null && type == 2) {
                        vpi.start();
                    }
                }
            } else if (course.is_buy == 2 && !course.user_id.equals(preferences.getUserId()) && course.price > 0) {
                Utils.showToast(this, "订阅之后即可查看精彩内容");
            } else {
                // The bounds test excludes the header (0) and footer (size + 1); for example
                // position 3 opens index 2.
                if (position > 0 && position <= list.size()) {
                    videoView.setAutoPlay(false);
                    Bundle bundle = new Bundle();
                    // The whole current group is passed so the article screen can page through it
                    // starting at index.
                    bundle.putSerializable("article", (Serializable) list);
                    bundle.putInt("index", position - 1);
                    startActivity(new Intent(this, ArticleDetailsActivity.class).putExtras(bundle));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the fullscreen window flag to match the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 竖屏退出全屏，横屏进入全屏
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Lifecycle events are forwarded to the player, and the icon is stopped so it does not
        // keep animating while the screen is hidden.
        videoView.onStop();
        if (vpi != null && type == 2) {
            vpi.stop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        videoView.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released with the activity; the icon stop again applies only to type 2.
        videoView.onDestroy();
        if (vpi != null && type == 2) {
            vpi.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates to portrait unless the player is locked, in which case back
        // does nothing. Only in portrait does it leave the screen.
        if (!DisplayUtils.isPortrait(this)) {
            if (!videoView.isLock()) {
                DisplayUtils.toggleScreenOrientation(this);
            }
        } else {
            super.onBackPressed();
            if (vpi != null && type == 2) {
                vpi.stop();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        //获取当前横向滚动的偏移量
        int translateX = scrollView.getScrollX();
        //找到被选中的单选按钮
        RadioButton r = findViewById(checkedId);
        //如过单选按钮不为空
        if (r != null) {
            // Converts the button's left edge to on-screen x. For example left 900 with scrollX
            // 200 gives 700, and with screenHalf 540 it scrolls by 160, putting that edge at
            // mid-screen.
            int left = r.getLeft() - translateX;
            scrollView.smoothScrollBy(left - screenHalf, 0);
        }

        list.clear();
        // checkedId doubles as the group index because the ids were set to the loop index when the
        // buttons were built.
        list.addAll(unionSection.get(checkedId).list);
        adapter.notifyDataSetChanged();
    }
}

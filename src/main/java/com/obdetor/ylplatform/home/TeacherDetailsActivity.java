/*
 * Shows one teacher's profile page, with header details, an optional intro video, a photo banner,
 * skills, paid services grouped by kind, comments and course tabs. onCreate starts three
 * independent request paths. User info, if a token exists, is followed by teacher details. Goods
 * are followed by comments. Video courses are followed by articles and then voice courses. Each
 * later step runs only from the earlier step's success callback, so it can read the list sizes the
 * earlier step stored. The loaded details object is kept in a field that the collect button, the
 * comment fragment and the avatar click all read. The static instance and teacherName fields
 * expose the page to other classes.
 */
package com.obdetor.ylplatform.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.boredream.bdvideoplayer.BDVideoView;
import com.boredream.bdvideoplayer.utils.DisplayUtils;
import com.boredream.bdvideoplayer.view.VideoControllerView;
import com.ganxin.library.LoadDataLayout;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragmentActivity;
import com.obdetor.ylplatform.activity.LoginActivity;
import com.obdetor.ylplatform.adapter.AdapterGoods;
import com.obdetor.ylplatform.adapter.AdapterWell;
import com.obdetor.ylplatform.me.AuthSubmitActivity;
import com.obdetor.ylplatform.activity.ImageCheckActivity;
import com.obdetor.ylplatform.me.ReportActivity;
import com.obdetor.ylplatform.msg.ChatActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.CommentListResponse;
import com.obdetor.ylplatform.response.CourseResponse;
import com.obdetor.ylplatform.response.GoodsResponse;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.response.TeacherDetailsResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.response.VideoDetailInfo;
import com.obdetor.ylplatform.tools.GlideImageLoader;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.DragFloatActionButton;
import com.obdetor.ylplatform.view.MyListView;
import com.obdetor.ylplatform.view.RoundImageView;
import com.obdetor.ylplatform.view.SelectShareWechatDialog;
import com.obdetor.ylplatform.view.SelectStrTypesDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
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
 * 老师详情页
 *
 */
public class TeacherDetailsActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, OnBannerListener {
    //微信开放平台AppID
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    //腾讯云IM SDKAppID
    private static final int IM_SDK_APP_ID = 0;

    /**
     * Set in onCreate and again in onStart, and cleared in onDestroy only while it still points at
     * this object. An older page being destroyed therefore cannot null out a newer page that has
     * already registered itself, such as the one onActivityResult launches.
     */
    public static TeacherDetailsActivity instance;

    private ScrollView scrollView;

    private RoundImageView ivHead;
    /**
     * Header text views, filled only by the teacher-details success callback.
     */
    private TextView tvName, tvTitle, tvDesc, tvIntro, tvNum, tvTime, tvJoin, tvFan;
    private Button btnCollection;
    private LinearLayout layoutWell;
    private MyListView mlvWell;
    /**
     * Backs adapterWell. The adapter keeps this exact list object, so it is always mutated in
     * place (clear/addAll) and never reassigned.
     */
    private List<TeacherDetailsResponse.Skilled> listWell;
    private AdapterWell adapterWell;

    private MyListView mlvGoods;
    /**
     * listGoods is the only list adapterGoods displays. The other four are per-category caches
     * that getGoods fills. Switching service tabs copies one cache into listGoods.
     */
    private List<GoodsResponse.Goods> listGoods, listVideo, listVoice, listText, listYH;
    private AdapterGoods adapterGoods;

    private LinearLayout layoutPhoto;
    private Banner banner;
    /**
     * Photo URLs split from the comma-separated pics string. OnBannerClick copies the whole list
     * so the viewer can page through every photo.
     */
    private List<String> bannerList;

    /**
     * Service tabs for the four goods categories plus comments. getGoods and getComment hide empty
     * ones and pick which one starts checked.
     */
    public RadioButton rbVideo, rbVoice, rbText, rbYH, rbEvaluate;
    private RadioGroup radioGroupService;

    /**
     * Course tabs inside radioGroup, whose change listener is this activity's onCheckedChanged.
     */
    private RadioButton rbCourseVideo, rbCourseText, rbCourseVoice;
    private RadioGroup radioGroup;
    /**
     * Container that holds the three course fragments. It is hidden along with radioGroup when all
     * three course lists are empty.
     */
    private FrameLayout frameLayout;

    /**
     * Separate container for the comment fragment only, shown in place of mlvGoods when the
     * comment tab is checked.
     */
    private FrameLayout layoutComment;

    /**
     * Each fragment is created on its first selection, added once, and afterwards only hidden or
     * shown.
     */
    private CourseFragment courseFragment;
    private ArticleFragment articleFragment;
    private VoiceFragment voiceFragment;
    private CommentFragment commentFragment;

    /**
     * Null until teacher details load successfully. The collect button, the avatar click and
     * initCommentFragment all check it before use.
     */
    public TeacherDetailsResponse response;

    private DragFloatActionButton ivChat;

    /**
     * Static copy of the loaded consult_name. goChat passes it as the chat title, so it stays null
     * until details arrive.
     */
    public static String teacherName;

    private BDVideoView videoView;
    private LoadDataLayout loadDataLayout;

    /**
     * Read from the launching intent. It is sent as user_id or as the target id in every request
     * this page makes.
     */
    private String teacherId;
    /**
     * When true and the teacher has offer goods, getComment checks the offer tab first instead of
     * the usual video-first order.
     */
    private boolean showYh;

    /**
     * Course lists used only for their sizes, to choose a default course tab and to hide empty
     * ones. The fragments load their own content.
     */
    private List<CourseResponse.Course> videoList,articleList,voiceList;

    /**
     * confirmDialog confirms blacklisting. confirmDialog2 prompts for real-name verification from
     * the video. Both are built on first use and reused.
     */
    private ConfirmDialog confirmDialog,confirmDialog2;

    private IWXAPI api;
    /**
     * Written by the share dialog callback just before shareWeb reads it, choosing between moments
     * and a single chat.
     */
    private boolean isTimeLine;
    private SelectShareWechatDialog selectShareWechatDialog;

    /**
     * The "more" menu with share, report and blacklist entries, built on first use.
     */
    private SelectStrTypesDialog selectTypesDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request starts, so other classes can reach the page while its
        // callbacks are still pending.
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_teacher_details);
        // Must run before the requests below, because their callbacks write into the views, lists
        // and adapters that initView creates.
        initView();
        // false means the intro video, if any, is started fresh via startPlayVideo rather than
        // replayed.
        getUserInfo(false);
        // The goods→comment chain and the course chain run independently of the details request,
        // so their callbacks can arrive in any order.
        getGoods();
        getCourse();
    }

    private void initView() {
        setTitles("Ta的主页");
        setRightIcon(R.drawable.more);

        VideoControllerView.min = 1;
        // The app id is registered with the SDK here, once, so shareWeb can call sendReq later
        // without further setup.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.registerApp(WX_APP_ID);

        teacherId = getIntent().getStringExtra("teacherId");
        // Defaults to false, giving the normal video-first service tab order.
        showYh = getIntent().getBooleanExtra("showYh", false);

        scrollView = findViewById(R.id.sv_teacher_details);

        videoView = findViewById(R.id.vv);
        videoView.setAutoPlay(false);

        ivHead = findViewById(R.id.iv_teacher_details_head);
        // Clicks on the avatar, the collect button and the chat button all go to this activity's
        // onClick override.
        ivHead.setOnClickListener(this);
        tvName = findViewById(R.id.tv_teacher_details_name);
        tvTitle = findViewById(R.id.tv_teacher_details_title);
        tvDesc = findViewById(R.id.tv_teacher_details_desc);
        tvIntro = findViewById(R.id.tv_teacher_details_intro);
        tvNum = findViewById(R.id.tv_teacher_details_num);
        tvTime = findViewById(R.id.tv_teacher_details_time);
        tvJoin = findViewById(R.id.tv_teacher_details_join);
        tvFan = findViewById(R.id.tv_teacher_details_fan);

        btnCollection = findViewById(R.id.btn_teacher_details_collection);
        btnCollection.setOnClickListener(this);

        layoutWell = findViewById(R.id.layout_teacher_details_well);
        mlvWell = findViewById(R.id.mlv_teacher_details_well);
        // The adapter is bound to this list instance. Details loads later clear and refill it, so
        // the reference must never be replaced.
        listWell = new ArrayList<>();
        adapterWell = new AdapterWell(this, listWell);
        mlvWell.setAdapter(adapterWell);

        mlvGoods = findViewById(R.id.mlv_teacher_details_goods);

        layoutPhoto = findViewById(R.id.layout_teacher_details_photo);
        banner = findViewById(R.id.banner);
        // All five goods lists are created empty here, so tab switches before getGoods returns
        // just show an empty list instead of failing.
        listGoods = new ArrayList<>();
        listVideo = new ArrayList<>();
        listVoice = new ArrayList<>();
        listText = new ArrayList<>();
        listYH = new ArrayList<>();
        videoList = new ArrayList<>();
        articleList = new ArrayList<>();
        voiceList = new ArrayList<>();
        // adapterGoods shows listGoods only. The category lists never reach the adapter directly.
        adapterGoods = new AdapterGoods(this, listGoods);
        mlvGoods.setAdapter(adapterGoods);

        ivChat = findViewById(R.id.iv_teacher_details_msg);
        ivChat.setOnClickListener(this);

        rbVideo = findViewById(R.id.rb_teacher_details_service_video);
        rbVoice = findViewById(R.id.rb_teacher_details_service_voice);
        rbText = findViewById(R.id.rb_teacher_details_service_text);
        rbYH = findViewById(R.id.rb_teacher_details_service_yh);
        rbEvaluate = findViewById(R.id.rb_teacher_details_comment);

        rbCourseVideo = findViewById(R.id.rb_teacher_details_course);
        rbCourseText = findViewById(R.id.rb_teacher_details_article);
        rbCourseVoice = findViewById(R.id.rb_teacher_details_voice);

        radioGroup = findViewById(R.id.rg_teacher_details);
        // Course tab changes route to onCheckedChanged below, which swaps fragments and scrolls to
        // the bottom.
        radioGroup.setOnCheckedChangeListener(this);

        frameLayout = findViewById(R.id.layout_teacher_details);

        layoutComment = findViewById(R.id.layout_teacher_details_service);

        radioGroupService = findViewById(R.id.rg_teacher_details_service);
        // Service tabs either show the comment container and hide the goods list, or the reverse
        // with listGoods swapped to one category. For example, checking voice with two cached
        // voice goods leaves listGoods holding exactly those two.
        radioGroupService.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_teacher_details_comment://评价
                        layoutComment.setVisibility(View.VISIBLE);
                        mlvGoods.setVisibility(View.GONE);
                        // initCommentFragment returns early while response is null. The details
                        // success callback calls it again if this tab is checked by then, so the
                        // fragment still appears.
                        initCommentFragment();
                        break;
                    case R.id.rb_teacher_details_service_text://在线文字
                        layoutComment.setVisibility(View.GONE);
                        mlvGoods.setVisibility(View.VISIBLE);
                        // clear before addAll so the list holds one category at a time, and notify
                        // so the ListView redraws.
                        listGoods.clear();
                        listGoods.addAll(listText);
                        adapterGoods.notifyDataSetChanged();
                        break;
                    case R.id.rb_teacher_details_service_video://视频
                        layoutComment.setVisibility(View.GONE);
                        mlvGoods.setVisibility(View.VISIBLE);
                        listGoods.clear();
                        listGoods.addAll(listVideo);
                        adapterGoods.notifyDataSetChanged();
                        break;
                    case R.id.rb_teacher_details_service_voice://语音
                        layoutComment.setVisibility(View.GONE);
                        mlvGoods.setVisibility(View.VISIBLE);
                        listGoods.clear();
                        listGoods.addAll(listVoice);
                        adapterGoods.notifyDataSetChanged();
                        break;
                    case R.id.rb_teacher_details_service_yh://专属优惠
                        layoutComment.setVisibility(View.GONE);
                        mlvGoods.setVisibility(View.VISIBLE);
                        listGoods.clear();
                        listGoods.addAll(listYH);
                        adapterGoods.notifyDataSetChanged();
                        break;
                }
            }
        });

        loadDataLayout = findViewById(R.id.loadDataLayout);
        // Retry reruns the whole details path from user info, including starting the video fresh.
        loadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                getUserInfo(false);
            }
        });

        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.requestFocus();
    }

    private void getUserInfo(final boolean isReplay){
        // With no token, details load straight away with null user info, which getTeacherDetails
        // treats as needing the real-name prompt on the video.
        if(Utils.isEmpty(preferences.getToken())){
            getTeacherDetails(null,isReplay);
        } else {
            // With a token, user info comes first because its roles and is_auth fields decide
            // whether the video gets the buy/verify listener.
            AsynHttpRequest.httpPostMAP(this, "https://app-server.example/api/user/userInfoo",new HashMap<>(),UserInfoResponse.class,new JsonHttpRepSuccessListener<UserInfoResponse>() {
                @Override
                public void onRequestSuccess(UserInfoResponse userInfoResponse, String describe) {
                    getTeacherDetails(userInfoResponse,isReplay);
                }

                @Override
                public void onRequestFail(int code, Object data, String describe) {
                    // On failure details are never requested. The load layout shows the error
                    // text, and its reload listener retries from here.
                    Utils.showToast(TeacherDetailsActivity.this,describe);
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    loadDataLayout.setErrorText(describe);
                }
            }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                Utils.showToast(TeacherDetailsActivity.this,"网络开小差啦");
                // The no-network state also offers reload, which calls getUserInfo(false) again.
                loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            });
        }
    }

    private void showConfirmRolesDialog() {
        // Built once. Its listener is fixed at creation and reads the token when the user taps, so
        // a login made in between is taken into account.
        if (confirmDialog2 == null) {
            confirmDialog2 = new ConfirmDialog(this, "提示", "您还不是\u201c超级会员\u201d\n需\u201c实名\u201d成为\u201c超级会员\u201d才能试看", "取消", "去实名",false);
            confirmDialog2.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // false is the confirm button. Without a token the user goes to login.
                    // Otherwise AuthSubmitActivity starts with request code 0, whose RESULT_OK
                    // onActivityResult handles by reopening this page.
                    if (!isCancel) {
                        confirmDialog2.dismiss();
                        if (Utils.isEmpty(preferences.getToken())) {
                            startActivity(new Intent(TeacherDetailsActivity.this, LoginActivity.class));
                        } else {
                            startActivityForResult(new Intent(TeacherDetailsActivity.this, AuthSubmitActivity.class), 0);
                        }
                    } else {
                        // Cancel restarts the player and immediately pauses it.
                        videoView.replay();
                        videoView.pause();
                    }
                }
            });
        }
        confirmDialog2.show();
    }

    /**
     * Shows LOADING, posts the teacher id, and on success stores the response and fills every
     * header section. Failures only set the load layout state, leaving any earlier content in
     * place.
     */
    private void getTeacherDetails(UserInfoResponse userInfoResponse,final boolean isReplay) {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", teacherId);
        AsynHttpRequest.httpPostMAP(this, "https://app-server.example/api/consult/consultDetail", map, TeacherDetailsResponse.class, new JsonHttpRepSuccessListener<TeacherDetailsResponse>() {
            @Override
            public void onRequestSuccess(TeacherDetailsResponse teacherDetailsResponse, String describe) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                response = teacherDetailsResponse;
                // Covers the comment tab being checked by getComment before these details existed,
                // when initCommentFragment had returned early.
                if (rbEvaluate.isChecked()) {
                    initCommentFragment();
                }
                String videoUrl = teacherDetailsResponse.short_video;
                if(!Utils.isEmpty(videoUrl)){
                    videoView.setVisibility(View.VISIBLE);

                    // Relative paths get the server origin prepended. For example "/v/a.mp4"
                    // becomes the origin followed by "/v/a.mp4". startsWith("http") also matches
                    // https URLs, which are left as they are.
                    if(!videoUrl.startsWith("http")){
                        videoUrl = "https://app-server.example" + videoUrl;
                    }
                    // The player is given the URL returned by the app's proxy, not the raw one.
                    videoUrl = App.getProxy(TeacherDetailsActivity.this).getProxyUrl(videoUrl);
                    // && binds tighter than ||, so the listener is set when there is no user info,
                    // or when roles is 4 and is_auth is not 1. For example roles 4 with is_auth 0
                    // gets it, while roles 4 with is_auth 1 or roles 3 do not.
                    if (userInfoResponse == null || userInfoResponse.roles == 4 && userInfoResponse.is_auth != 1) {
                        videoView.setOnBuyListener(new BDVideoView.OnBuyListener() {
                            @Override
                            public void onBuy() {
                                //弹框提示
                                videoView.pause();
                                // Pausing first keeps the video from running behind the prompt.
                                showConfirmRolesDialog();
                            }
                        });
                    }
                    // Every call in this class passes false, which builds a new VideoDetailInfo
                    // with an empty title. The true branch reuses the video already loaded in the
                    // player.
                    if (!isReplay) {
                        VideoDetailInfo detailInfo = new VideoDetailInfo();
                        detailInfo.title = "";
                        detailInfo.videoPath = videoUrl;
                        videoView.startPlayVideo(detailInfo);
                    } else {
                        videoView.replay();
                    }
                } else {
                    // No short_video hides the player entirely.
                    videoView.setVisibility(View.GONE);
                }

                // no_banner is the placeholder image used when the head image is missing or fails
                // to load.
                Utils.showImage(TeacherDetailsActivity.this, teacherDetailsResponse.head_img, R.drawable.no_banner, ivHead);
                teacherName = teacherDetailsResponse.consult_name;
                tvName.setText(teacherDetailsResponse.consult_name);
                tvTitle.setText(teacherDetailsResponse.certificate_title);
                tvDesc.setText(teacherDetailsResponse.info);
                tvIntro.setText(teacherDetailsResponse.intro);
                tvNum.setText(teacherDetailsResponse.v_num + "人");
                tvTime.setText(teacherDetailsResponse.server_time + "分钟");
                // An empty value or the literal "false" displays as "0年". For example join "5"
                // shows "5年", and "false" shows "0年".
                tvJoin.setText((Utils.isEmpty(teacherDetailsResponse.join)||teacherDetailsResponse.join.equals("false") ? "0" : teacherDetailsResponse.join) + "年");
                tvFan.setText(teacherDetailsResponse.fan + "人");
                // Only is_attention 1 counts as collected. collection() later toggles the value
                // between 1 and 2.
                btnCollection.setText(teacherDetailsResponse.is_attention == 1 ? "已收藏" : "+收藏");
                // The chat button is shown only when is_free is 1.
                ivChat.setVisibility(teacherDetailsResponse.is_free == 1 ? View.VISIBLE : View.GONE);

                if (Utils.isEmpty(teacherDetailsResponse.pics)) {
                    layoutPhoto.setVisibility(View.GONE);
                } else {
                    layoutPhoto.setVisibility(View.VISIBLE);
                    // pics is a comma-separated list. For example "a.jpg,b.jpg" gives two banner
                    // pages, and their positions match bannerList indexes for OnBannerClick.
                    String[] imgs = teacherDetailsResponse.pics.split(",");
                    // Wrapped in an ArrayList so the banner and OnBannerClick work with an
                    // ordinary list, not a fixed-size array view.
                    bannerList = new ArrayList<>(Arrays.asList(imgs));
                    //设置图片加载器
                    banner.setImages(bannerList).setImageLoader(new GlideImageLoader()).setOnBannerListener(TeacherDetailsActivity.this).start();
                }

                // Cleared before the emptiness check so a reload with no skills drops stale
                // entries. The adapter is only notified when new skills are added, since the
                // section is hidden otherwise.
                listWell.clear();
                if (teacherDetailsResponse.skilled == null || teacherDetailsResponse.skilled.size() == 0) {
                    layoutWell.setVisibility(View.GONE);
                } else {
                    layoutWell.setVisibility(View.VISIBLE);
                    listWell.addAll(teacherDetailsResponse.skilled);
                    adapterWell.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // Server error text is shown in the load layout, whose reload button reruns
                // getUserInfo.
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                loadDataLayout.setErrorText(describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            loadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
        });
    }

    /**
     * On the first call this creates the fragment with the teacher id and adds it to the course
     * container. Every call hides all three course fragments and then shows this one in the same
     * transaction, so the later show wins over the hide of the same fragment.
     */
    private void initCourseFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (courseFragment == null) {
            courseFragment = new CourseFragment();
            Bundle bundle = new Bundle();
            bundle.putString("teacherId", teacherId);
            courseFragment.setArguments(bundle);
            transaction.add(R.id.layout_teacher_details, courseFragment);
        }
        hideFragment(transaction);
        transaction.show(courseFragment);
        transaction.commit();
    }

    /**
     * Same pattern as initCourseFragment for the article list, sharing the course container.
     */
    private void initArticleFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (articleFragment == null) {
            articleFragment = new ArticleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("teacherId", teacherId);
            articleFragment.setArguments(bundle);
            transaction.add(R.id.layout_teacher_details, articleFragment);
        }
        hideFragment(transaction);
        transaction.show(articleFragment);
        transaction.commit();
    }

    /**
     * Same pattern again for the voice course list.
     */
    private void initVoiceFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (voiceFragment == null) {
            voiceFragment = new VoiceFragment();
            Bundle bundle = new Bundle();
            bundle.putString("teacherId", teacherId);
            voiceFragment.setArguments(bundle);
            transaction.add(R.id.layout_teacher_details, voiceFragment);
        }
        hideFragment(transaction);
        transaction.show(voiceFragment);
        transaction.commit();
    }

    private void initCommentFragment() {
        // The fragment's score arguments come from response, so nothing happens until details have
        // loaded.
        if (response == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (commentFragment == null) {
            commentFragment = new CommentFragment();
            // Scores are fixed in the arguments when the fragment is first created. A later
            // details reload does not update them.
            Bundle bundle = new Bundle();
            bundle.putString("teacherId", teacherId);
            bundle.putFloat("major", response.major_score);
            bundle.putFloat("bearing", response.bearing_score);
            bundle.putFloat("punctuality", response.punctuality_score);
            commentFragment.setArguments(bundle);
            // Added to the service container, which only the comment fragment uses. That is why it
            // has its own hide helper.
            transaction.add(R.id.layout_teacher_details_service, commentFragment);
        }
        hideFragmentService(transaction);
        transaction.show(commentFragment);
        transaction.commit();
    }

    //隐藏Fragment
    private void hideFragment(FragmentTransaction transaction) {
        // Each fragment is null until its tab is first chosen, so only fragments that already
        // exist are hidden.
        if (courseFragment != null) {
            transaction.hide(courseFragment);
        }
        if (articleFragment != null) {
            transaction.hide(articleFragment);
        }
        if (voiceFragment != null) {
            transaction.hide(voiceFragment);
        }
    }

    //隐藏Fragment
    private void hideFragmentService(FragmentTransaction transaction) {
        // Only the comment fragment lives in this container.
        if (commentFragment != null) {
            transaction.hide(commentFragment);
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Checking a course tab, including the programmatic checks in the course chain, swaps the
        // visible course fragment.
        switch (checkedId) {
            case R.id.rb_teacher_details_course://课程
                initCourseFragment();
                break;
            case R.id.rb_teacher_details_article://文章
                initArticleFragment();
                break;
            case R.id.rb_teacher_details_voice://语音
                initVoiceFragment();
                break;
        }

        // The fragment commit is applied asynchronously. Waiting 50 ms before scrolling lets the
        // new content lay out before the ScrollView jumps to its bottom.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 50);
    }

    /**
     * 收藏/取消收藏
     */
    private void collection() {
        // Callers guarantee a token and a non-null response, because is_attention is read here.
        Map<String, Object> map = new HashMap<>();
        map.put("attention_consult_id", teacherId);//收藏对象id
        map.put("attention_id", teacherId);
        // Current 1 (collected) sends "2" to remove, and any other value sends "1" to add.
        map.put("is_attention", response.is_attention == 1 ? "2" : "1");//1关注2取消关注
        AsynHttpRequest.httpPostMAP(this, "https://app-server.example/api/consult/collectConsult", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                // The local state flips only after the server accepts. For example 1 becomes 2 and
                // the button reads "+收藏". A failure leaves the button unchanged.
                response.is_attention = response.is_attention == 1 ? 2 : 1;
                btnCollection.setText(response.is_attention == 1 ? "已收藏" : "+收藏");
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(TeacherDetailsActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(TeacherDetailsActivity.this,"网络开小差啦");
        });
    }

    /**
     * Fetches the teacher's goods in four groups, stamps each item with a category code, appends
     * it to that category's cache and shows only non-empty tabs. getComment runs only on success,
     * so a failed goods request leaves no service tab selected.
     */
    private void getGoods() {

        Map<String, Object> map = new HashMap<>();
        map.put("user_id", teacherId);
        AsynHttpRequest.httpPostMAP(this, "https://app-server.example/api/ConsultCourse/listData", map, GoodsResponse.class, new JsonHttpRepSuccessListener<GoodsResponse>() {
            @Override
            public void onRequestSuccess(GoodsResponse goodsResponse, String describe) {
                // A null body hides all four goods tabs but still goes on to load comments.
                if (goodsResponse == null) {
                    rbVideo.setVisibility(View.GONE);
                    rbVoice.setVisibility(View.GONE);
                    rbText.setVisibility(View.GONE);
                    rbYH.setVisibility(View.GONE);
                } else {
                    // Items are appended without clearing, onto caches that start empty in
                    // initView.
                    int num = goodsResponse.video.size();
                    if (num == 0) {
                        rbVideo.setVisibility(View.GONE);
                    } else {
                        rbVideo.setVisibility(View.VISIBLE);
                        for (int i = 0; i < num; i++) {
                            GoodsResponse.Goods goods = goodsResponse.video.get(i);
                            // Codes used here are 1 video, 2 voice, 3 text and 4 offer.
                            goods.type = 1;
                            listVideo.add(goods);
                        }
                    }

                    num = goodsResponse.voice.size();
                    if (num == 0) {
                        rbVoice.setVisibility(View.GONE);
                    } else {
                        rbVoice.setVisibility(View.VISIBLE);
                        for (int i = 0; i < num; i++) {
                            GoodsResponse.Goods goods = goodsResponse.voice.get(i);
                            goods.type = 2;
                            listVoice.add(goods);
                        }
                    }

                    num = goodsResponse.text.size();
                    if (num == 0) {
                        rbText.setVisibility(View.GONE);
                    } else {
                        rbText.setVisibility(View.VISIBLE);
                        for (int i = 0; i < num; i++) {
                            GoodsResponse.Goods goods = goodsResponse.text.get(i);
                            goods.type = 3;
                            listText.add(goods);
                        }
                    }

                    num = goodsResponse.special.size();
                    if (num == 0) {
                        rbYH.setVisibility(View.GONE);
                    } else {
                        rbYH.setVisibility(View.VISIBLE);
                        for (int i = 0; i < num; i++) {
                            GoodsResponse.Goods goods = goodsResponse.special.get(i);
                            goods.type = 4;
                            listYH.add(goods);
                        }
                    }
                }

                // Called only after all four caches are filled, because getComment's default-tab
                // choice reads their sizes.
                getComment();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(TeacherDetailsActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(TeacherDetailsActivity.this,"网络开小差啦");
        });
    }

    /**
     * Labels the comment tab with the server total, hides it when the returned page has no
     * comments, and hides the whole service area when there are no goods either. It then checks
     * one default tab, which fires the service listener to fill listGoods or show comments.
     */
    private void getComment() {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", teacherId);
        AsynHttpRequest.httpPostMAP(this, "https://app-server.example/api/consult/consultComment", map, CommentListResponse.class, new JsonHttpRepSuccessListener<CommentListResponse>() {
            @Override
            public void onRequestSuccess(CommentListResponse commentListResponse, String describe) {
                // The label uses total, while visibility depends on the size of the returned data
                // list. For example total 12 gives "评价(12)".
                rbEvaluate.setText("评价(" + commentListResponse.total + ")");
                int num = commentListResponse.data.size();
                if (num <= 0) {
                    rbEvaluate.setVisibility(View.GONE);
                    // With no comments and no goods in any category, the tabs, the comment
                    // container and the goods list are all hidden.
                    if (listVideo.size() == 0 && listVoice.size() == 0 && listText.size() == 0 && listYH.size() == 0) {
                        radioGroupService.setVisibility(View.GONE);
                        layoutComment.setVisibility(View.GONE);
                        mlvGoods.setVisibility(View.GONE);
                    }
                }

                // Priority is offers (only when showYh is set), then video, voice, text, offers,
                // then comments. For example, with showYh set, no video and three offers, the
                // offer tab wins. With showYh unset, two video goods and three offers, video wins.
                // If everything is empty, no tab is checked.
                if (showYh && listYH.size() > 0) {
                    rbYH.setChecked(true);
                } else if (listVideo.size() > 0) {
                    rbVideo.setChecked(true);
                } else if (listVoice.size() > 0) {
                    rbVoice.setChecked(true);
                } else if (listText.size() > 0) {
                    rbText.setChecked(true);
                } else if (listYH.size() > 0) {
                    rbYH.setChecked(true);
                } else if (num > 0) {
                    rbEvaluate.setChecked(true);
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(TeacherDetailsActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(TeacherDetailsActivity.this,"网络开小差啦");
        });
    }

    private void addBlack(){
        // Sends the teacher id with complaint type "3", marked in the code as blacklisting.
        Map<String, Object> map = new HashMap<>();
        map.put("consult_id", teacherId);//老师id
        map.put("type", "3");//3拉黑
        AsynHttpRequest.httpPostMAP(this, "https://app-server.example/api/Order/orderComplaint", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(TeacherDetailsActivity.this, "加入黑名单成功");
                // On success the page closes, since it shows a teacher the user has just
                // blacklisted.
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(TeacherDetailsActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(TeacherDetailsActivity.this,"网络开小差啦");
        });
    }

    private void showConfirmDialog() {
        // Built once. Only the confirm button (isCancel false) sends the blacklist request.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "提示", "确定要加入黑名单吗？", "取消", "确定");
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

    private void showSelectTypeDialog(){
        // Built once with three entries. The listener branches on the clicked position (0 share, 1
        // report, 2 blacklist), not on the id strings.
        if(selectTypesDialog == null){
            List<StrTypesResponse> strings = new ArrayList<>();
            StrTypesResponse strTypesResponse = new StrTypesResponse();
            strTypesResponse.name = "分享";
            strTypesResponse.id = "1";
            strings.add(strTypesResponse);
            strTypesResponse = new StrTypesResponse();
            strTypesResponse.name = "举报";
            strTypesResponse.id = "2";
            strings.add(strTypesResponse);
            strTypesResponse = new StrTypesResponse();
            strTypesResponse.name = "加入黑名单";
            strTypesResponse.id = "3";
            strings.add(strTypesResponse);
            selectTypesDialog = new SelectStrTypesDialog(this, strings, 0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int index) {
                    if(index == 0){
                        showShareWechatDialog();
                    } else if(index == 1){
                        // Report page for this teacher, with type "2".
                        startActivity(new Intent(TeacherDetailsActivity.this,ReportActivity.class)
                                .putExtra("targetId",teacherId)
                                .putExtra("type","2"));
                    } else if(index == 2){
                        showConfirmDialog();
                    }
                }
            });
        }
        selectTypesDialog.show();
    }

    private void showShareWechatDialog() {
        // Built once. Its callback stores the moments-or-chat choice in the field and then shares
        // immediately.
        if (selectShareWechatDialog == null) {
            selectShareWechatDialog = new SelectShareWechatDialog(this, false);
            selectShareWechatDialog.setOnSelectTypesListener(new SelectShareWechatDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(boolean isTimeLine) {
                    TeacherDetailsActivity.this.isTimeLine = isTimeLine;
                    shareWeb();
                }
            });
        }
        selectShareWechatDialog.show();
    }

    private void shareWeb() {
        //1.初始化一个WXWebpageObject对象，填写分享的网页地址
        WXWebpageObject webPage = new WXWebpageObject();
        // The page link carries the teacher id as id and the sharing user's id as uuid.
        webPage.webpageUrl = "https://app-server.example/#/pages/index/teacher_details?id=" + teacherId + "&uuid=" + preferences.getUserId();

        //2.初始化一个WXMediaMessage对象，填写标题、描述
        WXMediaMessage mediaMessage = new WXMediaMessage(webPage);
        mediaMessage.title = "学友圈";
        mediaMessage.description = "我认识了一位专业的老师，欢迎大家都来认识TA！";
        // The thumbnail comes from a local drawable and is converted to bytes for the message.
        Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);
        mediaMessage.thumbData = Utils.bmpToByteArray(thumbBmp, true);
        //3.初始化一个SendMessageToWX.Req对象，填写transaction和message对象
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = mediaMessage;
        // isTimeLine true posts to moments. Otherwise the message goes to a single chat.
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        //4.调用api接口，发送数据到微信
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type gives only the current millisecond count. Otherwise the count is appended to
        // the type, such as "webpage" followed by the millis, to tag each request.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void goChat(){
        Bundle bundle = new Bundle();
        // Chat target is the teacher id. The title comes from the static teacherName set by the
        // last details load, with chatType 1 and gifts hidden.
        bundle.putString("chatId", teacherId);
        bundle.putString("chatName", teacherName);
        bundle.putInt("chatType", 1);
        bundle.putBoolean("showGift", false);
        startActivity(new Intent(TeacherDetailsActivity.this, ChatActivity.class).putExtras(bundle));
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own clicks first. The switch below covers this page's views.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_teacher_details_msg://聊天

                // Chatting requires a token. Without one the user is sent to login and nothing
                // else happens.
                if(Utils.isEmpty(preferences.getToken())){
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }

                // The IM session is logged in on demand with the stored user id and signature.
                // goChat runs only after login succeeds, and a failure shows a toast without
                // opening chat.
                if(!TUILogin.isUserLogined()){
                    String userSig = preferences.getUserSig();
                    TUILogin.login(TeacherDetailsActivity.this, IM_SDK_APP_ID, preferences.getUserId(),userSig, new TUICallback() {
                        @Override
                        public void onSuccess() {
                            Utils.loge("login success");
                            goChat();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Utils.loge("login failed, errorCode: " + errorCode + " msg:" + errorMessage);
                            Utils.showToast(TeacherDetailsActivity.this, "登录失败，请稍后重试");
                        }
                    });
                } else {
                    goChat();
                }
                break;
            case R.id.btn_teacher_details_collection://收藏
                if(Utils.isEmpty(preferences.getToken())){
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // Collecting needs response for is_attention, so taps before details load are
                // ignored.
                if (response == null) {
                    return;
                }
                collection();
                break;
            // The "more" menu also requires a logged-in user, since report and blacklist act on
            // the user's account.
            case R.id.tv_view_title_menu://更多
                if(Utils.isEmpty(preferences.getToken())){
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                showSelectTypeDialog();
                break;
            case R.id.iv_teacher_details_head://头像
                // The avatar viewer needs head_img from response, so it does nothing before
                // details load.
                if (response == null) {
                    break;
                }
                // The shared picture list is cleared and refilled with the single head image
                // before opening the viewer at index 0.
                Const.listPics.clear();
                Const.listPics.add(response.head_img);
                startActivity(new Intent(this, ImageCheckActivity.class).putExtra("index", 0));
                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {
        // Copies every banner URL and opens the viewer at the clicked position. For example,
        // clicking the second of three photos opens at index 1.
        Const.listPics.clear();
        Const.listPics.addAll(bannerList);
        startActivity(new Intent(TeacherDetailsActivity.this, ImageCheckActivity.class).putExtra("index", position));
    }

    /**
     * First step of the course chain: type "1" (video) with state "0". Article and voice follow
     * from each success callback, so a failure stops the chain and leaves later tabs as they were.
     */
    private void getCourse(){
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", teacherId);
        map.put("type", "1");//1,视频，2，音频，3，文章
        map.put("state", "0");

        AsynHttpRequest.httpPostMAP(this, "https://app-server.example/api/Course/courseList", map, CourseResponse.class, new JsonHttpRepSuccessListener<CourseResponse>() {
            @Override
            public void onRequestSuccess(CourseResponse courseResponse, String describe) {
                videoList.clear();
                videoList.addAll(courseResponse.data);

                if(videoList.size()>0){
                    // Checking the tab fires onCheckedChanged, which shows the course fragment and
                    // scrolls down. An empty list hides the tab.
                    rbCourseVideo.setChecked(true);
                } else {
                    rbCourseVideo.setVisibility(View.GONE);
                }
                getArticle();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(TeacherDetailsActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(TeacherDetailsActivity.this,"网络开小差啦");
        });
    }

    private void getArticle(){
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", teacherId);
        map.put("type", "3");//1,视频，2，音频，3，文章
        map.put("state", "0");

        AsynHttpRequest.httpPostMAP(this, "https://app-server.example/api/Course/courseList", map, CourseResponse.class, new JsonHttpRepSuccessListener<CourseResponse>() {
            @Override
            public void onRequestSuccess(CourseResponse resourceResponse, String describe) {
                articleList.clear();
                articleList.addAll(resourceResponse.data);

                // Articles become the default only when there are no video courses. An empty
                // article list hides its tab.
                if(articleList.size()>0&&videoList.size()==0){
                    rbCourseText.setChecked(true);
                } else if(articleList.size()==0){
                    rbCourseText.setVisibility(View.GONE);
                }
                getVoice();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(TeacherDetailsActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(TeacherDetailsActivity.this,"网络开小差啦");
        });
    }

    private void getVoice(){
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", teacherId);
        map.put("type", "2");//1,视频，2，音频，3，文章
        map.put("state", "0");

        AsynHttpRequest.httpPostMAP(this, "https://app-server.example/api/Course/courseList", map, CourseResponse.class, new JsonHttpRepSuccessListener<CourseResponse>() {
            @Override
            public void onRequestSuccess(CourseResponse courseResponse, String describe) {
                voiceList.clear();
                voiceList.addAll(courseResponse.data);

                // Voice becomes the default only when both other lists are empty. For example
                // sizes 0, 0 and 2 check the voice tab.
                if(voiceList.size()>0&&articleList.size()==0&&videoList.size()==0){
                    rbCourseVoice.setChecked(true);
                } else if(voiceList.size()==0){
                    rbCourseVoice.setVisibility(View.GONE);
                }

                // All three empty hides the course tabs and their container. For example sizes 0,
                // 0 and 0.
                if(voiceList.size()==0&&articleList.size()==0&&videoList.size()==0){
                    radioGroup.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(TeacherDetailsActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(TeacherDetailsActivity.this,"网络开小差啦");
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from the real-name prompt. On success a fresh page for the same
        // teacher replaces this one, so user roles and the video listener are loaded again. showYh
        // is not passed on, so it defaults to false.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            startActivity(new Intent(TeacherDetailsActivity.this, TeacherDetailsActivity.class).putExtra("teacherId", teacherId));
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Fullscreen is cleared in portrait and added in landscape, matching the player's
        // orientation toggle in onBackPressed.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Forwards lifecycle stops to the player.
        videoView.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-registers on each start, so with several pages open the one most recently brought
        // forward is referenced.
        instance = this;
        videoView.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.onDestroy();
        // Only clears the static reference if no newer page has replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates the screen to portrait instead of leaving, and does nothing
        // while the player is locked. Only in portrait does back close the page.
        if (!DisplayUtils.isPortrait(this)) {
            if (!videoView.isLock()) {
                DisplayUtils.toggleScreenOrientation(this);
            }
        } else {
            super.onBackPressed();
        }
    }
}

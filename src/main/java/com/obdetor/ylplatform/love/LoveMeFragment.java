/*
 * Shows the signed-in user's profile card, gift counts, membership badge and a list of feature
 * entries, and routes taps to other screens. Each resume re-runs two requests: user info, which
 * stores the response in obj and then chains the type-1 membership query, falling back to the
 * type-2 query when no level 1 to 3 is returned, and the gift counts. Tap handlers read obj fields
 * to decide whether to open a screen, show a toast or show a confirm dialog. getOrder takes the
 * first order, works out the seconds left in the booked slot, places a TUICallKit video or audio
 * call, and runs a one-second countdown on a background HandlerThread that hangs up and posts
 * order status "3" at zero. obj, orderId, countDownTime, isVip and mTimeRunnable are the state
 * these paths share.
 */
package com.obdetor.ylplatform.love;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.adapter.AdapterLoveMeFunc;
import com.obdetor.ylplatform.me.BlackActivity;
import com.obdetor.ylplatform.me.CheckingActivity;
import com.obdetor.ylplatform.me.SQZFHAuthActivity;
import com.obdetor.ylplatform.me.ZFHAuthActivity;
import com.obdetor.ylplatform.msg.ChatActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.LoveDetailsResponse;
import com.obdetor.ylplatform.response.LoveOrderResponse;
import com.obdetor.ylplatform.response.ShareDataResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.response.Vip1V1LevelResponse;
import com.obdetor.ylplatform.team.ShareActivity;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.MyListView;
import com.obdetor.ylplatform.view.RoundImageView;
import com.tencent.qcloud.tuikit.tuicallengine.TUICallDefine;
import com.tencent.qcloud.tuikit.tuicallengine.TUICallEngine;
import com.tencent.qcloud.tuikit.tuicallkit.TUICallKit;
import com.tencent.qcloud.tuikit.tuicallkit.config.OfflinePushInfoConfig;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoveMeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Latest user-info response, null until the first getUserInfo success; only the VIP branch of
     * onClick checks it for null before reading fields, while onItemClick, goChat, getOrder,
     * roleHas5 and roleHas18 dereference it directly.
     */
    private UserInfoResponse obj;

    private RoundImageView ivHead;
    private ImageView ivVip;
    private TextView tvName, tvUid, tvAll, tvSend, tvGet,tvTime;
    private AdapterLoveMeFunc adapterLoveMeFunc;
    private MyListView myListView;
    private ConfirmDialog confirmDialog;
    private ConfirmDialog confirmDialogRole;
    private ConfirmDialog confirmDialogInfo;

    /**
     * Seconds left in the current booked call, written by getOrder and enterRoom on the main
     * thread and decremented by the countdown runnable on the timer thread.
     */
    private long countDownTime = 0;

    /**
     * Id of the first order returned by getOrder, sent by enterRoom and setOrderStatus; it stays
     * empty until getOrder has succeeded once.
     */
    private String orderId = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.love_me_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run on every resume, so the card, badge and counts are refetched after
        // returning from any of the activities started below.
        getUserInfo();
        getLoveDetails();
    }

    private void initViews(View view) {
        setTitles(view, "");
        hideBackIcon(view);
        ivHead = view.findViewById(R.id.iv_love_me_head);
        ivVip = view.findViewById(R.id.iv_love_me_vip);
        tvName = view.findViewById(R.id.tv_love_me_name);
        tvUid = view.findViewById(R.id.tv_love_me_uid);
        tvAll = view.findViewById(R.id.tv_love_me_all);
        tvSend = view.findViewById(R.id.tv_love_me_send);
        tvGet = view.findViewById(R.id.tv_love_me_get);
        // These four layouts send their clicks to onClick, which switches on the view id.
        view.findViewById(R.id.layout_love_me_info).setOnClickListener(this);
        view.findViewById(R.id.layout_love_me_vip).setOnClickListener(this);
        view.findViewById(R.id.layout_love_me_book).setOnClickListener(this);
        view.findViewById(R.id.layout_love_me_collection).setOnClickListener(this);


        myListView = view.findViewById(R.id.mlv_love_me_func);
        adapterLoveMeFunc = new AdapterLoveMeFunc(activity);
        myListView.setAdapter(adapterLoveMeFunc);
        // Item clicks go to onItemClick, which dispatches on the adapter's item string rather than
        // on the position.
        myListView.setOnItemClickListener(this);

        tvTime = view.findViewById(R.id.tv_love_me_time);


    }

    //获取用户详情
    private void getUserInfo() {
        Map<String, String> params = new HashMap<>();
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/userInfoo", params, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse objJson, String describe) {
                // obj is assigned before the views are filled, so tap handlers see the new data as
                // soon as this callback has run.
                obj = objJson;
                //头像
                Utils.showImage(activity, objJson.avatar, R.drawable.default_head, ivHead);
                //昵称
                tvName.setText(getNameShow(objJson.username, objJson.nickname, objJson.mobile));
                //uid
                tvUid.setText("UID " + objJson.id);
                //不完善
                tvAll.setVisibility(objJson.data_completion == 0 ? View.VISIBLE : View.GONE);
                // The adapter picks its role-dependent rows from the response, and
                // notifyDataSetChanged makes the list redraw with them.
                adapterLoveMeFunc.setRolesShow(objJson);
                adapterLoveMeFunc.notifyDataSetChanged();
                // The badge query needs union_id, so it starts only after user info arrives and
                // does not run if this request fails.
                getUserVip(objJson.union_id);
            }


            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(activity, "网络开小差啦");
        });
    }

    //获取送出和收到的礼物数量
    private void getLoveDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/love/loveUserInfo", params, LoveDetailsResponse.class, new JsonHttpRepSuccessListener<LoveDetailsResponse>() {
            @Override
            public void onRequestSuccess(LoveDetailsResponse obj, String describe) {
                // An empty or null count is shown as "0"; any other value is shown as the server
                // sent it.
                tvSend.setText(Utils.isEmpty(obj.send_gift) ? "0" : obj.send_gift);
                tvGet.setText(Utils.isEmpty(obj.receive_gift)?"0":obj.receive_gift);
            }


            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(activity, "网络开小差啦");
        });
    }

    private String getNameShow(String username, String nickname, String mobile) {
        // Prefers nickname, then username, then mobile; for example, an empty nickname with
        // username "amy" gives "amy", and mobile is returned even when it is empty too.
        return !Utils.isEmpty(nickname) ? nickname : !Utils.isEmpty(username) ? username : mobile;
    }

    private String getTime(String time) {
        // Returns the first 10 characters, for example the first 10 of a 19-character timestamp;
        // null, empty or shorter strings give "".
        if (!Utils.isEmpty(time)) {
            if (time.length() >= 10) {
                return time.substring(0, 10);
            }
        }
        return "";
    }

    private int getGQDay(String expired) {
        long now = System.currentTimeMillis();
        // Whole days since expiry, truncated by integer division: 36 hours past expiry is
        // 129600000 ms / 86400000 = 1. It treats Utils.getTimeStamp as epoch milliseconds, the
        // same unit the comparison in getUserVip relies on.
        return (int) ((now - Utils.getTimeStamp(expired)) / 24 / 60 / 60 / 1000);
    }

    //获取到期
    private void getUserVip(String uid) {
        Map<String, String> params = new HashMap<>();
        params.put("union_id", uid);
        params.put("type", "1");
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/Vip/userVip", params, Vip1V1LevelResponse.class, new JsonHttpRepSuccessListener<Vip1V1LevelResponse>() {
            @Override
            public void onRequestSuccess(Vip1V1LevelResponse obj, String describe) {
                if (obj.vip_level == 3) {
                    ivVip.setImageResource(R.drawable.vip_wyls_icon);
                    ivVip.setVisibility(View.VISIBLE);
                } else if (obj.vip_level == 2) {
                    ivVip.setImageResource(R.drawable.vip_zs_icon);
                    ivVip.setVisibility(View.VISIBLE);
                } else if (obj.vip_level == 1) {
                    ivVip.setImageResource(R.drawable.vip_hs_icon);
                    ivVip.setVisibility(View.VISIBLE);
                } else {
                    getUserVip2(uid);
                }


                // Three outcomes: an empty limit_time shows "not opened", a future one shows the
                // date and "expires", and a past one shows "expired N days" from getGQDay.
                if (Utils.isEmpty(obj.limit_time)) {
                    tvTime.setText("未开通");
                } else {
                    if (System.currentTimeMillis() < Utils.getTimeStamp(obj.limit_time)) {
                        tvTime.setText(getTime(obj.limit_time) + "到期");
                        // This path only ever sets isVip to true; getUserVip2 can set it either
                        // way.
                        isVip = true;
                    } else {
                        tvTime.setText("已过期" + getGQDay(obj.limit_time) + "天");
                    }
                }
            }


            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            // On a transport failure the expiry text falls back to "not opened" and the type-2
            // query is still tried.
            tvTime.setText("未开通");
            getUserVip2(uid);

        });
    }

    /**
     * Read only by the "搜索用户" entry in onItemClick; it stays false until a membership query
     * reports an unexpired limit_time.
     */
    private boolean isVip = false;


    //获取到期
    private void getUserVip2(String union_id) {
        // Type-"2" query: the badge image is switched to love_me_vip first, then shown only while
        // limit_time lies in the future; an empty limit_time hides it.
        Map<String, String> params = new HashMap<>();
        params.put("union_id", union_id);
        params.put("type", "2");
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/Vip/userVip", params, Vip1V1LevelResponse.class, new JsonHttpRepSuccessListener<Vip1V1LevelResponse>() {
            @Override
            public void onRequestSuccess(Vip1V1LevelResponse obj, String describe) {
                try {
                    ivVip.setImageResource(R.drawable.love_me_vip);
                    if (Utils.isEmpty(obj.limit_time)) {
                        ivVip.setVisibility(View.GONE);
                    } else {
                        // Uses Utils.dateToStamp, not getTimeStamp; if parsing throws, the catch
                        // prints the trace and the badge keeps its previous visibility.
                        isVip = Utils.dateToStamp(obj.limit_time) > System.currentTimeMillis();
                        ivVip.setVisibility(isVip ? View.VISIBLE : View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            // On a transport failure the badge is hidden.
            ivVip.setImageResource(R.drawable.love_me_vip);
            ivVip.setVisibility(View.GONE);

        });
    }

    private void showConfirmDialog() {
        // Built once and reused. A non-cancel result opens LoveAuthSubmitActivity.
        if (confirmDialog == null) {
            // Reached from the VIP branch of onClick when matrimonial_real_status is neither "1"
            // nor "2".
            confirmDialog = new ConfirmDialog(activity, "提示", "请先实名认证后再购买", "取消", "认证");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        startActivity(new Intent(activity, LoveAuthSubmitActivity.class));
                    }
                }

            });
        }
        confirmDialog.show();

    }


    ///跳转会话页面
    private void goChat() {
        // Uses obj.marriage_pid as the chat id and obj.binding_huechys as the title, so obj must
        // already be loaded; chatType 1 with the gift option turned off.
        Bundle bundle = new Bundle();
        bundle.putString("chatId", obj.marriage_pid);
        bundle.putString("chatName", obj.binding_huechys);
        bundle.putInt("chatType", 1);
        bundle.putBoolean("showGift", false);
        startActivity(new Intent(activity, ChatActivity.class).putExtras(bundle));
    }

    //角色选择弹窗
    private void showRoleDialog() {
        if (confirmDialogRole == null) {
            // Shown when obj.roles is not 4; a non-cancel result starts MainActivity with the isMe
            // extra and FLAG_ACTIVITY_NEW_TASK before App.getInstance().exit() is called.
            confirmDialogRole = new ConfirmDialog(activity, "提示", "仅会员可购买VIP\n请前往“我的”切换", "我已知晓", "去切换");
            confirmDialogRole.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        startActivity(new Intent(activity, MainActivity.class).putExtra("isMe", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        App.getInstance().exit();
                    }
                }
            });
        }
        confirmDialogRole.show();
    }

    //信息不完善弹窗
    private void showInfoDialog() {
        if (confirmDialogInfo == null) {
            // Shown when data_completion is 0; a non-cancel result opens BaseInfoAllActivity.
            confirmDialogInfo = new ConfirmDialog(activity, "提示", "您的个人资料未完善\n是否立即完善", "我已知晓", "去完善");
            confirmDialogInfo.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        startActivity(new Intent(activity, BaseInfoAllActivity.class));
                    }
                }
            });
        }
        confirmDialogInfo.show();
    }

    private void getOrder() {
        Map<String, String> params = new HashMap<>();
        // Lists orders for obj.marriage_pid with type "10" and uses only the first entry; a null
        // response, a null list or an empty list each open LoveBookActivity instead.
        params.put("love_gift_id", obj.marriage_pid);
        params.put("type", "10");
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/love/loveOrderList", params, LoveOrderResponse.class, new JsonHttpRepSuccessListener<LoveOrderResponse>() {
            @Override
            public void onRequestSuccess(LoveOrderResponse objJson, String describe) {
                if (objJson != null) {
                    if (objJson.data != null) {
                        if (objJson.data.size() > 0) {
                            LoveOrderResponse.LoveOrder order = objJson.data.get(0);
                            orderId = order.id;
                            // Only pay_status 1 or 5 lead to a call; any other status opens the
                            // booking page.
                            if (order.pay_status == 1 || order.pay_status == 5) {
                                //拨打电话
                                String toId = order.love_gift_id;
                                long now = System.currentTimeMillis();
                                // The slot ends at room_time plus duration minutes, or at now plus
                                // duration when room_time is empty; for example, room_time 10
                                // minutes ago with duration 30 gives 1200 seconds left.
                                Calendar calendar = Calendar.getInstance();
                                if (!Utils.isEmpty(order.room_time)) {
                                    calendar.setTime(Utils.strTodate(order.room_time));
                                }
                                if (order.duration > 0) {
                                    calendar.add(Calendar.MINUTE, order.duration);
                                }
                                long end = calendar.getTimeInMillis();
                                countDownTime = (end - now) / 1000;
                                Utils.loge("=========" + countDownTime);
                                // A slot already over (zero or negative seconds, for example an
                                // empty room_time with duration 0) is marked status "3" and the
                                // booking page opens instead of a call.
                                if (countDownTime <= 0) {
                                    setOrderStatus("3");

                                    startActivity(new Intent(activity, LoveBookActivity.class).putExtra("hnId", obj.marriage_pid));

                                } else {
                                    TUICallDefine.CallParams params = new TUICallDefine.CallParams();
                                    params.offlinePushInfo = OfflinePushInfoConfig.createOfflinePushInfo(activity);
                                    // The order id travels with the call as userData.
                                    params.userData = order.id;
                                    TUICallKit TuiCallKit = TUICallKit.createInstance(activity);
                                    TuiCallKit.setOnOperaListener(new TUICallKit.OnOperaListener() {
                                        @Override
                                        public void onCallBegin() {
                                            // pay_status 1 marks the order "2" and calls
                                            // enterRoom, which restarts the countdown at the full
                                            // duration from now; pay_status 5 resumes with the
                                            // seconds computed above.
                                            if (order.pay_status == 1) {
                                                setOrderStatus("2");

                                                enterRoom(order.user_id, order.duration);

                                            } else if (order.pay_status == 5) {
                                                Utils.loge(">>>>>>>>>>>>>>>>>" + countDownTime);
                                                if (countDownTime > 0) {

                                                    startTimeCount2();
                                                }
                                            }


                                        }

                                        @Override
                                        public void onCallCancelled() {
                                            // Call-engine callbacks post stopTimeCount to the main
                                            // thread; stopTimeCount is synchronized on the
                                            // fragment, the same lock the countdown runnable
                                            // takes.
                                            runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stopTimeCount();
                                                }
                                            });

                                        }

                                        @Override
                                        public void onCallEnd() {
                                            runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stopTimeCount();
                                                }
                                            });

                                        }


                                    });
                                    // cate 1 places a video call and cate 2 an audio call; any
                                    // other value places no call even though the listener is
                                    // already registered.
                                    if (order.cate == 1) {//视频
                                        TuiCallKit.call(toId, TUICallDefine.MediaType.Video, params, null);
                                    } else if (order.cate == 2) {//语音
                                        TuiCallKit.call(toId, TUICallDefine.MediaType.Audio, params, null);
                                    }
                                }
                            } else {
                                startActivity(new Intent(activity, LoveBookActivity.class).putExtra("hnId", obj.marriage_pid));
                            }
                        } else {
                            //预约页面
                            startActivity(new Intent(activity, LoveBookActivity.class).putExtra("hnId", obj.marriage_pid));
                        }
                    } else {
                        //预约页面
                        startActivity(new Intent(activity, LoveBookActivity.class).putExtra("hnId", obj.marriage_pid));
                    }
                } else {
                    //预约页面
                    startActivity(new Intent(activity, LoveBookActivity.class).putExtra("hnId", obj.marriage_pid));
                }
            }


            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(activity, "网络开小差啦");

        });

    }


    private void runOnMainThread(Runnable r) {
        // A null runnable is ignored; anything else is queued on mMainHandler and runs later, not
        // inline.
        if (r != null) {
            mMainHandler.post(r);
        }
    }

    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The HandlerThread is created and started once per process because the field is static; a new
     * Handler is built on its looper on each call.
     */
    private void createTimeHandler() {
        if (mTimeHandlerThread == null) {
            mTimeHandlerThread = new HandlerThread("time-count-thread-2");
            mTimeHandlerThread.start();
        }
        mTimeHandler = new Handler((mTimeHandlerThread.getLooper()));
    }

    private static HandlerThread mTimeHandlerThread;
    private Handler mTimeHandler;
    /**
     * Acts as a token: non-null means a countdown is scheduled, and stopTimeCount nulls it so any
     * already-queued run sees a different instance and returns.
     */
    private Runnable mTimeRunnable;


    private synchronized void startTimeCount2() {
        // An existing countdown is left running rather than started twice, which would decrement
        // countDownTime twice per second.
        if (mTimeRunnable != null) {
            return;
        }
        mTimeRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (LoveMeFragment.this) {
                    if (mTimeRunnable != this) {
                        return;
                    }
                    //倒计时
                    --countDownTime;
                    Utils.loge("====" + countDownTime);
                    // Only an exact 0 triggers the hang-up; callers start the countdown only when
                    // countDownTime is above 0, so decrementing by one reaches 0.
                    if (countDownTime == 0) {//时间到
                        TUICallEngine.createInstance(activity).hangup(null);
                        //修改订单状态
                        setOrderStatus("3");
                        stopTimeCount();

                    }
                    // Checked again because stopTimeCount above nulls mTimeRunnable, and a stopped
                    // countdown must not reschedule itself.
                    if (mTimeRunnable == this) {
                        mTimeHandler.postDelayed(this, 1000);
                    }
                }
            }
        };
        if (mTimeHandler == null) {
            createTimeHandler();
        }
        mTimeHandler.post(mTimeRunnable);
    }


    private synchronized void stopTimeCount() {
        // Removes any queued run of the current runnable; clearing the field then stops a run that
        // is already executing from reposting.
        if (mTimeHandler != null) {
            mTimeHandler.removeCallbacks(mTimeRunnable);
        }
        mTimeRunnable = null;
    }

    private void enterRoom(String partId, int countTime) {
        Map<String, String> params = new HashMap<>();
        // The partner id comes from order.user_id, and orderId is sent as both order_id and
        // room_id, so getOrder must have set orderId first.
        params.put("user_id", partId);
        params.put("order_id", orderId);
        params.put("room_id", orderId);
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/Order/getRoom", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                long now = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                // The countdown restarts from now plus countTime minutes; 15 minutes gives 900
                // seconds, and a result of 0 or less starts no countdown.
                calendar.add(Calendar.MINUTE, countTime);
                long end = calendar.getTimeInMillis();
                countDownTime = (end - now) / 1000;
                if (countDownTime > 0) {
                    //倒计时
                    startTimeCount2();
                }

            }


            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(activity, "网络开小差啦");

        });
    }

    private void startTimeCount3() {
        // A Timer-based countdown: a new Timer each call, first run at once and then every 1000
        // ms, decrementing on the timer thread and checking for zero on the UI thread, where it
        // cancels the timer, hangs up and posts status "3".
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //UI线程更新UI
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countDownTime == 0) {//时间到
                            timer.cancel();
                            TUICallEngine.createInstance(activity).hangup(null);
                            //修改订单状态
                            setOrderStatus("3");


                        }
                    }
                });
                //执行倒计时
                countDownTime--;
                Utils.loge("====" + countDownTime);
            }

        }, 0, 1000);

    }

    private void setOrderStatus(String type) {
        Map<String, String> params = new HashMap<>();
        // Type "2" is sent when a pay_status 1 call begins, and "3" when the countdown ends or the
        // slot has already passed; success and server failures are ignored, and only transport
        // failures show a toast.
        params.put("order_id", orderId);
        params.put("type", type);
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/Order/cancelDetail", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {

            }


            @Override
            public void onRequestFail(int code, Object data, String describe) {

            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(activity, "网络开小差啦");

        });
    }

    @Override
    public void onClick(View view) {
        // The VIP tile checks in order: obj not loaded does nothing, roles other than 4 shows the
        // role dialog, incomplete data shows the info dialog, real-name status "1" opens
        // VipActivity, "2" shows a review toast, and anything else shows the real-name dialog.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.layout_love_me_info:
                startActivity(new Intent(activity, MyLoveDetailsActivity.class));
                break;
            case R.id.layout_love_me_vip:
                //VIP
                if (obj == null) {
                    break;
                }
                if (obj.roles != 4) {
                    showRoleDialog();
                } else {
                    //会员
                    if (obj.data_completion == 0) {
                        showInfoDialog();
                    } else {
                        //信息完善
                        if (!Utils.isEmpty(obj.matrimonial_real_status) && obj.matrimonial_real_status.equals("1")) {
                            startActivity(new Intent(activity, VipActivity.class));
                        } else if (!Utils.isEmpty(obj.matrimonial_real_status) && obj.matrimonial_real_status.equals("2")) {
                            Utils.showToast(activity, "实名认证审核中");
                        } else {
                            showConfirmDialog();
                        }
                    }
                }
                break;
            case R.id.layout_love_me_book:
                //视频语音预约
                startActivity(new Intent(activity, Vip1V1Activity.class));
                break;
            case R.id.layout_love_me_collection:
                //我的收藏

                startActivity(new Intent(activity, LoveCollectionActivity.class).putExtra("isLoveMe",true));

                break;


        }
    }

    //红娘认证，是否认证过
    private boolean roleHas5() {
        // True when any entry of obj.role_play has id "5"; a null list gives false.
        boolean res = false;
        if (obj.role_play == null) {
            return false;
        }
        for (ShareDataResponse data : obj.role_play) {
            if (data.id.equals("5")) {
                res = true;
                break;
            }
        }
        return res;
    }

    //联盟合伙人认证，是否认证过
    private boolean roleHas18() {
        // Same scan as roleHas5, for id "18".
        boolean res = false;
        if (obj.role_play == null) {
            return false;
        }
        for (ShareDataResponse data : obj.role_play) {
            if (data.id.equals("18")) {
                res = true;
                break;
            }
        }
        return res;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // The cast expects the adapter's items to be Strings, and the cases below match their
        // displayed text, so renaming an item in the adapter stops its case from matching.
        String action = (String) adapterView.getItemAtPosition(pos);
        if (Utils.isEmpty(action)) {
            return;
        }
        switch (action) {
            case "搜索用户":
                // Gated by isVip, which only the two membership queries set.
                if(isVip) {
                    startActivity(new Intent(activity, LoveSearchActivity.class));
                }else{
                    Utils.showToast(activity,"该功能为VIP专享");
                }
                break;
            case "我的收益":
                startActivity(new Intent(activity, LoveIncomeActivity.class));
                break;
            case "黑名单":
                startActivity(new Intent(activity, BlackActivity.class));
                break;
            case "我的相册":
                startActivity(new Intent(activity, PhotoActivity.class));
                break;
            case "绑定红娘":
                //绑定
                if (!Utils.isEmpty(obj.marriage_pid) && !obj.marriage_pid.equals("0")) {
                    startActivity(new Intent(activity, BindActivity.class).putExtra("idStr", obj.marriage_pid));
                } else {
                    startActivity(new Intent(activity, BindHNActivity.class));
                }
                break;
            case "我的认证":
                if (!Utils.isEmpty(obj.matrimonial_real_status) && obj.matrimonial_real_status.equals("1")) {
                    Utils.showToast(activity, "已实名认证");
                } else if (!Utils.isEmpty(obj.matrimonial_real_status) && obj.matrimonial_real_status.equals("2")) {
                    Utils.showToast(activity, "实名认证审核中");
                } else {
                    startActivity(new Intent(activity, LoveAuthSubmitActivity.class));
                }
                break;
            case "我的会员":

                startActivity(new Intent(activity, LoveMemberActivity.class));

                break;
            case "设置":

                startActivity(new Intent(activity, LoveSetActivity.class));

                break;
            case "红娘认证":
                // Soubrette_check 1 alone is not enough: without role "5" the user is sent to
                // ZFHAuthActivity, started for a result with request code 0, as for any status
                // other than 2.
                if (obj.Soubrette_check == 1 && roleHas5( )) {
                    Utils.showToast(activity, "您已经是红娘了");
                } else if (obj.Soubrette_check == 2) {
                    startActivity(new Intent(activity, CheckingActivity.class));
                } else {
                    startActivityForResult(new Intent(activity, ZFHAuthActivity.class).putExtra("type", "5"), 0);
                }
                break;
            case "联盟合伙人认证":
                // Mirrors the case above for role "18", but SQZFHAuthActivity is started without a
                // result and is given union_id.
                if (obj.Soubrette_check == 1 && roleHas18()) {
                    Utils.showToast(activity, "您已经是联盟合伙人了");
                } else if(obj.Soubrette_check == 2){
                    startActivity(new Intent(activity, CheckingActivity.class));
                }else {
                    startActivity(new Intent(activity, SQZFHAuthActivity.class).putExtra("unionId", obj.union_id));
                }
                break;
            case "分享给朋友":
                // Clears the shared Const.isClickShare flag before opening the share page with
                // isAuth false.
                if (Const.isClickShare){
                    Const.isClickShare=false;
                }
                startActivity(new Intent(activity, ShareActivity.class).putExtra("isAuth",false));
                break;


        }
    }


}

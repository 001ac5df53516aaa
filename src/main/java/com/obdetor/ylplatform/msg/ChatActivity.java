/*
 * Runs a one-to-one chat screen on top of the base chat activity and adds timed voice and video
 * call orders, gifts, reporting and blocking of the chat partner. initChat builds the chat
 * fragment and its presenter, saves the partner id and gift flag to shared preferences, asks the
 * server for pricing to decide whether the service button shows, and prepares a background looper.
 * Each onResume fetches the order list and rebuilds the service button's handler, which either
 * opens the service order screen or places a call. While a call runs, a once-per-second task on
 * the background looper counts down the shared countDownTime field, then hangs up and reports the
 * order status. The report, block and gift actions go through dialogs built on first use, each of
 * which posts to a server endpoint.
 */
package com.obdetor.ylplatform.msg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.love.LoveServiceActivity;
import com.obdetor.ylplatform.me.ReportActivity;
import com.obdetor.ylplatform.me.WalletActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.GiftResponse;
import com.obdetor.ylplatform.response.LoveOrderResponse;
import com.obdetor.ylplatform.response.PeoplePriceResponse;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectGiftDialog;
import com.obdetor.ylplatform.view.SelectStrTypesDialog;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuicallengine.TUICallDefine;
import com.tencent.qcloud.tuikit.tuicallengine.TUICallEngine;
import com.tencent.qcloud.tuikit.tuicallkit.TUICallKit;
import com.tencent.qcloud.tuikit.tuicallkit.config.OfflinePushInfoConfig;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIBaseChatActivity;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity;
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatFragment;
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class ChatActivity extends TUIBaseChatActivity {
    /**
     * The tag is taken from the library's own C2C chat activity class, so log lines from this
     * screen appear under that class's name.
     */
    private static final String TAG = TUIC2CChatActivity.class.getSimpleName();
    private C2CChatPresenter presenter;

    private TUIC2CChatFragment chatFragment;
    /**
     * The partner's id from ChatInfo; it serves as the user id for pricing, the order filter, the
     * report target and the block target.
     */
    private String teacherId;
    private String teacherName;
    private boolean showGift;
    /**
     * Filled once with parsed gifts in getGift and handed to SelectGiftDialog, so both share this
     * one list instance.
     */
    private List<GiftResponse> list;
    private SelectGiftDialog selectGiftDialog;

    @Override
    public void initChat(ChatInfo info) {
        TUIChatLog.i(TAG, "inti chat " + info);
        list = new ArrayList<>();
        // A chat that is not one-to-one is only logged and toasted; setup still goes on with the
        // same info.
        if (!TUIChatUtils.isC2CChat(info.getType())) {
            TUIChatLog.e(TAG, "init C2C chat failed , chatInfo = " + info);
            ToastUtil.toastShortMessage("init c2c chat failed.");
        }

        SharedPreferences sp = getSharedPreferences("myt_national_data", 0);
        SharedPreferences.Editor se = sp.edit();
        // The partner id and, further down, the gift flag go into the same editor and are written
        // together by the single apply call after the fragment is committed.
        se.putString("consult_uid", info.getId());
        teacherId = info.getId();
        teacherName = info.getChatName();
        chatFragment = new TUIC2CChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("chatInfo", info);
        chatFragment.setArguments(bundle);
        presenter = new C2CChatPresenter();
        presenter.initListener();
        chatFragment.setPresenter(presenter);
        chatFragment.setOnRightClickListener(new TUIC2CChatFragment.OnRightListener() {
            @Override
            public void onRightClick() {
                showSelectTypeDialog();
            }
        });
        // commitAllowingStateLoss lets the fragment swap go through even if the activity state was
        // already saved, at the cost of the swap being lost if that state is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.empty_view, chatFragment).commitAllowingStateLoss();
        showGift = getIntent().getBooleanExtra("showGift", false);
        se.putBoolean("showGift", showGift);
        se.apply();
        ivGift.setVisibility(showGift ? View.VISIBLE : View.GONE);
        ivGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGift();
            }
        });
        // The pricing request and the time thread are both set up here, once per initChat;
        // createTimeHandler must run before any countdown because startTimeCount2 and
        // stopTimeCount use mTimeHandler.
        getPeoplePrice();
        createTimeHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order list is fetched again on every resume, so the service button always acts on
        // the orders from the most recent resume, for example after the user returns from placing
        // an order.
        getOrder();
    }

    private void getPeoplePrice() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", teacherId);
        AsynHttpRequest.httpPostMAP(this, "https://api.example/api/love/loveSetInfo",
                map, PeoplePriceResponse.class,
                new JsonHttpRepSuccessListener<PeoplePriceResponse>() {
                    @Override
                    public void onRequestSuccess(PeoplePriceResponse obj, String describe) {
                        // The service button shows only when gifts are enabled, offline equals
                        // "1", and both the voice and the video price are non-empty; a null
                        // response or any missing price hides it.
                        ivService.setVisibility(showGift && obj != null && !Utils.isEmpty(obj.offline) && obj.offline.equals("1") && !Utils.isEmpty(obj.voice_price) && !Utils.isEmpty(obj.video_price) ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(ChatActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(ChatActivity.this, "网络开小差啦");
                });
    }

    private void getOrder() {
        Map<String, String> map = new HashMap<String, String>();
        // Orders are filtered by the partner id together with the fixed type "10".
        map.put("love_gift_id", teacherId);
        map.put("type", "10");
        AsynHttpRequest.httpPostMAP(this, "https://api.example/api/love/loveOrderList",
                map, LoveOrderResponse.class,
                new JsonHttpRepSuccessListener<LoveOrderResponse>() {
                    @Override
                    public void onRequestSuccess(LoveOrderResponse obj, String describe) {
                        // The listener captures this response, so each resume replaces it with one
                        // bound to the newest order list.
                        ivService.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With no orders at all, the click opens the service order screen
                                // for this partner instead of calling.
                                if (obj == null || obj.data == null || obj.data.size() <= 0) {
                                    //直接用户发布服务
                                    startActivity(new Intent(ChatActivity.this, LoveServiceActivity.class).putExtra("teacherId", teacherId).putExtra("teacherName", teacherName));
                                    return;
                                }
                                // Only the first order in the list is considered; its id becomes
                                // orderId, which setOrderStatus and enterRoom send later.
                                LoveOrderResponse.LoveOrder loveOrder = obj.data.get(0);
                                orderId = loveOrder.id;
                                // Only pay_status 1 or 5 can lead to a call; any other status
                                // sends the user to order again.
                                if ((loveOrder.pay_status != 1 && loveOrder.pay_status != 5)) {
                                    startActivity(new Intent(ChatActivity.this, LoveServiceActivity.class).putExtra("teacherId", teacherId).putExtra("teacherName", teacherName));
                                    return;
                                }
                                String userId = loveOrder.love_gift_id;
                                // Remaining seconds are room_time plus duration minutes minus now;
                                // with an empty room_time the calendar stays at now, so the result
                                // is about duration times 60. For example, room_time 10:00,
                                // duration 30 and now 10:20 give 600 seconds.
                                long l1 = System.currentTimeMillis();
                                Calendar cal = Calendar.getInstance();
                                if (!Utils.isEmpty(loveOrder.room_time)) {
                                    cal.setTime(Utils.strTodate(loveOrder.room_time));
                                }
                                if (loveOrder.duration > 0) {
                                    cal.add(Calendar.MINUTE, loveOrder.duration);
                                }
                                long l2 = cal.getTimeInMillis();
                                countDownTime = (l2 - l1) / 1000;
                                Utils.loge("=========" + countDownTime);
                                // An order whose time is used up is marked with status "3", using
                                // the orderId set just above, before the order screen opens.
                                if (countDownTime <= 0) {
                                    //如果订单到期 则修改订单状态重新下单
                                    setOrderStatus("3");
                                    startActivity(new Intent(ChatActivity.this, LoveServiceActivity.class).putExtra("teacherId", teacherId).putExtra("teacherName", teacherName));
                                    return;
                                }
                                TUICallDefine.CallParams callParams = new TUICallDefine.CallParams();
                                callParams.offlinePushInfo = OfflinePushInfoConfig.createOfflinePushInfo(ChatActivity.this);
                                // The order id travels with the call as user data.
                                callParams.userData = loveOrder.id;
                                TUICallKit tuiCallKit = TUICallKit.createInstance(ChatActivity.this);

                                tuiCallKit.setOnOperaListener(new TUICallKit.OnOperaListener() {
                                    @Override
                                    public void onCallBegin() {
                                        // For status 1 the order is marked "2" and enterRoom
                                        // starts a fresh full-length countdown once the server
                                        // answers; for status 5 the countdown resumes from the
                                        // seconds computed at click time.
                                        if (loveOrder.pay_status == 1) {
                                            //设置为使用中
                                            setOrderStatus("2");
                                            enterRoom(loveOrder.user_id, loveOrder.duration);
                                        } else if (loveOrder.pay_status == 5) {
                                            Utils.loge(">>>>>>>>>>>>>>>>>" + countDownTime);
                                            if (countDownTime > 0) {
                                                startTimeCount2();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCallCancelled() {
                                        // Stopping is posted to the main looper handler;
                                        // stopTimeCount is synchronized, so it does not clash with
                                        // a tick running on the time thread.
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

                                // cate 1 places a video call and cate 2 an audio call; any other
                                // value places no call, although the listener above is already
                                // set.
                                if (loveOrder.cate == 1) {
                                    //视频
                                    tuiCallKit.call(userId, TUICallDefine.MediaType.Video, callParams, null);
                                } else if (loveOrder.cate == 2) {
                                    tuiCallKit.call(userId, TUICallDefine.MediaType.Audio, callParams, null);
                                }
                            }
                        });
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(ChatActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(ChatActivity.this, "网络开小差啦");
                });
    }

    /**
     * Volatile because it is written from response and click handlers and decremented on the time
     * thread.
     */
    private volatile long countDownTime = 0;

    /**
     * Null actions are dropped; everything else is queued on the main looper in post order.
     */
    private void runOnMainThread(Runnable action) {
        if (action != null) {
            mMainHandler.post(action);
        }
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The thread is static, so it is started once and then reused by later instances of this
     * activity; each call still binds a new Handler to its looper.
     */
    private void createTimeHandler() {
        if (mTimeHandlerThread == null) {
            mTimeHandlerThread = new HandlerThread("time-count-thread-2");
            mTimeHandlerThread.start();
        }
        mTimeHandler = new Handler(mTimeHandlerThread.getLooper());
    }

    private Runnable mTimeRunnable;
    private Handler mTimeHandler;
    private static HandlerThread mTimeHandlerThread;

    /**
     * The early return keeps a second call from starting a parallel countdown while one is active,
     * for example when onCallBegin and the enterRoom response both try to start one.
     */
    private synchronized void startTimeCount2() {
        if (mTimeRunnable != null) {
            return;
        }

        mTimeRunnable = new Runnable() {
            @Override
            public void run() {
                // This locks the same monitor as the synchronized methods. A tick that was already
                // dequeued when stopTimeCount ran finds mTimeRunnable no longer equal to itself
                // and exits without rescheduling.
                synchronized (ChatActivity.this) {
                    if (mTimeRunnable != this) {
                        return;
                    }
                    // The first tick runs at once, so a start value of 3 reaches 0 on the third
                    // tick, about two seconds later, which hangs up, reports "3" and clears the
                    // runnable.
                    countDownTime--;
                    Utils.loge("====" + countDownTime);
                    if (countDownTime == 0) {
                        TUICallEngine.createInstance(ChatActivity.this).hangup(null);
                        setOrderStatus("3");
                        stopTimeCount();
                        return;
                    }

                    mTimeHandler.postDelayed(this, 1000);
                }
            }
        };
        // The runnable is assigned before it is posted, so the identity check inside it passes on
        // the first tick.
        mTimeHandler.post(mTimeRunnable);
    }

    private synchronized void stopTimeCount() {
        // Passing a null runnable removes nothing, so this is harmless when no countdown is
        // running.
        mTimeHandler.removeCallbacks(mTimeRunnable);
        mTimeRunnable = null;
    }

    private void enterRoom(String user_id, int duration) {
        // orderId is sent as both order_id and room_id.
        Map map = new HashMap();
        map.put("user_id", user_id);
        map.put("order_id", orderId);
        map.put("room_id", orderId);
        AsynHttpRequest.httpPostMAP(ChatActivity.this, "https://api.example/api/Order/getRoom",
                map, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        // The countdown starts at the success time: duration minutes from now, so
                        // a duration of 30 yields 1800 seconds; a duration of 0 or less starts no
                        // countdown.
                        long l1 = System.currentTimeMillis();
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.MINUTE, duration);
                        long l2 = cal.getTimeInMillis();
                        countDownTime = (l2 - l1) / 1000;
                        if (countDownTime > 0) {
                            startTimeCount2();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(ChatActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(ChatActivity.this, "网络开小差啦");
                });
    }

    /**
     * Uses a Timer that fires every second starting now. The decrement happens on the timer
     * thread, while the zero check, the hangup and the status report run later on the UI thread,
     * where the timer also cancels itself.
     */
    private void startTimeCount3() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countDownTime == 0) {
                            timer.cancel();
                            TUICallEngine.createInstance(ChatActivity.this).hangup(null);
                            setOrderStatus("3");
                        }
                    }
                });
                countDownTime--;
                Utils.loge("====" + countDownTime);
            }
        }, 0, 1000);
    }

    /**
     * Empty until an order button click sets it from the first order; both status updates and
     * enterRoom send whatever value it holds at that moment.
     */
    private String orderId = "";

    private void setOrderStatus(String status) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", orderId);
        map.put("type", status);
        // The outcome is ignored; only a network failure shows a toast.
        AsynHttpRequest.httpPostMAP(this, "https://api.example/api/Order/cancelDetail",
                map, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {

                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(ChatActivity.this, "网络开小差啦");
                });
    }

    private SelectStrTypesDialog selectTypesDialog;

    private void showSelectTypeDialog() {
        // The menu dialog is built once with two entries, report and block, and is reused on later
        // taps.
        if (selectTypesDialog == null) {
            List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse report = new StrTypesResponse();
            report.name = "举报";
            report.id = "1";
            list.add(report);
            StrTypesResponse black = new StrTypesResponse();
            black.name = "加入黑名单";
            black.id = "2";
            list.add(black);
            selectTypesDialog = new SelectStrTypesDialog(this, list, 0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int id) {
                    // The callback value is compared with 0 and 1: 0 opens the report screen for
                    // the partner with type "2", 1 asks for block confirmation, and any other
                    // value does nothing.
                    if (id == 0) {
                        startActivity(new Intent(ChatActivity.this, ReportActivity.class).putExtra("targetId", teacherId).putExtra("type", "2"));
                    } else if(id==1) {
                        showConfirmDialog();
                    }
                }
            });
        }
        selectTypesDialog.show();
    }

    private ConfirmDialog confirmDialog;

    private void showConfirmDialog() {
        // Built once; only the confirm choice, when isCancel is false, sends the block request.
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

    private void addBlack() {
        Map map = new HashMap();
        map.put("consult_id", teacherId);
        // Blocking is sent as a complaint with type "3" for this partner; on success the chat
        // screen closes.
        map.put("type", "3");
        AsynHttpRequest.httpPostMAP(this, "https://api.example/api/Order/orderComplaint",
                map, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        Utils.showToast(ChatActivity.this, "加入黑名单成功");
                        finish();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(ChatActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(ChatActivity.this, "网络开小差啦");
                });
    }

    private void getGift() {
        // The gift catalogue is requested on every gift tap, but it is parsed only while the
        // dialog does not yet exist.
        AsynHttpRequest.httpPostMAP(this, "https://api.example/api/love/loveGift",
                new HashMap<>(), JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String describe) {
                        try {
                            // Each gift object is parsed into the list created in initChat, which
                            // the gift dialog also holds. The dialog builds its views once from
                            // these items, so once it exists the list is left as it is.
                            if (selectGiftDialog == null) {
                                for (int i = 0, size = obj.length(); i < size; i++) {
                                    GiftResponse bean = new Gson().fromJson(obj.getJSONObject(i).toString(), GiftResponse.class);
                                    list.add(bean);
                                }
                            }
                            showGiftDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(ChatActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(ChatActivity.this, "网络开小差啦");
                });
    }

    private void sendGift(String gift, String pay_way) {
        Map map = new HashMap();
        map.put("gift", gift);
        map.put("type", "1");
        map.put("pay_way", pay_way);
        // The gift target comes from the launching intent's chatId extra, not from the partner id
        // taken from ChatInfo.
        map.put("love_gift_id", getIntent().getStringExtra("chatId"));
        AsynHttpRequest.httpPostMAP(this, "https://api.example/api/love/getOrderPayGift",
                map, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        Utils.showToast(ChatActivity.this, "赠送礼物成功");
                        if (selectGiftDialog != null && selectGiftDialog.isShowing()) {
                            selectGiftDialog.dismiss();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // A failure message containing the low-balance phrase opens the recharge
                        // prompt, and any other failure is toasted.
                        if (describe.contains("余额不足")) {
                            showConfirmDialog(describe);
                        } else {
                            Utils.showToast(ChatActivity.this, describe);
                        }
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(ChatActivity.this, "网络开小差啦");
                });
    }

    private ConfirmDialog confirmDialog2;

    private void showConfirmDialog(String msg) {
        // The message is fixed when the dialog is first built; later calls show the same dialog
        // with its first text. Confirming opens the wallet with request code 1.
        if (confirmDialog2 == null) {
            confirmDialog2 = new ConfirmDialog(this, "提示", msg, "取消", "去充值");
            confirmDialog2.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        startActivityForResult(new Intent(ChatActivity.this, WalletActivity.class), 1);
                    }
                }
            });
        }
        confirmDialog2.show();
    }

    private void showGiftDialog() {
        // The dialog is created with the shared list filled by getGift, so it must exist only
        // after that list has been filled; its add callback forwards the chosen gift and payment
        // way to sendGift.
        if (selectGiftDialog == null) {
            selectGiftDialog = new SelectGiftDialog(this, list);
            selectGiftDialog.setOnAddListener(new SelectGiftDialog.OnAddListener() {
                @Override
                public void onAddDone(String gift, String pay_way) {
                    sendGift(gift, pay_way);
                }
            });
        }
        selectGiftDialog.show();
    }
}

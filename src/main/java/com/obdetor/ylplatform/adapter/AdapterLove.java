/*
 * Shows a list of users with a follow toggle, and a call button for users who are online and have
 * prices. The button places a video or audio call through TUICallKit for the user's pending order.
 * A tap on it runs getOrder, which fetches the order and records orderId and the remaining seconds
 * in countDownTime, then either opens LoveServiceActivity or starts the call. The call kit
 * listener starts a one-second countdown on the time thread, either directly or after enterRoom
 * resets it, and stops the countdown when the call is cancelled or ends. When the countdown
 * reaches zero it hangs up and reports status 3 through setOrderStatus, which sends the stored
 * orderId.
 */
package com.obdetor.ylplatform.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.love.LoveServiceActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.LoveListResponse;
import com.obdetor.ylplatform.response.LoveOrderResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.LineBreakLayout;
import com.obdetor.ylplatform.view.RoundImageView;
import com.tencent.qcloud.tuikit.tuicallengine.TUICallDefine;
import com.tencent.qcloud.tuikit.tuicallengine.TUICallEngine;
import com.tencent.qcloud.tuikit.tuicallkit.TUICallKit;
import com.tencent.qcloud.tuikit.tuicallkit.config.OfflinePushInfoConfig;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the love list. It can also start a call from a row, and it runs a countdown on a
 * background thread, shared by every instance, to end that call.
 */
public class AdapterLove extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<LoveListResponse.LoveList> list;
    /**
     * Remaining call time in seconds. getOrder and enterRoom set it, and the countdown runnable
     * lowers it by one on each tick on the time thread.
     */
    private long countDownTime = 0L;
    /**
     * Id of the order from the most recent getOrder response. enterRoom and setOrderStatus both
     * read it, so they act on whatever order getOrder last stored.
     */
    private String orderId = "";
    /**
     * Posts work back to the UI thread; the call kit's cancel and end callbacks stop the countdown
     * through it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public AdapterLove(Context context, List<LoveListResponse.LoveList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        // The shared countdown thread starts when the first adapter is built.
        createTimeHandler();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LoveListResponse.LoveList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // The row is inflated and its children looked up only when nothing is recycled. Otherwise
        // the cached holder is read from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_love, null);
            vh = new ViewHolder();
            vh.ivHead = convertView.findViewById(R.id.iv_adapter_love_head);
            vh.tvName = convertView.findViewById(R.id.tv_adapter_love_name);
            vh.tvID = convertView.findViewById(R.id.tv_adapter_love_id);
            vh.tvAuth = convertView.findViewById(R.id.tv_adapter_love_auth);
            vh.tvAbout = convertView.findViewById(R.id.tv_adapter_love_about);
            vh.ivCare = convertView.findViewById(R.id.iv_adapter_love_care);
            vh.lblLabel = convertView.findViewById(R.id.lbl_adapter_love_label);
            vh.ivVip = convertView.findViewById(R.id.iv_adapter_love_vip);
            vh.ivCall = convertView.findViewById(R.id.iv_adapter_love_call);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final LoveListResponse.LoveList data = getItem(position);
        Utils.showImage(context, data.avatar, R.drawable.default_head, vh.ivHead);

        // The shown name falls back from nickname to username to mobile.
        vh.tvName.setText(getNameShow(data.username, data.nickname, data.mobile));
        // Gender 1 puts the man icon at the end of the name and 2 puts the woman icon. Any other
        // value passes resource 0, which clears an icon left by a recycled row.
        vh.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                data.gender == 1 ?
                        R.drawable.man :
                        data.gender == 2 ? R.drawable.woman : 0,
                0);

        vh.tvID.setText("UID " + data.id);
        vh.tvAbout.setText(data.about_me);

        // display_label is a comma-separated list, so "a,b" gives the two labels "a" and "b". An
        // empty or null value hides the label layout.
        if (!Utils.isEmpty(data.display_label)) {
            vh.lblLabel.setVisibility(View.VISIBLE);
            String[] labels = data.display_label.split(",");
            vh.lblLabel.setLoveLabels(Arrays.asList(labels));
        } else {
            vh.lblLabel.setVisibility(View.GONE);
        }

        // 用户认证
        boolean isAuth = !Utils.isEmpty(data.matrimonial_real_status) && data.matrimonial_real_status.equals("1");
        // The badge shows only when matrimonial_real_status is exactly "1".
        vh.tvAuth.setVisibility(isAuth ? View.VISIBLE : View.GONE);

        // vip
        vh.ivVip.setVisibility(data.vip == 1 || data.vip_plus == 1 ? View.VISIBLE : View.GONE);

        // offline 是否在线
        boolean showCall = !Utils.isEmpty(data.offline)
                && data.offline.equals("1")
                && !Utils.isEmpty(data.voice_price)
                && !Utils.isEmpty(data.video_price);
        // The call button needs offline equal to "1" and both a voice and a video price; if any of
        // them is missing, the button is hidden.
        vh.ivCall.setVisibility(showCall ? View.VISIBLE : View.GONE);
        // Listeners are set on every bind so each one captures this row's data after the view is
        // recycled.
        vh.ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrder(data);
            }
        });

        // A collect value of 1 means followed; any other value shows the unfollowed icon.
        vh.ivCare.setImageResource(data.collect == 1 ? R.drawable.care_true : R.drawable.care_false);
        vh.ivCare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collection(data);
            }
        });
        return convertView;
    }

    /**
     * Asks the server for type 10 orders tied to this user's id and acts on the first one
     * returned. If there is no order, or its pay_status is neither 1 nor 5, it opens
     * LoveServiceActivity for the user. Otherwise it computes the time left and either closes the
     * order or places the call.
     */
    private void getOrder(final LoveListResponse.LoveList data) {
        Map<String, Object> params = new HashMap<>();
        params.put("love_gift_id", data.id);
        params.put("type", "10");
        // Uses three callbacks: success, a server-reported failure that toasts its describe text,
        // and a network error handler that shows a fixed message.
        AsynHttpRequest.httpPostMAP(context, "https://api.example/api/love/loveOrderList", params,
                LoveOrderResponse.class,
                new JsonHttpRepSuccessListener<LoveOrderResponse>() {
                    @Override
                    public void onRequestSuccess(LoveOrderResponse object, String describe) {
                        if (object != null && object.data != null && object.data.size() > 0) {
                            final LoveOrderResponse.LoveOrder loveOrder = object.data.get(0);
                            // The id is stored before any branch runs, so a later setOrderStatus
                            // or enterRoom acts on this order.
                            orderId = loveOrder.id;
                            if (loveOrder.pay_status == 1 || loveOrder.pay_status == 5) {
                                final String love_gift_id = loveOrder.love_gift_id;
                                long now = System.currentTimeMillis();
                                // The end time is room_time plus duration minutes; without a
                                // room_time it starts from the current time. For example,
                                // room_time 10:00, duration 30 and a current time of 10:20 give an
                                // end of 10:30 and a countDownTime of 600 seconds. With no
                                // room_time and a duration of 0, the end is about now and the
                                // division truncates to 0.
                                Calendar calendar = Calendar.getInstance();
                                if (!Utils.isEmpty(loveOrder.room_time)) {
                                    calendar.setTime(Utils.strTodate(loveOrder.room_time));
                                }
                                if (loveOrder.duration > 0) {
                                    calendar.add(Calendar.MINUTE, loveOrder.duration);
                                }
                                long endTime = calendar.getTimeInMillis();
                                countDownTime = (endTime - now) / 1000;
                                Utils.loge("=========" + countDownTime);

                                // With no time left, the order is reported with status 3 and the
                                // user goes to LoveServiceActivity instead of being called.
                                if (countDownTime <= 0) {
                                    setOrderStatus("3");
                                    context.startActivity(new Intent(context, LoveServiceActivity.class)
                                            .putExtra("teacherId", data.id)
                                            .putExtra("teacherName", getNameShow(data.username, data.nickname, data.mobile)));
                                    return;
                                }

                                // userData carries the order id with the call, and the offline
                                // push info is built by OfflinePushInfoConfig.
                                TUICallDefine.CallParams params = new TUICallDefine.CallParams();
                                params.offlinePushInfo = OfflinePushInfoConfig.createOfflinePushInfo(context);
                                params.userData = loveOrder.id;
                                TUICallKit tuiCallKit = TUICallKit.createInstance(context);
                                tuiCallKit.setOnOperaListener(new TUICallKit.OnOperaListener() {
                                    @Override
                                    public void onCallBegin() {
                                        // For pay_status 1, the order is marked with status 2 and
                                        // enterRoom restarts the countdown from the full duration.
                                        // For pay_status 5, the countdown resumes from the seconds
                                        // computed above. startTimeCount2 itself posts the ticks
                                        // to the time thread.
                                        if (loveOrder.pay_status == 1) {
                                            setOrderStatus("2");
                                            enterRoom(loveOrder.user_id, loveOrder.duration);
                                        } else if (loveOrder.pay_status == 5) {
                                            if (countDownTime > 0) {
                                                startTimeCount2();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCallCancelled() {
                                        // stopTimeCount runs on the main thread. It takes the same
                                        // lock as a running tick, so it waits for any tick in
                                        // progress to finish.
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

                                // A cate of 1 places a video call and 2 places an audio call; any
                                // other value places no call.
                                if (loveOrder.cate == 1) {
                                    tuiCallKit.call(love_gift_id, TUICallDefine.MediaType.Video, params, null);
                                } else if (loveOrder.cate == 2) {
                                    tuiCallKit.call(love_gift_id, TUICallDefine.MediaType.Audio, params, null);
                                }
                            } else {
                                context.startActivity(new Intent(context, LoveServiceActivity.class)
                                        .putExtra("teacherId", data.id)
                                        .putExtra("teacherName", getNameShow(data.username, data.nickname, data.mobile)));
                            }
                        } else {
                            context.startActivity(new Intent(context, LoveServiceActivity.class)
                                    .putExtra("teacherId", data.id)
                                    .putExtra("teacherName", getNameShow(data.username, data.nickname, data.mobile)));
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(context, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
    }

    /**
     * A null runnable is ignored rather than posted.
     */
    private void runOnMainThread(Runnable runnable) {
        if (null != runnable) {
            mMainHandler.post(runnable);
        }
    }

    /**
     * This field is static, so a single countdown thread serves every AdapterLove instance.
     */
    private static HandlerThread mTimeHandlerThread;
    /**
     * Each instance's handler on the shared thread; countdown ticks run there, not on the UI
     * thread.
     */
    private Handler mTimeHandler;
    /**
     * The active tick. It is non-null while a countdown runs and is compared by identity, so a
     * runnable that has been replaced or cleared stops rescheduling itself.
     */
    private Runnable mTimeRunnable;

    /**
     * The thread is created only if no earlier instance created it. Each instance gets a new
     * Handler bound to that thread's looper.
     */
    private void createTimeHandler() {
        if (mTimeHandlerThread == null) {
            mTimeHandlerThread = new HandlerThread("time-count-thread-2");
            mTimeHandlerThread.start();
        }
        mTimeHandler = new Handler(mTimeHandlerThread.getLooper());
    }

    /**
     * Starts at most one countdown per instance: a second call while a tick is active returns at
     * once. The first tick is posted without delay, so countDownTime drops by one right away.
     */
    private synchronized void startTimeCount2() {
        if (mTimeRunnable != null) {
            return;
        }
        mTimeRunnable = new Runnable() {
            @Override
            public void run() {
                // Takes the same lock as startTimeCount2 and stopTimeCount, so a stop made between
                // ticks is seen here and this runnable exits without rescheduling.
                synchronized (AdapterLove.this) {
                    if (mTimeRunnable != this) {
                        return;
                    }
                    countDownTime -= 1;
                    Utils.loge("====" + countDownTime);
                    // Only the exact value 0 ends the call. For example, with 3 seconds left, the
                    // third tick hangs up, reports status 3 and stops the countdown.
                    if (countDownTime == 0L) {
                        TUICallEngine.createInstance(context).hangup(null);
                        setOrderStatus("3");
                        stopTimeCount();
                    }
                    // Once stopTimeCount has cleared mTimeRunnable this check fails, so the final
                    // tick does not post itself again.
                    if (mTimeRunnable == this) {
                        mTimeHandler.postDelayed(this, 1 * 1000);
                    }
                }
            }
        };
        mTimeHandler.post(mTimeRunnable);
    }

    /**
     * Removes any pending tick and clears the active runnable. Because startTimeCount2 and each
     * tick check that field, this ends the old countdown and lets a new one start.
     */
    private synchronized void stopTimeCount() {
        mTimeHandler.removeCallbacks(mTimeRunnable);
        mTimeRunnable = null;
    }

    /**
     * Posts the user id, with orderId sent as both the order id and the room id. On success it
     * restarts countDownTime from the full duration; for example, 30 minutes gives 1800 seconds.
     * If a countdown is already running, startTimeCount2 leaves it in place and only countDownTime
     * is replaced.
     */
    private void enterRoom(String user_id, final int duration) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("order_id", orderId);
        params.put("room_id", orderId);
        AsynHttpRequest.httpPostMAP(context, "https://api.example/api/Order/getRoom", params,
                Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object object, String describe) {
                        long now = System.currentTimeMillis();
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.MINUTE, duration);
                        long endTime = calendar.getTimeInMillis();
                        countDownTime = (endTime - now) / 1000;
                        if (countDownTime > 0) {
                            startTimeCount2();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(context, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
    }

    /**
     * Sends the given status code for the current orderId; the call flow sends codes 2 and 3.
     * Server responses are ignored, and only a network error shows a toast.
     */
    private void setOrderStatus(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("type", type);
        AsynHttpRequest.httpPostMAP(context, "https://api.example/api/Order/cancelDetail", params,
                Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object object, String describe) {
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
    }

    /**
     * Toggles follow: it sends is_attention 2 when collect is 1, else 1. On success it flips
     * collect between 1 and 2 locally and redraws the list, so a start value of 0 becomes 1.
     */
    private void collection(final LoveListResponse.LoveList data) {
        Map<String, Object> params = new HashMap<>();
        params.put("attention_id", data.id);
        params.put("is_attention", data.collect == 1 ? "2" : "1");
        AsynHttpRequest.httpPostMAP(context, "https://api.example/api/love/collectLove", params,
                Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object object, String describe) {
                        data.collect = data.collect == 1 ? 2 : 1;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(context, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
    }

    /**
     * Returns the first non-empty value of nickname and username. If both are empty it returns
     * mobile as given, even if mobile is empty too.
     */
    private String getNameShow(String username, String nickname, String mobile) {
        String name;
        if (!Utils.isEmpty(nickname)) {
            name = nickname;
        } else if (!Utils.isEmpty(username)) {
            name = username;
        } else {
            name = mobile;
        }
        return name;
    }

    /**
     * Holds the child views of one inflated row and is stored as that row's tag.
     */
    class ViewHolder {
        RoundImageView ivHead;
        TextView tvName, tvID, tvAuth, tvAbout;
        ImageView ivCare, ivVip, ivCall;
        LineBreakLayout lblLabel;
    }
}

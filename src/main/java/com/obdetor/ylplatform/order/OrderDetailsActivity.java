/*
 * Shows one consultation order, fetched from the server by the "orderId" intent extra, and
 * rebuilds its labels and three action buttons from the order's pay_status and from whether the
 * signed-in user is the order's consultant or its client. getOrderDetails is the hub. onCreate, a
 * successful Alipay result, a finished WeChat payment seen in onResume, every cancelDetail action
 * and entering a room all call it to refetch and redraw. The obj field holds the last response and
 * is read by most actions. Entering a room registers with the server, logs into TUI if needed,
 * then starts a video or audio call or opens a chat according to the order category, while a Timer
 * counts down the remaining session time.
 */
package com.obdetor.ylplatform.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.home.TeacherDetailsActivity;
import com.obdetor.ylplatform.me.EvaluateActivity;
import com.obdetor.ylplatform.me.ReportActivity;
import com.obdetor.ylplatform.me.ServiceActivity;
import com.obdetor.ylplatform.msg.ChatActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.OrderDetailsResponse;
import com.obdetor.ylplatform.response.PayInfoResponse;
import com.obdetor.ylplatform.tools.PayResult;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.SelectShareWechatDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuikit.tuicallengine.TUICallDefine;
import com.tencent.qcloud.tuikit.tuicallkit.TUICallKit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends BaseActivity, from which it inherits preferences, the source of the current user id and
 * signature, and an onClick that is extended below.
 */
public class OrderDetailsActivity extends BaseActivity {

    /**
     * Filled on every successful fetch. tvTimeCount is visible only while an in-progress order
     * still has time left.
     */
    private TextView tvStatus, tvType, tvNumber, tvTime, tvTip, tvTeacher, tvType2, tvPrice, tvTimes, tvAmount, tvWay, tvService, tvTimeCount;
    /**
     * Labels, visibility, background and click listeners are reassigned on each refresh, so one
     * button means different actions by status. For example, btnCancel cancels the order at status
     * 1 but enters the room for a consultant at status 5.
     */
    private Button btnEnter, btnCancel, btnConfirm;
    /**
     * Stays null until the first fetch succeeds. onClick checks for that, but pay, goChat,
     * doOperation and shareWeb read it directly, so they are only reachable from listeners set
     * after a fetch.
     */
    private OrderDetailsResponse obj;

    /**
     * orderId is sent both as order_id and as room_id. userId is copied from obj.user_id, the
     * client on the order, on each fetch and is sent to getRoom.
     */
    private String orderId, userId;
    private ConfirmDialog confirmDialog;
    private SelectShareWechatDialog selectShareWechatDialog;

    /**
     * Message code that marks Alipay results posted to mHandler by the payV2 worker thread.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final int TRTC_SDK_APP_ID = 0;
    /**
     * Created and registered in initView and shared by wechatPay and shareWeb.
     */
    private IWXAPI api;
    /**
     * Seconds left in the session. getOrderDetails sets it, and each timer tick on the Timer
     * thread decrements it.
     */
    private long countDownTime = 0;
    /**
     * The running countdown. startTimeCount replaces it and onDestroy cancels it.
     */
    private Timer timer;

    /**
     * Set by the share dialog. True shares to the timeline scene, false to a chat session.
     */
    private boolean isTimeLine;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, here the main
     * thread during construction. The Alipay result produced on a worker thread is therefore
     * handled where toasts and views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                // msg.obj is the raw map returned by PayTask.payV2, parsed by PayResult.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Utils.showToast(OrderDetailsActivity.this, "支付成功");
                    // Refetch so the status text and buttons reflect the paid order.
                    getOrderDetails();
                } else {
                    Utils.showToast(OrderDetailsActivity.this, "支付失败");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_order_details);
        // Must precede the fetch: initView reads orderId and binds the views the response callback
        // writes into.
        initView();
        getOrderDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both global flags are cleared here, so one WeChat payment causes at most one refetch.
        // The refetch happens only if wx_pay_done was also set.
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                getOrderDetails();
            }
        }
    }

    private void initView() {
        setTitles("订单详情");
        setRightMenu("分享");
        // The app id is registered before any sendReq call for payment or sharing.
        api = WXAPIFactory.createWXAPI(OrderDetailsActivity.this, WX_APP_ID);
        api.registerApp(WX_APP_ID);
        orderId = getIntent().getStringExtra("orderId");
        tvStatus = findViewById(R.id.tv_order_details_status);
        tvType = findViewById(R.id.tv_order_details_type);
        tvNumber = findViewById(R.id.tv_order_details_number);
        tvTime = findViewById(R.id.tv_order_details_time);
        tvTip = findViewById(R.id.tv_order_details_teacher_tip);
        tvTeacher = findViewById(R.id.tv_order_details_teacher);
        tvType2 = findViewById(R.id.tv_order_details_type2);
        tvPrice = findViewById(R.id.tv_order_details_price);
        tvTimes = findViewById(R.id.tv_order_details_times);
        tvAmount = findViewById(R.id.tv_order_details_amount);
        tvWay = findViewById(R.id.tv_order_details_way);
        tvTimeCount = findViewById(R.id.tv_order_details_time_count);
        tvService = findViewById(R.id.tv_order_details_service);
        // Only tvService is routed to this activity's onClick here. The action buttons get
        // anonymous listeners per status instead.
        tvService.setOnClickListener(this);
        btnEnter = findViewById(R.id.btn_order_details_enter);
        btnCancel = findViewById(R.id.btn_order_details_cancel);
        btnConfirm = findViewById(R.id.btn_order_details_confirm);
    }

    /**
     * Ticks every 1000 ms on the Timer's background thread, starting immediately. Each tick
     * formats countDownTime as hh:mm:ss, posts the text to the UI thread, then decrements. For
     * example, 3725 s gives hours 3725/3600 = 1 ("01"), minutes 3725/60 % 60 = 2 ("02"), seconds 5
     * ("05"), so the label shows 01:02:05.
     */
    private void startTimeCount() {
        tvTimeCount.setVisibility(View.VISIBLE);
        // Each refetch of an in-progress order calls this. Cancelling the old timer keeps two
        // timers from both decrementing the shared counter every second.
        if (this.timer != null) {
            this.timer.cancel();
        }
        // The local reference is captured by the tick, so reaching zero stops this timer even
        // after the field points to a newer one.
        Timer timer = new Timer();
        this.timer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Hours are whole seconds divided by 3600. Values below 10 get a leading zero.
                long x = countDownTime / 60 / 60 % 60 ;
                String h = String.valueOf(x);
                if (x > 9) {
                    h = String.valueOf(x);
                } else {
                    h = "0" + x;
                }

                long y = countDownTime / 60 % 60;
                String m = String.valueOf(x);
                if (y > 9) {
                    m = String.valueOf(y);
                } else {
                    m = "0" + y;
                }

                long z = countDownTime % 60;
                String s = String.valueOf(z);
                if (z > 9) {
                    s = String.valueOf(z);
                } else {
                    s = "0" + z;
                }

                // Effectively final copies are needed because h, m and s are reassigned and cannot
                // be captured by the inner Runnable.
                String hhs = h;
                String mms = m;
                String sss = s;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTimeCount.setText("剩余时间："+ hhs + ":" + mms + ":" + sss);
                        // When the posted tick finds the counter at zero, it replaces the
                        // countdown text and stops the timer.
                        if (countDownTime == 0) {
                            tvTimeCount.setText("可用咨询时长已用完");
                            timer.cancel();
                        }
                    }
                });
                countDownTime--;

            }
        }, 0, 1000);
    }

    /**
     * Posts order_id to orderDetail. On success it stores the response and redraws the countdown,
     * text fields and buttons. Server failures show the server's description, and transport
     * failures show a generic toast via the trailing lambda.
     */
    private void getOrderDetails() {
        Map<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        AsynHttpRequest.httpPostMAP(OrderDetailsActivity.this, "https://app.example/api/Order/orderDetail", map, OrderDetailsResponse.class, new JsonHttpRepSuccessListener<OrderDetailsResponse>() {

            @Override
            public void onRequestSuccess(OrderDetailsResponse oj, String describe) {
                obj = oj;
                // room_time present means a room has been opened. The end is room_time plus
                // duration minutes, or plus counpon_time when duration is 0. For example,
                // room_time 10:00:00 plus 30 minutes with now at 10:20:00 gives 600 s, shown as
                // 00:10:00.
                if (obj.room_time != null) {
                    long nowTime = System.currentTimeMillis();
                    Calendar c = Calendar.getInstance();
                    c.setTime(Utils.strTodate(obj.room_time));
                    if (obj.duration > 0) {
                        c.add(Calendar.MINUTE, obj.duration);
                    } else {
                        c.add(Calendar.MINUTE, obj.counpon_time);
                    }
                    long endTime = c.getTimeInMillis();
                    countDownTime = (endTime - nowTime) / 1000;
                    // The countdown runs only for status 5 with time remaining. Otherwise it is
                    // hidden.
                    if (countDownTime > 0 && obj.pay_status == 5) {
                        startTimeCount();
                    } else {
                        tvTimeCount.setVisibility(View.GONE);
                    }
                } else {
                    tvTimeCount.setVisibility(View.GONE);
                }
                tvStatus.setText(getStatusStr(obj.pay_status));
                tvType.setText("类型：" + getTypeStr(obj.cate));
                tvWay.setText(getPayWayStr());
                tvNumber.setText(obj.sn);
                tvTime.setText(obj.create_time);

                tvType2.setText(obj.class_two_name);
                tvPrice.setText("￥" + obj.price_unit + "/分钟");
                // Minutes come from duration, or from coupon minutes when duration is 0. In that
                // case the amount below shows 0.0 instead of total_price.
                tvTimes.setText((obj.duration > 0 ? obj.duration : obj.counpon_time) + "分钟");
                tvAmount.setText("￥" + (obj.duration > 0 ? obj.total_price : 0.0));

                userId = obj.user_id;
                // Role check. The consultant sees the client's name and client-facing actions. Any
                // other user sees the consultant's name and client actions.
                if (obj.consult_user_id.equals(preferences.getUserId())) {
                    tvService.setText("联系会员");
                    tvTip.setText("用户：");
                    tvTeacher.setText(obj.username);
                    // Consultant at status 1 can cancel after confirming, or start service. Start
                    // service posts cancelDetail with type "2".
                    if (obj.pay_status == 1) {
                        btnCancel.setVisibility(View.VISIBLE);
                        btnCancel.setText("取消订单");
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showConfirmDialog();
                            }
                        });
                        btnConfirm.setVisibility(View.VISIBLE);
                        btnConfirm.setText("开始服务");
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelOrder("2");
                            }
                        });
                        btnEnter.setVisibility(View.GONE);
                    } else if (obj.pay_status == 2) {
                        btnCancel.setVisibility(View.GONE);
                        btnConfirm.setVisibility(View.GONE);
                        btnEnter.setVisibility(View.VISIBLE);
                        btnEnter.setText("等待用户支付");
                        btnEnter.setBackgroundResource(R.drawable.gray_20);
                    } else if (obj.pay_status == 3) {
                        btnCancel.setVisibility(View.GONE);
                        btnConfirm.setVisibility(View.GONE);
                        btnEnter.setVisibility(View.VISIBLE);
                        btnEnter.setText("已取消");
                        btnEnter.setBackgroundResource(R.drawable.gray_20);
                    } else if (obj.pay_status == 4) {
                        btnCancel.setVisibility(View.GONE);
                        btnConfirm.setVisibility(View.GONE);
                        btnEnter.setVisibility(View.VISIBLE);
                        btnEnter.setText("已完成");
                        btnEnter.setBackgroundResource(R.drawable.gray_20);
                    } else if (obj.pay_status == 5) {
                        btnCancel.setVisibility(View.VISIBLE);
                        btnCancel.setText("进入房间");
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                enterRoom();
                            }
                        });
                        btnConfirm.setVisibility(View.VISIBLE);
                        btnConfirm.setText("结束服务");
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelOrder("3");
                            }
                        });
                        btnEnter.setVisibility(View.GONE);
                    } else if (obj.pay_status == 6) {
                        btnCancel.setVisibility(View.GONE);
                        btnConfirm.setVisibility(View.GONE);
                        btnEnter.setVisibility(View.VISIBLE);
                        btnEnter.setText("已评价");
                        btnEnter.setBackgroundResource(R.drawable.gray_20);
                    } else if (obj.pay_status == 7) {
                        btnCancel.setVisibility(View.GONE);
                        btnConfirm.setVisibility(View.GONE);
                        btnEnter.setVisibility(View.VISIBLE);
                        btnEnter.setText("申诉中");
                        btnEnter.setBackgroundResource(R.drawable.gray_20);
                    } else if (obj.pay_status == 8) {
                        btnCancel.setVisibility(View.GONE);
                        btnConfirm.setVisibility(View.GONE);
                        btnEnter.setVisibility(View.VISIBLE);
                        btnEnter.setText("已退款");
                        btnEnter.setBackgroundResource(R.drawable.gray_20);
                    }
                } else {
                    tvTip.setText("咨询师：");
                    tvTeacher.setText(obj.consult_name);
                    // Client at status 1 can cancel after confirming, or open a chat with the
                    // consultant.
                    if (obj.pay_status == 1) {
                        btnCancel.setVisibility(View.VISIBLE);
                        btnCancel.setText("取消订单");
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showConfirmDialog();
                            }
                        });
                        btnConfirm.setVisibility(View.VISIBLE);
                        btnConfirm.setText("联系老师");
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goChat();
                            }
                        });
                        btnEnter.setVisibility(View.GONE);
                    } else if (obj.pay_status == 2) {
                        btnCancel.setVisibility(View.GONE);
                        btnConfirm.setVisibility(View.GONE);
                        btnEnter.setVisibility(View.VISIBLE);
                        btnEnter.setText("去支付");
                        btnEnter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pay();
                            }
                        });
                        btnEnter.setBackgroundResource(R.drawable.theme_20);
                    } else if (obj.pay_status == 3) {
                        btnCancel.setVisibility(View.VISIBLE);
                        btnCancel.setText("我要投诉");
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Complaints always go to ReportActivity with the order id as
                                // targetId and type "1".
                                startActivity(new Intent(OrderDetailsActivity.this, ReportActivity.class).putExtra("targetId", orderId).putExtra("type", "1"));
                            }
                        });
                        btnConfirm.setVisibility(View.VISIBLE);
                        btnConfirm.setText("再次服务");
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(OrderDetailsActivity.this, TeacherDetailsActivity.class).putExtra("teacherId", obj.consult_user_id));
                            }
                        });
                        btnEnter.setVisibility(View.GONE);
                    } else if (obj.pay_status == 4) {
                        btnCancel.setVisibility(View.VISIBLE);
                        btnCancel.setText("去评价");
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(OrderDetailsActivity.this, EvaluateActivity.class).putExtra("orderId", orderId));
                            }
                        });
                        btnConfirm.setVisibility(View.VISIBLE);
                        btnConfirm.setText("我要投诉");
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(OrderDetailsActivity.this, ReportActivity.class).putExtra("targetId", orderId).putExtra("type", "1"));
                            }
                        });
                        btnEnter.setVisibility(View.GONE);
                    } else if (obj.pay_status == 5) {
                        btnCancel.setVisibility(View.GONE);
                        btnConfirm.setVisibility(View.GONE);
                        btnEnter.setVisibility(View.VISIBLE);
                        btnEnter.setText("进入房间");
                        btnEnter.setBackgroundResource(R.drawable.theme_20);
                        btnEnter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                enterRoom();
                            }
                        });
                    } else if (obj.pay_status == 6) {
                        btnCancel.setVisibility(View.GONE);
                        btnConfirm.setVisibility(View.GONE);
                        btnEnter.setVisibility(View.VISIBLE);
                        btnEnter.setText("我要投诉");
                        btnEnter.setBackgroundResource(R.drawable.theme_20);
                        btnEnter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(OrderDetailsActivity.this, ReportActivity.class).putExtra("targetId", orderId).putExtra("type", "1"));
                            }
                        });
                    } else if (obj.pay_status == 7) {
                        btnCancel.setVisibility(View.GONE);
                        btnConfirm.setVisibility(View.GONE);
                        btnEnter.setVisibility(View.VISIBLE);
                        btnEnter.setText("申诉中");
                        btnEnter.setBackgroundResource(R.drawable.gray_20);
                    } else if (obj.pay_status == 8) {
                        btnCancel.setVisibility(View.GONE);
                        btnConfirm.setVisibility(View.GONE);
                        btnEnter.setVisibility(View.VISIBLE);
                        btnEnter.setText("已退款");
                        btnEnter.setBackgroundResource(R.drawable.gray_20);
                    } else if (obj.pay_status == 9) {
                        btnCancel.setVisibility(View.GONE);
                        btnConfirm.setVisibility(View.GONE);
                        btnEnter.setVisibility(View.VISIBLE);
                        btnEnter.setText("去评价");
                        btnEnter.setBackgroundResource(R.drawable.theme_20);
                        btnEnter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(OrderDetailsActivity.this, EvaluateActivity.class).putExtra("orderId", orderId));
                            }
                        });
                    }
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(OrderDetailsActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(OrderDetailsActivity.this, "网络开小差啦"));
    }

    /**
     * Picks the other party. A client chats with the consultant, a consultant with the client. If
     * the user is neither, chatId and chatName stay empty. ChatActivity receives chatType 1 and
     * showGift false.
     */
    private void goChat() {
        String chatId = "";
        String chatName = "";
        String chatUid = preferences.getUserId();
        if (chatUid.equals(obj.user_id)) {
            chatId = obj.consult_user_id;
            chatName = obj.consult_name;
        } else if (chatUid.equals(obj.consult_user_id)) {
            chatId = obj.user_id;
            chatName = obj.username;
        }

        Bundle bundle = new Bundle();
        bundle.putString("chatId", chatId);
        bundle.putString("chatName", chatName);
        bundle.putInt("chatType", 1);
        bundle.putBoolean("showGift",false);
        startActivity(new Intent(OrderDetailsActivity.this, ChatActivity.class).putExtras(bundle));
    }

    /**
     * Posts the order id with an empty chat_id to orderChatId. The success body is ignored and
     * only failures are reported.
     */
    private void editOrder() {
        Map<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        map.put("chat_id", "");
        AsynHttpRequest.httpPostMAP(OrderDetailsActivity.this, "https://app.example/api/Order/orderChatId", map, OrderDetailsResponse.class, new JsonHttpRepSuccessListener<OrderDetailsResponse>() {

            @Override
            public void onRequestSuccess(OrderDetailsResponse object, String describe) {

            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(OrderDetailsActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(OrderDetailsActivity.this, "网络开小差啦"));
    }

    /**
     * Posts the order id as room_id to lookRoom. On success it follows the same TUI login then
     * doOperation path as enterRoom, without refetching the order.
     */
    private void checkRoom() {
        Map<String, String> map = new HashMap<>();
        map.put("room_id", orderId);
        AsynHttpRequest.httpPostMAP(OrderDetailsActivity.this, "https://app.example/api/Order/lookRoom", map, Object.class, new JsonHttpRepSuccessListener<Object>() {

            @Override
            public void onRequestSuccess(Object obj, String describe) {
                if (!TUILogin.isUserLogined(
                )) {
                    loginTRTC();
                } else {
                    doOperation();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(OrderDetailsActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(OrderDetailsActivity.this, "网络开小差啦"));
    }

    /**
     * Registers entry with getRoom using the client id, and the order id as both order_id and
     * room_id. On success it flags RESULT_OK for a calling screen, starts an asynchronous refetch,
     * then logs into TUI if not logged in before doOperation. doOperation therefore still reads
     * the previous obj, since the refetch has not returned yet.
     */
    private void enterRoom() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id",userId);
        map.put("order_id", orderId);
        map.put("room_id", orderId);
        AsynHttpRequest.httpPostMAP(OrderDetailsActivity.this, "https://app.example/api/Order/getRoom", map, Object.class, new JsonHttpRepSuccessListener<Object>() {

            @Override
            public void onRequestSuccess(Object obj, String describe) {
                setResult(RESULT_OK);
                getOrderDetails();
                if (!TUILogin.isUserLogined(
                )) {
                    loginTRTC();
                } else {
                    doOperation();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(OrderDetailsActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(OrderDetailsActivity.this, "网络开小差啦"));
    }

    /**
     * The dialog is built once and reused. Its listener calls cancelOrder("1") only when
     * onCancelDone reports false.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(OrderDetailsActivity.this, "提示", "确定要取消订单吗？", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        cancelOrder("1");
                    }
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * One endpoint covers three actions selected by type: "1" from the cancel dialog, "2" start
     * service, "3" end service. Success sets RESULT_OK, toasts, and refetches so the buttons
     * follow the new status.
     */
    private void cancelOrder(String type) {
        Map<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        map.put("type", type);
        AsynHttpRequest.httpPostMAP(OrderDetailsActivity.this, "https://app.example/api/Order/cancelDetail", map, Object.class, new JsonHttpRepSuccessListener<Object>() {

            @Override
            public void onRequestSuccess(Object obj, String describe) {
                setResult(RESULT_OK);
                Utils.showToast(OrderDetailsActivity.this, "操作成功");
                getOrderDetails();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(OrderDetailsActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(OrderDetailsActivity.this, "网络开小差啦"));
    }

    /**
     * Sends the order's sn, not its id, with type "1" when pay_way is 4 and "5" otherwise. The
     * response is routed by pay_way: 5 with a non-empty body goes to Alipay, 4 with a non-empty
     * appId goes to WeChat. Anything else, for example pay_way 1, ends in the error toast.
     */
    private void pay() {
        Map<String, String> map = new HashMap<>();
        map.put("order_id", obj.sn);
        map.put("type", obj.pay_way == 4 ? "1" : "5");
        AsynHttpRequest.httpPostMAP(OrderDetailsActivity.this, "https://app.example/api/Recharge/orderPay", map, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {

            @Override
            public void onRequestSuccess(PayInfoResponse oj, String describe) {
                setResult(RESULT_OK);
                if (obj.pay_way == 5 && !Utils.isEmpty(oj.body)) {
                    payV2(oj.body);
                } else if (obj.pay_way == 4 && !Utils.isEmpty(oj.appId)) {
                    wechatPay(oj.appId, oj.partnerid, oj.prepayid, oj.noncestr, oj.timeStamp, oj.sign, oj.signType);
                } else {
                    Utils.showToast(OrderDetailsActivity.this, "支付参数错误，请联系客服或取消订单重新下单");
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(OrderDetailsActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(OrderDetailsActivity.this, "网络开小差啦"));
    }

    /**
     * Copies the server-signed fields into a PayReq with a fixed packageValue and hands it to
     * WeChat. Nothing here waits for the outcome; the later refetch is driven by the Const flags
     * read in onResume.
     */
    private void wechatPay(String appid, String partnerid, String payId, String noncestr, String time, String sign, String signType) {
        final PayReq req = new PayReq(); //调起微信APP的对象
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = payId;
        req.nonceStr = noncestr;
        req.timeStamp = time;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        api.sendReq(req);
    }

    /**
     * 支付宝支付
     */
    public void payV2(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow finishes, so it runs on a new thread and
        // returns its result through mHandler with SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(OrderDetailsActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Classifies now against the interval parsed from two date strings. For example, start 09:00,
     * end 10:00 and now 09:30 gives the in-progress label, and now before start gives not started.
     * Any other case, including now equal to start, gives ended. A parse failure returns "".
     */
    private String getTimeStr(String startTime, String endTime) {
        // The pattern begins with a space, so only inputs that also begin with one parse.
        SimpleDateFormat df = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss");// 设置日期格式
        try {
            long start = df.parse(startTime).getTime();
            long end = df.parse(endTime).getTime();
            long now = System.currentTimeMillis();

            if (start < now && now < end) {
                return "进行中";
            } else if (now < start) {
                return "未开始";
            } else {
                return "已结束";
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * pay_way 1 is balance unless duration is 0, when it is described as a coupon of counpon_time
     * minutes, e.g. 15 gives "15分钟体验券". Codes other than 1 to 6 give "".
     */
    private String getPayWayStr() {
        if (obj.pay_way == 1) {
            return obj.duration > 0 ? "余额" : obj.counpon_time + "分钟体验券";
        } else if (obj.pay_way  == 2) {
            return "微信公众号";
        } else if (obj.pay_way  == 3) {
            return "微信小程序";
        } else if (obj.pay_way  == 4) {
            return "微信";
        } else if (obj.pay_way  == 5) {
            return "支付宝";
        } else if (obj.pay_way  == 6) {
            return "苹果内购";
        }
        return "";
    }

    /**
     * Logs into TUI with the stored user id and signature. On success it continues straight to
     * doOperation; on error it logs and toasts, and no call or chat is opened.
     */
    private void loginTRTC() {
        String userSig = preferences.getUserSig();
        TUILogin.login(this, TRTC_SDK_APP_ID, preferences.getUserId(), userSig, new TUICallback() {
            @Override
            public void onSuccess() {
                Utils.loge("login success");
                doOperation();
            }

            @Override
            public void onError(int code, String msg) {
                Utils.loge("login failed, errorCode: " + code + " msg:" + msg);
                Utils.showToast(OrderDetailsActivity.this, "登录失败，请稍后重试");
            }
        });
    }

    /**
     * Resolves the peer the same way goChat does, then acts by category: 1 starts a video call, 2
     * an audio call, 3 and 4 open a chat. Other categories do nothing.
     */
    private void doOperation() {
        String chatId = "";
        String chatName = "";
        String chatUid = preferences.getUserId();
        if (chatUid.equals(obj.user_id)) {
            chatId = obj.consult_user_id;
            chatName = obj.consult_name;
        } else if (chatUid.equals(obj.consult_user_id)) {
            chatId = obj.user_id;
            chatName = obj.username;
        }

        if (obj.cate == 1) {
            TUICallKit.createInstance(this).call(chatId, TUICallDefine.MediaType.Video);
        } else if (obj.cate == 2) {
            TUICallKit.createInstance(this).call(chatId, TUICallDefine.MediaType.Audio);
        } else if (obj.cate == 3 || obj.cate == 4) {
            Bundle bundle = new Bundle();
            bundle.putString("chatId", chatId);
            bundle.putString("chatName", chatName);
            bundle.putInt("chatType", 1);
            bundle.putBoolean("showGift",false);
            startActivity(new Intent(OrderDetailsActivity.this, ChatActivity.class).putExtras(bundle));
        }

    }

    /**
     * The dialog is built once. Each selection stores the chosen scene before shareWeb reads it.
     */
    private void showShareWechatDialog() {
        if (selectShareWechatDialog == null) {
            selectShareWechatDialog = new SelectShareWechatDialog(OrderDetailsActivity.this, false);
            selectShareWechatDialog.setOnSelectTypesListener(new SelectShareWechatDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(boolean isTimeLine) {
                    OrderDetailsActivity.this.isTimeLine = isTimeLine;
                    shareWeb();
                }
            });
        }
        selectShareWechatDialog.show();
    }

    /**
     * Shares a web page that carries the order id and the current user id, described with the
     * client and consultant names, using a thumbnail decoded from a bundled drawable.
     */
    private void shareWeb() {
        WXWebpageObject webpage = new WXWebpageObject();
        String webpageUrl = "https://app.example/#/pages/index/order_details?id=" + orderId + "&uuid=" + preferences.getUserId();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "示例应用";
        msg.description = obj.username + "刚刚和" + obj.consult_name + "完成了一次愉快的交流！";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);

        msg.thumbData = Utils.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix gives each share request a distinct transaction string.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Returns the type followed by the current milliseconds, or just the milliseconds when type is
     * null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Runs the base handling first, then ignores clicks until an order has loaded. The title menu
     * opens sharing. The service text opens a chat with the client for the consultant, or
     * ServiceActivity for anyone else.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (obj == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_view_title_menu:
                showShareWechatDialog();
                break;
            case R.id.tv_order_details_service:
                if (obj.consult_user_id.equals(preferences.getUserId())) {
                    goChat();
                } else {
                    startActivity(new Intent(OrderDetailsActivity.this, ServiceActivity.class));
                }
                break;
        }
    }

    /**
     * Cancelling before super stops further ticks from posting to views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Maps codes 1 to 8. Every other code falls through to the same label as 4.
     */
    private String getStatusStr(int payStatus) {
        if (payStatus == 1) {
            return "已支付";
        } else if (payStatus == 2) {
            return "待支付";
        } else if (payStatus == 3) {
            return "已取消";
        } else if (payStatus == 4) {
            return "已完成";
        } else if (payStatus == 5) {
            return "进行中";
        } else if (payStatus == 6) {
            return "已评价";
        } else if (payStatus == 7) {
            return "申诉中";
        } else if (payStatus == 8) {
            return "已退款";
        }
        return "已完成";
    }

    /**
     * Codes 3 and 4 share one label, matching doOperation, which opens a chat for both.
     */
    private String getTypeStr(int roomType) {
        if (roomType == 1) {
            return "视频咨询";
        } else if (roomType == 2) {
            return "语音咨询";
        } else if (roomType == 3 || roomType == 4) {
            return "文字咨询";
        }
        return "";
    }

}

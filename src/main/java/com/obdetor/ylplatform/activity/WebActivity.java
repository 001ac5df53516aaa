/*
 * Shows a web page in a WebView and links it to native payment and signature flows. Page script
 * calls payForSign, which opens a pay-method dialog on the main thread. The chosen method is
 * posted to the order endpoint, and the reply starts either a WeChat SDK request or an Alipay
 * PayTask on a worker thread. After a successful payment, reported through mHandler or through the
 * static Const flags checked in onResume, the page loads the sign-submit URL built from the name
 * and level saved by payForSign. When started with showSign, a sign button appears near the page
 * bottom; after permissions it collects a drawn signature, uploads it as base64, saves the
 * returned URL for the user, and finishes with RESULT_OK.
 */
package com.obdetor.ylplatform.activity;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.alipay.sdk.app.PayTask;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.PayInfoResponse;
import com.obdetor.ylplatform.response.UploadResponse;
import com.obdetor.ylplatform.tools.PayResult;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.FixWebView;
import com.obdetor.ylplatform.view.SelectSignPayDialog;
import com.obdetor.ylplatform.view.SignDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebActivity extends BaseFragmentActivity {
    /**
     * Created only when preferences.getShowRule() is true in initView; wechatPay sends through it.
     */
    private IWXAPI api;
    private FixWebView webView;
    private ConfirmDialog confirmDialog;
    /**
     * Saved by payForSign from the page call and read later to build the sign-submit URL after a
     * successful payment.
     */
    private String name, level;

    /**
     * Value of Message.what that marks an Alipay result posted from the payV2 worker thread.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Built on the thread that constructs the activity, the main thread, so handleMessage can
     * touch webView even though the message is sent from the payment thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by PayTask.payV2; PayResult pulls the status
                    // code out of it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(WebActivity.this, "支付成功");
                        webView.loadUrl("https://app.example/#/pages/index/exam_sign_submit?token=" + preferences.getToken() + "&type=" + name +
                                "&level=" + level);

                    } else {
                        Utils.showToast(WebActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Camera plus storage read and write permissions, all needed before the signature dialog
     * opens.
     */
    private final String[] PERMISSION_CAMERA = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_web);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are cleared before acting, so a later resume does not repeat the toast or
        // reload the page.
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                Utils.showToast(WebActivity.this, "支付成功");
                webView.loadUrl("https://app.example/#/pages/index/exam_sign_submit?token=" + preferences.getToken() + "&type=" + name +
                        "&level=" + level);
            }
        }
    }

    /**
     * Asks for PERMISSION_CAMERA and opens the signature dialog only when every permission is
     * granted; a partial grant only shows a toast.
     */
    private void requestPermissions() {
        XXPermissions.with(this)
                .permission(PERMISSION_CAMERA)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (!isAll) {
                            Utils.showToast(WebActivity.this, "获取部分权限成功，但部分权限未正常授予");
                        } else {
                            showSignDialog();
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // quick is true for a permanent denial, so the app settings page is opened
                        // because a new request would not prompt again.
                        if (quick) {
                            Utils.showToast(WebActivity.this, "被永久拒绝授权，请手动授予权限");
                            //如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(WebActivity.this, true);
                        } else {
                            Utils.showToast(WebActivity.this, "获取权限失败");
                        }
                    }
                });
    }

    private void initView() {
        // Marks the result OK from the start, so leaving with the back key also reports RESULT_OK
        // to the caller.
        setResult(RESULT_OK);
        if (preferences.getShowRule()) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
        String title = getIntent().getStringExtra("title");
        // A missing or empty title extra becomes an empty string before setTitles.
        title = Utils.isEmpty(title) ? "" : title;
        setTitles(title);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView = (FixWebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();


        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load fetch from the network rather than from a stored copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        // Mode 0 is MODE_PRIVATE, so the geolocation database sits in the app's private "database"
        // directory.
        settings.setGeolocationDatabasePath(getDir("database", 0).getPath());
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);


        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
        // Exposes this activity to page script as window.android; only methods marked
        // @JavascriptInterface, here payForSign, can be called.
        webView.addJavascriptInterface(this, "android");
        webView.setWebViewClient(webViewClient);
        // The sign button and its scroll watcher are set up only when the caller passes showSign
        // as true.
        if (getIntent().getBooleanExtra("showSign", false)) {
            Utils.showToast(this, "请阅读完此协议再签约");
            Button btnSign = (Button) findViewById(R.id.btn_web_sign);
            btnSign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the permissions, the explanation dialog comes first and requests
                    // them on confirm; if they are already held, requestPermissions still runs and
                    // its callback opens the signature dialog.
                    if (!XXPermissions.isHasPermission(WebActivity.this, PERMISSION_CAMERA)) {
                        showCD();
                    } else {
                        requestPermissions();
                    }
                }
            });
            // 滚动到页面底部时显示签约按钮
            webView.setOnCustomScrollChangeListener(new FixWebView.ScrollInterface() {
                @Override
                public void onSChanged(int l, int t, int oldl, int oldt) {
                    // Compares the scaled content height with the bottom edge of the view. For
                    // example, 2000 × 1.5 = 3000 minus (1200 + 1795) = 5, and 5 < 10 shows the
                    // button. Nothing here hides it again.
                    if ((webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY())) < 10) {
                        btnSign.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Replaces the title from the intent with the loaded page's document title.
            setTitles(view.getTitle());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * Called by page script on a WebView background thread, so the dialog is posted to the main
     * looper instead of being shown here.
     */
    @JavascriptInterface
    public void payForSign(String name, String level, String money) {
        // Stored on the activity before posting, so the success paths in mHandler and onResume can
        // read them later.
        this.name = name;
        this.level = level;
        class MyThread implements Runnable {
            public void run() {
                showSignPayDialog(name, level, money);
            }
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new MyThread());
    }


    /**
     * The dialog is built once and reused on later clicks; isCancel false means the confirm button
     * was pressed.
     */
    private void showCD() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "提示", "为了正常地使用上传签名文件功能，需要访问设备摄像头以及访问您的设备相册，如果您拒绝则无法正常使用此功能", "取消", "确定");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        //申请相机及存储权限
                        requestPermissions();
                    }
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * The pay method chosen in the dialog is forwarded to pay together with the name and level
     * passed in.
     */
    private void showSignPayDialog(String name, String level, String money) {
        SelectSignPayDialog dialog = new SelectSignPayDialog(this, name, level, money);
        dialog.setOnPayDoneListener(new SelectSignPayDialog.OnPayDoneListener() {
            @Override
            public void onPayDone(String payWay, String payType) {
                pay(name, level, payWay);
            }
        });
        dialog.show();
    }

    /**
     * Posts level, name and pay_way to the order endpoint. A server failure shows its message, and
     * a network error shows a fixed toast.
     */
    private void pay(String name, String level, String payWay) {
        Map<String, String> map = new HashMap<>();
        map.put("type_level", level);
        map.put("type_name", name);
        map.put("pay_way", payWay);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/user/signFromOrder", map, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
            @Override
            public void onRequestSuccess(PayInfoResponse obj, String describe) {
                // payWay "4" starts a WeChat SDK request from the signed fields in the reply. "5"
                // passes body to Alipay as the order string. Any other value does nothing.
                if (payWay.equals("4")) {
                    wechatPay(obj.appId, obj.partnerid, obj.prepayid, obj.noncestr, obj.timeStamp, obj.sign, obj.signType);
                } else if (payWay.equals("5")) {
                    payV2(obj.body);
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(WebActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
    }

    /**
     * Copies the server-signed prepay fields into a PayReq; packageValue is the fixed string
     * "Sign=WXPay".
     */
    private void wechatPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign, String signType) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        api.sendReq(req);
    }

    /**
     * PayTask.payV2 blocks until the payment ends, so it runs on a new thread. Its result map goes
     * back to mHandler with SDK_PAY_FLAG.
     */
    public void payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(WebActivity.this);
                // The true argument asks the SDK to show its loading UI while paying.
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * A null bitmap from the dialog means no signature was captured, so nothing is uploaded.
     */
    private void showSignDialog() {
        SignDialog dialog = new SignDialog(this);
        dialog.setOnCancelListener(new SignDialog.OnCancelListener() {
            @Override
            public void onCancelDone(Bitmap bitmap) {
                if (bitmap != null) {
                    String base64Str = Utils.bitmapToBase64(bitmap);
                    upload(base64Str);
                }
            }
        });
        dialog.show();
    }

    /**
     * 上传图片
     *
     * @param base64Str base64
     */
    private void upload(String base64Str) {
        Map<String, String> map = new HashMap<>();
        map.put("file", base64Str);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/common/uploadBase64", map, UploadResponse.class, new JsonHttpRepSuccessListener<UploadResponse>() {
            @Override
            public void onRequestSuccess(UploadResponse obj, String describe) {
                saveZXSInfo(obj.fullurl);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(WebActivity.this, describe);
            }

        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
    }


    /**
     * Last step of signing: links the uploaded signature URL to the current user id, then closes
     * the activity with RESULT_OK on success.
     */
    private void saveZXSInfo(String sign_path) {
        Map<String, String> map = new HashMap<>();
        map.put("sign_path", sign_path);
        map.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/consult/consultUpdate", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(WebActivity.this, "签约成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(WebActivity.this, describe);
            }

        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks back through the WebView history first and closes the activity only
        // when there is no earlier page; returning true consumes the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                //获取webView的浏览记录
                if (webView.canGoBack()) {
                    //goBack()表示返回webView的上一页面
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
            }
        }
        // All other keys and key-up events keep the default behaviour.
        return super.onKeyDown(keyCode, event);
    }
}

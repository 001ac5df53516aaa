/*
 * Lists the groups a user can join and takes the user through joining, paying and opening the
 * group chat. On each resume it fetches the user info, which supplies the role and the union id
 * for the group-list request. Each group's IM role is then merged into the list rows. A tapped row
 * either opens the chat, opens the group profile, joins directly, or goes through WeChat or Alipay
 * payment. After a payment succeeds it joins on the server and then enters the IM chat. The fields
 * gid and gidIM carry the chosen group across these asynchronous steps, so they must be set before
 * joinGroupService or enterIMFunction runs.
 */
package com.obdetor.ylplatform.msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterAddGroupUser;
import com.obdetor.ylplatform.love.BindHNActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.GroupListResponse;
import com.obdetor.ylplatform.response.GroupResponse;
import com.obdetor.ylplatform.response.PayInfoResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.PayResult;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.MyListView;
import com.obdetor.ylplatform.view.SelectGroupPayDialog;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuicontact.TUIContactService;
import com.tencent.qcloud.tuikit.tuicontact.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuicontact.classicui.pages.FriendProfileActivity;
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IAddMoreActivity;
import com.tencent.qcloud.tuikit.tuicontact.presenter.AddMorePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddGroupUserActivity extends BaseActivity {
    private MyListView baseListView;
    private IWXAPI api;
    private List<GroupListResponse> list, listBase;
    private AdapterAddGroupUser adapter, adapterBase;
    /**
     * The user's role from the last user-info reply. It stays 0 until the first reply arrives, so
     * until then only free groups skip the payment dialog.
     */
    private int role;
    /**
     * gid is the platform group id sent to the join and buy endpoints, and gidIM is the IM group
     * id used to open the chat. Both are overwritten on every row tap.
     */
    private String gid, gidIM;
    private static final int SDK_PAY_FLAG = 1;
    private LinearLayout layoutList;
    private TextView tvEmpty;
    /**
     * The Handler is created with the activity on the UI thread, so the Alipay result that the
     * background pay thread posts here is handled where toasts and the join request may run.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(AddGroupUserActivity.this, "支付成功");
                        // joinGroupService relies on gid still holding the group that was paid
                        // for.
                        joinGroupService();
                    } else {
                        Utils.showToast(AddGroupUserActivity.this, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_group_user);
        initViews();
    }

    @Override
    protected void onResume() {
        // The group list is reloaded on every resume because each user-info reply ends by calling
        // getGroupService.
        super.onResume();
        getUserInfo();
        // Both flags are cleared before acting, so a single WeChat payment leads to at most one
        // join. When the first flag is set but the second is not, the flag is just cleared and
        // nothing else happens.
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                joinGroupService();
            }
        }
    }

    /**
     * 进入IM功能
     */
    private void enterIMFunction() {
        // The lookup holds only the one group chosen in gidIM.
        List<String> strings = new ArrayList<>();
        strings.add(gidIM);
        V2TIMManager.getGroupManager().getGroupsInfo(strings, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                // Takes the first result because exactly one id was requested.
                final V2TIMGroupInfoResult data = v2TIMGroupInfoResults.get(0);
                // IM login is done lazily here, and the chat opens only after it succeeds. If
                // login fails, the user sees a toast and stays on this screen.
                if (!TUILogin.isUserLogined()) {
                    String userSig = preferences.getUserSig();
                    // Tencent IM SDKAppID
                    TUILogin.login(AddGroupUserActivity.this, 0, preferences.getUserId(), userSig, new TUICallback() {
                        @Override
                        public void onSuccess() {
                            Utils.loge("login success");
                            goChat(data);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Utils.loge("login failed, errorCode: " + errorCode + " msg:" + errorMessage);
                            Utils.showToast(AddGroupUserActivity.this, "登录失败：" + errorMessage);
                        }
                    });
                } else {
                    goChat(data);
                }
            }

            @Override
            public void onError(int i, String s) {
                Utils.showToast(AddGroupUserActivity.this, s);
            }
        });
    }

    /**
     * 添加群IM功能
     */
    private void addGroupIMFunction() {
        // Reached when the platform reports the user as joined (join_group 1) but the IM role is
        // 0. The group profile page is opened instead of the chat.
        AddMorePresenter presenter = new AddMorePresenter();
        presenter.setAddMoreActivity(new IAddMoreActivity() {
            @Override
            public String getString(int resId) {
                return null;
            }

            @Override
            public void finish() {
                // The presenter can close this screen through the finish callback.
                AddGroupUserActivity.this.finish();
            }
        });
        presenter.getGroupInfo(gidIM, new IUIKitCallback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo data) {
                Intent intent = new Intent(TUIContactService.getAppContext(), FriendProfileActivity.class);
                // The profile page is started from the application context, not from an activity,
                // so it needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("content", data);
                TUIContactService.getAppContext().startActivity(intent);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Utils.showToast(AddGroupUserActivity.this, errMsg);
            }
        });
    }

    private void initViews() {
        setTitles("加群");
        // This client is replaced in wechatPay by one built from the appId that the buy endpoint
        // returns.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        MyListView mlvVIPUser = (MyListView) findViewById(R.id.mlv_add_group_user_list);
        list = new ArrayList<>();
        adapter = new AdapterAddGroupUser(this, list);
        // The VIP and base lists share the same decision. A joined group opens the chat when its
        // IM role is non-zero and opens the group profile when the role is 0. A group that is not
        // joined is free when its price parses to zero; for example, "0.00" gives 0.0 and the join
        // goes straight through. Users with role 5 or 18 also take the free path, with pay_way "1"
        // and payment "1". Everyone else gets the payment dialog.
        adapter.setOnPayListener(new AdapterAddGroupUser.OnGroupBtnListener() {
            @Override
            public void onClick(GroupListResponse data) {
                gid = data.id;
                gidIM = data.GroupId;
                if (data.join_group == 1) {
                    if (data.role != 0) {
                        enterIMFunction();
                    } else {
                        addGroupIMFunction();
                    }
                } else {
                    // An empty price is not treated as free, so it falls through to the role
                    // check.
                    if (!Utils.isEmpty(data.price) && Double.parseDouble(data.price) == 0) {
                        // Payment "1" is neither "2" nor "3", so on success buyGroupService goes
                        // straight to joinGroupService.
                        buyGroupService(gid, "1", "1", null);
                    } else {
                        if (role == 5 || role == 18) buyGroupService(gid, "1", "1", null);
                        else showGroupPayDialog(data);
                    }
                }
            }
        });
        mlvVIPUser.setAdapter(adapter);
        baseListView = (MyListView) findViewById(R.id.mlv_add_group_user_base);
        listBase = new ArrayList<>();
        adapterBase = new AdapterAddGroupUser(this, listBase);
        // This handler repeats the one for the VIP list; a change to the join rules must be made
        // in both.
        adapterBase.setOnPayListener(new AdapterAddGroupUser.OnGroupBtnListener() {
            @Override
            public void onClick(GroupListResponse data) {
                gid = data.id;
                gidIM = data.GroupId;
                if (data.join_group == 1) {
                    if (data.role != 0) {
                        enterIMFunction();
                    } else {
                        addGroupIMFunction();
                    }
                } else {
                    if (!Utils.isEmpty(data.price) && Double.parseDouble(data.price) == 0) {
                        buyGroupService(gid, "1", "1", null);
                    } else {
                        if (role == 5 || role == 18) buyGroupService(gid, "1", "1", null);
                        else showGroupPayDialog(data);
                    }
                }
            }
        });
        baseListView.setAdapter(adapterBase);
        layoutList = (LinearLayout) findViewById(R.id.layout_add_group_user_list);
        tvEmpty = (TextView) findViewById(R.id.empty);
    }

    /**
     * 前往群聊
     */
    private void goChat(V2TIMGroupInfoResult data) {
        // chatType 2 and the groupType taken from the IM group info are passed to
        // ChatGroupActivity together with the id and name. The gift view is turned off for group
        // chat.
        Bundle bundle = new Bundle();
        bundle.putString("chatId", data.getGroupInfo().getGroupID());
        bundle.putString("chatName", data.getGroupInfo().getGroupName());
        bundle.putInt("chatType", 2);
        bundle.putString("groupType", data.getGroupInfo().getGroupType());
        bundle.putBoolean("showGift", false);
        startActivity(new Intent(AddGroupUserActivity.this, ChatGroupActivity.class).putExtras(bundle));
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/userInfoo", new HashMap<>(), UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                // Updates the role used by the row click handlers before the group list is loaded,
                // so the list's buttons act with the current role.
                role = obj.roles;
                if (!Utils.isEmpty(obj.marriage_pid) && !obj.marriage_pid.equals("0")) {

                }
                // The union id from this reply is used only when Const.unionId is empty.
                getGroupService(obj.union_id);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(AddGroupUserActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(AddGroupUserActivity.this, "网络开小差啦"));
    }

    /**
     * 获取群列表
     */
    private void getGroupService(String id) {
        Map<String, String> parameters = new HashMap<>();
        // A non-empty Const.unionId takes priority over the union id returned by the user-info
        // request.
        parameters.put("union_id", !Utils.isEmpty(Const.unionId) ? Const.unionId : id);
        parameters.put("type", "1");
        parameters.put("type_id", "417");
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/group/list", parameters, GroupResponse.class,
                new JsonHttpRepSuccessListener<GroupResponse>() {
                    @Override
                    public void onRequestSuccess(GroupResponse obj, String describe) {
                        try {
                            // Both lists are cleared before refilling so repeated resumes do not
                            // duplicate rows.
                            listBase.clear();
                            list.clear();
                            List<String> strings = new ArrayList<>();
                            List<String> stringsVip = new ArrayList<>();
                            for (int i = 0; i < obj.data.size(); i++) {
                                GroupListResponse data = obj.data.get(i);
                                // Groups with classify 1 go to the base list and classify 2 to the
                                // VIP list. Any other value is left out of both.
                                if (data.classify == 1) {
                                    listBase.add(data);
                                    strings.add(data.GroupId);
                                } else if (data.classify == 2) {
                                    list.add(data);
                                    stringsVip.add(data.GroupId);
                                }
                            }
                            // The adapters are refreshed before the IM roles arrive, and then
                            // again once each role lookup finishes.
                            adapterBase.notifyDataSetChanged();
                            adapter.notifyDataSetChanged();
                            // Each list asks the IM SDK for its groups only when it has ids, and
                            // the requests for the two lists are sent separately.
                            if (strings.size() > 0) {
                                V2TIMManager.getGroupManager().getGroupsInfo(strings, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                                    @Override
                                    public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                                        // Roles are matched by comparing every row's GroupId with
                                        // every IM result. A row with no matching result keeps the
                                        // role it already had.
                                        for (GroupListResponse data : listBase) {
                                            for (V2TIMGroupInfoResult im : v2TIMGroupInfoResults) {
                                                if (data.GroupId.equals(im.getGroupInfo().getGroupID())) {
                                                    data.role = im.getGroupInfo().getRole();
                                                }
                                            }
                                        }
                                        adapterBase.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        Utils.showToast(AddGroupUserActivity.this, s);
                                    }
                                });
                            }
                            if (stringsVip.size() > 0) {
                                V2TIMManager.getGroupManager().getGroupsInfo(stringsVip, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                                    @Override
                                    public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                                        for (GroupListResponse data : list) {
                                            for (V2TIMGroupInfoResult im : v2TIMGroupInfoResults) {
                                                if (data.GroupId.equals(im.getGroupInfo().getGroupID())) {
                                                    data.role = im.getGroupInfo().getRole();
                                                }
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        Utils.showToast(AddGroupUserActivity.this, s);
                                    }
                                });
                            }
                            // The VIP section is only ever made visible here; an empty VIP list on
                            // a later reload leaves its visibility unchanged.
                            if (list.size() > 0) {
                                layoutList.setVisibility(View.VISIBLE);
                            }
                            // The empty view is attached only when both lists are empty, and it is
                            // attached to the base list view.
                            if (list.size() == 0 && listBase.size() == 0) {
                                baseListView.setEmptyView(tvEmpty);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            adapterBase.notifyDataSetChanged();
                            adapter.notifyDataSetChanged();
                            Utils.showToast(AddGroupUserActivity.this, "请求失败或解析数据错误");
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(AddGroupUserActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(AddGroupUserActivity.this, "网络开小差啦"));
    }

    /**
     * 加入圈子接口
     */
    private void joinGroupService() {
        Map<String, String> parameters = new HashMap<>();
        // Sends gid, which must already be set by a row tap or by buyGroupService.
        parameters.put("group_id", gid);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/group/enterGroup", parameters,
                Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        // After a successful join the user goes straight into the IM chat for
                        // gidIM.
                        enterIMFunction();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(AddGroupUserActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(AddGroupUserActivity.this, "网络开小差啦"));
    }

    /**
     * 微信支付调用
     */
    private void wechatPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign, String signType) {
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId = prepayId;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        // The package value is the fixed "Sign=WXPay". The other fields come from the buy
        // response.
        request.packageValue = "Sign=WXPay";
        request.sign = sign;
        // The client is rebuilt and registered with the server's appId before sending. The result
        // does not come back to this method; onResume reads it later through Const.wx_pay and
        // Const.wx_pay_done.
        api = WXAPIFactory.createWXAPI(this, appId);
        api.registerApp(appId);
        api.sendReq(request);
    }

    /**
     * 支付宝支付调用
     */
    public void payV2(final String orderInfo) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.payV2 blocks until the Alipay flow ends, which is why it runs on its own
                // thread. The true argument asks the SDK to show its loading indicator.
                PayTask alipay = new PayTask(AddGroupUserActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map reaches mHandler as msg.obj under SDK_PAY_FLAG.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 圈子收费
     */
    private void buyGroupService(String id, String pay_way, final String type, SelectGroupPayDialog selectGroupPayDialog) {
        // gid is set here as well so that the later join after payment uses the group being
        // bought.
        gid = id;
        Map<String, String> parameters = new HashMap<>();
        parameters.put("group_id", id);
        parameters.put("pay_way", pay_way);
        parameters.put("payment", type);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/group/buyGroup", parameters, PayInfoResponse.class,
                new JsonHttpRepSuccessListener<PayInfoResponse>() {
                    @Override
                    public void onRequestSuccess(PayInfoResponse obj, String describe) {
                        // Payment "2" starts WeChat pay, "3" starts Alipay with the order string
                        // in body, and any other value joins right away. For example, the free
                        // path passes "1" and so joins without paying.
                        if (type.equals("2")) {
                            wechatPay(obj.appId, obj.partnerid, obj.prepayid, obj.noncestr, obj.timeStamp, obj.sign, obj.signType);
                        } else if (type.equals("3")) {
                            payV2(obj.body);
                        } else {
                            joinGroupService();
                        }
                        // The dialog is closed only after a successful buy response; on failure it
                        // stays open so the user can try again.
                        if (selectGroupPayDialog != null && selectGroupPayDialog.isShowing())
                            selectGroupPayDialog.dismiss();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        // A 500 reply whose message says the group has already been bought is
                        // treated as permission to join rather than as an error.
                        if (code == 500 && describe.equals("已经购买该群")) {
                            joinGroupService();
                        } else {
                            Utils.showToast(AddGroupUserActivity.this, describe);
                        }
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(AddGroupUserActivity.this, "网络开小差啦"));
    }

    /**
     * 群支付弹窗
     */
    private void showGroupPayDialog(GroupListResponse groupList) {
        // A new dialog is created on each tap. It receives the tapped row and reports the chosen
        // pay way and payment type back.
        SelectGroupPayDialog selectGroupPayDialog = new SelectGroupPayDialog(this, groupList);
        selectGroupPayDialog.setOnPayDoneListener(new SelectGroupPayDialog.OnPayDoneListener() {
            @Override
            public void onPayDone(String payWay, String payType) {
                // gidIM is set again from the dialog's own group in case another row was tapped
                // while the dialog was open.
                gidIM = groupList.GroupId;
                buyGroupService(groupList.id, payWay, payType, selectGroupPayDialog);
            }
        });
        selectGroupPayDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.tv_add_group_user_bind) {
            startActivity(new Intent(this, BindHNActivity.class));
        }
    }
}

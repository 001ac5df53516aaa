/*
 * Shows a union's study groups in two lists and lets the user enter, join or pay for each one. On
 * every resume it fetches the user's role, then the group list, splits entries by classify into a
 * base list (1) and a study list (2), and fills each entry's role from Tencent IM group info.
 * Tapping a joined group opens its chat, or a group profile page when that IM role is 0; an
 * unjoined group is taken free, or bought through WeChat Pay or Alipay. Each successful purchase
 * ends in joinGroupService and then the chat, with the chosen group kept in the gid and gidIM
 * fields across these asynchronous steps.
 */
package com.obdetor.ylplatform.union;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterAddGroupUser;
import com.obdetor.ylplatform.msg.ChatGroupActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.GroupListResponse;
import com.obdetor.ylplatform.response.GroupResponse;
import com.obdetor.ylplatform.response.PayInfoResponse;
import com.obdetor.ylplatform.response.UnionTeacherResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.PayResult;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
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

public class UnionStudyFragment extends BaseFragment {

    /**
     * Shows the entries whose classify is 2.
     */
    private MyListView mlvStudyList;
    /**
     * Shows the entries whose classify is 1.
     */
    private MyListView baseListView;
    /**
     * Backing lists are owned by the adapters and are cleared and refilled in place, so they must
     * never be reassigned or the adapters would keep drawing the old lists.
     */
    private List<GroupListResponse> list;
    private List<GroupListResponse> listBase;
    private AdapterAddGroupUser adapter;
    private AdapterAddGroupUser adapterBase;
    private IWXAPI api;
    private String unionId;
    /**
     * User role from getUserInfo; stays 0 until that request succeeds, and 18 or 21 let a paid
     * group be taken without the payment dialog.
     */
    private int role;
    /**
     * Server id of the group being bought or joined; joinGroupService reads it, possibly much
     * later from onResume after a WeChat payment.
     */
    private String gid;
    private Button btnBind;

    /**
     * Created on first use and reused for later clicks.
     */
    private ConfirmDialog confirmDialog;
    /**
     * IM group id of the last clicked group, read by enterIMFunction and addGroupIMFunction; it
     * must match gid when a purchase ends in joinGroupService.
     */
    private String gidIM;
    /**
     * Set as the base list's empty view only when both lists come back empty.
     */
    private TextView tvEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.union_study_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user-info request chains into the group-list request, so both lists are refreshed on
        // every resume, alongside the tutor-binding check.
        getUserInfo();
        getJSStatus();
        // Both static flags are reset before acting, so a single payment result triggers at most
        // one join even across repeated resumes.
        if (Const.wx_pay) {
            Const.wx_pay = false;
            if (Const.wx_pay_done) {
                Const.wx_pay_done = false;
                joinGroupService();
            }
        }
    }

    /**
     * Looks up the gidIM group in IM and takes the first result; if the TUI layer is not logged in
     * it logs in with the stored user id and signature first, and only opens the chat after login
     * succeeds.
     */
    private void enterIMFunction() {
        List<String> list = new ArrayList<>();
        list.add(gidIM);
        V2TIMManager.getGroupManager().getGroupsInfo(list, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                V2TIMGroupInfoResult data = v2TIMGroupInfoResults.get(0);
                if (!TUILogin.isUserLogined()) {
                    String userSig = preferences.getUserSig();
                    // IM SDKAppID
                    TUILogin.login(activity, 0, preferences.getUserId(), userSig, new TUICallback() {
                        @Override
                        public void onSuccess() {
                            Utils.loge("login success");
                            goChat(data);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Utils.loge("login failed, errorCode: " + errorCode + " msg:" + errorMessage);
                            // On login failure the chat is not opened; the user only sees a retry
                            // toast.
                            Utils.showToast(activity, "登录失败，请稍后重试");
                        }
                    });
                } else {
                    goChat(data);
                }
            }

            @Override
            public void onError(int code, String desc) {
                Utils.showToast(activity, desc);
            }
        });
    }

    /**
     * Fetches the gidIM group through AddMorePresenter and opens its profile page instead of the
     * chat, used when the IM role is 0.
     */
    private void addGroupIMFunction() {
        AddMorePresenter presenter = new AddMorePresenter();
        presenter.setAddMoreActivity(new IAddMoreActivity() {
            @Override
            public void finish() {
                activity.finish();
            }

            @Override
            public String getString(int id) {
                return null;
            }
        });
        presenter.getGroupInfo(gidIM, new IUIKitCallback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo data) {
                // The activity is started from the application context rather than an Activity,
                // which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(TUIContactService.getAppContext(), FriendProfileActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("content", data);
                TUIContactService.getAppContext().startActivity(intent);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Utils.showToast(activity, errMsg);
            }
        });
    }

    private void initViews(View view) {

        setTitles(view, "");
        hideBackIcon(view);

        // The fragment must be created with arguments holding "unionId"; every server request here
        // is scoped by it.
        unionId = getArguments().getString("unionId");

        // The API is created and registered here so wechatPay can send requests later.
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");

        mlvStudyList = view.findViewById(R.id.mlv_study_list);
        list = new ArrayList<>();
        adapter = new AdapterAddGroupUser(activity, list);
        // Joined groups (join_group 1) open the chat, or the profile page when the IM role is 0.
        // Unjoined groups whose price parses to zero, or any group when the user role is 18 or 21,
        // go to buyGroupService with payment "1", which joins without paying; others open the
        // payment dialog. Example: price "0.00" parses to 0.0, so the group is taken free; an
        // empty price skips straight to the role check.
        adapter.setOnPayListener(new AdapterAddGroupUser.OnGroupBtnListener() {
            @Override
            public void onClick(GroupListResponse data) {
                gid = data.id;
                gidIM = data.GroupId;
                if (data.join_group == 1) {
                    // data.role is filled from IM group info in getGroupService, so its value
                    // depends on whether that lookup has already returned.
                    if (data.role != 0) {
                        enterIMFunction();
                    } else {
                        addGroupIMFunction();
                    }
                } else {
                    if (!Utils.isEmpty(data.price) && Double.parseDouble(data.price) == 0) {
                        buyGroupService(gid, "1", "1", null);
                    } else {
                        if (role == 18 || role == 21) {
                            buyGroupService(gid, "1", "1", null);
                        } else {
                            showGroupPayDialog(data);
                        }
                    }
                }
            }
        });
        mlvStudyList.setAdapter(adapter);

        baseListView = view.findViewById(R.id.mlv_study_base);
        listBase = new ArrayList<>();
        adapterBase = new AdapterAddGroupUser(activity, listBase);
        // Same click rules as the study list, applied to the base list.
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
                        if (role == 18 || role == 21) {
                            buyGroupService(gid, "1", "1", null);
                        } else {
                            showGroupPayDialog(data);
                        }
                    }
                }
            }
        });

        baseListView.setAdapter(adapterBase);

        // Visibility is set by getJSStatus; a click asks whether to bind a tutor.
        btnBind = view.findViewById(R.id.btn_study_submit);
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });

        tvEmpty = view.findViewById(R.id.empty);

    }

    /**
     * Opens the group chat screen with chat type 2 and the group's IM id, name and type, with
     * gifts hidden.
     */
    private void goChat(V2TIMGroupInfoResult ir) {
        Bundle bundle = new Bundle();
        bundle.putString("chatId", ir.getGroupInfo().getGroupID());
        bundle.putString("chatName", ir.getGroupInfo().getGroupName());
        bundle.putInt("chatType", 2);
        bundle.putString("groupType", ir.getGroupInfo().getGroupType());
        bundle.putBoolean("showGift", false);
        startActivity(new Intent(activity, ChatGroupActivity.class).putExtras(bundle));
    }

    /**
     * Sends an empty request body; only on success is the role stored and the group list fetched,
     * so a failed user-info call leaves both lists unrefreshed.
     */
    private void getUserInfo() {
        Map map = new HashMap();
        AsynHttpRequest.httpPostMAP(activity, "https://server.example/api/user/userInfoo", map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                role = obj.roles;
                getGroupService();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }

    /**
     * Posts the union id with fixed type and type_id filters and rebuilds both lists from the
     * response.
     */
    private void getGroupService() {
        Map map = new HashMap<>();
        map.put("union_id", unionId);
        map.put("type", "1");
        map.put("type_id", "206");

        AsynHttpRequest.httpPostMAP(activity, "https://server.example/api/group/list", map, GroupResponse.class, new JsonHttpRepSuccessListener<GroupResponse>() {
            @Override
            public void onRequestSuccess(GroupResponse obj, String describe) {
                try {
                    // Both lists are cleared before refilling so a resume does not duplicate rows.
                    // Entries with a classify other than 1 or 2 are dropped: classify values 1, 2,
                    // 3 give one base row, one study row and nothing for the third.
                    listBase.clear();
                    list.clear();
                    List<String> baseIds = new ArrayList<>();
                    List<String> ids = new ArrayList<>();
                    for (GroupListResponse groupListResponse : obj.data) {
                        if (groupListResponse.classify == 1) {
                            listBase.add(groupListResponse);
                            baseIds.add(groupListResponse.GroupId);
                        } else if (groupListResponse.classify == 2) {
                            list.add(groupListResponse);
                            ids.add(groupListResponse.GroupId);
                        }
                    }
                    adapterBase.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                    // Each IM lookup runs only for a non-empty id list, then copies the role onto
                    // every entry whose GroupId matches and redraws that list; the two lookups
                    // return independently.
                    if (baseIds.size() > 0) {
                        V2TIMManager.getGroupManager().getGroupsInfo(baseIds, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                            @Override
                            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                                for (GroupListResponse groupListResponse : listBase) {
                                    for (V2TIMGroupInfoResult ir : v2TIMGroupInfoResults) {
                                        if (groupListResponse.GroupId.equals(ir.getGroupInfo().getGroupID())) {
                                            groupListResponse.role = ir.getGroupInfo().getRole();
                                        }
                                    }
                                }
                                adapterBase.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(int code, String desc) {
                                Utils.showToast(activity, desc);
                            }
                        });
                    }
                    if (ids.size() > 0) {
                        V2TIMManager.getGroupManager().getGroupsInfo(ids, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                            @Override
                            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                                for (GroupListResponse groupListResponse : list) {
                                    for (V2TIMGroupInfoResult ir : v2TIMGroupInfoResults) {
                                        if (groupListResponse.GroupId.equals(ir.getGroupInfo().getGroupID())) {
                                            groupListResponse.role = ir.getGroupInfo().getRole();
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(int code, String desc) {
                                Utils.showToast(activity, desc);
                            }
                        });
                    }
                    // The empty view is attached to the base list view, which shows it whenever
                    // the base adapter has no rows.
                    if (list.size() == 0 && listBase.size() == 0) {
                        baseListView.setEmptyView(tvEmpty);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }

    /**
     * Registers the user in the gid group on the server, then opens the IM chat for gidIM.
     */
    private void joinGroupService() {
        Map map = new HashMap<>();
        map.put("group_id", gid);
        AsynHttpRequest.httpPostMAP(activity, "https://server.example/api/group/enterGroup", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                enterIMFunction();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }

    /**
     * 微信支付
     */
    private void wechatPay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign, String signType) {
        // Builds the WeChat request from the server's prepay fields with the fixed package value;
        // the result is not handled here, and onResume acts on the Const flags when the fragment
        // returns.
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;    // 时间戳
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        api.sendReq(req);
    }

    /**
     * Message tag for Alipay results posted from the pay thread.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Bound to the Looper of the thread that constructs the fragment; it brings Alipay results
     * back from the pay thread so toasts and the join run there.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map returned by PayTask.payV2 in payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.showToast(activity, "支付成功");
                        // A successful Alipay payment joins the group immediately, unlike WeChat,
                        // which joins on resume.
                        joinGroupService();
                    } else {
                        Utils.showToast(activity, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝支付业务
     */
    public void payV2(final String orderInfo) {

        // PayTask.payV2 blocks until the user finishes paying, so it runs on its own thread; true
        // asks the SDK to show its loading view.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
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
     * Saves the group id for a later join, then orders the group. Payment "2" starts WeChat Pay,
     * "3" starts Alipay with the order string in body, and any other value, such as the "1" from
     * the free path, joins at once. Example: a free group arrives with payment "1", matches
     * neither branch and goes straight to joinGroupService.
     */
    private void buyGroupService(String id, String way, String type, SelectGroupPayDialog selectGroupPayDialog) {
        gid = id;
        Map map = new HashMap<>();
        map.put("group_id", id);
        map.put("pay_way", way);
        map.put("payment", type);
        AsynHttpRequest.httpPostMAP(activity, "https://server.example/api/group/buyGroup", map, PayInfoResponse.class, new JsonHttpRepSuccessListener<PayInfoResponse>() {
            @Override
            public void onRequestSuccess(PayInfoResponse obj, String describe) {
                if (type.equals("2")) {
                    wechatPay(obj.appId, obj.partnerid, obj.prepayid, obj.noncestr, obj.timeStamp, obj.sign, obj.signType);
                } else if (type.equals("3")) {
                    payV2(obj.body);
                } else {
                    joinGroupService();
                }
                // The dialog closes only after the order succeeds, so on failure the user can pick
                // another way.
                if (selectGroupPayDialog != null && selectGroupPayDialog.isShowing()) {
                    selectGroupPayDialog.dismiss();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // A 500 whose message says the group is already bought is treated as owned and
                // joins instead of showing an error.
                if (code == 500 && describe.equals("已经购买该群")) {
                    joinGroupService();
                } else {
                    Utils.showToast(activity, describe);
                }
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }

    /**
     * Shows the payment choices for one group; the chosen way and type go to buyGroupService
     * together with the dialog so it can be dismissed after a successful order.
     */
    private void showGroupPayDialog(GroupListResponse groupList) {
        SelectGroupPayDialog selectGroupPayDialog = new SelectGroupPayDialog(activity, groupList);
        selectGroupPayDialog.setOnPayDoneListener(new SelectGroupPayDialog.OnPayDoneListener() {
            @Override
            public void onPayDone(String payWay, String payType) {
                // gidIM is set before buying so the chat opened after payment belongs to the group
                // just paid for.
                gidIM = groupList.GroupId;
                buyGroupService(groupList.id, payWay, payType, selectGroupPayDialog);
            }
        });
        selectGroupPayDialog.show();
    }

    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(activity, "提示", "您还未关联您的培训讲师，是否去关联？", "否", "是");
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // isCancel is false when the user confirms, which opens the tutor-binding
                    // screen for this union.
                    if (!isCancel) {
                        startActivity(new Intent(activity, BindJSActivity.class).putExtra("unionId", unionId));
                    }
                }
            });
        }
        confirmDialog.show();
    }

    /**
     * Shows the bind button when the server returns no tutor and hides it otherwise; a network
     * error also shows it, while a request failure only shows a toast and keeps the current
     * visibility.
     */
    private void getJSStatus() {
        Map map = new HashMap<>();
        map.put("union_id", unionId);
        AsynHttpRequest.httpPostMAP(activity, "https://server.example/api/union/unionUserTeacher", map, UnionTeacherResponse.class, new JsonHttpRepSuccessListener<UnionTeacherResponse>() {
            @Override
            public void onRequestSuccess(UnionTeacherResponse obj, String describe) {
                if (obj == null) {
                    btnBind.setVisibility(View.VISIBLE);
                } else {
                    btnBind.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> btnBind.setVisibility(View.VISIBLE));
    }

}

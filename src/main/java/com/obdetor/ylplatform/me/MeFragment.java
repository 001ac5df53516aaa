/*
 * Shows the signed-in user's profile page as a pull-to-refresh list whose header holds the avatar,
 * name, UID, role title and icon, income figures, team count and a grid of function entries. Each
 * resume or pull refresh posts to the user-info endpoint. The response is kept in obj, fills the
 * header, tells the grid adapter which entries to show, and then triggers a coupon check. That
 * check pops a tip image under the coupon grid cell when the user holds any coupons. Picking
 * another role in the switch dialog posts the choice, logs in to the Tencent IM SDK, stores the
 * returned session in preferences, starts MainActivity and calls App.getInstance().exit(). Several
 * click handlers read obj, so they rely on a user-info response having arrived first.
 */
package com.obdetor.ylplatform.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.adapter.AdapterMe;
import com.obdetor.ylplatform.adapter.AdapterMeFunc;
import com.obdetor.ylplatform.home.CourseGiftActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.order.OrderActivity;
import com.obdetor.ylplatform.response.LoginResponse;
import com.obdetor.ylplatform.response.ShareDataResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.team.RankActivity;
import com.obdetor.ylplatform.team.ShareActivity;

import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;
import com.obdetor.ylplatform.view.MyGridView;
import com.obdetor.ylplatform.view.RoundImageView;
import com.obdetor.ylplatform.view.SelectCheckDialog;
import com.obdetor.ylplatform.view.XListView;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Acts as the list's refresh listener and the function grid's item listener. Header views pass
 * this to setOnClickListener, so their taps reach onClick below.
 */
public class MeFragment extends BaseFragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener{
    // Tencent IM SDKAppID
    private static final int SDK_APP_ID = 0;

    /**
     * Raised when the team block in the header is tapped. It is optional: onClick checks for null
     * before calling it.
     */
    public interface OnCheckMeListener{
        void onCheck();
    }

    private OnCheckMeListener onCheckMeListener;
    public void setOnCheckMeListener(OnCheckMeListener onCheckMeListener){
        this.onCheckMeListener = onCheckMeListener;
    }

    private RoundImageView ivHead;
    private ImageView ivIcon;
    private TextView tvName,tvUid,tvTitle,tvMoney,tvGet,tvGetTip,tvTeam,tvCheck;
    private XListView mlvMe;
    private AdapterMe adapterMe;
    private MyGridView mgvMeFunc;
    private AdapterMeFunc adapterMeFunc;
    /**
     * Latest user-info response. It is null until the first success, yet showCheckDialog and
     * several grid titles in onItemClick dereference it.
     */
    private UserInfoResponse obj;
    private ConfirmDialog confirmDialog;
    /**
     * Pixel shift applied to the coupon popup, computed once in initViews. It is subtracted, so
     * the popup moves left by this amount.
     */
    private int off = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_fragment, container,false);
        initViews(view);
        return view;
    }

    /**
     * Coupons are checked again whenever the fragment becomes visible, but user info is refetched
     * only in onResume and onRefresh.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            getCoupon();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refetches user info, and a successful fetch also chains into getCoupon.
        getUserInfo();
    }

    private void initViews(View view){
        View header = getLayoutInflater().inflate(R.layout.view_me_header_view, null);
        setStatusBarHeight(header);
        mlvMe = view.findViewById(R.id.xlv_me_list);
        mlvMe.setXListViewListener(this);
        mlvMe.setPullRefreshEnable(true);
        // Paging is off, which matches the empty onLoadMore; this list only refreshes.
        mlvMe.setPullLoadEnable(false);
        ivHead = header.findViewById(R.id.iv_me_head);
        ivHead.setOnClickListener(this);
        mgvMeFunc = header.findViewById(R.id.mgv_me_func);
        adapterMeFunc = new AdapterMeFunc(activity);
        mgvMeFunc.setAdapter(adapterMeFunc);
        mgvMeFunc.setOnItemClickListener(this);
        header.findViewById(R.id.layout_me_info).setOnClickListener(this);
        header.findViewById(R.id.iv_me_set).setOnClickListener(this);
        ivIcon = header.findViewById(R.id.iv_me_icon);
        tvName = header.findViewById(R.id.tv_me_name);
        tvUid = header.findViewById(R.id.tv_me_id_show);
        tvTitle = header.findViewById(R.id.tv_me_title);
        tvCheck = header.findViewById(R.id.tv_me_check);
        tvCheck.setOnClickListener(this);
        tvMoney = header.findViewById(R.id.tv_me_money);
        tvGet = header.findViewById(R.id.tv_me_get);
        tvGetTip = header.findViewById(R.id.tv_me_get_tip);
        tvTeam = header.findViewById(R.id.tv_me_team);
        adapterMe = new AdapterMe(activity);
        mlvMe.addHeaderView(header);
        mlvMe.setAdapter(adapterMe);
        header.findViewById(R.id.layout_me_team).setOnClickListener(this);
        header.findViewById(R.id.tv_me_wallet).setOnClickListener(this);
        header.findViewById(R.id.tv_me_order).setOnClickListener(this);
        header.findViewById(R.id.tv_me_collection).setOnClickListener(this);
        // Example: if the screen is 1080 px wide and dp2px(140) gives 420, then off is (1080 -
        // 420) / 8 = 82 px.
        off = (Utils.getScreenWidth(activity) - Utils.dp2px(activity, 140))/8;
    }

    private void getUserInfo(){
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/userInfoo", map, UserInfoResponse.class,
                new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String describe) {
                        // Stored so that the role switch dialog, grid clicks and roleHas23 can
                        // read the latest profile.
                        MeFragment.this.obj = obj;
                        mlvMe.stopRefresh();
                        Utils.showImage(activity, obj.avatar, R.drawable.default_head, ivHead);
                        tvName.setText(getNameShow(obj.username, obj.nickname, obj.mobile));
                        tvUid.setText("UID " + obj.id);
                        tvTitle.setText(Utils.getRoleStr(obj.roles, obj.is_auth));
                        ivIcon.setImageResource(Utils.getRoleIcon(obj.roles, obj.is_auth));
                        tvMoney.setText("￥" + obj.today_income);
                        tvGet.setText("￥" + obj.commision);
                        tvTeam.setText(obj.recommend_num);
                        tvGetTip.setText(getGetTipStr(obj));
                        adapterMeFunc.setRolesShow(obj);
                        adapterMeFunc.notifyDataSetChanged();
                        // The role switch button appears only when role_play has at least two
                        // entries. A null or single-entry list hides it.
                        tvCheck.setVisibility(obj.role_play != null && obj.role_play.size() > 1 ? View.VISIBLE : View.GONE);
                        // The coupon check runs only after the profile has loaded. By then the
                        // grid adapter has its role-based titles, which showCouponWindow searches.
                        getCoupon();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        mlvMe.stopRefresh();
                        Utils.showToast(activity, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                        // The refresh is stopped on success, on a failed response and on a network
                        // error alike, so the pull header never stays spinning.
                        mlvMe.stopRefresh();
                        Utils.showToast(activity, "网络开小差啦");
                });
    }

    /**
     * Returns true as soon as any role_play entry has id "2" or "3". Returns false when role_play
     * is null or no entry matches. Requires obj to be non-null.
     */
    private boolean roleHas23(){
        if (obj.role_play == null) return false;
        for (ShareDataResponse data : obj.role_play){
            if (data.id.equals("2") || data.id.equals("3")) return true;
        }
        return false;
    }

    /**
     * Maps the roles code to the income caption shown under the commission figure. Codes not
     * listed fall to the final branch. Example: roles 11 hits the first branch, while roles 5
     * reaches the default.
     */
    private String getGetTipStr(UserInfoResponse obj){
        if (obj.roles == 1 || obj.roles == 11){//推广管理收益
            return "推广管理收益";
        }else if (obj.roles == 2){
            return "管理订单收益";
        }else if (obj.roles == 3){
            return "订单收益";
        }else if (obj.roles == 6 || obj.roles == 12){//推广收益
            return "推广收益";
        }else if (obj.roles == 7 || obj.roles == 13){
            return "城市管理收益";
        }else if (obj.roles == 9 || obj.roles == 15 || obj.roles == 17 || obj.roles == 18){
            return "团队订单收益";
        }
        else if (obj.roles == 21){
            return "培训收益";
        }else {
            return "推广收益";
        }
    }

    /**
     * Returns the username when Utils.isEmpty rejects it as non-empty; otherwise it returns the
     * phone number.
     */
    private String getNameShow(String user,String nick,String phone){
        if (!Utils.isEmpty(user)){
            return user;
        }
        return phone;
    }

    /**
     * Sends the chosen role id as roles_type. Only a success continues to loginTRTC; failures just
     * show a toast, leaving the current session unchanged.
     */
    private void check(String id){
        Map<String, String> map = new HashMap<>();
        map.put("roles_type",id);
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/switchRoles", map, LoginResponse.class,
                new JsonHttpRepSuccessListener<LoginResponse>() {
                    @Override
                    public void onRequestSuccess(LoginResponse obj, String describe) {
                        loginTRTC(obj);
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(activity, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                        Utils.showToast(activity, "网络开小差啦"));
    }

    /**
     * The IM login result only changes the log line. On both success and error the token, user
     * sig, user id, QR code and mobile from the switchRoles response are written to preferences
     * before MainActivity is started in a new task and the app's exit routine is called.
     */
    private void loginTRTC(LoginResponse obj){
        String userSig = obj.UserSig;
        TUILogin.login(activity, SDK_APP_ID, obj.id, userSig, new TUICallback() {
            @Override
            public void onSuccess() {
                Utils.loge ( "login success");
                preferences.setToken(obj.token);
                preferences.setUserSig(obj.UserSig);
                preferences.setUserId(obj.id);
                preferences.setQRCode(obj.QR_Code);
                preferences.setLoginMobile(obj.mobile);
                Utils.showToast(activity, "切换成功");
                startActivity(new Intent(activity, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                App.getInstance().exit();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Utils.loge( "login failed, errorCode: " + errorCode + " msg:" + errorMessage);
                preferences.setToken(obj.token);
                preferences.setUserSig(obj.UserSig);
                preferences.setUserId(obj.id);
                preferences.setQRCode(obj.QR_Code);
                preferences.setLoginMobile(obj.mobile);
                Utils.showToast(activity, "切换成功");
                startActivity(new Intent(activity, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                App.getInstance().exit();
            }
        });
    }

    /**
     * Builds the dialog from obj's role list and current roles code; the id chosen there is posted
     * by check.
     */
    private void showCheckDialog(){
        SelectCheckDialog dialog = new SelectCheckDialog(activity,obj.role_play,obj.roles,0);
        dialog.setOnCheckListener(new SelectCheckDialog.OnCheckListener() {
            @Override
            public void onCheckDone(String id) {
                check(id);
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the view id picks the destination.
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_me_head://个人信息
            case R.id.layout_me_info:
                startActivity(new Intent(activity, UserInfoActivity.class));
                break;
            case R.id.iv_me_set://设置
                startActivity(new Intent(activity, SetActivity.class));
                break;
            // This fragment does no navigation for the team block and leaves it entirely to the
            // registered listener.
            case R.id.layout_me_team:
                if (onCheckMeListener != null){
                    onCheckMeListener.onCheck();
                }
                break;
            case R.id.tv_me_wallet://钱包
                startActivity(new Intent(activity, WalletActivity.class));
                break;
            case R.id.tv_me_check://切换
                showCheckDialog();
                break;
            case R.id.tv_me_order://订单
                startActivity(new Intent(activity, OrderActivity.class));
                break;
            case R.id.tv_me_collection://收藏
                startActivity(new Intent(activity, CollectionActivity.class));
                break;
        }
    }

    private void getCoupon(){
        // Skips the request once the popup has been dismissed by a tap (the global flag) or while
        // the fragment is hidden. This guard matters because onResume still runs the user-info
        // chain for a hidden fragment.
        if (Const.isDismissCoupon || isHidden()) return;
        Map<String, String> map = new HashMap<>();
        // Only whether the first page of state-1 coupons is empty matters; the array contents are
        // never read.
        map.put("page", "1");
        map.put("state", "1");
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/couponUser", map, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray arr, String describe) {
                        try {
                            // Any non-empty array shows the popup; an empty one leaves the screen
                            // unchanged.
                            if (arr.length() > 0){
                                showCouponWindow();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(activity, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                        Utils.showToast(activity, "网络开小差啦"));
    }

    /**
     * Linear scan that returns the index of the first element equal to strFind, or -1 when none
     * is. Example: ["a", "我的券"] searched for "我的券" gives 1. strFind must be non-null because
     * equals is called on it; null list elements are fine.
     */
    public static int searchStringArray(List<String> strArray, String strFind) {
        for (int i = 0, len = strArray.size(); i < len; i++) {
            if (strFind.equals(strArray.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Created lazily on the first coupon hit and reused on later calls.
     */
    public PopupWindow popupWindow;
    private void showCouponWindow(){
        // Finds the coupon entry's position in the grid. When the current role set does not
        // include that title, pos is -1 and no popup is shown.
        int pos = searchStringArray(adapterMeFunc.titleList, "我的券");
        if (pos == -1) return;
        if (popupWindow == null){
            ImageView iv = new ImageView(activity);
            iv.setImageResource(R.drawable.coupon_tip);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the tip sets Const.isDismissCoupon, which getCoupon checks first, so
                    // no later coupon check reopens it.
                    if (popupWindow != null && popupWindow.isShowing()){
                        Const.isDismissCoupon = true;
                        popupWindow.dismiss();
                    }
                }
            });
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            popupWindow = new PopupWindow(iv,width,height);
            // Touches outside the popup do not dismiss it; only tapping the image does.
            popupWindow.setOutsideTouchable(false);
        }
        // Anchors the popup below the grid child at the coupon position, shifted left by off
        // pixels.
        popupWindow.showAsDropDown(mgvMeFunc.getChildAt(pos), -off, 0);
    }

    @Override
    public void onRefresh() {
        getUserInfo();
    }

    @Override
    public void onLoadMore() {}

    /**
     * The dialog is built once and reused. Its non-cancel button closes it and opens real-name
     * submission.
     */
    private void showConfirmRolesDialog(){
        if (confirmDialog == null){
            confirmDialog = new ConfirmDialog(activity, "提示",
                    "您还不是“超级会员”\n需“实名”成为“超级会员”才能提现","取消","去实名",false);
            confirmDialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel){
                        confirmDialog.dismiss();
                        startActivity(new Intent(activity, AuthSubmitActivity.class));
                    }
                }
            });
        }
        confirmDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Grid items are their title strings, and dispatch matches on the exact text. A title in
        // AdapterMeFunc that differs from these cases does nothing.
        String title = (String) adapterView.getItemAtPosition(i);
        if (Utils.isEmpty(title)) return;
        switch (title){
            case "我的收藏":
                startActivity(new Intent(activity,CollectionActivity.class));
                break;
            case "推广码":
                // Clears the global share flag before opening the share screen with isAuth set to
                // false.
                if (Const.isClickShare){
                    Const.isClickShare = false;
                }
                startActivity(new Intent(activity, ShareActivity.class)
                        .putExtra("isAuth",false));
                break;
            case "联系客服":
                startActivity(new Intent(activity,ServiceActivity.class));
                 break;
            case "我的钱包":
                startActivity(new Intent(activity, WalletActivity.class));
                break;
            case "工作台":
                // consult_state 1 opens the workbench, while 0, 2 and 4 each show a different
                // toast. Any other value does nothing.
                if (obj.consult_state == 1){
                    startActivity(new Intent(activity,WorkActivity.class));
                }else if (obj.consult_state == 0){
                    Utils.showToast(activity,"请先开通特权");
                }else if (obj.consult_state == 2){
                    Utils.showToast(activity,"特权审核中");
                }else if (obj.consult_state == 4){
                    Utils.showToast(activity,"特权申请中");
                }
                break;
            case "我的订单":
                startActivity(new Intent(activity,OrderActivity.class));
                break;
            case "我的银行卡":
                startActivity(new Intent(activity, BankCardActivity.class));
                break;
            case "我的资料":
                // roles 2, 3 or 11 through 16 open MyInfoActivity. Other roles, for example 17, go
                // to CheckingActivity when consult_state is 2 and to MyInfoNoActivity otherwise.
                if (obj.roles == 3 || obj.roles == 2 || (obj.roles > 10 && obj.roles < 17)){
                    startActivity(new Intent(activity, MyInfoActivity.class));
                }else {
                    if (obj.consult_state == 2){
                        startActivity(new Intent(activity,CheckingActivity.class));
                    }else {
                        startActivity(new Intent(activity, MyInfoNoActivity.class));
                    }
                }
                break;
            case "我的课程":
                startActivity(new Intent(activity,MyCourseActivity.class));
                break;
            case "热门礼包":
                startActivity(new Intent(activity,CourseGiftActivity.class).putExtra("showCreate",false));
                break;
            case "实名认证":
                // Already-verified users (is_auth 1) only get a toast; everyone else goes to the
                // submission screen.
                if (obj.is_auth == 1){
                    Utils.showToast(activity,"已实名认证");
                }else {
                    startActivity(new Intent(activity, AuthSubmitActivity.class));
                }
                break;
            case "咨询师认证":
                startActivity(new Intent(activity,AuthActivity.class));
                break;
            case "开通特权":
                startActivity(new Intent(activity, AddMeActivity.class));
                break;
            case "排行榜":
                startActivity(new Intent(activity, RankActivity.class));
                break;
            case "我的券":
                startActivity(new Intent(activity, CouponActivity.class)
                        .putExtra("classic","0"));
                break;
            case "提现":
                // Withdrawal needs is_auth 1. Otherwise the confirm dialog offers the way to
                // real-name verification.
                if (obj.is_auth == 1){
                    startActivity(new Intent(activity,CashActivity.class));
                }else {
                    showConfirmRolesDialog();
                }
                break;
        }
    }
}

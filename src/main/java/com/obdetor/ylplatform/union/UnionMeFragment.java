/*
 * Builds a profile screen for a union member. After the layout is inflated and its views are
 * bound, it fetches the current user's info, fills the header, and shows or hides the
 * role-specific sections by the numeric role. Once that first request succeeds, it chains a second
 * request, keyed by the same role, that fills the consulting statistics. The user info is kept in
 * a field so click handling can route the info and work entries by role and consult state, and
 * clicks that need it do nothing until it has arrived. Other entries open course, expert,
 * management, order and share screens, passing the union id where needed.
 */
package com.obdetor.ylplatform.union;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.me.AuthActivity;
import com.obdetor.ylplatform.me.CheckingActivity;
import com.obdetor.ylplatform.me.MyInfoActivity;
import com.obdetor.ylplatform.me.MyInfoNoActivity;
import com.obdetor.ylplatform.me.WorkActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.order.OrderActivity;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.team.ShareActivity;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;

import java.util.HashMap;
import java.util.Map;

public class UnionMeFragment extends BaseFragment {

    private RoundImageView ivHead;
    private TextView tvName,tvRole,tvNum,tvTime,tvJoin,tvFan;
    private LinearLayout layoutData,layoutYH,layoutZXS,layoutMZ2,layoutMZ;
    private String unionId;
    /**
     * Last user info from the first request; it stays null until that request succeeds, so every
     * reader in onClick must check it first.
     */
    private UserInfoResponse obj;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.union_me_fragment,container,false);
        initViews(view);
        // Starts the request chain only after initViews, because the success callbacks write
        // straight into the views bound there.
        getUserInfo();
        return view;
    }

    private void initViews(View view) {
        setTitles(view,"");
        hideBackIcon(view);
        // Read once from the fragment arguments; getArguments() returns null if no Bundle was set,
        // which would throw here, so the fragment must be created with arguments. The id is
        // forwarded to the course, expert and manage screens.
        unionId = getArguments().getString("unionId");
        ivHead = view.findViewById(R.id.iv_union_me_head);
        tvName = view.findViewById(R.id.tv_union_me_name);
        tvRole = view.findViewById(R.id.tv_union_me_role);
        tvNum = view.findViewById(R.id.tv_union_me_num);
        tvTime = view.findViewById(R.id.tv_union_me_time);
        tvJoin = view.findViewById(R.id.tv_union_me_join);
        tvFan = view.findViewById(R.id.tv_union_me_fan);
        view.findViewById(R.id.tv_union_me_info_auth).setOnClickListener(this);
        view.findViewById(R.id.tv_union_me_info_order4).setOnClickListener(this);
        view.findViewById(R.id.tv_union_me_info_info).setOnClickListener(this);
        view.findViewById(R.id.tv_union_me_info_work).setOnClickListener(this);
        view.findViewById(R.id.tv_union_me_info_order3).setOnClickListener(this);
        view.findViewById(R.id.tv_union_me_info_info_mz).setOnClickListener(this);
        view.findViewById(R.id.tv_union_me_info_course).setOnClickListener(this);
        view.findViewById(R.id.tv_union_me_info_order3_mz).setOnClickListener(this);
        view.findViewById(R.id.tv_union_me_info_expert).setOnClickListener(this);
        view.findViewById(R.id.tv_union_me_info_manage).setOnClickListener(this);
        view.findViewById(R.id.layout_union_me_share).setOnClickListener(this);
        layoutData = view.findViewById(R.id.layout_union_me_data);
        layoutYH = view.findViewById(R.id.layout_union_me_yh);
        layoutZXS = view.findViewById(R.id.layout_union_me_zxs);
        layoutMZ2 = view.findViewById(R.id.layout_union_me_mz2);
        layoutMZ = view.findViewById(R.id.layout_union_me_mz);
    }

    private void getUserInfo() {
        Map<String,String> map = new HashMap<>();
        // Sends an empty parameter map. A failure with a server reply toasts its description and a
        // transport error shows a fixed toast; in both cases obj stays null and the statistics
        // request is skipped.
        AsynHttpRequest.httpPostMAP(activity, "https://platform.example/api/user/userInfoo", map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj2, String describe) {
                obj = obj2;
                Utils.showImage(activity,obj.avatar,R.drawable.default_head,ivHead);
                tvName.setText(getNameShow(obj.username,obj.nickname,obj.mobile));
                tvRole.setText(Utils.getRoleStr(obj.roles,obj.is_auth));
                tvRole.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,Utils.getRoleIcon(obj.roles, obj.is_auth),0);
                // Each section follows one role value: for roles 17 the data block stays visible,
                // the YH and ZXS blocks are hidden and both MZ blocks show, while for roles 4 the
                // data block is the one hidden and YH shows instead.
                layoutData.setVisibility(obj.roles == 4 ? View.GONE : View.VISIBLE);
                layoutYH.setVisibility(obj.roles == 4 ? View.VISIBLE : View.GONE);
                layoutZXS.setVisibility(obj.roles == 3 ? View.VISIBLE : View.GONE);
                layoutMZ.setVisibility(obj.roles == 17 || obj.roles == 18 ? View.VISIBLE : View.GONE);
                layoutMZ2.setVisibility(obj.roles == 17 || obj.roles == 18 ? View.VISIBLE : View.GONE);
                // Called only from here, because the second request sends obj.roles, which must
                // already be set.
                getUnionUserInfo();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity,describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity,"网络开小差啦"));
    }

    /**
     * Fills the four counters from consult_info with unit suffixes; if the reply has no
     * consult_info, the counters keep their layout text.
     */
    private void getUnionUserInfo() {
        Map<String,String> map = new HashMap<>();
        map.put("role",String.valueOf(obj.roles));
        AsynHttpRequest.httpPostMAP(activity, "https://platform.example/api/union/userInfo", map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse result, String describe) {
                if(result.consult_info != null) {
                    tvNum.setText(result.consult_info.v_num + "人");
                    tvTime.setText(result.consult_info.server_time + "分钟");
                    // An empty join value or the literal "false" is shown as zero, so "false"
                    // gives "0年" while "3" gives "3年".
                    tvJoin.setText((Utils.isEmpty(result.consult_info.join) || result.consult_info.join.equals("false") ? "0" : result.consult_info.join) + "年");
                    tvFan.setText(result.consult_info.fan + "人");
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity,describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity,"网络开小差啦"));
    }

    /**
     * Prefers the username and falls back to the mobile number when the username is empty.
     */
    private String getNameShow(String userName, String nickName, String mobile) {
        if(!Utils.isEmpty(userName))
            return userName;
        return mobile;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_union_me_info_auth:
                startActivity(new Intent(activity, AuthActivity.class));
                break;
            case R.id.tv_union_me_info_order3:
            case R.id.tv_union_me_info_order4:
            case R.id.tv_union_me_info_order3_mz:
                startActivity(new Intent(activity, OrderActivity.class));
                break;
            case R.id.tv_union_me_info_info:
            case R.id.tv_union_me_info_info_mz:
                // Guards against a click that arrives before the user info; the tap is silently
                // ignored.
                if(obj == null)
                    break;
                // Roles 2 and 3 and every value from 11 to 16 go straight to the info page; for
                // example, roles 12 passes the range test, while roles 17 falls through to the
                // consult_state check.
                if(obj.roles == 3 || obj.roles == 2 || (obj.roles > 10 && obj.roles < 17)) {
                    startActivity(new Intent(activity, MyInfoActivity.class));
                } else {
                    // For the other roles, consult_state 2 opens the checking screen and any other
                    // state opens the no-info screen.
                    if(obj.consult_state == 2) {
                        startActivity(new Intent(activity, CheckingActivity.class));
                    } else {
                        startActivity(new Intent(activity, MyInfoNoActivity.class));
                    }
                }
                break;
            case R.id.tv_union_me_info_work:
                if(obj == null)
                    break;
                // Only state 1 opens the work screen; states 0, 2 and 4 each show their own toast,
                // and any other state does nothing.
                if(obj.consult_state == 1) {
                    startActivity(new Intent(activity, WorkActivity.class));
                } else if(obj.consult_state == 0) {
                    Utils.showToast(activity,"请先开通特权");
                } else if(obj.consult_state == 2) {
                    Utils.showToast(activity,"特权审核中");
                } else if(obj.consult_state == 4) {
                    Utils.showToast(activity,"特权申请中");
                }
                break;
            case R.id.tv_union_me_info_course:
                startActivity(new Intent(activity, UnionCourseActivity.class).putExtra("unionId",unionId).putExtra("showEdit",true));
                break;
            case R.id.tv_union_me_info_expert:
                startActivity(new Intent(activity, UnionTeacherActivity.class).putExtra("unionId",unionId));
                break;
            case R.id.tv_union_me_info_manage:
                startActivity(new Intent(activity, InfoManageActivity.class).putExtra("unionId",unionId));
                break;
            case R.id.layout_union_me_share:
                // Clears the shared share flag before opening the share screen with isAuth false.
                if(Const.isClickShare)
                    Const.isClickShare = false;
                startActivity(new Intent(activity, ShareActivity.class).putExtra("isAuth",false));
                break;
        }
    }
}

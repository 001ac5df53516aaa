/*
 * Shows a team screen: a header with the team's money and order totals, a grid of per-role head
 * counts, a row of tabs, and one paged list beneath them. Loading is chained: the totals request
 * runs first, and only when it succeeds does the user-info request run, whose role picks the tab
 * titles, their type codes and which totals fill the grid. The selected tab's type code, held in
 * typeStr, decides what feeds the list: a non-empty code pages through team members and an empty
 * one pages through orders. Tab changes, pull-to-refresh, load-more and the empty-view tap all
 * share page and typeStr, and each reply checks typeStr again so that a reply for a tab no longer
 * shown is dropped.
 */
package com.obdetor.ylplatform.team;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterTeamData;
import com.obdetor.ylplatform.adapter.AdapterTeamIncome;
import com.obdetor.ylplatform.adapter.AdapterTeamManage;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.RechargeRecordResponse;
import com.obdetor.ylplatform.response.TableResponse;
import com.obdetor.ylplatform.response.TeamHYResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.MyGridView;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团队
 */

public class TeamFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Half the screen width in pixels, used as the target position when a chosen tab is scrolled
     * toward the middle of the strip.
     */
    private int screenHalf;
    private View baseView;
    private HorizontalScrollView scrollView;
    private RadioGroup radioGroup;
    private TextView tvTotal, tvOrder, tvEmpty;
    private MyGridView myGridView;
    private AdapterTeamData adapterTeamData;
    private XListView xListView;
    /**
     * The member list and the order list are kept apart, each with its own adapter; the list view
     * swaps between the two adapters whenever page 1 of the other kind arrives.
     */
    private List<TeamHYResponse.TeamHY> list;
    private List<RechargeRecordResponse.RechargeRecord> listIncome;
    private AdapterTeamManage adapterTeamManage;
    private AdapterTeamIncome adapterTeamIncome;

    /**
     * Parallel lists for the grid, filled in the same order so that keyList.get(i) labels
     * valueList.get(i).
     */
    private List<String> valueList, keyList;
    /**
     * Parallel arrays set from the user's role: titles[i] is the text of tab i and types[i] is the
     * type code sent for it, where "" marks the order tab.
     */
    private String[] titles, types;
    /**
     * One-based page of the current list; it is reset to 1 on every tab switch, refresh or retry,
     * and only load-more raises it.
     */
    private int page = 1;
    /**
     * Type code of the current tab, starting as "". While empty, list requests go to the order
     * endpoint and item taps are ignored.
     */
    private String typeStr = "";

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.team_fragment, container, false);

        initViews(baseView);
        // Only the totals request starts here; the tabs and the first list page come later, from
        // getUserInfo, once totals are known.
        getTeamTotalData();

        return baseView;
    }

    private void initViews(View view) {
        setStatusBarHeight(view);

        xListView = view.findViewById(R.id.xlv_team);
        list = new ArrayList<>();
        listIncome = new ArrayList<>();
        adapterTeamManage = new AdapterTeamManage(activity, list);
        adapterTeamIncome = new AdapterTeamIncome(activity, listIncome);
        // The member adapter is attached first, but page 1 of either request sets its own adapter
        // again, so the one on screen always matches typeStr.
        xListView.setAdapter(adapterTeamManage);

        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        // Pull-to-refresh is on from the start, while load-more starts off; onLoadMore only runs
        // once the list view allows it.
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        valueList = new ArrayList<>();
        keyList = new ArrayList<>();
        myGridView = view.findViewById(R.id.mgv_team_data);
        adapterTeamData = new AdapterTeamData(activity, valueList, keyList);
        myGridView.setAdapter(adapterTeamData);

        tvTotal = view.findViewById(R.id.tv_team_total);
        tvOrder = view.findViewById(R.id.tv_team_order);

        view.findViewById(R.id.tv_team_add).setOnClickListener(this);
        view.findViewById(R.id.tv_team_table).setOnClickListener(this);
        view.findViewById(R.id.tv_team_manage).setOnClickListener(this);
        view.findViewById(R.id.tv_team_rank).setOnClickListener(this);


        // Stored once, so every tab change measures against the same half width. For example, a
        // 1080-pixel-wide screen gives 540.
        screenHalf = Utils.getScreenWidth(activity) / 2;
        scrollView = view.findViewById(R.id.hsv_team);
        radioGroup = view.findViewById(R.id.rg_team);
        radioGroup.setOnCheckedChangeListener(this);

        tvEmpty = view.findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the empty view retries page 1 of whichever list the current tab shows.
                page = 1;
                if (Utils.isEmpty(typeStr)) {
                    getRechargeRecord();
                } else {
                    getTeam();
                }
            }
        });
    }

    /**
     * Takes the totals already loaded because the grid values come from them, while the role in
     * the user-info reply picks which of those totals are shown.
     */
    private void getUserInfo(final TableResponse tr) {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/userInfoo", map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                // Both grid lists are cleared first, so a repeated call rebuilds the grid rather
                // than appending to it.
                valueList.clear();
                keyList.clear();
                // Roles sharing a case get the same tabs and grid. In every branch the last type
                // code is "", so the final tab is the order list.
                switch (obj.roles) {
                    case 1:
                    case 11:
                        titles = new String[]{"会员", "咨询师", "专员", "订单"};
                        types = new String[]{"3", "2", "5", ""};

                        keyList.add("总会员");
                        keyList.add("总咨询师");
                        keyList.add("总专员");

                        valueList.add(tr.member_total);
                        valueList.add(tr.consult_total);
                        valueList.add(tr.total6);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 12:
                        titles = new String[]{"会员", "咨询师", "订单"};
                        types = new String[]{"3", "2", ""};

                        keyList.add("总会员");
                        keyList.add("总咨询师");

                        valueList.add(tr.member_total);
                        valueList.add(tr.consult_total);
                        break;
                    case 5:
                    case 18:
                        titles = new String[]{"会员", "咨询师", "红娘", "联盟合伙人", "订单"};
                        types = new String[]{"3", "2", "6", "7", ""};

                        keyList.add("总会员");
                        keyList.add("总咨询师");
                        keyList.add("总红娘");
                        keyList.add("总联盟合伙人");

                        valueList.add(tr.member_total);
                        valueList.add(tr.consult_total);
                        valueList.add(tr.total5);
                        valueList.add(tr.total18);
                        break;
                    case 7:
                    case 13:
                        titles = new String[]{"直推会员", "城市管辖会员", "咨询师", "红娘", "联盟合伙人", "订单"};
                        types = new String[]{"3", "4", "2", "6", "7", ""};

                        keyList.add("总会员");
                        keyList.add("总咨询师");
                        keyList.add("总红娘");
                        keyList.add("总联盟合伙人");

                        valueList.add(tr.member_total);
                        valueList.add(tr.consult_total);
                        valueList.add(tr.total5);
                        valueList.add(tr.total18);
                        break;
                    case 8:
                    case 14:
                        titles = new String[]{"直推会员", "区县管辖会员", "咨询师", "红娘", "联盟合伙人", "订单"};
                        types = new String[]{"3", "4", "2", "6", "7", ""};

                        keyList.add("总会员");
                        keyList.add("总咨询师");
                        keyList.add("总红娘");
                        keyList.add("总联盟合伙人");

                        valueList.add(tr.member_total);
                        valueList.add(tr.consult_total);
                        valueList.add(tr.total5);
                        valueList.add(tr.total18);
                        break;
                    case 9:
                    case 15:
                        titles = new String[]{"会员", "咨询师", "导师", "订单"};
                        types = new String[]{"3", "2", "1", ""};

                        keyList.add("总会员");
                        keyList.add("总咨询师");
                        keyList.add("总导师");

                        valueList.add(tr.member_total);
                        valueList.add(tr.consult_total);
                        valueList.add(tr.tutor_total);
                        break;
                    case 10:
                    case 16:
                        titles = new String[]{"直推会员", "省级管辖会员", "咨询师", "红娘", "联盟合伙人", "订单"};
                        types = new String[]{"3", "4", "2", "6", "7", ""};

                        keyList.add("总会员");
                        keyList.add("总咨询师");
                        keyList.add("总红娘");
                        keyList.add("总联盟合伙人");

                        valueList.add(tr.member_total);
                        valueList.add(tr.consult_total);
                        valueList.add(tr.total5);
                        valueList.add(tr.total18);
                        break;
                    case 17:
                        titles = new String[]{"会员", "咨询师", "导师", "红娘", "联盟合伙人", "专员", "订单"};
                        types = new String[]{"3", "2", "1", "6", "7", "5", ""};

                        keyList.add("总会员");
                        keyList.add("总咨询师");
                        keyList.add("总导师");
                        keyList.add("总红娘");
                        keyList.add("总联盟合伙人");
                        keyList.add("总专员");

                        valueList.add(tr.member_total);
                        valueList.add(tr.consult_total);
                        valueList.add(tr.tutor_total);
                        valueList.add(tr.total5);
                        valueList.add(tr.total18);
                        valueList.add(tr.total6);
                        break;
                    case 20:
                    case 21:
                        titles = new String[]{"联盟合伙人", "咨询师", "会员", "订单"};
                        types = new String[]{"7", "2", "3", ""};

                        keyList.add("总联盟合伙人");
                        keyList.add("总咨询师");
                        keyList.add("总会员");

                        // This role group lists its counts in a different order from the others,
                        // matching its tab order.
                        valueList.add(tr.total18);
                        valueList.add(tr.consult_total);
                        valueList.add(tr.member_total);
                        break;
                    // For any role not listed, the grid is refreshed with the lists now empty, and
                    // no tabs are built and no list is requested.
                    default:
                        adapterTeamData.notifyDataSetChanged();
                        return;
                }

                // The number of tabs follows the role, from three for the smallest group to seven.
                int length = titles.length;

                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                for (int i = 0; i < length; i++) {
                    RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.view_rb_team, null);
                    radioButton.setLayoutParams(lp);
                    radioButton.setText(titles[i]);
                    // Each button's id is its index, and onCheckedChanged relies on this to turn
                    // the checked id straight into an index into types.
                    radioButton.setId(i);
                    // Only the first tab starts checked, matching the first list request made just
                    // below.
                    radioButton.setChecked(i == 0);
                    radioGroup.addView(radioButton);
                }

                adapterTeamData.notifyDataSetChanged();

                // The list starts at page 1 of the first tab's type. In the roles with an order
                // tab it is always last, so this always begins with the member endpoint.
                page = 1;
                typeStr = types[0];
                if (Utils.isEmpty(typeStr)) {
                    getRechargeRecord();
                } else {
                    getTeam();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }


    /**
     * Loads one page of team members for the current type code. Page 1 replaces the list and later
     * pages append to it.
     */
    private void getTeam() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("type", typeStr);
        // The type is captured at send time, so the reply can tell whether the user has since
        // switched tabs.
        final String requestType = typeStr;
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/team", map, TeamHYResponse.class, new JsonHttpRepSuccessListener<TeamHYResponse>() {
            @Override
            public void onRequestSuccess(TeamHYResponse obj, String describe) {
                // Drops the reply if another tab was chosen while it was in flight, so that
                // members of one type never land under another tab.
                if (!requestType.equals(typeStr)) {
                    return;
                }
                // Page 1 puts the member adapter back and empties the list, which is needed after
                // the order tab has been showing its own adapter.
                if (page == 1) {
                    xListView.setAdapter(adapterTeamManage);
                    list.clear();
                }

                // Receives the size of the returned batch along with the list view. It is called
                // before the new items are added.
                Utils.onLoad(true, obj.data.size(), xListView);

                list.addAll(obj.data);
                adapterTeamManage.notifyDataSetChanged();

                // Set only after the first reply, so the empty view can't appear before any data
                // has come back.
                xListView.setEmptyView(tvEmpty);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }

    /**
     * Loads one page of team orders. The page number is the only parameter sent.
     */
    private void getRechargeRecord() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/teamOrder", map, RechargeRecordResponse.class, new JsonHttpRepSuccessListener<RechargeRecordResponse>() {
            @Override
            public void onRequestSuccess(RechargeRecordResponse obj, String describe) {
                // An order reply is kept only while the order tab, the one with an empty type
                // code, is still selected.
                if (!Utils.isEmpty(typeStr)) {
                    return;
                }
                // Page 1 swaps in the order adapter and clears old rows. For example, switching
                // from a member tab shows an empty list until this reply arrives.
                if (page == 1) {
                    xListView.setAdapter(adapterTeamIncome);
                    listIncome.clear();
                }

                Utils.onLoad(true, obj.data.size(), xListView);

                listIncome.addAll(obj.data);
                adapterTeamIncome.notifyDataSetChanged();

                xListView.setEmptyView(tvEmpty);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }

    /**
     * First step of the loading chain. It fills the header and then hands the same reply to
     * getUserInfo.
     */
    private void getTeamTotalData() {
        Map<String, String> map = new HashMap<>();

        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/teamTatal", map, TableResponse.class, new JsonHttpRepSuccessListener<TableResponse>() {
            @Override
            public void onRequestSuccess(TableResponse obj, String describe) {
                if (obj != null) {
                    // An empty total_price shows as "￥0", and an empty order_total shows as "0".
                    tvTotal.setText("￥" + (Utils.isEmpty(obj.total_price) ? "0" : obj.total_price));
                    tvOrder.setText(Utils.isEmpty(obj.order_total) ? "0" : obj.order_total);

                    // Called only when the totals reply is non-null, so a null reply leaves the
                    // screen without tabs, grid or list.
                    getUserInfo(obj);
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(activity, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));
    }

    @Override
    public void onClick(View view) {
        // The base fragment sees the click first, and then the four shortcut buttons below are
        // matched by id.
        super.onClick(view);
        switch (view.getId()) {
            //添加团队
            case R.id.tv_team_add:
                // Clears the shared Const.isClickShare flag before the share screen opens.
                if (Const.isClickShare) {
                    Const.isClickShare = false;
                }
                // Opens the share screen with isAuth set to false.
                startActivity(new Intent(activity, ShareActivity.class).putExtra("isAuth", false));
                break;

            //收、支报表
            case R.id.tv_team_table:
                startActivity(new Intent(activity, TableActivity.class));
                break;

            //团队管理
            case R.id.tv_team_manage:
                startActivity(new Intent(activity, TeamManageActivity.class));
                break;

            //排名榜
            case R.id.tv_team_rank:
                startActivity(new Intent(activity, RankActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Runs when a tab is chosen. It resets to page 1, takes the tab's type code, scrolls the strip
     * and loads the matching list.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        page = 1;

        // checkedId is used directly as an index, which holds because getUserInfo gave each tab
        // button its index as id.
        typeStr = types[checkedId];

        int scrollX = scrollView.getScrollX();
        final RadioButton btSelected = baseView.findViewById(checkedId);

        if (btSelected != null) {
            // The left edge of the button relative to the visible strip. For example, left 900,
            // scrollX 200 and screenHalf 540 give 700 - 540 = 160, so the strip scrolls 160 pixels
            // and that edge lands at the middle of the screen.
            int itemWidth = btSelected.getLeft() - scrollX;
            scrollView.smoothScrollBy(itemWidth - screenHalf, 0);
        }

        //如果是空
        if (Utils.isEmpty(typeStr)) {
            getRechargeRecord();
        } else {
            getTeam();
        }
    }

    /**
     * Pull-to-refresh reloads page 1 of the list for the current tab.
     */
    @Override
    public void onRefresh() {
        page = 1;
        if (Utils.isEmpty(typeStr)) {
            getRechargeRecord();
        } else {
            getTeam();
        }
    }

    /**
     * Asks for the next page of the same list. If the reply belongs to a tab no longer shown, it
     * is dropped by the checks in the reply handlers, though page stays raised until the next
     * reset.
     */
    @Override
    public void onLoadMore() {
        page++;
        if (Utils.isEmpty(typeStr)) {
            getRechargeRecord();
        } else {
            getTeam();
        }
    }

    /**
     * Opens a member's detail screen. Order rows have no action.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A non-empty typeStr means the member adapter is attached, so the item can be cast to a
        // member entry.
        if (!Utils.isEmpty(typeStr)) {
            TeamHYResponse.TeamHY teamHY = (TeamHYResponse.TeamHY) adapterView.getItemAtPosition(position);
            // Passes the username as the display name, falling back to the nickname when the
            // username is empty. The title is built from the member's role and auth fields.
            startActivity(new Intent(activity, DataActivity.class)
                    .putExtra("user_id", teamHY.user_id)
                    .putExtra("head", teamHY.avatar)
                    .putExtra("name", Utils.isEmpty(teamHY.username) ? teamHY.nickname : teamHY.username)
                    .putExtra("title", Utils.getRoleStr(teamHY.roles, teamHY.is_auth))
                    .putExtra("phone", teamHY.mobile)
            );
        }
    }
}

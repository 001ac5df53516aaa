/*
 * Shows a team screen whose tabs depend on the signed-in user's role. Every tab except the last
 * lists team members of one type, and the last tab, whose type is an empty string, lists team
 * orders. onCreate wires the views and then requests user info, and that response builds the tab
 * buttons and loads the first tab. The fields page, typeStr and keyStr are shared by every load
 * path: tab change, search, refresh, load-more and the empty-view tap each set them first, then
 * call getTeam or getRechargeRecord depending on whether typeStr is empty. Both loaders swap the
 * list adapter on page 1 and drop replies that no longer match the selected tab.
 */
package com.obdetor.ylplatform.team;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterTeamIncome;
import com.obdetor.ylplatform.adapter.AdapterTeamManage;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.RechargeRecordResponse;
import com.obdetor.ylplatform.response.TeamHYResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the listener for its own tab group, the list's pull-to-refresh and load-more, and taps
 * on list items.
 */
public class TeamManageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private EditText etSearch;
    private XListView xListView;
    private TextView tvEmpty;

    private RadioGroup radioGroup;
    private HorizontalScrollView scrollView;
    // 1/2屏幕宽度
    private int screenHalf;

    // 当前页数
    private int page = 1;
    // 查询类型，为空时查询订单
    private String typeStr = "";
    // 关键字
    private String keyStr = "";
    // 团队管理列表
    private List<TeamHYResponse.TeamHY> list;
    // 收益列表
    private List<RechargeRecordResponse.RechargeRecord> listIncome;
    // 团队管理适配器
    private AdapterTeamManage adapterTeamManage;
    // 团队收益适配器
    private AdapterTeamIncome adapterTeamIncome;

    /**
     * Parallel arrays filled by getUserInfo: titles[i] labels tab i and types[i] is the type sent
     * for that tab, with an empty string marking the order tab. Both stay null until a reply with
     * a listed role arrives.
     */
    private String[] titles, types;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_team_manage);
        // initViews must run before getUserInfo, because the user-info callback adds buttons to
        // radioGroup and loads rows into xListView, and both are looked up there.
        initViews();
        // 获取用户信息，按角色生成分类
        getUserInfo();
    }

    /**
     * Looks up the views and attaches listeners. The list starts on the team adapter with
     * pull-to-refresh on and load-more off, and the tab group stays empty until getUserInfo adds
     * buttons.
     */
    private void initViews() {
        setTitles("管理");

        etSearch = (EditText) findViewById(R.id.et_team_manage_input);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId,
                                          final KeyEvent event) {
                // The keyboard search key reloads only when the trimmed keyword is non-empty, so
                // it cannot clear a keyword that is already set; the search button below can.
                // Returning true consumes the search action even when nothing is loaded.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyStr = etSearch.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyStr)) {
                        // Resetting to page 1 makes the loader treat the reply as a fresh first
                        // page and clear the old rows.
                        page = 1;
                        if (Utils.isEmpty(typeStr)) {
                            getRechargeRecord();
                        } else {
                            getTeam();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        xListView = (XListView) findViewById(R.id.xlv_team_manage);
        // The loaders add rows to these two lists and then notify the adapter that matches.
        list = new ArrayList<>();
        listIncome = new ArrayList<>();

        adapterTeamManage = new AdapterTeamManage(this, list);
        adapterTeamIncome = new AdapterTeamIncome(this, listIncome);

        xListView.setAdapter(adapterTeamManage);
        xListView.setXListViewListener(this);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        findViewById(R.id.tv_team_manage_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Unlike the keyboard action, this also runs with an empty keyword. The order
                // request posts only the page, so the keyword affects team tabs only.
                keyStr = etSearch.getText().toString().trim();
                page = 1;
                if (Utils.isEmpty(typeStr)) {
                    getRechargeRecord();
                } else {
                    getTeam();
                }
            }
        });

        // Half the screen width, which onCheckedChanged uses to scroll the chosen tab toward the
        // middle of the screen.
        screenHalf = Utils.getScreenWidth(this) / 2;
        scrollView = (HorizontalScrollView) findViewById(R.id.hsv_team_manage);
        radioGroup = (RadioGroup) findViewById(R.id.rg_team_manage);
        radioGroup.setOnCheckedChangeListener(this);

        tvEmpty = (TextView) findViewById(R.id.empty);
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Tapping the empty view retries the current tab from page 1.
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
     * Posts an empty form. On success it maps the role code to a tab set, builds one radio button
     * per title and loads the first tab. A role with no case returns early and leaves the screen
     * with no tabs and no data.
     */
    private void getUserInfo() {
        Map<String, String> map = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/userInfoo", map,
                UserInfoResponse.class,
                new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(final UserInfoResponse obj, final String describe) {
                        // Roles are grouped into cases that share one tab layout. In every case
                        // the order tab, with its empty type, is last.
                        switch (obj.roles) {
                            case 1:
                            case 11:
                                titles = new String[]{"会员", "咨询师", "专员", "订单"};
                                types = new String[]{"3", "2", "5", ""};
                                break;
                            case 2:
                            case 12:
                            case 4:
                            case 3:
                            case 6:
                                titles = new String[]{"会员", "咨询师", "订单"};
                                types = new String[]{"3", "2", ""};
                                break;
                            case 5:
                            case 18:
                                titles = new String[]{"会员", "咨询师", "红娘", "联盟合伙人", "订单"};
                                types = new String[]{"3", "2", "6", "7", ""};
                                break;
                            case 7:
                            case 13:
                                titles = new String[]{"直推会员", "城市管辖会员", "咨询师", "红娘",
                                        "联盟合伙人", "订单"};
                                types = new String[]{"3", "4", "2", "6", "7", ""};
                                break;
                            case 8:
                            case 14:
                                titles = new String[]{"直推会员", "区县管辖会员", "咨询师", "红娘",
                                        "联盟合伙人", "订单"};
                                types = new String[]{"3", "4", "2", "6", "7", ""};
                                break;
                            case 9:
                            case 15:
                                titles = new String[]{"会员", "咨询师", "导师", "订单"};
                                types = new String[]{"3", "2", "1", ""};
                                break;
                            case 10:
                            case 16:
                                titles = new String[]{"直推会员", "省级管辖会员", "咨询师", "红娘",
                                        "联盟合伙人", "订单"};
                                types = new String[]{"3", "4", "2", "6", "7", ""};
                                break;
                            case 17:
                                titles = new String[]{"会员", "咨询师", "导师", "红娘",
                                        "联盟合伙人", "专员", "订单"};
                                types = new String[]{"3", "2", "1", "6", "7", "5", ""};
                                break;
                            case 20:
                            case 21:
                                titles = new String[]{"联盟合伙人", "咨询师", "会员", "订单"};
                                types = new String[]{"7", "2", "3", ""};
                                break;
                            default:
                                return;
                        }

                        int count = titles.length;
                        // A single LayoutParams instance is shared by all the buttons added in the
                        // loop.
                        RadioGroup.LayoutParams pm = new RadioGroup.LayoutParams(
                                RadioGroup.LayoutParams.WRAP_CONTENT,
                                RadioGroup.LayoutParams.WRAP_CONTENT);
                        for (int i = 0; i < count; i++) {
                            RadioButton rbTab = (RadioButton) getLayoutInflater()
                                    .inflate(R.layout.view_rb_team, null);
                            rbTab.setLayoutParams(pm);
                            rbTab.setText(titles[i]);
                            // 按钮 id 即分类下标
                            rbTab.setId(i);
                            // Only the first button starts checked, which matches the types[0]
                            // load below.
                            rbTab.setChecked(i == 0);
                            radioGroup.addView(rbTab);
                        }

                        // Every role's first type is non-empty, so this start-up load always goes
                        // to getTeam with page 1.
                        page = 1;
                        typeStr = types[0];
                        if (Utils.isEmpty(typeStr)) {
                            getRechargeRecord();
                        } else {
                            getTeam();
                        }
                    }


                    @Override
                    public void onRequestFail(final int code, final Object object,
                                              final String describe) {
                        // A server-side failure shows its description. The last argument handles
                        // transport failure separately with a fixed toast.
                        Utils.showToast(TeamManageActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                        Utils.showToast(TeamManageActivity.this, "网络开小差啦")
        );
    }

    /**
     * Loads one page of team orders. Only the page number is posted, so keyStr has no effect on
     * this request.
     */
    private void getRechargeRecord() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/teamOrder", map,
                RechargeRecordResponse.class,
                new JsonHttpRepSuccessListener<RechargeRecordResponse>() {
                    @Override
                    public void onRequestSuccess(final RechargeRecordResponse obj, final String describe) {
                        // A reply that arrives after the user has moved to a team tab is dropped,
                        // so it cannot overwrite that tab's rows.
                        if (!Utils.isEmpty(typeStr)) {
                            return;
                        }
                        // Page 1 swaps in the order adapter and clears the old rows, while later
                        // pages append. For example, a refresh sets page 1 and replaces the rows;
                        // a load-more after it posts page 2 and adds to them.
                        if (page == 1) {
                            xListView.setAdapter(adapterTeamIncome);
                            listIncome.clear();
                        }
                        Utils.onLoad(true, obj.data.size(), xListView);
                        listIncome.addAll(obj.data);
                        adapterTeamIncome.notifyDataSetChanged();
                        // The empty view is attached only after a reply, so it cannot show before
                        // the first load finishes.
                        xListView.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(final int code, final Object object,
                                              final String describe) {
                        Utils.showToast(TeamManageActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                        Utils.showToast(TeamManageActivity.this, "网络开小差啦")
        );
    }

    /**
     * Posts the page, the current type and the keyword to fetch one page of members of that type.
     */
    private void getTeam() {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("type", typeStr);
        // The type is captured when the request is sent, so the reply can be matched against the
        // tab that is still selected.
        final String requestType = typeStr;
        map.put("keyword", keyStr);
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/team", map, TeamHYResponse.class,
                new JsonHttpRepSuccessListener<TeamHYResponse>() {
                    @Override
                    public void onRequestSuccess(final TeamHYResponse obj, final String describe) {
                        // Example: the user taps a type-2 tab and then a type-3 tab. The type-2
                        // reply arrives while typeStr is "3", fails this check and is discarded.
                        if (!requestType.equals(typeStr)) {
                            return;
                        }
                        // Same page-1 rule as for orders, but using the team adapter and list.
                        if (page == 1) {
                            xListView.setAdapter(adapterTeamManage);
                            list.clear();
                        }
                        Utils.onLoad(true, obj.data.size(), xListView);
                        list.addAll(obj.data);
                        adapterTeamManage.notifyDataSetChanged();
                        xListView.setEmptyView(tvEmpty);
                    }

                    @Override
                    public void onRequestFail(final int code, final Object object,
                                              final String describe) {
                        Utils.showToast(TeamManageActivity.this, describe);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) ->
                        Utils.showToast(TeamManageActivity.this, "网络开小差啦")
        );
    }

    /**
     * Relies on each button id equalling its index in types, so checkedId selects the type
     * directly.
     */
    @Override
    public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        page = 1;
        typeStr = types[checkedId];
        int scrollX = scrollView.getScrollX();
        RadioButton rbTab = (RadioButton) findViewById(checkedId);
        // If no view is found for the id, the scroll is skipped but the load still runs.
        if (rbTab != null) {
            // getLeft minus scrollX gives the button's left edge within the visible strip, and
            // scrolling by that value minus screenHalf brings the edge to mid-screen. For example,
            // a width of 1080 gives screenHalf 540. A button at left 900 with scrollX 100 sits at
            // 800, so the strip scrolls 260 to the right.
            int newScrollX = rbTab.getLeft() - scrollX;
            scrollView.smoothScrollBy(newScrollX - screenHalf, 0);
        }

        if (Utils.isEmpty(typeStr)) {
            getRechargeRecord();
        } else {
            getTeam();
        }
    }

    /**
     * Pull-to-refresh reloads the current tab from page 1 and keeps the current keyStr.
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
     * Load-more increments page before the call, so the loader appends rows instead of clearing
     * them.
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
     * Only team tabs open the detail screen, because the item is cast to a team member; taps on
     * order rows do nothing.
     */
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position,
                            final long id) {
        if (!Utils.isEmpty(typeStr)) {
            TeamHYResponse.TeamHY team = (TeamHYResponse.TeamHY) adapterView.getItemAtPosition(position);
            // The display name falls back to the nickname when the username is empty.
            startActivity(new Intent(this, DataActivity.class)
                    .putExtra("user_id", team.user_id)
                    .putExtra("head", team.avatar)
                    .putExtra("name", !Utils.isEmpty(team.username) ? team.username : team.nickname)
                    .putExtra("title", Utils.getRoleStr(team.roles, team.is_auth))
                    .putExtra("phone", team.mobile));
        }
    }
}

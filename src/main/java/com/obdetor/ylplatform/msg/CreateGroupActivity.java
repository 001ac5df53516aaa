/*
 * Lets the user create a group and lists groups they can join. Each resume posts the user id to
 * the group list endpoint, looks up every returned group in the Tencent IM SDK, and shows the
 * merged entries once all lookups have reported back. The create form checks name and price and
 * reloads the list on success. Tapping an entry logs into TUI if needed, registers the join with
 * the server, and then opens ChatGroupActivity with the IM group details.
 */
package com.obdetor.ylplatform.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterCreateGroup;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.GroupListResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.MyListView;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CreateGroupActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemClickListener {

    // Tencent IM SDKAppID
    private static final int SDK_APP_ID = 0;

    private EditText etName, etPrice, etDesc;
    private CheckBox cbHigh;
    private TextView tvDesc;
    private AdapterCreateGroup adapter;
    private List<GroupListResponse>list;
    private LinearLayout layoutList;
    /**
     * Incremented at the start of each successful list response. The IM callbacks compare the
     * value they captured against it, so results from a superseded load are dropped instead of
     * mixed into the new list.
     */
    private int loadGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_create_group);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list on first display and again after returning
        // from a chat.
        getGroupService();
    }

    private void initViews() {

        setTitles("群聊");
        etName = findViewById(R.id.et_create_group_name);
        etPrice = findViewById(R.id.et_create_group_price);
        cbHigh = findViewById(R.id.cb_create_group_high);
        cbHigh.setOnCheckedChangeListener(this);
        tvDesc = findViewById(R.id.tv_create_group_desc);
        etDesc = findViewById(R.id.et_create_group_desc);

        MyListView mlv = findViewById(R.id.mlv_create_group_list);
        list = new ArrayList<>();
        adapter = new AdapterCreateGroup(CreateGroupActivity.this, list);
        mlv.setAdapter(adapter);
        mlv.setOnItemClickListener(this);

        layoutList = findViewById(R.id.layout_create_group_list);

        // The activity is the click listener through its onClick override, which routes this
        // button to createGroupService.
        findViewById(R.id.btn_create_group_submit).setOnClickListener(this);
    }

    private void getGroupService() {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(CreateGroupActivity.this, "https://platform.example/api/group/list", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    // Example: onResume starts load 1, then a successful create starts load 2
                    // before load 1's IM callbacks return. Those callbacks hold gen 1, which no
                    // longer equals loadGeneration, so they return without adding entries or
                    // counting.
                    final int gen = ++loadGeneration;
                    // A one-element array lets the anonymous callbacks share and increment a
                    // count. Both successes and errors count, so a failed lookup still allows the
                    // final refresh.
                    final int[] done = {0};
                    list.clear();
                    // The on-screen list empties at once and stays empty until every lookup
                    // finishes. With an empty response, size is 0, the completion check never
                    // runs, and layoutList keeps its current visibility.
                    adapter.notifyDataSetChanged();
                    int size = obj.length();
                    for (int i = 0; i < size; i++) {
                        // Each element is parsed separately. GroupId is the IM group id used for
                        // the lookup, while id is the server's own group id that is sent later
                        // when joining.
                        GroupListResponse data = new Gson().fromJson(obj.getJSONObject(i).toString(), GroupListResponse.class);
                        List<String> groupIdList = new ArrayList<>();
                        groupIdList.add(data.GroupId);
                        V2TIMManager.getGroupManager().getGroupsInfo(groupIdList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                            @Override
                            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                                if (gen != loadGeneration) {
                                    return;
                                }
                                data.groupInfo = v2TIMGroupInfoResults.get(0);
                                // Entries are appended in the order the callbacks arrive, which
                                // need not match the server's order.
                                list.add(data);
                                // Refresh only once every group's lookup has finished
                                if (++done[0] == size) {
                                    adapter.notifyDataSetChanged();
                                    // This is the only place the layout's visibility is set, and
                                    // it is only ever made visible, never hidden.
                                    if (list.size() > 0) {
                                        layoutList.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            @Override
                            public void onError(int code, String desc) {
                                // A failed lookup adds no entry but still counts toward
                                // completion, and it counts only for the current generation.
                                if (gen == loadGeneration && ++done[0] == size) {
                                    adapter.notifyDataSetChanged();
                                    if (list.size() > 0) {
                                        layoutList.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(CreateGroupActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(CreateGroupActivity.this, "网络开小差啦");
        });
    }

    /**
     * Name and price are required and are checked in that order, stopping at the first empty one.
     * The description is optional and is read even while its field is hidden.
     */
    private void createGroupService() {
        String name = etName.getText().toString().trim();
        if (Utils.isEmpty(name)) {
            Utils.showToast(this, "请输入群名称");
            return;
        }
        String price = etPrice.getText().toString().trim();
        if (Utils.isEmpty(price)) {
            Utils.showToast(this, "请输入加群费用");
            return;
        }
        String desc = etDesc.getText().toString().trim();
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("price", price);
        map.put("explain", desc);
        // classify is "2" when the checkbox is ticked and "1" otherwise.
        map.put("classify", cbHigh.isChecked() ? "2" : "1");
        AsynHttpRequest.httpPostMAP(CreateGroupActivity.this, "https://platform.example/api/group/add", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(CreateGroupActivity.this, "创建成功");
                etName.setText("");
                etDesc.setText("");
                etPrice.setText("");
                // If the box was ticked, unticking it here also hides the description views
                // through onCheckedChanged before the list reloads.
                cbHigh.setChecked(false);
                getGroupService();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(CreateGroupActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(CreateGroupActivity.this, "网络开小差啦");
        });
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; only the submit button is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_create_group_submit:
                createGroupService();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        tvDesc.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        etDesc.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        // Ticking the box clears any earlier description text; unticking hides the fields but
        // keeps their text.
        if (isChecked) {
            etDesc.setText("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The clicked entry already carries the IM group info filled in during the lookup step,
        // and goChat needs it.
        GroupListResponse data = (GroupListResponse) adapterView.getItemAtPosition(position);
        // When no TUI user is logged in, login runs first with the stored user id and signature,
        // and the join happens only in its success callback. If login fails, no join is attempted.
        if (!TUILogin.isUserLogined()) {
            String userSig = preferences.getUserSig();
            TUILogin.login(CreateGroupActivity.this, SDK_APP_ID, preferences.getUserId(), userSig, new TUICallback() {
                @Override
                public void onSuccess() {
                    Utils.loge("login success");
                    joinGroupService(data);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Utils.loge("login failed, errorCode: " + errorCode + " msg:" + errorMessage);
                    Utils.showToast(CreateGroupActivity.this, "登录失败：" + errorMessage);
                }
            });
        } else {
            joinGroupService(data);
        }
    }

    private void joinGroupService(GroupListResponse data) {
        Map<String, Object> map = new HashMap<>();
        // The server's id field is sent here, not the IM GroupId.
        map.put("group_id", data.id);
        AsynHttpRequest.httpPostMAP(CreateGroupActivity.this, "https://platform.example/api/group/enterGroup", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                // The chat opens only after the server accepts the join.
                goChat(data.groupInfo);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(CreateGroupActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
            Utils.showToast(CreateGroupActivity.this, "网络开小差啦");
        });
    }

    private void goChat(V2TIMGroupInfoResult data) {
        Bundle bundle = new Bundle();
        bundle.putString("chatId", data.getGroupInfo().getGroupID());
        bundle.putString("chatName", data.getGroupInfo().getGroupName());
        bundle.putInt("chatType", 2);
        bundle.putString("groupType", data.getGroupInfo().getGroupType());
        // ChatGroupActivity.initChat reads this flag and hides its gift icon.
        bundle.putBoolean("showGift", false);
        startActivity(new Intent(this, ChatGroupActivity.class).putExtras(bundle));
    }
}

/*
 * Lists unions by category and sends a tapped union to a screen chosen from the current user's
 * profile. Loading is chained: onCreate fetches the profile, and its success fetches the
 * categories. Those add one radio button per category and check the first, which fires
 * onCheckedChanged. That stores the category id and fetches the union list into the list the
 * adapter shows. onItemClick then reads the stored profile and category id to open a destination
 * screen or one of three role-switch dialogs, each built when first needed.
 */
package com.obdetor.ylplatform.union;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.activity.MainActivity;
import com.obdetor.ylplatform.adapter.AdapterLoveIndex;
import com.obdetor.ylplatform.love.LoveIndexActivity;
import com.obdetor.ylplatform.love.LoveMainActivity;
import com.obdetor.ylplatform.love.LoveRolesActivity;
import com.obdetor.ylplatform.love.MyLoveDetailsStartActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeTypeResponse;
import com.obdetor.ylplatform.response.LoveNationResponse;
import com.obdetor.ylplatform.response.ShareDataResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as its own listener for both list taps and category radio changes.
 */
public class UnionListActivity extends BaseActivity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    private HorizontalScrollView scrollView;
    private RadioGroup radioGroup;
    /**
     * Half the screen width in pixels, computed once in initView and used by onCheckedChanged to
     * move the chosen category button's left edge to the screen centre.
     */
    private int screenHalf;
    /**
     * Id of the checked category, copied from the button's tag; both the union list request and
     * the tap routing read it.
     */
    private String classIdStr;
    private ListView listView;
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced, and
     * the adapter must be notified after each refill.
     */
    private List<LoveNationResponse> list;
    private AdapterLoveIndex adapter;
    private TextView tvEmpty;
    /**
     * Profile set by getUserInfo; categories are requested only after it arrives, and the null
     * checks in onItemClick send a null profile to a role-switch dialog.
     */
    private UserInfoResponse obj;
    /**
     * These three dialogs are each created on first use and kept for reuse.
     */
    private ConfirmDialog confirmDialogRole;
    private ConfirmDialog confirmDialogRole2;
    private ConfirmDialog confirmDialogRole3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_union_list);
        initView();
        // Only the profile is requested here; categories and unions follow from its success
        // callback, so the profile is in place before any union can be listed.
        getUserInfo();
    }

    private void initView() {
        setTitles("联盟");
        scrollView = findViewById(R.id.hsv_union_list);
        radioGroup = findViewById(R.id.rg_union_list);
        radioGroup.setOnCheckedChangeListener(this);
        screenHalf = Utils.getScreenWidth(this) / 2;
        listView = findViewById(R.id.lv_union_list);
        list = new ArrayList<>();
        adapter = new AdapterLoveIndex(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        tvEmpty = findViewById(R.id.empty);
        // The empty view also serves as a retry button that reloads the unions for the current
        // category.
        tvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUnionList();
            }
        });

    }

    /**
     * 联盟类别
     */
    private void getUnionType() {
        AsynHttpRequest.httpGet(this, "https://api.example/api/union/unionTypes", JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int length = obj.length();
                    for (int i = 0; i < length; i++) {
                        HomeTypeResponse homeTypeResponse = new Gson().fromJson(obj.getJSONObject(i).toString(), HomeTypeResponse.class);
                        RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.view_rb, null);
                        radioButton.setText(homeTypeResponse.name);
                        // The loop index becomes the view id so onCheckedChanged can find the
                        // button by checkedId; with three categories the ids are 0, 1 and 2.
                        radioButton.setId(i);
                        // The category id travels in the tag and is read back as a String in
                        // onCheckedChanged.
                        radioButton.setTag(homeTypeResponse.id);
                        radioGroup.addView(radioButton);
                    }
                    // Checking the first button fires onCheckedChanged, which triggers the first
                    // union list load; with no categories nothing is loaded.
                    if (radioGroup.getChildCount() > 0) {
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
                        radioButton.setChecked(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Server-reported failures show the returned message, while the trailing lambda shows
            // a fixed network-error toast for transport failures.
            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(UnionListActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
    }

    /**
     * 联盟列表
     */
    private void getUnionList() {
        Map<String, Object> paramsPost = new HashMap<>();
        paramsPost.put("class_id", classIdStr);
        AsynHttpRequest.httpPostMAP(this, "https://api.example/api/union/unionList", paramsPost, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    int length = obj.length();
                    // Cleared only after a successful response, so a failed request leaves the
                    // previous category's unions on screen.
                    list.clear();
                    for (int i = 0; i < length; i++) {
                        LoveNationResponse loveNationResponse = new Gson().fromJson(obj.getJSONObject(i).toString(), LoveNationResponse.class);
                        list.add(loveNationResponse);
                    }
                    adapter.notifyDataSetChanged();
                    // Attached only after a successful load, so the list switches to the empty
                    // view only once a response has been processed.
                    listView.setEmptyView(tvEmpty);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(UnionListActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        Map<String, Object> paramsPost = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, "https://api.example/api/user/userInfoo", paramsPost, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                // Stored for onItemClick before the category request is issued.
                UnionListActivity.this.obj = obj;
                getUnionType();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(UnionListActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LoveNationResponse loveNationResponse = (LoveNationResponse) parent.getItemAtPosition(position);
        // Category 417 follows its own routing below; every other category takes the else branch
        // further down.
        if (!Utils.isEmpty(classIdStr) && classIdStr.equals("417")) {

            // Set before any role check, so it changes even when a dialog is shown instead of a
            // screen.
            Const.unionId = loveNationResponse.id;
            // Admins open LoveIndexActivity whatever their role value.
            if (obj != null && obj.is_admin) {
                startActivity(new Intent(this, LoveIndexActivity.class));
                return;
            }
            if (obj != null && (obj.roles == 4 || obj.roles == 5 || obj.roles == 17 || obj.roles == 18)) {
                // A union_id of "0" is handled the same as an empty one and sends these roles to
                // LoveIndexActivity.
                if (Utils.isEmpty(obj.union_id) || obj.union_id.equals("0")) {
                    startActivity(new Intent(this, LoveIndexActivity.class));
                } else {
                    // Only role 4 with data_completion 0 goes on to check role_play; roles 5, 17
                    // and 18, or a nonzero completion, open LoveMainActivity.
                    if (obj.data_completion == 0 && obj.roles == 4) {
                        // flag ends false if any role_play entry has id "5" or "18": with entries
                        // 3 and 18 the loop stops at the second and MyLoveDetailsStartActivity
                        // opens, while with no match LoveRolesActivity opens with the union id.
                        final boolean[] flag = {true};
                        for (ShareDataResponse shareDataResponse : this.obj.role_play) {
                            if (shareDataResponse.id.equals("5")) {
                                flag[0] = false;
                                break;
                            }
                            if (shareDataResponse.id.equals("18")) {
                                flag[0] = false;
                                break;
                            }
                        }
                        if (flag[0]) {
                            startActivity(new Intent(this, LoveRolesActivity.class).putExtra("unionId", loveNationResponse.id));
                        } else {
                            startActivity(new Intent(this, MyLoveDetailsStartActivity.class));
                        }
                    } else {
                        startActivity(new Intent(this, LoveMainActivity.class));
                    }

                }

            } else {
                // A profile outside roles 4, 5, 17 and 18, or a null profile, gets the member-only
                // dialog.
                showRoleDialog();
            }
        } else {
            // Outside category 417, roles 3, 4, 18 and 21 open UnionMainActivity with both the
            // union id and the category id.
            if (obj != null && (obj.roles == 3 || obj.roles == 4 ||  obj.roles == 18 || obj.roles == 21)) {
                startActivity(new Intent(this, UnionMainActivity.class).putExtra("unionId", loveNationResponse.id).putExtra("classId", classIdStr));
            }else if (obj != null && obj.roles == 17) {
                // Role 17 opens it only when mengzhu_id equals the id of the union's user; an
                // empty mengzhu_id or a union with no user shows the third dialog instead.
                if (Utils.isEmpty(obj.mengzhu_id)||loveNationResponse.user==null||!obj.mengzhu_id.equals(loveNationResponse.user.id)) {
                    showRoleDialog3();
                    return;
                }
                startActivity(new Intent(this, UnionMainActivity.class).putExtra("unionId", loveNationResponse.id).putExtra("classId", classIdStr));
            }  else {
                // Any other role, or a null profile, gets the dialog that names members and
                // consultants.
                showRoleDialog2();
            }
        }
    }

    /**
     * 提示用户在“我的”中切换角色
     */
    private void showRoleDialog() {
        // The listener is attached only at creation, so showing the dialog again does not stack
        // listeners.
        if (confirmDialogRole == null) {
            confirmDialogRole = new ConfirmDialog(this, "提示", "仅会员可使用此功能\n请前往“我的”切换", "我已知晓", "去切换");
            confirmDialogRole.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    // isCancel false means the second button was chosen: MainActivity starts in a
                    // new task with isMe set, then the app-wide exit is called.
                    if (!isCancel) {
                        startActivity(new Intent(UnionListActivity.this, MainActivity.class).putExtra("isMe", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        App.getInstance().exit();
                    }
                }
            });
        }
        confirmDialogRole.show();
    }

    /**
     * 提示用户在“我的”中切换角色
     */
    private void showRoleDialog2() {
        // Same lazy build-and-reuse as showRoleDialog; only the message differs.
        if (confirmDialogRole2 == null) {
            confirmDialogRole2 = new ConfirmDialog(this, "提示", "仅会员，咨询师可使用此功能\n请前往“我的”切换", "我已知晓", "去切换");
            confirmDialogRole2.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        startActivity(new Intent(UnionListActivity.this, MainActivity.class).putExtra("isMe", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        App.getInstance().exit();
                    }
                }
            });
        }
        confirmDialogRole2.show();
    }
    /**
     * 提示盟主在“我的”中切换角色
     */
    private void showRoleDialog3() {
        // Same lazy build-and-reuse pattern, with a message aimed at a user who does not lead this
        // union.
        if (confirmDialogRole3 == null) {
            confirmDialogRole3 = new ConfirmDialog(this, "提示", "您不是该联盟盟主，请前往“我的”切换\n身份后再次使用此功能", "我已知晓", "去切换");
            confirmDialogRole3.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
                @Override
                public void onCancelDone(boolean isCancel) {
                    if (!isCancel) {
                        startActivity(new Intent(UnionListActivity.this, MainActivity.class).putExtra("isMe", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        App.getInstance().exit();
                    }
                }
            });
        }
        confirmDialogRole3.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int scrolledX = scrollView.getScrollX();
        // If no view has this id, nothing scrolls and no list is requested.
        RadioButton radioButton = findViewById(checkedId);
        if (radioButton != null) {
            int left = radioButton.getLeft();
            // offset is the button's left edge relative to the visible area; with left 900,
            // scrollX 300 and screenHalf 540, offset is 600 and the view scrolls by 60, placing
            // the edge at 900 − 360 = 540, the centre.
            int offset = left - scrolledX;
            scrollView.smoothScrollBy(offset - screenHalf, 0);
            // Each change of selection reloads the list for the newly tagged category.
            classIdStr = (String) radioButton.getTag();
            getUnionList();
        }
    }
}

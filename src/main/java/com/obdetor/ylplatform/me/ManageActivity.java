/*
 * Shows a consultant's workbench list and its open/paused consulting status. On creation it posts
 * the user id to the course list endpoint and groups the returned video, voice and text service
 * lists into ManageResponse sections, which the shared adapter shows. The status row opens a
 * two-choice dialog, and choosing an option posts the flag to the on/off endpoint. A successful
 * post reloads the list, and so does completing the add-service dialog. getUserInfo chains a
 * user-info request into getLevel, which writes the matching grade's price range into the public
 * static sPrice and ePrice fields.
 */
package com.obdetor.ylplatform.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterManage;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.GoodsResponse;
import com.obdetor.ylplatform.response.LevelResponse;
import com.obdetor.ylplatform.response.ManageResponse;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.SelectAddServiceDialog;
import com.obdetor.ylplatform.view.SelectStrTypesDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ManageActivity extends BaseActivity {

    private TextView tvType = null;
    private TextView tvEmpty = null;
    private ListView listView = null;
    private AdapterManage adapter = null;
    /**
     * The adapter holds this same list object, so getServer clears and refills it in place and
     * then notifies; assigning a new list would leave the adapter showing the old one.
     */
    private List<ManageResponse> list = null;

    private SelectStrTypesDialog selectTypesDialog = null;

    private SelectAddServiceDialog selectAddServiceDialog = null;

    /**
     * Holds "1" for open or "2" for paused, the same ids the status dialog uses, and setSwitch
     * sends it unchanged as the "offline" parameter.
     */
    private String typeStr = "1";

    /**
     * Set in onCreate and cleared in onDestroy, so it is null outside the activity's lifetime.
     */
    public static ManageActivity instance = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_manage);
        initViews();
        // Runs after initViews because the response callback writes to tvType, list and adapter,
        // which initViews creates.
        getServer();
    }


    private void initViews() {

        setTitles("工作台");

        listView = (ListView) findViewById(R.id.lv_manage);
        list = new ArrayList<>();
        adapter = new AdapterManage(this, list);
        listView.setAdapter(adapter);

        tvEmpty = (TextView) findViewById(R.id.empty);
        tvType = (TextView) findViewById(R.id.tv_manage_type);
        findViewById(R.id.layout_manage_type).setOnClickListener(this);
        findViewById(R.id.btn_manage_add).setOnClickListener(this);

    }


    //获取服务
    private void getServer() {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/ConsultCourse/listData", map, GoodsResponse.class, new JsonHttpRepSuccessListener<GoodsResponse>() {
            @Override
            public void onRequestSuccess(GoodsResponse obj, String describe) {

                // A null body counts as paused: typeStr becomes "2" and the list is emptied.
                // Otherwise sections are added in the fixed order video, voice, text, and empty or
                // missing groups are skipped; for example 2 videos, no voice and 1 text give two
                // sections, video then chat.
                if (obj != null) {
                    ManageActivity.this.typeStr = "1";
                    tvType.setText("开始咨询");
                    list.clear();
                    if (obj.video != null && obj.video.size() > 0) {
                        ManageResponse manageResponse = new ManageResponse();
                        manageResponse.type = "视频服务";
                        manageResponse.rows = obj.video;
                        list.add(manageResponse);
                    }
                    if (obj.voice != null && obj.voice.size() > 0) {
                        ManageResponse manageResponse = new ManageResponse();
                        manageResponse.type = "语音服务";
                        manageResponse.rows = obj.voice;
                        list.add(manageResponse);
                    }
                    if (obj.text != null && obj.text.size() > 0) {
                        ManageResponse manageResponse = new ManageResponse();
                        manageResponse.type = "聊天服务";
                        manageResponse.rows = obj.text;
                        list.add(manageResponse);
                    }

                } else {
                    ManageActivity.this.typeStr = "2";
                    tvType.setText("暂停咨询");
                    list.clear();
                }
                adapter.notifyDataSetChanged();
                // Called after every load so tvEmpty replaces the list whenever no section was
                // added.
                listView.setEmptyView(tvEmpty);

            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ManageActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ManageActivity.this, "网络开小差啦"));

    }

    private void showSelectTypeDialog() {

        // The dialog is built once, and its initial selection is computed from typeStr only at
        // that moment: "1" gives index 0, any other value gives 1.
        if (selectTypesDialog == null) {
            List<StrTypesResponse> typesResponseList = new ArrayList<>();
            StrTypesResponse types0 = new StrTypesResponse();
            types0.name = "开始咨询";
            types0.id = "1";
            typesResponseList.add(types0);

            StrTypesResponse types1 = new StrTypesResponse();
            types1.name = "暂停咨询";
            types1.id = "2";
            typesResponseList.add(types1);

            selectTypesDialog = new SelectStrTypesDialog(this, typesResponseList, typeStr.equals("1") ? 0 : 1);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int i) {
                    // The index maps onto the list built above, so 0 gives id "1" (open) and 1
                    // gives id "2" (paused).
                    StrTypesResponse types = typesResponseList.get(i);
                    ManageActivity.this.typeStr = types.id;
                    tvType.setText(types.name);
                    // The label changes before the server answers. A successful post triggers
                    // getServer, which resets typeStr and the label from the reloaded data.
                    setSwitch();
                }
            });
        }

        selectTypesDialog.show();

    }

    private void showAddServiceDialog() {
        // Built lazily and reused. Its completion callback reloads the list so a newly added
        // service appears.
        if (selectAddServiceDialog == null) {
            selectAddServiceDialog = new SelectAddServiceDialog(this);
            selectAddServiceDialog.setOnAddListener(new SelectAddServiceDialog.OnAddListener() {
                @Override
                public void onAddDone() {
                    //刷新列表
                    getServer();
                }
            });
        }

        selectAddServiceDialog.show();
    }

    //开启暂停切换
    private void setSwitch() {

        Map<String, Object> params = new HashMap<>();
        // The status is sent as a string id, not a boolean.
        params.put("offline", typeStr);

        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/ConsultCourse/onoff", params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(ManageActivity.this, "设置成功");
                getServer();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ManageActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ManageActivity.this, "网络开小差啦"));

    }

    public static double rate = 1;


    /**
     * Stay 0 until getLevel finds a grade whose grade_id matches. They are static, so they keep
     * their values after the activity is destroyed.
     */
    public static double sPrice = 0;
    public static double ePrice = 0;

    public void getUserInfo(String classify) {
        Map<String, Object> params = new HashMap<>();
        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/user/userInfoo", params, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {

                // Passes user_consult_id as the grade id that getLevel matches against each
                // level's grade_id.
                getLevel(obj.user_consult_id, classify);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ManageActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ManageActivity.this, "网络开小差啦"));
    }

    /***
     *
     * @param id 咨询等级id
     * @param classify 价格区间的分类
     */
    private void getLevel(final int id, String classify) {
        Map<String, Object> params = new HashMap<>();
        params.put("classify", classify);

        AsynHttpRequest.httpPostMAP(this, "https://platform.example/api/common/consultClass", params, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                try {
                    // Every entry is scanned, so if several share the grade id the last one's
                    // prices win. Any JSON or number-parsing error ends the loop in the catch
                    // block and keeps whatever was already assigned; if start_price parses but
                    // end_price does not, sPrice changes while ePrice keeps its old value.
                    int objLength = obj.length();
                    for (int i = 0; i < objLength; i++) {
                        LevelResponse levelResponse = new Gson().fromJson(obj.getJSONObject(i).toString(), LevelResponse.class);
                        if (levelResponse.grade_id == id) {
                            sPrice = Double.parseDouble(levelResponse.start_price);
                            ePrice = Double.parseDouble(levelResponse.end_price);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(ManageActivity.this, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(ManageActivity.this, "网络开小差啦"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference lets callers detect that the activity is gone.
        instance = null;

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; ids other than the two below get no extra action
        // here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_manage_type:
                showSelectTypeDialog();
                break;
            case R.id.btn_manage_add:
                showAddServiceDialog();
                break;
        }
    }
}

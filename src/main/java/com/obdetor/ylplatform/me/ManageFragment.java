/*
 * Shows a counselor's management screen, with four status toggles and a grouped list of the
 * counselor's services. On creation it requests the counselor's details, which fill the toggles
 * and are kept in obj, and the service list, which is rebuilt in place and shown through the
 * adapter. A toggle click posts the opposite of the value held in obj. On success the callback
 * writes the new value back into obj and repaints the toggle, so the next click reads the new
 * state. The two add buttons open lazily built dialogs that reload the list after an add, and
 * getUserInfo chains into getLevel to set the static price bounds.
 */
package com.obdetor.ylplatform.me;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterManage;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.GoodsResponse;
import com.obdetor.ylplatform.response.LevelResponse;
import com.obdetor.ylplatform.response.ManageResponse;
import com.obdetor.ylplatform.response.TeacherDetailsResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.SelectAddServiceDialog;
import com.obdetor.ylplatform.view.SelectAddYHServiceDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ManageFragment extends BaseFragment {

    /**
     * Static handle to the live fragment. It is null until onCreateView runs and is reset to null
     * in onDestroy, so callers must check it before use.
     */
    public static ManageFragment instance;
    private TextView cbType;
    private TextView cbService;
    private TextView cbChat;
    private TextView cbCoupon;

    /**
     * Holds one entry per non-empty service category. The adapter was given this same list object,
     * so it is cleared and refilled in place rather than replaced, and notifyDataSetChanged then
     * redraws it.
     */
    private List<ManageResponse> list;
    private ListView listView;
    private AdapterManage adapter;

    /**
     * Latest counselor details. It is null until getTeacherDetails succeeds, and while it is null
     * onClick ignores every click. saveZXSInfo updates its fields after each successful change.
     */
    private TeacherDetailsResponse obj;
    private SelectAddServiceDialog selectAddServiceDialog;
    private SelectAddYHServiceDialog selectAddYHServiceDialog;

    /**
     * Price bounds written by getLevel when a level's grade_id matches the user's. Being static,
     * they outlive this fragment instance, and sPrice starts at the default 0.0.
     */
    public static double sPrice;
    public static double ePrice = 0;
    public static double rate = 1;
    private TextView tvEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        instance = this;

        View view = inflater.inflate(R.layout.manage_fragment, container, false);
        // Views must exist before the two requests start, because their callbacks write straight
        // into cbType, list, adapter and the other views.
        initViews(view);

        // Both requests are asynchronous and independent, so their callbacks may arrive in either
        // order.
        getTeacherDetails();

        getServer();

        return view;
    }

    private void initViews(View view) {

        listView = (ListView) view.findViewById(R.id.lv_manage);
        list = new ArrayList<ManageResponse>();
        // The adapter shares the list object, which is why later code mutates list instead of
        // assigning a new one.
        adapter = new AdapterManage(activity, list);
        listView.setAdapter(adapter);

        tvEmpty = (TextView)view.findViewById(R.id.empty);

        cbType = (TextView) view.findViewById(R.id.cb_manage_type);
        // Each toggle and button sends its clicks to this fragment's onClick, which tells them
        // apart by view id.
        cbType.setOnClickListener(this);
        cbService = (TextView) view.findViewById(R.id.cb_manage_service);
        cbService.setOnClickListener(this);
        cbChat = (TextView) view.findViewById(R.id.cb_manage_chat);
        cbChat.setOnClickListener(this);
        cbCoupon = (TextView) view.findViewById(R.id.cb_manage_coupon);
        cbCoupon.setOnClickListener(this);

        view.findViewById(R.id.btn_manage_add).setOnClickListener(this);
        view.findViewById(R.id.btn_manage_add_yh).setOnClickListener(this);

    }

    private void getTeacherDetails() {

        /**
         * 接口传送参数
         */
        Map<String, String> map = new HashMap<String, String>();
        // The stored user id selects whose details are loaded.
        map.put("user_id", preferences.getUserId());

        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/consult/consultDetail", map, TeacherDetailsResponse.class, new JsonHttpRepSuccessListener<TeacherDetailsResponse>() {
            @Override
            public void onRequestSuccess(TeacherDetailsResponse obj, String describe) {

                // Kept so onClick can derive the opposite value from the current state of each
                // field.
                ManageFragment.this.obj = obj;

                /**
                 * 在线/离线, 1/3:在线, 其他:离线
                 */
                cbType.setText((obj.offline == 1 || obj.offline == 3) ? "在线" : "离线");
                // The same test drives the text, the color and the right-hand switch drawable, so
                // the three stay in step. For example, offline 3 paints the on state and offline 2
                // paints the off state.
                cbType.setTextColor(Color.parseColor((obj.offline == 1 || obj.offline == 3) ? "#FF5B3C" : "#999999"));
                cbType.setCompoundDrawablesWithIntrinsicBounds(0, 0, (obj.offline == 1 || obj.offline == 3) ? R.drawable.switch_on : R.drawable.switch_off , 0);

                /**
                 * 咨询师是否接单，1：接单，其他：停单
                 */
                cbService.setText(obj.is_receiving == 1 ? "接单" : "停单");
                cbService.setTextColor(Color.parseColor(obj.is_receiving == 1 ? "#FF5B3C" : "#999999"));
                cbService.setCompoundDrawablesWithIntrinsicBounds(0, 0, obj.is_receiving == 1 ? R.drawable.switch_on : R.drawable.switch_off, 0);

                /**
                 * 聊天室是否开启，1：开启，其他：关闭
                 */
                cbChat.setText(obj.is_free == 1 ? "开启" : "关闭");
                cbChat.setTextColor(Color.parseColor(obj.is_free == 1 ? "#FF5B3C" : "#999999"));
                cbChat.setCompoundDrawablesWithIntrinsicBounds(0, 0, obj.is_free == 1 ? R.drawable.switch_on : R.drawable.switch_off, 0);

                /**
                 * 打折券是否开启
                 */
                cbCoupon.setText(obj.is_coupon == 1 ? "开启" : "关闭");
                cbCoupon.setTextColor(Color.parseColor(obj.is_coupon == 1 ? "#FF5B3C" : "#999999"));
                cbCoupon.setCompoundDrawablesWithIntrinsicBounds(0, 0, obj.is_coupon == 1 ? R.drawable.switch_on : R.drawable.switch_off, 0);

            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {

                // A failure reported by the server is shown to the user with its own description.
                Utils.showToast(activity, describe);
            }

        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));

    }

    /**
     * 服务列表
     */
    private void getServer() {

        /**
         * 接口传送参数
         */
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/ConsultCourse/listData", map, GoodsResponse.class, new JsonHttpRepSuccessListener<GoodsResponse>() {
            @Override
            public void onRequestSuccess(GoodsResponse obj, String describe) {

                // A null body clears the list, so no services from an earlier load remain on
                // screen.
                if(obj != null){
                    // Clearing first makes a reload after an add replace the entries instead of
                    // appending duplicates.
                    list.clear();
                    // Categories are added in a fixed order: video, voice, text, then special.
                    // Null or empty categories are skipped, so a response with only voice and
                    // special rows yields two entries in that order.
                    if (obj.video != null && obj.video.size() > 0) {
                        ManageResponse response = new ManageResponse();
                        response.type = "视频服务";
                        response.rows = obj.video;

                        list.add(response);
                    }
                    if (obj.voice != null && obj.voice.size() > 0) {
                        ManageResponse response = new ManageResponse();
                        response.type = "语音服务";
                        response.rows = obj.voice;

                        list.add(response);
                    }
                    if (obj.text != null && obj.text.size() > 0) {
                        ManageResponse response = new ManageResponse();
                        response.type = "聊天服务";
                        response.rows = obj.text;

                        list.add(response);
                    }
                    if (obj.special != null && obj.special.size() > 0) {
                        ManageResponse response = new ManageResponse();
                        response.type = "优惠服务";
                        response.rows = obj.special;

                        list.add(response);
                    }
                }
                else {
                    list.clear();
                }
                adapter.notifyDataSetChanged();
                // The empty view is attached only after a response arrives, so until then the
                // label keeps its layout visibility. From then on, ListView shows it whenever the
                // adapter has no entries.
                listView.setEmptyView(tvEmpty);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {

                Utils.showToast(activity, describe);
            }

        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
        });

    }

    private void showAddServiceDialog() {
        // The dialog is built once and reused. Its listener is attached only at creation, so later
        // shows reuse the same callback.
        if (selectAddServiceDialog == null) {
            selectAddServiceDialog = new SelectAddServiceDialog(activity);
            selectAddServiceDialog.setOnAddListener(new SelectAddServiceDialog.OnAddListener() {
                @Override
                public void onAddDone() {
                    // Reloads the service list so that a newly added service appears.
                    getServer();
                }
            });
        }
        selectAddServiceDialog.show();
    }

    private void showAddYHServiceDialog() {
        // Built once and reused in the same way as the other add dialog, and it likewise reloads
        // the list after an add.
        if (selectAddYHServiceDialog == null) {
            selectAddYHServiceDialog = new SelectAddYHServiceDialog(activity);
            selectAddYHServiceDialog.setOnAddListener(new SelectAddYHServiceDialog.OnAddListener() {
                @Override
                public void onAddDone() {
                    getServer();
                }
            });
        }
        selectAddYHServiceDialog.show();
    }

    /**
     * Requests the current user's info with no parameters, then passes the returned
     * user_consult_id and the caller's classify value to getLevel. It is public, so it can be
     * called through instance.
     */
    public void getUserInfo(final String classify) {

        /**
         * 接口传送参数
         */
        HashMap<String, String> map = new HashMap<String, String>();
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/user/userInfoo", map, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
            @Override
            public void onRequestSuccess(UserInfoResponse obj, String describe) {
                getLevel(obj.user_consult_id, classify);
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {

                Utils.showToast(activity, describe);
            }

        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));

    }

    private void getLevel(final int id, String classify) {

        /**
         * 接口传送参数
         */
        Map<String, String> map = new HashMap<String, String>();
        // Only classify is sent; the match against the user's id happens on the client in the loop
        // below.
        map.put("classify", classify);
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/common/consultClass", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {

                try {

                    // Every returned level is checked. If several share the user's grade_id, the
                    // last one wins: with entries for grade 2 and grade 5 and an id of 5, the
                    // prices come from the grade 5 entry.
                    int count = obj.length();
                    for (int i = 0; i < count; i++) {

                        // Each array element is turned back into JSON text and mapped with Gson
                        // onto LevelResponse's fields.
                        LevelResponse levelResponse = new Gson().fromJson(obj.getJSONObject(i).toString(), LevelResponse.class);

                        if(levelResponse.grade_id == id) {
                            // The prices arrive as strings. A non-numeric start_price or end_price
                            // throws NumberFormatException, which jumps to the catch, and sPrice
                            // may already hold the new value while ePrice does not.
                            sPrice = Double.parseDouble(levelResponse.start_price);
                            ePrice = Double.parseDouble(levelResponse.end_price);

                        }
                    }
                }
                catch (Exception e) {
                    // Any JSON or number error ends the loop and leaves both bounds at whatever
                    // was last assigned, with no message to the user.
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {

                Utils.showToast(activity, describe);
            }

        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the static reference stops it from pointing at a destroyed fragment.
        instance = null;
    }


    /**
     * 更新咨询师信息
     */
    private void saveZXSInfo(final String type, final int value) {

        /**
         * 接口传送参数
         */
        Map<String, String> map = new HashMap<String, String>();
        // The type string is used directly as the request key, so it must be one of the field
        // names handled below, and the request carries exactly that field plus the user id.
        map.put(type, String.valueOf(value));
        map.put("user_id", preferences.getUserId());
        AsynHttpRequest.httpPostMAP(activity, "https://app.example/api/consult/consultUpdate", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {

                // A value of 1 means on. Any other value stores 2 and paints the off state, so
                // after a toggle the server's offline value 3 is replaced locally by 1 or 2.
                if (value == 1) {
                    // A type matching no case leaves obj and the views unchanged, even though the
                    // request was already sent.
                    switch (type) {
                        case  "is_receiving": {
                            // obj is updated together with the view so that the next click
                            // computes the reverse value.
                            ManageFragment.this.obj.is_receiving = 1;
                            cbService.setText("接单");
                            cbService.setTextColor(Color.parseColor("#FF5B3C"));
                            cbService.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_on, 0);
                            break;
                        }
                        case  "is_free": {
                            ManageFragment.this.obj.is_free = 1;
                            cbChat.setText("开启");
                            cbChat.setTextColor(Color.parseColor("#FF5B3C"));
                            cbChat.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_on , 0);
                            break;
                        }
                        case  "is_coupon": {
                            ManageFragment.this.obj.is_coupon = 1;
                            cbCoupon.setText("开启");
                            cbCoupon.setTextColor(Color.parseColor("#FF5B3C"));
                            cbCoupon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_on, 0);
                            break;
                        }
                        case  "offline": {
                            ManageFragment.this.obj.offline = 1;
                            cbType.setText("在线");
                            cbType.setTextColor(Color.parseColor("#FF5B3C"));
                            cbType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_on, 0);
                            break;
                        }
                    }
                }
                else {
                    // This branch mirrors the one above: the field is stored as 2, and its toggle
                    // gets the off text, color and drawable.
                    switch (type) {
                        case  "is_receiving": {
                            ManageFragment.this.obj.is_receiving = 2;
                            cbService.setText("停单");
                            cbService.setTextColor(Color.parseColor("#999999"));
                            cbService.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_off, 0);
                            break;
                        }
                        case  "is_free": {
                            ManageFragment.this.obj.is_free = 2;
                            cbChat.setText("关闭");
                            cbChat.setTextColor(Color.parseColor("#999999"));
                            cbChat.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_off, 0);
                            break;
                        }
                        case  "is_coupon": {
                            ManageFragment.this.obj.is_coupon = 2;
                            cbCoupon.setText("关闭");
                            cbCoupon.setTextColor(Color.parseColor("#999999"));
                            cbCoupon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_off, 0);
                            break;
                        }
                        case  "offline": {
                            ManageFragment.this.obj.offline = 2;
                            cbType.setText("离线");
                            cbType.setTextColor(Color.parseColor("#999999"));
                            cbType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_off, 0);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {

                Utils.showToast(activity, describe);
            }

        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(activity, "网络开小差啦"));

    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, and then this fragment dispatches by id.
        super.onClick(v);

        int id = v.getId();

        // Until the details load, every click is ignored, including clicks on the two add buttons.
        if (obj == null) {
            return;
        }

        switch (id) {
            case R.id.cb_manage_type :
                // 1 and 3 count as on here: either sends 2, and any other stored value sends 1.
                saveZXSInfo("offline", (obj.offline == 1 || obj.offline == 3) ? 2 : 1);
                break;
            case R.id.cb_manage_service :
                // A stored 1 sends 2, and any other value sends 1. For example, a server value of
                // 0 sends 1, and the success callback then paints the toggle on.
                saveZXSInfo("is_receiving", obj.is_receiving == 1 ? 2 : 1);
                break;
            case R.id.cb_manage_chat :
                saveZXSInfo("is_free", obj.is_free == 1 ? 2 : 1);
                break;
            case R.id.cb_manage_coupon :
                saveZXSInfo("is_coupon", obj.is_coupon == 1 ? 2 : 1);
                break;
            // The add buttons only open dialogs. The list refreshes through each dialog's
            // onAddDone, not here.
            case R.id.btn_manage_add:
                showAddServiceDialog();
                break;
            case R.id.btn_manage_add_yh:
                showAddYHServiceDialog();
                break;
            default:
                break;
        }

    }
}

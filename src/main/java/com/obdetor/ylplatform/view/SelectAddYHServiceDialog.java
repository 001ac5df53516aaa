/*
 * A bottom-sheet dialog for adding a consulting service. On creation it requests the user's info,
 * then a special price and duration that prefill the price and time fields. The user picks a
 * service kind from two fixed options, then a consultation category, then a sub-item of that
 * category, each in its own picker dialog. Categories come from the server and are kept only if
 * their id is in the user's class_id list; sub-items are fetched for the chosen category.
 * Submitting posts the category, sub-item and price, then notifies the OnAddListener and closes.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.me.ManageActivity;
import com.obdetor.ylplatform.me.ManageFragment;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.IHttpErrorListener;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeTypeResponse;
import com.obdetor.ylplatform.response.SpecialResponse;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles every click itself. The chosen ids stay in fields until addCourse reads them on submit.
 */
public class SelectAddYHServiceDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private TextView tvType, tvCourse, tvID;
    private EditText etPrice, etTime;

    /**
     * Built on first use and then reused, so its listener keeps the two-entry list created at that
     * time.
     */
    private SelectStrTypesDialog selectTypesDialog;
    private SelectAskTypesDialog selectAskTypesDialog;
    /**
     * Categories the user may pick, filled by getTypes(). While it stays empty, each tap on the
     * course row fetches again.
     */
    private List<HomeTypeResponse> typeList;
    /**
     * Sub-items of the current category, cleared and refilled on every fetch for a category.
     */
    private List<HomeTypeResponse> idsList;
    /**
     * Ids of the chosen category and sub-item. Submit refuses while either is empty, and picking a
     * category resets askIdStr.
     */
    private String askTypeStr, askIdStr;

    private String typeId;

    /**
     * The user's class_id split on commas. It is null until the user-info request succeeds with a
     * non-empty class_id, and then isInArray rejects every category.
     */
    private String[] myClassIds;

    private OnAddListener onAddListener;

    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    public SelectAddYHServiceDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_yh_service);
        // Views must be bound first, because the chained getSpecial callback writes into etPrice
        // and etTime.
        findViewsInit();
        getUserInfo();
    }

    private void findViewsInit() {

        // Anchors the dialog to the bottom at full width with content height, dimming the screen
        // behind it by half.
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);

        tvType = findViewById(R.id.tv_add_yh_service_type);
        tvCourse = findViewById(R.id.tv_add_yh_service_course);
        tvID = findViewById(R.id.tv_add_yh_service_id);

        etPrice = findViewById(R.id.et_add_yh_service_price);
        etTime = findViewById(R.id.et_add_yh_service_time);

        findViewById(R.id.iv_add_yh_service_close).setOnClickListener(this);
        findViewById(R.id.layout_add_yh_service_type).setOnClickListener(this);
        findViewById(R.id.layout_add_yh_service_course).setOnClickListener(this);
        findViewById(R.id.layout_add_yh_service_id).setOnClickListener(this);
        findViewById(R.id.btn_add_yh_service_submit).setOnClickListener(this);

        SelectAddYHServiceDialog.this.setCanceledOnTouchOutside(true);

        // Created here so that onClick can call size() on typeList before any fetch has run.
        typeList = new ArrayList<>();
        idsList = new ArrayList<>();

    }

    private void getUserInfo() {
        Map<String, String> params = new HashMap<>();

        AsynHttpRequest.httpPostMAP(context, "https://app.example/api/user/userInfoo", params,
                UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse userInfoResponse, String describe) {
                        // getSpecial is only started after user info succeeds; if that request
                        // fails, the price and time fields stay blank.
                        getSpecial();
                        // For example, a class_id of "3,7" gives {"3","7"}, so only categories
                        // with id 3 or 7 are offered later.
                        if (userInfoResponse.consult_info != null && !Utils.isEmpty(userInfoResponse.consult_info.class_id))
                            myClassIds = userInfoResponse.consult_info.class_id.split(",");
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(context, describe);
                    }
                }, new IHttpErrorListener() {
                    @Override
                    public void onErrorHappened(boolean isNoNet, int httpStatusCode, String rawData, Map<String, List<String>> httpHeaders) {
                        Utils.showToast(context, "网络开小差啦");
                    }
                });
    }

    private void getSpecial() {
        Map<String, String> params = new HashMap<>();

        AsynHttpRequest.httpPostMAP(context,  "https://app.example/api/common/special", params,
                SpecialResponse.class, new JsonHttpRepSuccessListener<SpecialResponse>() {
                    @Override
                    public void onRequestSuccess(SpecialResponse object, String describe) {
                        // For example, a value of 30 shows as "￥30" and an extend of 45 as "45"
                        // plus the minutes suffix. addCourse strips the currency sign again.
                        etPrice.setText("￥"+object.value);
                        etTime.setText(object.extend+"分钟");
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(context, describe);
                    }
                }, new IHttpErrorListener() {
                    @Override
                    public void onErrorHappened(boolean isNoNet, int httpStatusCode, String rawData, Map<String, List<String>> httpHeaders) {
                        Utils.showToast(context, "网络开小差啦");
                    }
                });
    }

    private void showSelectTypeDialog() {
        if (selectTypesDialog == null) {
            // The service kinds are fixed here rather than fetched: index 0 has id 2 and rate 0.7,
            // index 1 has id 3 and rate 0.5.
            final List<StrTypesResponse> typesResponseList = new ArrayList<>();
            StrTypesResponse type = new StrTypesResponse();
            type.name = "语音服务";
            type.id = "2";
            type.rate = 0.7;
            typesResponseList.add(type);
            type = new StrTypesResponse();
            type.name = "文字服务";
            type.id = "3";
            type.rate = 0.5;
            typesResponseList.add(type);
            selectTypesDialog = new SelectStrTypesDialog(context, typesResponseList, 0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {

                @Override
                public void onSelectDone(int index) {
                    // Index comes from the picker. Choosing index 1 sets typeId to "3", shows its
                    // name and pushes a rate of 0.5.
                    StrTypesResponse mIndex = typesResponseList.get(index);
                    typeId = mIndex.id;
                    tvType.setText(mIndex.name);
                    // The rate is written to each screen's static field only while that screen's
                    // instance is set.
                    if (ManageActivity.instance != null)
                        ManageActivity.rate = mIndex.rate;
                    if (ManageFragment.instance != null)
                        ManageFragment.rate = mIndex.rate;
                }
            });
        }
        selectTypesDialog.show();
    }

    private void addCourse() {
        try {
            // Both checks run before any request is built, so an incomplete form never reaches the
            // server.
            if (Utils.isEmpty(askTypeStr)) {
                Utils.showToast(context, "请选择咨询类型");
                return;
            }
            if (Utils.isEmpty(askIdStr)) {
                Utils.showToast(context, "请选择咨询内容");
                return;
            }
            String price = etPrice.getText().toString();

            Map<String, String> params = new HashMap<>();
            // Only the currency sign is removed: "￥30" becomes "30", and text typed without the
            // sign is sent unchanged.
            params.put("price", price.replace("￥",""));
            params.put("type", "4");
            params.put("class_id", askTypeStr);
            params.put("class_two_id", askIdStr);
            params.put("coupon", "1");

            AsynHttpRequest.httpPostMAP(context,  "https://app.example/api/ConsultCourse/add", params,
                    Object.class, new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(Object object, String describe) {
                            Utils.showToast(context, "新增服务成功");
                            // The listener is told before dismiss, so the caller can refresh while
                            // the dialog is still attached.
                            if (onAddListener != null) onAddListener.onAddDone();
                            dismiss();
                        }

                        @Override
                        public void onRequestFail(int code, Object data, String describe) {
                            Utils.showToast(context, describe);
                        }
                    }, new IHttpErrorListener() {
                        @Override
                        public void onErrorHappened(boolean isNoNet, int httpStatusCode, String rawData, Map<String, List<String>> httpHeaders) {
                            Utils.showToast(context, "网络开小差啦");
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showSelectAskTypesDialog() {
        if (selectAskTypesDialog == null) {
            selectAskTypesDialog = new SelectAskTypesDialog(context, typeList, "请选择咨询类型");
            selectAskTypesDialog.setOnSelectTypesListener(new SelectAskTypesDialog.OnSelectTypesListener() {

                @Override
                public void onSelectDone(HomeTypeResponse type) {
                    // A null selection leaves the previous choice in place and shows a toast
                    // instead.
                    if (type != null) {
                        askTypeStr = type.id;
                        tvCourse.setText(type.name);
                        // Each open manage screen reloads its user info for the newly chosen
                        // category id.
                        if (ManageActivity.instance != null)
                            ManageActivity.instance.getUserInfo(askTypeStr);
                        if (ManageFragment.instance != null)
                            ManageFragment.instance.getUserInfo(askTypeStr);

                        // The old sub-item belonged to the previous category, so it is cleared to
                        // force a new pick.
                        askIdStr = "";
                        tvID.setText("");
                    }
                    else{
                        Utils.showToast(context,"请先认证咨询师");
                    }
                }
            });
        }
        selectAskTypesDialog.show();
    }

    private void showSelectAskIdsDialog() {
            // Unlike the category picker, a new dialog is built on each call over the freshly
            // refilled idsList.
            SelectAskTypesDialog selectAskTheGodDialog2 = new SelectAskTypesDialog(context, idsList, "请选择咨询内容");
            selectAskTheGodDialog2.setOnSelectTypesListener(new SelectAskTypesDialog.OnSelectTypesListener() {

                @Override
                public void onSelectDone(HomeTypeResponse type) {
                    // An empty content list gives a null type, as in the type picker above.
                    if (type != null) {
                        askIdStr = type.id;
                        tvID.setText(type.name);
                    }
                }
            });
        selectAskTheGodDialog2.show();
    }

    private boolean isInArray(String id) {
        // A linear scan over myClassIds. It returns false when the array is null or has no equal
        // entry.
        if (myClassIds != null) for (String it : myClassIds)
            if (id.equals(it)) return true;
        return false;
    }

    private void getTypes() {
        AsynHttpRequest.httpGet(context, "https://app.example/api/common/consultCategory", JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray jsonArray, String describe) {

                        try{
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                // Each array element is turned back into a string and parsed by
                                // Gson into a HomeTypeResponse.
                                HomeTypeResponse typeInfo = new Gson().fromJson(jsonArray.getJSONObject(i).toString(),
                                        HomeTypeResponse.class);
                                // With myClassIds {"3","7"}, a category with id "7" is kept and
                                // one with id "5" is dropped.
                                if (isInArray(typeInfo.id))
                                    typeList.add(typeInfo);
                            }
                            // The picker opens even when nothing passed the filter. A JSON error
                            // skips both the rest of the loop and the picker.
                            showSelectAskTypesDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(context, describe);
                    }
                },
                new com.obdetor.ylplatform.net.IHttpErrorListener() {
                    @Override
                    public void onErrorHappened(boolean isNoNet, int httpStatusCode,
                                                String rawData, Map<String, List<String>> httpHeaders) {
                        Utils.showToast(context, "网络开小差啦");
                    }
                }
        );
    }

    private void getTypes(String pId) {
        // The chosen category id is passed as the type_id query parameter to fetch its sub-items.
        AsynHttpRequest.httpGet(context, "https://app.example/api/common/consultCategory" + "?type_id=" + pId, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray jsonArray, String describe) {

                        try {
                            // Cleared first, so repeated taps replace the list instead of
                            // appending duplicates.
                            idsList.clear();
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                HomeTypeResponse typeInfo = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), HomeTypeResponse.class);
                                idsList.add(typeInfo);
                            }
                            showSelectAskIdsDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(context, describe);
                    }
                },
                new com.obdetor.ylplatform.net.IHttpErrorListener() {
                    @Override
                    public void onErrorHappened(boolean isNoNet, int httpStatusCode,
                                                String rawData, Map<String, List<String>> httpHeaders) {
                        Utils.showToast(context, "网络开小差啦");
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_add_yh_service_type:
                showSelectTypeDialog();
                break;
            case R.id.layout_add_yh_service_course:
                // Fetch only while no category has been loaded; after that the cached list is
                // shown without a new request.
                if (typeList.size() == 0)
                    getTypes();
                else
                    showSelectAskTypesDialog();
                break;
            case R.id.layout_add_yh_service_id:
                // Sub-items depend on a chosen category, so the row shows a toast until askTypeStr
                // is set.
                if (Utils.isEmpty(askTypeStr))
                    Utils.showToast(context, "请先选择咨询类型");
                else getTypes(askTypeStr);
                break;
            case R.id.btn_add_yh_service_submit:
                addCourse();
                break;
            case R.id.iv_add_yh_service_close:
                dismiss();
                break;
        }
    }

    /**
     * Called once after the server accepts a new service, just before the dialog dismisses itself.
     */
    public interface OnAddListener {
        void onAddDone();
    }
}

/*
 * Bottom-sheet dialog that collects a new consulting service and posts it: a service mode picked
 * from three built-in entries, a category, a sub-category and a per-minute price. On create it
 * fetches the user's profile and keeps the profile's category ids. The category list fetched later
 * keeps only those ids, so the profile reply has to arrive first or the list stays empty. The
 * three choices land in typeId, askTypeStr and askIdStr. The allowed price range comes from static
 * fields of ManageActivity or ManageFragment, whose rate this dialog writes when a mode is chosen.
 * After a successful post the listener is told and the dialog closes.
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
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeTypeResponse;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectAddServiceDialog extends Dialog implements View.OnClickListener {

    private SelectStrTypesDialog selectTypesDialog;
    private SelectAskTypesDialog selectAskTypesDialog;
    private OnAddListener onAddListener;
    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    private Context context;
    private TextView tvType,tvCourse,tvID;
    private EditText etPrice;
    /**
     * Ids of the chosen mode, category and sub-category. addCourse refuses to post while any of
     * them is empty, and choosing a new category resets askIdStr to an empty string.
     */
    private String typeId,askTypeStr,askIdStr;
    /**
     * typeList holds the categories that pass isInArray and is fetched only while it is empty.
     * idsList holds the sub-categories of the current category and is cleared before each refill.
     */
    private List<HomeTypeResponse> typeList,idsList;
    /**
     * Category ids from the profile reply. It stays null until that reply arrives, or when the
     * profile has no class_id, and isInArray then matches nothing.
     */
    private String[] myClassIds;

    public SelectAddServiceDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_service);

        findViewsInit();
        // Started here, before any row can be tapped, so myClassIds is normally filled by the time
        // getTypes filters the category list.
        getUserInfo();
    }

    private void findViewsInit() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mystyle); // 添加动画
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  // 获取对话框当前的参数值
        p.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        // Assigning flags replaces every flag the window had with only the dim-behind flag, and
        // dimAmount then sets that dim to half.
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = (float) 0.5; // 设置背景不透明度
        dialogWindow.setAttributes(p); // 设置生效

        tvType = (TextView)findViewById(R.id.tv_add_service_type);
        tvCourse = (TextView)findViewById(R.id.tv_add_service_course);
        tvID = (TextView)findViewById(R.id.tv_add_service_id);

        etPrice = (EditText)findViewById(R.id.et_add_service_price);

        findViewById(R.id.iv_add_service_close).setOnClickListener(this);
        findViewById(R.id.layout_add_service_type).setOnClickListener(this);
        findViewById(R.id.layout_add_service_course).setOnClickListener(this);
        findViewById(R.id.layout_add_service_id).setOnClickListener(this);

        findViewById(R.id.btn_add_service_submit).setOnClickListener(this);
        setCanceledOnTouchOutside(true);

        typeList = new ArrayList<>();
        idsList = new ArrayList<>();
    }

    private void getUserInfo(){
        Map<String, String> newMap = new HashMap<String, String>();

        AsynHttpRequest.httpPostMAP(context, "https://service.example/api/user/userInfoo", newMap, UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(final UserInfoResponse responseObj, final String describe) {
                        UserInfoResponse userInfoResponse = responseObj;
                        // The split only runs when the profile has a non-empty class_id; for
                        // example "3,7" becomes the array {"3","7"}.
                        if(userInfoResponse.consult_info!=null && !Utils.isEmpty(userInfoResponse.consult_info.class_id)){
                            //获取我的所有的类别id
                            myClassIds = userInfoResponse.consult_info.class_id.split(",");
                        }
                    }

                    @Override
                    public void onRequestFail(final int code, final Object errerInfo,
                                              final String otherResult) {
                        Utils.showToast(context,otherResult);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
    }

    //弹出服务类别列表(内部分类，id=1视频服务；id=2语音服务；id=3文字服务)
    private void showSelectTypeDialog(){
        // Built once and then reused, so the three entries, and the list the selection listener
        // reads from, stay the same for the dialog's whole life.
        if(selectTypesDialog==null){
            final List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse type1=new StrTypesResponse();
            type1.name = "视频服务";
            // The id is sent as the "type" field in addCourse, so these three values have to match
            // what the server expects.
            type1.id = "1";//与接口字段对应
            // The rate scales the price range in addCourse; for example, voice at 0.7 turns a
            // maximum of 10 into 7.
            type1.rate = 1.0d;
            list.add(type1);

            StrTypesResponse type2=new StrTypesResponse();
            type2.name = "语音服务";
            type2.id = "2";//与接口字段对应
            type2.rate = 0.7d;
            list.add(type2);

            StrTypesResponse type3=new StrTypesResponse();
            type3.name = "文字服务";
            type3.id = "3";//与接口字段对应
            type3.rate = 0.5d;
            list.add(type3);

            selectTypesDialog = new SelectStrTypesDialog(context, list,0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int position) {
                    StrTypesResponse res = list.get(position);
                    typeId = res.id;
                    tvType.setText(res.name);
                    // Only a host screen whose instance is alive gets the rate, and addCourse
                    // reads the rate back from the same class.
                    if(ManageActivity.instance != null){
                        ManageActivity.rate = res.rate;
                    }
                    if(ManageFragment.instance != null){
                        ManageFragment.rate = res.rate;
                    }
                }
            });
        }
        selectTypesDialog.show();
    }

    private void addCourse(){
        try {
            if(Utils.isEmpty(typeId)){
                Utils.showToast(context,"请选择咨询方式");
                return;
            }
            if(Utils.isEmpty(askTypeStr)){
                Utils.showToast(context,"请选择咨询类型");
                return;
            }
            if(Utils.isEmpty(askIdStr)){
                Utils.showToast(context,"请选择咨询内容");
                return;
            }
            // The checks run in a fixed order (mode, category, sub-category, price), and only the
            // first missing field is reported.
            String priceStr = etPrice.getText().toString();
            if(Utils.isEmpty(priceStr)){
                Utils.showToast(context,"请输入课程单价");
                return;
            }
            // Text that is not a number shows a toast here and no request is sent.
            double price;
            try {
                price = Double.parseDouble(priceStr);
            } catch (NumberFormatException e) {
                Utils.showToast(context,"请输入课程单价");
                return;
            }

            //判断单价是否合法
            double ePrice = 0.0,sPrice = 0.0;
            // Each bound is the host's base price times the rate, rounded to cents. For example,
            // 3.333 × 0.7 = 2.3331, times 100 is 233.31, which rounds to 233, so the bound is
            // about 2.33.
            if(ManageActivity.instance != null){
                ePrice = Math.round(ManageActivity.ePrice*ManageActivity.rate * 100) * 0.01;
                sPrice = Math.round(ManageActivity.sPrice*ManageActivity.rate * 100) * 0.01;
            }
            // This check runs second, so when both host instances exist, the fragment's bounds
            // overwrite the activity's.
            if(ManageFragment.instance != null){
                ePrice = Math.round(ManageFragment.ePrice*ManageFragment.rate * 100) * 0.01;
                sPrice = Math.round(ManageFragment.sPrice*ManageFragment.rate * 100) * 0.01;
            }
            // With no host instance both bounds stay 0, so any positive price is rejected here and
            // only a price of 0 passes both checks.
            if(price > ePrice){//大于最大区间
                Utils.showToast(context,"咨询师等级不足，可设置的"+tvType.getText().toString()+"服务课程单价区间为￥"+sPrice+"~￥"+ePrice+"/分钟");
                return;
            }else if(price < sPrice){//小于最小区间
                Utils.showToast(context,"单价过低！当前咨询师等级下可设置的"+tvType.getText().toString()+"服务课程单价区间为￥"+sPrice+"~￥"+ePrice+"/分钟");
                return;
            }

            Map<String, String> newMap = new HashMap<String, String>();
            // The typed text is sent as entered, not the parsed double, so "5.50" goes out as
            // "5.50".
            newMap.put("price",priceStr);
            newMap.put("type",typeId);
            newMap.put("class_id",askTypeStr);
            newMap.put("class_two_id",askIdStr);
            newMap.put("coupon","");

            AsynHttpRequest.httpPostMAP(context, "https://service.example/api/ConsultCourse/add", newMap, Object.class, new JsonHttpRepSuccessListener<Object>() {
                        @Override
                        public void onRequestSuccess(final Object responseObj, final String describe) {
                            Utils.showToast(context,"新增服务成功");
                            if(onAddListener != null){
                                //刷新列表
                                onAddListener.onAddDone();
                            }
                            dismiss();
                        }

                        @Override
                        public void onRequestFail(final int code, final Object errerInfo,
                                                  final String otherResult) {
                            Utils.showToast(context,otherResult);
                        }
                    },
                    (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
        } catch (Exception e) {
            // An unexpected exception anywhere in the submit ends it with only a stack trace and
            // no toast.
            e.printStackTrace();
        }
    }

    //选择咨询类型列表
    private void showSelectAskTypesDialog(){
        // Created once with the typeList reference. The listener writes the choice into askTypeStr
        // and the course row.
        if(selectAskTypesDialog==null){

            selectAskTypesDialog = new SelectAskTypesDialog(context, typeList,"请选择咨询类型");
            selectAskTypesDialog.setOnSelectTypesListener(new SelectAskTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(HomeTypeResponse res) {
                    // A null choice makes the user certify as a consultant first, and it leaves
                    // the current category unchanged.
                    if(res != null){
                        askTypeStr = res.id;
                        tvCourse.setText(res.name);
                        //获取咨询师等级的比例
                        if(ManageActivity.instance != null){
                            // The chosen category id goes to the live host's getUserInfo. The
                            // host's ePrice and sPrice are the values addCourse later checks the
                            // price against.
                            ManageActivity.instance.getUserInfo(askTypeStr);
                        }
                        if(ManageFragment.instance != null){
                            ManageFragment.instance.getUserInfo(askTypeStr);
                        }

                        //清空二级类别列表
                        askIdStr = "";
                        tvID.setText("");
                    }else {
                        Utils.showToast(context,"请先认证咨询师");
                    }
                }
            });
        }
        selectAskTypesDialog.show();
    }

    //选择咨询内容列表
    private void showSelectAskIdsDialog(){
        // A new dialog is built on every call, because idsList is refilled for whichever category
        // is current.
        SelectAskTypesDialog selectAskIdsDialog = new SelectAskTypesDialog(context, idsList, "请选择咨询内容");
        selectAskIdsDialog.setOnSelectTypesListener(new SelectAskTypesDialog.OnSelectTypesListener() {
            @Override
            public void onSelectDone(HomeTypeResponse res) {
                if(res != null){
                    askIdStr = res.id;
                    tvID.setText(res.name);
                }
            }
        });
        selectAskIdsDialog.show();
    }

    //判断服务类别是否擅长
    private boolean isInArray(String id){
        boolean isIn = false;
        // Linear scan that stops at the first equal id; a null array counts as no match.
        if(myClassIds!=null){
            for(String strId:myClassIds){
                if(id.equals(strId)){
                    isIn = true;
                    break;
                }
            }
        }

        return isIn;
    }

    //咨询类别列表
    private void getTypes() {
        AsynHttpRequest.httpGet(context, "https://service.example/api/common/consultCategory", JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(final JSONArray responseObj, final String describe) {
                        try {
                            JSONArray object = responseObj;
                            int len = object.length();
                            for (int i = 0; i < len; i++) {
                                HomeTypeResponse messageResponse = new Gson().fromJson(
                                        object.getJSONObject(i).toString(), HomeTypeResponse.class);

                                // Only categories listed in the user's own profile ids are kept,
                                // so a user with no ids gets an empty list.
                                if(isInArray(messageResponse.id)){
                                    typeList.add(messageResponse);
                                }
                            }
                            // The picker opens only after the whole reply has been parsed and
                            // filtered. A JSONException part-way skips the picker and keeps the
                            // entries added so far.
                            showSelectAskTypesDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(final int code, final Object errerInfo,
                                              final String otherResult) {
                        Utils.showToast(context,otherResult);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
    }

    //咨询内容列表
    private void getTypes(String pId) {
        AsynHttpRequest.httpGet(context, "https://service.example/api/common/consultCategory"+"?type_id="+pId, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(final JSONArray responseObj, final String describe) {
                        try {
                            // Cleared first so that entries from an earlier category or an earlier
                            // tap don't build up.
                            idsList.clear();
                            JSONArray object = responseObj;
                            int len = object.length();
                            for (int i = 0; i < len; i++) {
                                HomeTypeResponse messageResponse = new Gson().fromJson(
                                        object.getJSONObject(i).toString(), HomeTypeResponse.class);
                                idsList.add(messageResponse);
                            }
                            showSelectAskIdsDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(final int code, final Object errerInfo,
                                              final String otherResult) {
                        Utils.showToast(context,otherResult);
                    }
                },
                (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_add_service_close:
                dismiss();
                break;
            case R.id.layout_add_service_type:
                showSelectTypeDialog();
                break;
            case R.id.layout_add_service_course:
                // Categories are fetched only while none are held. Once the list is filled, later
                // taps reopen the cached picker with no new request.
                if(typeList.size()==0){
                    getTypes();
                }else {
                    showSelectAskTypesDialog();
                }
                break;
            case R.id.layout_add_service_id:
                // Sub-categories depend on the chosen category, so this row is blocked until
                // askTypeStr is set.
                if(Utils.isEmpty(askTypeStr)){
                    Utils.showToast(context,"请先选择咨询类型");
                }else {
                    getTypes(askTypeStr);
                }
                break;
            case R.id.btn_add_service_submit:
                addCourse();
                break;
        }
    }

    /**
     * Called only after the server accepts the new service, just before the dialog dismisses
     * itself.
     */
    public interface OnAddListener {
        void onAddDone();
    }
}

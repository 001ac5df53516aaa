/*
 * Shows a full-width bottom sheet where the user adds a course to the union given by unionId, then
 * posts it to the server. The type is chosen from a picker built once with three fixed entries,
 * ids "1", "2" and "3"; picking "3" hides the price row and fills in "0". onCreate inflates the
 * layout and wires the views, and onClick sends each tap to the picker, the submit path or
 * dismiss. addCourse checks the fields in a fixed order and stops at the first failure with a
 * toast. A successful post clears some fields, tells the optional listener and closes the dialog.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAddUnionCourseDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Sent unchanged as "union_id" in the add request.
     */
    private String unionId;

    private SelectStrTypesDialog selectTypesDialog;

    /**
     * Null until the user picks a type, and addCourse refuses to submit while it is empty; the
     * value "3" is the one type for which no price is asked.
     */
    private String typeId;

    private TextView tvType,tvSize;
    private EditText etName,etIntro,etPrice;
    private LinearLayout layoutPrice;

    /**
     * Optional; when it is null a successful add just closes the dialog.
     */
    private OnAddListener onAddListener;

    public void setOnAddListener(OnAddListener onAddListener){
        this.onAddListener = onAddListener;
    }

    public SelectAddUnionCourseDialog(Context context, String unionId) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.unionId = unionId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewsInit, because findViewById only finds views in
        // the inflated content.
        setContentView(R.layout.view_add_course);
        findViewsInit();
    }

    private void findViewsInit() {
        final Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        this.setCanceledOnTouchOutside(true);
        // Full width with bottom gravity makes a sheet across the screen bottom; the plain
        // assignment to flags replaces any flags already in the attributes with FLAG_DIM_BEHIND
        // alone, and 0.5 dims what is behind at half strength.
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;

        window.setAttributes(lp);

        tvType = (TextView) findViewById(R.id.tv_add_course_type);
        etName = (EditText) findViewById(R.id.et_add_course_name);
        etIntro = (EditText) findViewById(R.id.et_add_course_intro);
        tvSize = (TextView) findViewById(R.id.tv_add_course_intro);
        etIntro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit from the whole text, so typing 12 characters shows
                // "12/200" and deleting them all shows "0/200".
                String temp = s.toString();
                tvSize.setText(temp.length() + "/200");
            }
        });
        etPrice = (EditText) findViewById(R.id.et_add_course_price);
        layoutPrice = (LinearLayout) findViewById(R.id.layout_add_course_price);

        findViewById(R.id.iv_add_course_close).setOnClickListener(this);
        findViewById(R.id.layout_add_course_type).setOnClickListener(this);
        findViewById(R.id.btn_add_course_submit).setOnClickListener(this);

        setCanceledOnTouchOutside(true);
    }

    private void showSelectTypeDialog() {
        // The picker and its list are built on first use and reused after, so the index the picker
        // reports always lines up with the list captured by this listener.
        if (selectTypesDialog == null) {
            final List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse dataBean = new StrTypesResponse();
            dataBean.name = "视频课程";
            dataBean.id = "1";
            list.add(dataBean);
            StrTypesResponse dataBean1 = new StrTypesResponse();
            dataBean1.name = "语音课程";
            dataBean1.id = "2";
            list.add(dataBean1);
            StrTypesResponse dataBean2 = new StrTypesResponse();
            dataBean2.name = "文章课程";
            dataBean2.id = "3";
            list.add(dataBean2);
            selectTypesDialog = new SelectStrTypesDialog(context, list,0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int i) {
                    // The picker reports a position in the list above, so index 2, for example,
                    // gives typeId "3" and the label text shown.
                    StrTypesResponse model = list.get(i);
                    typeId = model.id;
                    tvType.setText(model.name);

                    // Article courses are free, so the price row is hidden
                    if (typeId.equals("3")){
                        layoutPrice.setVisibility(View.GONE);
                        etPrice.setText("0");
                    }else {
                        layoutPrice.setVisibility(View.VISIBLE);
                        // Clearing the price here makes the user enter a new one after switching
                        // away from type "3", rather than submitting its "0".
                        etPrice.setText("");
                    }
                }
            });
        }
        selectTypesDialog.show();
    }

    private void addCourse() {
        // Checks run in the order type, name, intro, price, and the first one that fails shows its
        // toast and returns with no request sent.
        if (Utils.isEmpty(typeId)){
            Utils.showToast(context,"请选择课程类型");
            return;
        }
        String courseName = etName.getText().toString();
        if (Utils.isEmpty(courseName)) {
            Utils.showToast(context, "请输入课程名称");
            return;
        }
        String courseIntro = etIntro.getText().toString();
        if (Utils.isEmpty(courseIntro)) {
            Utils.showToast(context, "请输入课程简介");
            return;
        }
        String coursePrice = etPrice.getText().toString();
        if (Utils.isEmpty(coursePrice) && !typeId.equals("3")) {
            Utils.showToast(context, "请输入订阅价");
            return;
        }
        // For priced types the text must parse as an int of at least 1, so "0" is rejected and "5"
        // passes; type "3" skips this check and sends its "0".
        if (!typeId.equals("3") && !Utils.isEmpty(coursePrice) &&  Integer.parseInt(coursePrice)<1) {
            Utils.showToast(context, "请输入大于0的正整数价格");
            return;
        }

        // Every value goes as a string, and the price is sent as typed, not as the parsed number.
        Map<String,String> requestMap = new HashMap();
        requestMap.put("name",courseName);
        requestMap.put("price",coursePrice);
        requestMap.put("introductory",courseIntro);
        requestMap.put("type",typeId);
        requestMap.put("union_id",unionId);
        // The post is asynchronous and one of three callbacks runs later: success, a failure the
        // server reports (its message is shown), or the final lambda for failures at the network
        // level, which shows a generic toast.
        AsynHttpRequest.httpPostMAP(context, "https://app.example/api/union/unionCourseAdd", requestMap, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object dataObject, String describe) {
                Utils.showToast(context,"新增课程成功");
                // Clears the type label, name and intro and resets the counter to "0/200" before
                // telling the listener and closing.
                tvType.setText("");
                etName.setText("");
                etIntro.setText("");
                tvSize.setText("0/200");
                if (onAddListener != null){
                    onAddListener.onAddDone();
                }
                dismiss();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(context,describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
    }

    @Override
    public void onClick(View view) {
        // Only the three views given this listener in findViewsInit reach here; any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.layout_add_course_type:
                showSelectTypeDialog();
                break;
            case R.id.btn_add_course_submit:
                addCourse();
                break;
            case R.id.iv_add_course_close:
                dismiss();
                break;
        }
    }

    public interface OnAddListener{
        void onAddDone();
    }
}

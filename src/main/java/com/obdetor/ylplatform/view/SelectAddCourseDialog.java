/*
 * A bottom-anchored dialog for creating a course. The user picks one of three fixed course types
 * from a nested SelectStrTypesDialog, then enters a name, an introduction and a price. The picker
 * writes typeId and toggles the price row, and addCourse reads typeId to validate and posts the
 * form to the server. On success the fields and typeId are reset, OnAddListener is told, and the
 * dialog closes; on failure it stays open with its input.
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

public class SelectAddCourseDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnAddListener onAddListener;
    private EditText etName, etIntro, etPrice;
    private LinearLayout layoutPrice;
    private TextView tvType;
    /**
     * Null until a type is picked and reset to null after a successful submit. Type "3" is the
     * free type.
     */
    private String typeId;
    private SelectStrTypesDialog selectTypesDialog;
    private TextView tvSize;

    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    public SelectAddCourseDialog(Context myContext) {
        super(myContext, R.style.ShareDialog);
        this.context = myContext;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_course);
        findViewsInit();
    }

    private void findViewsInit() {
        Window win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.mystyle);
        this.setCanceledOnTouchOutside(true);
        // Full width and content height at the screen bottom. Assigning flags replaces any other
        // window flags with dim-behind, at half strength.
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        win.setAttributes(lp);


        tvType = findViewById(R.id.tv_add_course_type);
        etName = findViewById(R.id.et_add_course_name);
        etIntro = findViewById(R.id.et_add_course_intro);
        tvSize = findViewById(R.id.tv_add_course_intro);
        etIntro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String s1 = s.toString();
                tvSize.setText(s1.length() + "/200");
            }
        });
        etPrice = findViewById(R.id.et_add_course_price);
        layoutPrice = findViewById(R.id.layout_add_course_price);

        findViewById(R.id.iv_add_course_close).setOnClickListener(this);
        findViewById(R.id.layout_add_course_type).setOnClickListener(this);
        findViewById(R.id.btn_add_course_submit).setOnClickListener(this);
        this.setCanceledOnTouchOutside(true);


    }

    private void showSelectTypeDialog() {
        // Built once and reused, so the list and its listener exist for the dialog's lifetime. The
        // picked index refers to this same list.
        if (selectTypesDialog == null) {
            List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse strTypesResponse1 = new StrTypesResponse();
            strTypesResponse1.name = "视频课程";
            strTypesResponse1.id = "1";
            list.add(strTypesResponse1);

            StrTypesResponse strTypesResponse2 = new StrTypesResponse();
            strTypesResponse2.name = "语音课程";
            strTypesResponse2.id = "2";
            list.add(strTypesResponse2);

            StrTypesResponse strTypesResponse3 = new StrTypesResponse();
            strTypesResponse3.name = "文章课程";
            strTypesResponse3.id = "3";
            list.add(strTypesResponse3);

            selectTypesDialog = new SelectStrTypesDialog(context, list, 0);
            selectTypesDialog.setOnSelectTypesListener(new SelectStrTypesDialog.OnSelectTypesListener() {
                @Override
                public void onSelectDone(int index) {
                    StrTypesResponse strTypesResponse = list.get(index);
                    typeId = strTypesResponse.id;
                    tvType.setText(strTypesResponse.name);
                    // 文章课程免费，隐藏价格输入
                    if (typeId.equals("3")) {
                        layoutPrice.setVisibility(View.GONE);
                        etPrice.setText("0");
                    } else {
                        layoutPrice.setVisibility(View.VISIBLE);
                        etPrice.setText("");
                    }
                }
            });
        }
        selectTypesDialog.show();

    }

    private void addCourse() {
        // Checks run in order and stop at the first failure with a toast: type, name,
        // introduction, then price.
        if (Utils.isEmpty(typeId)) {
            Utils.showToast(context, "请选择课程类型");
            return;
        }
        String name = etName.getText().toString();
        if (Utils.isEmpty(name)) {
            Utils.showToast(context, "请输入课程名称");
            return;
        }
        String intro = etIntro.getText().toString();
        if (Utils.isEmpty(intro)) {
            Utils.showToast(context, "请输入课程简介");
            return;
        }
        String priceStr = etPrice.getText().toString();
        if (Utils.isEmpty(priceStr) && !typeId.equals("3")) {
            Utils.showToast(context, "请输入订阅价");
            return;
        }
        // Paid types need a whole number of at least 1. Text such as "abc" or "1.5" fails parsing,
        // becomes 0 and is rejected, as is "-3".
        if (!typeId.equals("3") && !Utils.isEmpty(priceStr)) {
            int price;
            try {
                price = Integer.parseInt(priceStr);
            } catch (NumberFormatException e) {
                price = 0;
            }
            if (price < 1) {
                Utils.showToast(context, "请输入大于0的正整数价格");
                return;
            }
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("name", name);
        // The typed text is sent, not the parsed number; for example "007" goes out as "007".
        paramsMap.put("price", priceStr);
        paramsMap.put("introductory", intro);
        paramsMap.put("type", typeId);


        AsynHttpRequest.httpPostMAP(context, "https://platform.example/api/Course/add", paramsMap, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        Utils.showToast(context, "新增课程成功");
                        // Clearing everything, typeId included, makes a reused dialog start empty
                        // and forces a new type choice.
                        tvType.setText("");
                        typeId = null;
                        etPrice.setText("");
                        etName.setText("");
                        etIntro.setText("");
                        tvSize.setText("0/200");
                        if (onAddListener != null) {
                            onAddListener.onAddDone();
                        }
                        dismiss();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(context, describe);
                    }

                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> {
                    Utils.showToast(context, "网络开小差啦");
                });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_add_course_close) {
            dismiss();
        } else if (id == R.id.layout_add_course_type) {
            showSelectTypeDialog();
        } else if (id == R.id.btn_add_course_submit) {
            addCourse();
        }

    }

    /**
     * Called only after the server accepts a new course, just before the dialog closes.
     */
    public interface OnAddListener {
        void onAddDone();
    }
}

/*
 * Shows a bottom sheet for editing a course's title, price and introduction, pre-filled from the
 * constructor values, and posts the edit to the server. findViewsInit fills the fields and wires a
 * live character counter. On submit, updateSection checks each field in order, builds a form map
 * and sends it with AsynHttpRequest.httpPostMAP. Only a successful reply calls OnEditDoneListener
 * with the trimmed title and content and closes the dialog; a failed or unreachable request shows
 * a toast and leaves the dialog open for another try. When type is 3 the price field is disabled
 * and the price is sent as "0".
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class SelectUnionEditTitleContentDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private String title;
    private String unionId;
    private String content;
    private EditText etTitle, etPrice, etContent;
    private TextView tvSize;
    private String courseId;
    private OnEditDoneListener onEditDoneListener;
    private String price;
    /**
     * When this is 3, the price field is locked and the price checks are skipped. Any other value
     * requires a positive whole-number price.
     */
    private int type;

    public void setOnEditDoneListener(OnEditDoneListener onEditDoneListener) {
        this.onEditDoneListener = onEditDoneListener;
    }

    public SelectUnionEditTitleContentDialog(Context context, String courseId, String title, String price, String content, int type,String unionId) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.courseId = courseId;
        this.title = title;
        this.price = price;
        this.content = content;
        this.type = type;
        this.unionId = unionId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_edit_title_content);
        findViewsInit();
    }

    /**
     * 绑定控件id
     */
    private void findViewsInit() {

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // 设置显示动画
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wl.dimAmount = 0.5f;
        window.setAttributes(wl);

        etTitle = findViewById(R.id.et_edit_title_content_title);
        etTitle.setText(title);

        etPrice = findViewById(R.id.et_edit_title_content_price);
        // Type 3 clears and disables the price input and shows a hint instead of a value, so the
        // user cannot enter one.
        if (type == 3) {
            etPrice.setText("");
            etPrice.setHint("免费");
            etPrice.setEnabled(false);
        } else {
            etPrice.setText(price);
            etPrice.setEnabled(true);
        }

        etContent = findViewById(R.id.et_edit_title_content_content);
        tvSize = findViewById(R.id.tv_edit_title_content_content);
        // The watcher is added before setText(content), so filling in the initial text also sets
        // the counter. An initial introduction of 35 characters shows "35/200" at once.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                // Counts the chars of the raw text, including leading and trailing spaces that
                // updateSection later trims.
                tvSize.setText(str.length() + "/200");
            }
        });
        etContent.setText(content);
        findViewById(R.id.iv_edit_title_content_close).setOnClickListener(this);
        findViewById(R.id.btn_edit_title_content_submit).setOnClickListener(this);

        setCanceledOnTouchOutside(true);

    }

    /**
     * Replaces the title and introduction and puts the cursor at the end of each. It relies on
     * onCreate having run, since etTitle and etContent are only bound there. ttl and ctt must not
     * be null because their length is read.
     */
    public void setInitValue(String ttl, String ctt) {
        etTitle.setText(ttl);
        etTitle.setSelection(ttl.length());
        etContent.setText(ctt);
        etContent.setSelection(ctt.length());
    }

    private void updateSection() {

        // Checks run in a fixed order and stop at the first failure with a toast: title, then
        // price (unless type is 3), then introduction. Nothing is sent until all of them pass.
        final String titleStr = etTitle.getText().toString().trim();
        if (Utils.isEmpty(titleStr)) {
            Utils.showToast(context, "请输入课程名称");
            return;
        }

        String priceStr = etPrice.getText().toString().trim();
        if (Utils.isEmpty(priceStr) && type != 3) {
            Utils.showToast(context, "请输入课程价格");
            return;
        }

        // The price must parse as an int of at least 1. "5" passes, while "0", "-2", "1.5" and
        // "abc" all end with priceVal below 1; "1.5" and "abc" get there through the
        // NumberFormatException branch, which sets 0.
        if (type != 3) {
            if (!Utils.isEmpty(priceStr)) {
                int priceVal;
                try {
                    priceVal = Integer.parseInt(priceStr);
                } catch (NumberFormatException e) {
                    priceVal = 0;
                }
                if (priceVal < 1) {
                    Utils.showToast(context, "请输入大于0的正整数价格");
                    return;
                }
            }
        }

        final String contentStr = etContent.getText().toString().trim();
        if (Utils.isEmpty(contentStr)) {
            Utils.showToast(context, "请输入课程简介");
            return;
        }

        // Form fields sent to the server. price is the literal "0" for type 3, otherwise the
        // trimmed text that passed the check above.
        Map<String, String> params = new HashMap<>();
        params.put("name", titleStr);
        params.put("introductory", contentStr);
        params.put("course_id", courseId);
        params.put("price", type == 3 ? "0" : priceStr);
        params.put("union_id", unionId);
        String url = "https://app.example/api/union/unionCourseEdit";
        AsynHttpRequest.httpPostMAP(context, url, params, Object.class
                , new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        Utils.showToast(context, "修改成功");
                        if (onEditDoneListener != null) {
                            onEditDoneListener.onEditDone(titleStr, contentStr);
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

        // The close icon dismisses at once. Submit only starts updateSection, and dismissal then
        // waits for a successful reply.
        switch (v.getId()) {

            case R.id.iv_edit_title_content_close:
                dismiss();
                break;

            case R.id.btn_edit_title_content_submit:
                updateSection();
                break;
        }

    }

    public interface OnEditDoneListener {
        void onEditDone(String title, String content);
    }

}

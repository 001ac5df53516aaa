/*
 * Edits a course's name, price and introduction in a bottom-sheet dialog and saves them with
 * AsynHttpRequest.httpPostMAP. findViewsInit fills the fields from the constructor values; when
 * type is 3, it locks the price field and leaves it empty. updateSection checks the fields in
 * order and stops with a toast at the first failure, then sends the request. Only a successful
 * response notifies OnEditDoneListener and dismisses; server failures and network errors leave the
 * dialog open. The close icon dismisses without saving.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class SelectEditTitleContentDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnEditDoneListener onEditDoneListener;
    private EditText etTitle;
    private EditText etContent;
    private TextView tvSize;
    private EditText etPrice;
    private String courseId;
    private String title;
    private String content;
    private String price;
    /**
     * The value 3 disables price entry and makes the request send a price of "0". Any other value
     * requires a positive whole-number price.
     */
    private int type;

    public void setOnEditDoneListener(OnEditDoneListener onEditDoneListener) {
        this.onEditDoneListener = onEditDoneListener;
    }

    public SelectEditTitleContentDialog(Context context, String courseId, String title, String price, String content,int type) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.courseId = courseId;
        this.title = title;
        this.price = price;
        this.content = content;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_edit_title_content);
        findViewsInit();
    }

    private void findViewsInit() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        etTitle = (EditText) findViewById(R.id.et_edit_title_content_title);
        etTitle.setText(title);
        etPrice = (EditText) findViewById(R.id.et_edit_title_content_price);
        if (type==3){
            etPrice.setText("");
            etPrice.setHint("免费");
            etPrice.setEnabled(false);
        }else {
            etPrice.setText(price);
            etPrice.setEnabled(true);
        }

        etContent = (EditText) findViewById(R.id.et_edit_title_content_content);
        tvSize = (TextView) findViewById(R.id.tv_edit_title_content_content);
        // The watcher is attached before content is set, so the counter reflects the initial text.
        // For example, a 35-character introduction shows "35/200".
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
                tvSize.setText(str.length() + "/200");
            }
        });
        etContent.setText(content);
        (findViewById(R.id.iv_edit_title_content_close)).setOnClickListener(this);
        (findViewById(R.id.btn_edit_title_content_submit)).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Must be called after onCreate, because the fields are looked up there. title and content
     * must be non-null, since their lengths are used to put the cursor at the end.
     */
    public void setInitValue(String title, String content) {
        etTitle.setText(title);
        etTitle.setSelection(title.length());
        etContent.setText(content);
        etContent.setSelection(content.length());
    }

    private void updateSection() {
        String titleStr = etTitle.getText().toString().trim();
        if (Utils.isEmpty(titleStr)) {
            Utils.showToast(context, "请输入课程名称");
            return;
        }
        String priceStr = etPrice.getText().toString().trim();
        // When type is 3, the price field is disabled and empty, so this check and the parse below
        // are skipped.
        if (Utils.isEmpty(priceStr)&&type!=3) {
            Utils.showToast(context, "请输入课程价格");
            return;
        }
        if (type!=3&&!Utils.isEmpty(priceStr)) {
            int priceValue;
            // Parses the trimmed text as an int. Text that is not a whole number, such as "12.5",
            // becomes 0 and is rejected along with "0" and negatives, while "25" passes. The
            // trimmed text, not the parsed number, is what gets sent.
            try {
                priceValue = Integer.parseInt(priceStr);
            } catch (NumberFormatException e) {
                priceValue = 0;
            }
            if (priceValue<1) {
                Utils.showToast(context, "请输入大于0的正整数价格");
                return;
            }
        }
        final String contentStr = etContent.getText().toString().trim();
        if (Utils.isEmpty(contentStr)) {
            Utils.showToast(context, "请输入课程简介");
            return;
        }
        // The keys name, introductory, course_id and price are the form fields of the update
        // request.
        Map<String, String> params = new HashMap<>();
        params.put("name", titleStr);
        params.put("introductory", contentStr);
        params.put("course_id", courseId);
        params.put("price", type==3?"0":priceStr);
        AsynHttpRequest.httpPostMAP(
                context, "https://app.example/api/Course/updateCourse", params,
                Object.class, new JsonHttpRepSuccessListener<Object>() {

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
                    // A connection failure only shows a toast, and the fields keep what was typed.
                    Utils.showToast(context, "网络开小差啦");
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit_title_content_submit:
                // Submit does not dismiss here; updateSection dismisses only after the server
                // reports success.
                updateSection();
                break;
            case R.id.iv_edit_title_content_close:
                dismiss();
                break;
        }
    }

    public interface OnEditDoneListener {
        void onEditDone(String str, String content);
    }
}

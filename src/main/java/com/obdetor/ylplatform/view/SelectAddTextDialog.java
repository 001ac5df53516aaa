/*
 * Bottom-sheet dialog that adds one text lecture to the course whose id it was given. The user
 * types an order number, a name and the content, and a counter under the content tracks its
 * length. Submit checks the three fields in that order and posts them with the course id. On
 * success the name and content fields are emptied, the OnAddListener is told so the caller can
 * reload, and the dialog closes. On failure the server message or a network notice is shown and
 * the typed text stays.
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
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class SelectAddTextDialog extends Dialog implements View.OnClickListener {

    private OnAddListener onAddListener;
    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    private Context context;
    private EditText etName,etContent,etIndex;
    private TextView tvSize;
    /**
     * Course id fixed at construction; every post from this dialog goes under it as course_id.
     */
    private String courseId;

    public SelectAddTextDialog(Context context,String courseId) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.courseId = courseId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add_text);

        findViewsInit();
    }

    private void findViewsInit() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mystyle); // 添加动画
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  // 获取对话框当前的参数值
        p.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        // Assigning flags replaces every flag the window had with only the dim-behind flag, which
        // dimAmount then sets to half.
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = (float) 0.5; // 设置背景不透明度
        dialogWindow.setAttributes(p); // 设置生效

        etName = (EditText)findViewById(R.id.et_add_text_name);
        etContent = (EditText)findViewById(R.id.et_add_text_content);
        etIndex = (EditText)findViewById(R.id.et_add_text_index);
        tvSize = (TextView)findViewById(R.id.tv_add_text_content);

        etContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // The count comes from String.length, so it counts UTF-16 units; for example,
                // three typed characters show "3/1000".
                tvSize.setText(str.length()+"/1000");
            }
        });

        findViewById(R.id.iv_add_text_close).setOnClickListener(this);
        findViewById(R.id.btn_add_text_submit).setOnClickListener(this);
        setCanceledOnTouchOutside(true);

    }

    private void addText(){
        String indexStr = etIndex.getText().toString();
        // The index is checked first, then the name, then the content, and only the first empty
        // field is reported.
        if(Utils.isEmpty(indexStr)){
            Utils.showToast(context,"请输入序号");
            return;
        }

        String name = etName.getText().toString();
        if(Utils.isEmpty(name)){
            Utils.showToast(context,"请输入讲集名称");
            return;
        }

        String content = etContent.getText().toString();
        if(Utils.isEmpty(content)){
            Utils.showToast(context,"请输入讲集内容");
            return;
        }

        Map<String, String> newMap = new HashMap<String, String>();
        newMap.put("name",name);
        newMap.put("course_id",courseId);
        newMap.put("content",content);
        // The order number is sent as the typed text, with no parsing, as the sort field.
        newMap.put("sort",indexStr);

        AsynHttpRequest.httpPostMAP(context, "https://service.example/api/CourseContent/add", newMap, Object.class, new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(final Object responseObj, final String describe) {
                        Utils.showToast(context,"新增讲集成功");
                        //清空
                        etName.setText("");
                        etContent.setText("");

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
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_add_text_close:
                dismiss();
                break;
            case R.id.btn_add_text_submit:
                addText();
                break;
        }
    }

    /**
     * Called only after the server accepts the new lecture, just before the dialog dismisses
     * itself.
     */
    public interface OnAddListener {
        void onAddDone();
    }
}

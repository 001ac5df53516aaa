/*
 * Shows a bottom-sheet dialog with a title and one text field, which is prefilled with initStr and
 * given a hint built from the title. On submit, the entered text goes to OnAddListener. Submitting
 * empty text shows a toast and keeps the dialog open. A non-empty submit reports the text and
 * dismisses, while the close icon dismisses without reporting.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.tools.Utils;

public class SelectEditDialog extends Dialog implements View.OnClickListener {
    private EditText etContent;
    private TextView tvTitle;
    private Context context;
    private OnAddListener onAddListener;
    private String title;
    private String initStr;

    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    public SelectEditDialog(Context context, String title, String initStr) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.title = title;
        this.initStr = initStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_edit);
        findViewsInit();
    }

    private void findViewsInit() {
        // Pins the window to the bottom at full width and wrap-content height, and dims whatever
        // is behind it to half.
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
        tvTitle = (TextView) findViewById(R.id.tv_edit_title);
        tvTitle.setText(title);
        etContent = (EditText) findViewById(R.id.et_edit_content);
        etContent.setHint("请输入" + title);
        etContent.setText(initStr);
        (findViewById(R.id.iv_edit_close)).setOnClickListener(this);
        (findViewById(R.id.btn_edit_submit)).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_edit_submit:
                // The text is passed on exactly as typed, without trimming. Whether whitespace
                // alone counts as empty depends on Utils.isEmpty.
                String str = etContent.getText().toString();
                if (Utils.isEmpty(str)) {
                    Utils.showToast(context, "请输入" + title);
                    // Returning here skips dismiss, so the user can correct the entry.
                    return;
                }
                if (onAddListener != null) {
                    onAddListener.onAddDone(str);
                }
                break;
        }
        // Reached both by the close icon and by a successful submit.
        dismiss();
    }

    public interface OnAddListener {
        void onAddDone(String str);
    }
}

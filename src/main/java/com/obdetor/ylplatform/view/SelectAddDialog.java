/*
 * A bottom-anchored dialog that collects a title and a detail text and hands them to OnAddListener
 * without any network call. Submit checks that both fields are filled, passes them on, clears them
 * and closes the dialog. The close button closes it and keeps the typed text.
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

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.tools.Utils;

public class SelectAddDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnAddListener onAddListener;
    private EditText etTitle, etContent;

    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    public SelectAddDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_add);
        findViewsInit();
    }

    private void findViewsInit() {
        Window win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.mystyle);
        this.setCanceledOnTouchOutside(true);
        // Full width and content height at the screen bottom, dimmed behind at half strength. The
        // flags field is replaced outright.
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        win.setAttributes(lp);

        etTitle = findViewById(R.id.et_add_title);
        etContent = findViewById(R.id.et_add_content);

        findViewById(R.id.iv_add_close).setOnClickListener(this);
        findViewById(R.id.btn_add_submit).setOnClickListener(this);
        this.setCanceledOnTouchOutside(true);


    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_submit) {
            String title = etTitle.getText().toString();
            // An empty field shows a toast and returns early, which also skips the dismiss below,
            // so the dialog stays open for correction.
            if (Utils.isEmpty(title)) {
                Utils.showToast(context, "请输入擅长领域方向");
                return;
            }
            String content = etContent.getText().toString();
            if (Utils.isEmpty(content)) {
                Utils.showToast(context, "请输入擅长领域细化分类");
                return;
            }
            if (onAddListener != null) {
                onAddListener.onAddDone(title, content);
            }
            etTitle.setText("");
            etContent.setText("");

        }
        // Runs for every click that gets this far, so both the close button and a successful
        // submit close the dialog.
        dismiss();

    }

    /**
     * Receives the title and detail text as typed, after both passed the empty check.
     */
    public interface OnAddListener {
        void onAddDone(String title, String content);
    }
}

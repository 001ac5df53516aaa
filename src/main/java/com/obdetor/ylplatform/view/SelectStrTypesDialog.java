/*
 * Bottom-sheet dialog that lists the names from a StrTypesResponse list as radio buttons and
 * returns the chosen position through OnSelectTypesListener. The constructor takes the list and an
 * initially selected index. findViewsInit adds one button per entry, onCheckedChanged keeps the
 * checked position in index, and onClick reports it on submit. Every click dismisses the dialog.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.StrTypesResponse;

import java.util.List;

/**
 * 选择类型弹窗
 */
public class SelectStrTypesDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Context context;
    private OnSelectTypesListener onSelectTypesListener;
    private List<StrTypesResponse> list;
    /**
     * Position of the selected entry, starting at the caller's value. If that value is outside the
     * list, no button starts checked, and the same value is reported if submit is pressed without
     * a selection.
     */
    private int index;
    private RadioGroup.LayoutParams layoutParams;

    public void setOnSelectTypesListener(OnSelectTypesListener onSelectTypesListener) {
        this.onSelectTypesListener = onSelectTypesListener;
    }

    public SelectStrTypesDialog(Context context, List<StrTypesResponse> list, int index) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.list = list;
        this.index = index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_type);
        findViewsInit();
    }

    private void findViewsInit() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);
        //获取window的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置宽、高
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //设置window背景变暗
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        //设置window背景变暗程度(值越大越暗)
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);

        layoutParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.FILL_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
        );

        RadioGroup rg = findViewById(R.id.rg_select_type);
        // The listener is registered before the buttons are added, so it is already in place when
        // the preset button is added to the group.
        rg.setOnCheckedChangeListener(this);
        int len = list.size();
        for (int i = 0; i < len; i++) {
            StrTypesResponse response = list.get(i);
            RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.view_rb_job, null);
            rb.setText(response.name);
            rb.setChecked(i == index);
            // The view id is set to the list position, so the checkedId passed to onCheckedChanged
            // is the list index itself. For example, the third button reports 2.
            rb.setId(i);
            rb.setLayoutParams(layoutParams);
            rg.addView(rb);
        }

        findViewById(R.id.iv_select_type_close).setOnClickListener(this);
        findViewById(R.id.btn_select_type_submit).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // With an empty list no buttons exist, and this guard leaves index unchanged.
        if (list.size() > 0) {
            index = checkedId;
        }
    }

    @Override
    public void onClick(View v) {
        // The close icon skips the callback, and both paths dismiss.
        if (v.getId() == R.id.btn_select_type_submit) {
            if (onSelectTypesListener != null) {
                onSelectTypesListener.onSelectDone(index);
            }
        }
        this.dismiss();
    }

    public interface OnSelectTypesListener {
        void onSelectDone(int position);
    }
}

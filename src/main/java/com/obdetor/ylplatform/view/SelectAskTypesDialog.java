/*
 * Shows a bottom-sheet dialog that lists the caller's HomeTypeResponse entries as radio buttons
 * under the caller's title, and hands the chosen entry to OnSelectTypesListener on submit. Each
 * button's view id is its index in typeList, so onCheckedChanged turns the checked id back into an
 * entry stored in type. The close icon and the submit button both dismiss the dialog.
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
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.HomeTypeResponse;

import java.util.List;

public class SelectAskTypesDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private final Context context;
    /**
     * type holds the entry last reported by onCheckedChanged; it is null until that runs, and
     * onClick passes whatever it holds.
     */
    private HomeTypeResponse type;
    private final List<HomeTypeResponse> typeList;
    private String title;
    private OnSelectTypesListener onSelectTypesListener;

    public void setOnSelectTypesListener(OnSelectTypesListener onSelectTypesListener) {
        this.onSelectTypesListener = onSelectTypesListener;
    }

    public SelectAskTypesDialog(Context context, List<HomeTypeResponse> typeList, String title) {
        super(context, R.style.ShareDialog);
        this.context = context;
        // The caller's list is kept, not copied, and button ids index into it, so it must keep the
        // same order while the dialog is shown.
        this.typeList = typeList;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_type);
        findViewsInit();
    }

    private void findViewsInit() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RadioGroup radioGroup_left = findViewById(R.id.rg_select_type);
        radioGroup_left.setOnCheckedChangeListener(this);
        int size = typeList.size();
        for (int i = 0; i < size; i++) {
            HomeTypeResponse s = typeList.get(i);
            RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.view_rb_job, null);
            radioButton.setText(s.name);
            // Only the first entry starts checked, so the order of typeList sets the default.
            radioButton.setChecked(i == 0);
            radioButton.setId(i);
            radioButton.setLayoutParams(layoutParams);
            radioGroup_left.addView(radioButton);
        }
        ((TextView) findViewById(R.id.tv_select_type_title)).setText(title);
        findViewById(R.id.iv_select_type_close).setOnClickListener(this);
        findViewById(R.id.btn_select_type_submit).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Button ids are indexes into typeList
        if (typeList.size() > 0) {
            // Checked id 1 selects typeList.get(1); the size check skips lookups on an empty list.
            type = typeList.get(checkedId);
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Only submit calls the listener; both buttons dismiss.
        if (vid == R.id.btn_select_type_submit) {
            if (onSelectTypesListener != null) {
                onSelectTypesListener.onSelectDone(type);
            }
        }
        dismiss();
    }

    public interface OnSelectTypesListener {
        void onSelectDone(HomeTypeResponse type);
    }
}

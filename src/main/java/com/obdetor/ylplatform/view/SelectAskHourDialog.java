/*
 * Shows a bottom-sheet dialog for choosing one duration in minutes from a fixed set and reports it
 * to OnSelectAskHourListener on submit. The constructor picks the array by type: part for 0, love
 * for 2 and all for anything else, and turns each value into a label with a fixed suffix. onCreate
 * adds one radio button per label, using the label's index as its view id, and onCheckedChanged
 * maps the checked id back to minutes in min.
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

import java.util.ArrayList;
import java.util.List;

public class SelectAskHourDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private final Context context;
    private List<String> list;
    private RadioGroup.LayoutParams layoutParams;
    private OnSelectAskHourListener onSelectAskHourListener;
    /**
     * min starts as the selected value passed in, holds the currently chosen minutes, and is what
     * submit reports.
     */
    private int min;
    private int type;
    /**
     * These arrays are the choices offered, in display order; a label's position in list equals
     * its position in the chosen array.
     */
    private int[] all = {30, 60, 90, 120, 180, 240, 300};
    private int[] part = {60, 120, 180, 240, 300};
    private int[] love = {30, 60};

    public void setOnSelectAskHourListener(OnSelectAskHourListener onSelectAskHourListener) {
        this.onSelectAskHourListener = onSelectAskHourListener;
    }

    public SelectAskHourDialog(Context context, int selected, int type) {
        super(context, R.style.ShareDialog);
        this.context = context;
        list = new ArrayList<>();
        if (type == 0) {
            for (int a : part) {
                list.add(a + "\u5206\u949f");
            }
        } else if (type == 2){
            for (int a : love) {
                list.add(a + "\u5206\u949f");
            }
        } else {
            for (int a : all) {
                list.add(a + "\u5206\u949f");
            }
        }
        this.min = selected;
        this.type = type;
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
        ((TextView) findViewById(R.id.tv_select_type_title)).setText(type == 2 ? "\u8bf7\u9009\u62e9\u804a\u5929\u65f6\u957f" : "\u8bf7\u9009\u62e9\u670d\u52a1\u65f6\u957f");
        layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RadioGroup radioGroup_left = findViewById(R.id.rg_select_type);
        radioGroup_left.setOnCheckedChangeListener(this);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            String s = list.get(i);
            RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.view_rb_job, null);
            radioButton.setText(s);
            // A button starts checked when its value equals min, compared against part for type 0
            // and against all for other types; type 0 with 120 checks index 1.
            radioButton.setChecked(type == 0 ? part[i] == min : all[i] == min);
            // The ids 0 to n-1 are what let onCheckedChanged index the arrays directly with
            // checkedId.
            radioButton.setId(i);
            radioButton.setLayoutParams(layoutParams);
            radioGroup_left.addView(radioButton);
        }
        findViewById(R.id.iv_select_type_close).setOnClickListener(this);
        findViewById(R.id.btn_select_type_submit).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Button ids are indexes into the duration arrays
        if (list.size() > 0) {
            if (type == 0) {
                // For type 0, checked id 2 gives part[2], which is 180; the other types read all
                // at that index.
                min = part[checkedId];
            } else {
                min = all[checkedId];
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Close and submit both dismiss the dialog; only submit reports min, which keeps the
        // constructor's value if no check change happened.
        if (vid == R.id.btn_select_type_submit) {
            if (onSelectAskHourListener != null) {
                onSelectAskHourListener.onSelectDone(min);
            }
        }
        dismiss();
    }

    public interface OnSelectAskHourListener {
        void onSelectDone(int min);
    }
}

/*
 * Shows a bottom-sheet dialog that lists the given ShareDataResponse entries as radio buttons and
 * reports the id of the chosen one. The constructor removes the entry whose id matches role from
 * the list it was given. onCreate then builds one button per remaining entry and uses the list
 * position as the button's view id. onCheckedChanged maps that id back to an entry, so ids always
 * holds the current choice. The submit button hands ids to the OnCheckListener, and both the
 * submit button and the close icon dismiss the dialog.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.ShareDataResponse;

import java.util.List;

public class SelectCheckDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Context context;
    private RadioGroup.LayoutParams layoutParams;
    private List<ShareDataResponse> list;
    private OnCheckListener onCheckListener;
    /**
     * Id of the selected entry. It is seeded from index when the buttons are built and replaced on
     * each check.
     */
    private String ids;
    /**
     * Position of the button checked at start, counted after the role entry is removed. It must be
     * a valid index into that shortened list, or list.get(index) in findViewsInit throws.
     */
    private int index;

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public SelectCheckDialog(Context context, List<ShareDataResponse> list, int role, int index) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.index = index;
        this.list = list;
        int length = list.size();
        // Only the first match is removed, and the loop stops at once, so it never reads past the
        // shrunk list. The caller's list object is the one modified.
        for (int i = 0; i < length; i++) {
            if (this.list.get(i).id.equals(String.valueOf(role))) {
                this.list.remove(i);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_check);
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

        layoutParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        RadioGroup rgCheck = (RadioGroup) findViewById(R.id.rg_check);
        rgCheck.setOnCheckedChangeListener(this);
        int listLength = list.size();
        RadioButton radioButton;
        for (int i = 0; i < listLength; i++) {
            ShareDataResponse s = list.get(i);
            radioButton = (RadioButton) this.getLayoutInflater().inflate(R.layout.view_rb_check, null);
            radioButton.setText(s.name);
            radioButton.setChecked(i == index);
            // Using the list position as the view id lets onCheckedChanged use checkedId directly
            // as a list index.
            radioButton.setId(i);
            radioButton.setLayoutParams(layoutParams);
            rgCheck.addView(radioButton);
        }
        // Seeds ids with the preselected entry, so submitting without touching any button still
        // reports that entry.
        ids = (list.get(index)).id;
        (findViewById(R.id.iv_check_close)).setOnClickListener(this);
        (findViewById(R.id.btn_check_submit)).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (list.size() > 0) {
            index = checkedId;
            ids = list.get(checkedId).id;
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_check_submit:
                if (onCheckListener != null) {
                    onCheckListener.onCheckDone(ids);
                }
                break;
        }
        // The close icon also reaches this line, but only the submit case reports a selection
        // before dismissing.
        dismiss();
    }

    public interface OnCheckListener {
        void onCheckDone(String ids);
    }
}

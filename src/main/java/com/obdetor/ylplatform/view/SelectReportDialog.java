/*
 * Bottom sheet listing report types, with one radio button per jobList entry and the first one
 * pre-checked. The radio group's checked id indexes jobList to keep reportType current. Submit
 * passes that value to OnSelectTypesListener, and a click on either the close icon or submit then
 * dismisses the dialog.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.ReportTypeResponse;

import java.util.List;

public class SelectReportDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private final Context context;
    /**
     * Kept so onCheckedChanged can map a checked button id back to its entry.
     */
    private final List<ReportTypeResponse> jobList;
    private OnSelectTypesListener onSelectTypesListener;
    /**
     * The last checked entry; null until a button is checked, and it stays null when jobList is
     * empty.
     */
    private ReportTypeResponse reportType;

    public interface OnSelectTypesListener {
        void onSelectDone(ReportTypeResponse reportType);
    }

    public void setOnSelectTypesListener(OnSelectTypesListener onSelectTypesListener) {
        this.onSelectTypesListener = onSelectTypesListener;
    }

    public SelectReportDialog(Context context, List<ReportTypeResponse> jobList) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.jobList = jobList;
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
        this.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);

        LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        RadioGroup radioGroup = findViewById(R.id.rg_select_type);
        // Registered before the buttons are added, so the first button, added already checked,
        // reaches onCheckedChanged and sets reportType to jobList.get(0) without a tap.
        radioGroup.setOnCheckedChangeListener(this);

        // Each button's id is its index in jobList, used in onCheckedChanged
        for (int i = 0, s = jobList.size(); i < s; i++) {
            ReportTypeResponse jobInfo = jobList.get(i);
            RadioButton radioButton = (RadioButton) SelectReportDialog.this.getLayoutInflater()
                    .inflate(R.layout.view_rb_job, null);
            radioButton.setText(jobInfo.name);
            // Checked before addView, so RadioGroup takes this button as its selection when the
            // button is added.
            radioButton.setChecked(i == 0);
            radioButton.setId(i);
            radioButton.setLayoutParams(layoutParams);
            radioGroup.addView(radioButton);
        }

        findViewById(R.id.iv_select_type_close).setOnClickListener(this);
        findViewById(R.id.btn_select_type_submit).setOnClickListener(this);

        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // With entries present, checkedId is a list index by construction; for example, the third
        // button has id 2 and selects jobList.get(2).
        if (jobList.size() > 0)
            reportType = jobList.get(checkedId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_type_submit:
                if (onSelectTypesListener != null) {
                    // reportType is null here when jobList was empty.
                    onSelectTypesListener.onSelectDone(reportType);
                }
                break;
        }
        // This runs outside the switch, so both the close icon and submit dismiss the dialog.
        dismiss();
    }
}

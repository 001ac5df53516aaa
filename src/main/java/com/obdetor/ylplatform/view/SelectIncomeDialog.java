/*
 * Bottom sheet with a two-thumb SeekBarPressure, max 300, whose low and high values are mirrored
 * into two labels as the thumbs move. Submit hands the label text to OnAddListener as min and max,
 * and any click on the close icon or submit dismisses the dialog.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdetor.ylplatform.R;

public class SelectIncomeDialog extends Dialog implements View.OnClickListener, SeekBarPressure.OnSeekBarChangeListener {

    private Context context;
    private OnAddListener onAddListener;
    private TextView tvMin, tvMax;

    public interface OnAddListener {
        void onAddDone(String min, String max);
    }

    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    public SelectIncomeDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_income);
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

        tvMin = findViewById(R.id.tv_income_min);
        // The labels start at the same 10 and 300 given to the bar below, so submitting without
        // dragging reports "10" and "300".
        tvMin.setText("10");
        tvMax = findViewById(R.id.tv_income_max);
        tvMax.setText("300");

        SeekBarPressure seekBarPressure = findViewById(R.id.sbp_income);
        seekBarPressure.setMax(300);
        seekBarPressure.setProgressHigh(300);
        seekBarPressure.setProgressLow(10);
        // Registered after the initial values are set, so the labels are changed only by later
        // drags.
        seekBarPressure.setOnSeekBarChangeListener(this);

        findViewById(R.id.iv_income_close).setOnClickListener(this);
        findViewById(R.id.btn_income_submit).setOnClickListener(this);

        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_income_submit:
                if (onAddListener != null) {
                    // Passes the label strings rather than numbers, so the values are whatever
                    // onProgressChanged last wrote.
                    onAddListener.onAddDone(tvMin.getText().toString().trim(), tvMax.getText().toString().trim());
                }
                break;
        }
        // This runs after the switch, so both the close icon and submit dismiss the dialog.
        dismiss();
    }

    @Override
    public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
        // The casts truncate, so a low value of 57.8 shows "57"; both labels are rewritten on each
        // change.
        tvMin.setText(String.valueOf((int) progressLow));
        tvMax.setText(String.valueOf((int) progressHigh));
    }

    /**
     * Drag start and end need no handling because the labels follow onProgressChanged alone.
     */
    @Override
    public void onProgressBefore() {

    }

    @Override
    public void onProgressAfter() {

    }
}

/*
 * Shows a bottom sheet with one radio button for each JobResponse in jobList and reports the
 * chosen one. onCreate inflates the layout, then findViewsInit styles the window and fills the
 * RadioGroup. onCheckedChanged keeps the picked entry in job, and onClick hands job to the
 * listener when submit is pressed. Each button's id equals its list index, so onCheckedChanged can
 * look the entry up directly.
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
import com.obdetor.ylplatform.response.JobResponse;

import java.util.List;

public class SelectTypesDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private final Context context;
    private final List<JobResponse> jobList;
    private OnSelectTypesListener onSelectTypesListener;
    /**
     * Set only by onCheckedChanged and passed unchanged to onSelectDone on submit.
     */
    private JobResponse job;

    public void setOnSelectTypesListener(OnSelectTypesListener onSelectTypesListener) {
        this.onSelectTypesListener = onSelectTypesListener;
    }

    public SelectTypesDialog(Context context, List<JobResponse> jobList) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.jobList = jobList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before findViewsInit, because every findViewById call there
        // reads this layout.
        setContentView(R.layout.view_select_type);
        findViewsInit();
    }

    /**
     * 绑定控件id
     */
    private void findViewsInit() {

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // 设置显示动画
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Assigning flags replaces all window flags with FLAG_DIM_BEHIND alone. With dimAmount 0.5
        // the screen behind is half dimmed, and setAttributes applies the edited copy.
        wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wl.dimAmount = 0.5f;
        window.setAttributes(wl);

        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        //rg是在布局中设置的
        RadioGroup mRadioGroup = findViewById(R.id.rg_select_type);
        // The listener is attached before the buttons are added, so it is already in place for any
        // check the group reports while it is being filled.
        mRadioGroup.setOnCheckedChangeListener(this);
        int count = jobList.size();
        for (int i = 0; i < count; i++) {
            JobResponse o = jobList.get(i);
            RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.view_rb_job, null);//加载xml布局
            rb.setText(o.name);
            // Only index 0 starts checked, giving a single default choice. With an empty jobList
            // no button is created.
            if (i == 0)
                rb.setChecked(true);
            else
                rb.setChecked(false);
            // The id is the list index: for three jobs the ids are 0, 1 and 2. onCheckedChanged
            // calls jobList.get(checkedId), so ids must stay unique and equal to positions.
            rb.setId(i);//区别一定要唯一多个按钮的ID不能一样否则就呆了
            rb.setLayoutParams(layoutParams);//RadioButton的宽和高
            mRadioGroup.addView(rb);//将RadioButton添加进RadioGroup中
        }

        findViewById(R.id.iv_select_type_close).setOnClickListener(this);
        findViewById(R.id.btn_select_type_submit).setOnClickListener(this);

        setCanceledOnTouchOutside(true);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The size guard skips the lookup on an empty list. Otherwise checkedId is the index:
        // checking the second button gives checkedId 1 and job = jobList.get(1).
        if (jobList.size() > 0) {
            job = jobList.get(checkedId);
        }
    }

    @Override
    public void onClick(View v) {

        // Only submit notifies the listener. The close icon and submit both fall through to
        // dismiss.
        switch (v.getId()) {

            case R.id.btn_select_type_submit:
                if (onSelectTypesListener != null) {
                    onSelectTypesListener.onSelectDone(job);
                }
                break;
        }
        this.dismiss();

    }

    public interface OnSelectTypesListener {
        void onSelectDone(JobResponse job);
    }

}

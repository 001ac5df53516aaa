/*
 * Shows a bottom sheet listing JobItemResponse.JobItem entries through AdapterZC and passes the
 * adapter's pick on as a name and id. A row click toggles the adapter's selected position, passing
 * -1 when the current row is clicked again. The choice reaches OnSelectZCListener through the
 * adapter's callback, not through the submit button, and close and submit only dismiss.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.adapter.AdapterZC;
import com.obdetor.ylplatform.response.JobItemResponse;

import java.util.List;

public class SelectZCDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private OnSelectZCListener onSelectZCListener;

    /**
     * Sets the listener fed by the adapter callback below. It may also be set after the dialog is
     * shown, since it is read on each callback.
     */
    public void setOnSelectBankListener(OnSelectZCListener onSelectZCListener) {
        this.onSelectZCListener = onSelectZCListener;
    }

    private final List<JobItemResponse.JobItem> list;

    public SelectZCDialog(Context context, List<JobItemResponse.JobItem> list) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_zc);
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
        wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wl.dimAmount = 0.5f;
        window.setAttributes(wl);

        ListView lv = findViewById(R.id.lv_select_zc_list);
        AdapterZC adapterZC = new AdapterZC(context, list);
        // Forwards only item.name and item.id. The listener is optional and is checked on every
        // call.
        adapterZC.setOnSelectBankListener(new AdapterZC.OnSelectZCListener() {
            @Override
            public void onSelectDone(JobItemResponse.JobItem item) {
                if (onSelectZCListener != null) {
                    onSelectZCListener.onSelectDone(item.name, item.id);
                }
            }
        });
        lv.setAdapter(adapterZC);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Toggle on the adapter's position: clicking row 3 while another row is selected
                // selects 3, and clicking row 3 again clears it with -1.
                if (adapterZC.getItem() != position) {
                    adapterZC.setItem(position);
                } else {
                    adapterZC.setItem(-1);
                }
            }
        });

        findViewById(R.id.iv_select_zc_close).setOnClickListener(this);
        findViewById(R.id.btn_select_zc_submit).setOnClickListener(this);

        setCanceledOnTouchOutside(true);

    }

    @Override
    public void onClick(View v) {

        // The switch has no cases, so every click, close or submit, only dismisses. A selection
        // must already have been sent through the adapter callback.
        switch (v.getId()) {
        }
        this.dismiss();

    }

    public interface OnSelectZCListener {
        void onSelectDone(String name, String id);
    }

}

/*
 * Shows a bottom sheet with a fixed title that lists HomeTypeResponse entries through AdapterWell2
 * and reports choices through OnSelectZCListener. A row click toggles one entry: it clears the
 * shared AdapterWell2.selectList, records the clicked entry's name, id, is_certificate and answer,
 * and passes the position to the adapter, or -1 when the same row is clicked again. The adapter's
 * own callback forwards its selectList together with the recorded name and id. Submit sends the
 * recorded certificate flag, answer and id, and any click on close or submit dismisses.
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
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.adapter.AdapterWell2;
import com.obdetor.ylplatform.response.HomeTypeResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

public class SelectWellDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private OnSelectZCListener onSelectZCListener;
    /**
     * pName, pId, is_certificate and answer come from the last row clicked to select it. Clicking
     * that row again to deselect leaves them as they were.
     */
    private String pName;

    public void setOnSelectWellListener(OnSelectZCListener onSelectZCListener) {
        this.onSelectZCListener = onSelectZCListener;
    }

    private final List<HomeTypeResponse> list;
    private String pId;
    private String is_certificate;
    private String answer;

    public SelectWellDialog(Context context, List<HomeTypeResponse> list) {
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

        TextView tvTitle = findViewById(R.id.tv_select_zc_title);
        tvTitle.setText("选择专长");
        ListView lv = findViewById(R.id.lv_select_zc_list);
        AdapterWell2 adapterWell = new AdapterWell2(context, list);
        // Whenever the adapter reports its selection, the caller receives it paired with the name
        // and id captured in the row click handler. Those stay null until a row has been picked.
        adapterWell.setOnSelectBankListener(new AdapterWell2.OnSelectZCListener() {
            @Override
            public void onSelectDone(List<HomeTypeResponse> selectList) {
                if (onSelectZCListener != null) {
                    onSelectZCListener.onSelectDone(selectList, pName, pId);
                }
            }
        });
        lv.setAdapter(adapterWell);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Utils.loge("===" + adapterWell.getItem() + "===" + position);
                // selectList is a static field of AdapterWell2, so every adapter instance shares
                // it. It is emptied on each row click, before toggling, so earlier sub-choices
                // never carry over to another row.
                AdapterWell2.selectList.clear();
                // Toggle: clicking row 2 while getItem() returns anything else selects 2, and
                // clicking row 2 again passes -1.
                if (adapterWell.getItem() != position) {
                    HomeTypeResponse value = (HomeTypeResponse) adapterView.getItemAtPosition(position);
                    pName = value.name;
                    pId = value.id;
                    is_certificate = value.is_certificate;
                    answer = value.answer;
                    adapterWell.setItem(position);
                } else {
                    adapterWell.setItem(-1);
                }
            }
        });

        findViewById(R.id.iv_select_zc_close).setOnClickListener(this);
        findViewById(R.id.btn_select_zc_submit).setOnClickListener(this);

        setCanceledOnTouchOutside(true);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_select_zc_submit:
                if (onSelectZCListener != null) {
                    // The certificate flag is the picked row's is_certificate only while
                    // selectList holds something; when it is empty, "0" is sent. answer and pId
                    // are always the last recorded values.
                    onSelectZCListener.onSelectZSDone(AdapterWell2.selectList.size() > 0 ? is_certificate : "0", answer, pId);
                }
                break;
        }
        this.dismiss();

    }

    public interface OnSelectZCListener {
        void onSelectZSDone(String certificate, String answer, String pId);

        void onSelectDone(List<HomeTypeResponse> selectList, String name, String pId);
    }

}

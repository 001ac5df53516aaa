/*
 * Shows a bottom-sheet dialog that lists the caller's bank cards as radio buttons and returns the
 * chosen card through OnSelectCardListener. The index passed in marks the card that starts
 * checked; each button's view id is its position in list, so onCheckedChanged just stores the
 * checked id as index. Submit checks that index lies inside the list before reporting the card and
 * closing; otherwise it shows a toast and keeps the dialog open.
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
import com.obdetor.ylplatform.response.BankCardResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

public class SelectCardDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Context context;
    private List<BankCardResponse.BankCard> list;
    private RadioGroup.LayoutParams layoutParams;
    private OnSelectCardListener onSelectCardListener;
    /**
     * index is the chosen card's position in list, and -1 means none. A value passed in outside 0
     * to size-1 leaves every button unchecked.
     */
    private int index = -1;
    public void setOnSelectCardListener(OnSelectCardListener onSelectCardListener) {
        this.onSelectCardListener = onSelectCardListener;
    }

    public SelectCardDialog(Context context, List<BankCardResponse.BankCard> list, int index) {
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
        ((TextView) findViewById(R.id.tv_select_type_title)).setText("\u8bf7\u9009\u62e9\u94f6\u884c\u5361");
        layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RadioGroup group = findViewById(R.id.rg_select_type);
        group.setOnCheckedChangeListener(this);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            BankCardResponse.BankCard s = list.get(i);
            RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.view_rb_job, null);
            // The label is the card's name, two tab characters, then its card field.
            radioButton.setText(s.name + "\t\t" + s.card);
            // Only the button whose position equals the passed index starts checked.
            radioButton.setChecked(i == index);
            radioButton.setId(i);
            radioButton.setLayoutParams(layoutParams);
            group.addView(radioButton);
        }
        findViewById(R.id.iv_select_type_close).setOnClickListener(this);
        findViewById(R.id.btn_select_type_submit).setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Button ids are indexes into list
        if (list.size() > 0) {
            // With ids equal to positions, the checked id can be used as an index into list
            // without any lookup.
            index = checkedId;
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_select_type_submit) {
            // Submit stops here with a toast and leaves the dialog open while index is outside the
            // list, for example -1 when no card was passed or chosen.
            if (index < 0 || index >= list.size()) {
                Utils.showToast(context, "\u8bf7\u9009\u62e9\u94f6\u884c\u5361");
                return;
            }
            if (onSelectCardListener != null) {
                onSelectCardListener.onSelectDone(list.get(index));
            }
        }
        // Reached by the close icon and by a valid submit, both of which dismiss.
        dismiss();
    }

    public interface OnSelectCardListener {
        void onSelectDone(BankCardResponse.BankCard card);
    }
}

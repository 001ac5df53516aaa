/*
 * Shows the bank names from the given list in a ListView inside a full-width sheet anchored to the
 * bottom. onCreate wires an ArrayAdapter to the names list once. onStart, which runs on every
 * show, rebuilds names from the bank list and notifies the adapter. A row tap dismisses first,
 * then hands the listener the bank at the same position, which needs names and list in the same
 * order and length.
 */
package com.obdetor.ylplatform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.BankResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing the banks by name; a tap reports the bank. It reads the list it was given
 * each time it opens, so a list filled after it was made shows too.
 */
public class SelectBankDialog extends Dialog {
    private final List<BankResponse.Bank> list;
    /**
     * Holds the bank_name values in the same order as list; the adapter reads this list directly.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private OnSelectBankListener onSelectBankListener;

    public SelectBankDialog(Context context, List<BankResponse.Bank> list) {
        super(context, R.style.ShareDialog);
        this.list = list;
    }

    public void setOnSelectBankListener(OnSelectBankListener onSelectBankListener) {
        this.onSelectBankListener = onSelectBankListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_bank);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        ListView listView = findViewById(R.id.lv_select_bank);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (onSelectBankListener != null) {
                onSelectBankListener.onSelectDone(list.get(position));
            }
        });
        findViewById(R.id.tv_select_bank_cancel).setOnClickListener(v -> dismiss());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing first keeps repeated shows from appending duplicate names.
        names.clear();
        for (BankResponse.Bank bank : list) {
            names.add(bank.bank_name);
        }
        // adapter is already set here because onCreate runs before the first onStart.
        adapter.notifyDataSetChanged();
    }

    public interface OnSelectBankListener {
        void onSelectDone(BankResponse.Bank bank);
    }
}

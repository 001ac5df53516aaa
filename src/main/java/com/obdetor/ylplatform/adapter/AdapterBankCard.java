/*
 * Shows the saved bank cards followed by one extra "add card" row. getCount reports one more than
 * the list size, and getView treats the last position as the add row. For that row it hides the
 * card layout, shows the add layout and wires a tap to start AddBankCardActivity for a result on
 * the hosting activity. Every other position shows the card's bank, number and holder name. Both
 * layouts live in the same inflated row and are switched by visibility, so a recycled row can
 * freely change between the two roles.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.me.AddBankCardActivity;
import com.obdetor.ylplatform.response.BankCardResponse;

import java.util.List;

public class AdapterBankCard extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<BankCardResponse.BankCard> list;

    public AdapterBankCard(Context context, List<BankCardResponse.BankCard> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // The +1 is the trailing add row; with an empty card list the count is 1 and only the add
        // row is shown.
        return list.size()+1;
    }

    @Override
    public BankCardResponse.BankCard getItem(int position) {
        // Valid only for positions below list.size(); the add row's position has no entry, and
        // getView never calls this for it.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_bank_card,null);
            holder = new ViewHolder();
            holder.layoutAdd = convertView.findViewById(R.id.layout_adapter_bank_card_add);
            holder.layoutShow = convertView.findViewById(R.id.layout_adapter_bank_card_show);
            holder.tvNumber = convertView.findViewById(R.id.tv_adapter_bank_card_number);
            holder.tvBank = convertView.findViewById(R.id.tv_adapter_bank_card_bank);
            holder.tvName = convertView.findViewById(R.id.tv_adapter_bank_card_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The last position is the add row: with 2 cards, positions 0 and 1 are cards and position
        // 2 is "add".
        if(position==getCount()-1){
            holder.layoutAdd.setVisibility(View.VISIBLE);
            holder.layoutShow.setVisibility(View.GONE);
            // The tap casts the context to BaseActivity, so this adapter must be built with such
            // an activity, and the result returns to it with request code 0.
            holder.layoutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity)context).startActivityForResult(new Intent(context,AddBankCardActivity.class),0);
                }
            });
        } else {
            // Visibility is reset in both branches, because a recycled row may have been the add
            // row before.
            holder.layoutAdd.setVisibility(View.GONE);
            holder.layoutShow.setVisibility(View.VISIBLE);
            BankCardResponse.BankCard data = this.getItem(position);
            holder.tvBank.setText(data.bank);
            holder.tvNumber.setText(data.card);
            holder.tvName.setText(data.name);
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout layoutAdd,layoutShow;
        TextView tvNumber,tvBank,tvName;
    }
}

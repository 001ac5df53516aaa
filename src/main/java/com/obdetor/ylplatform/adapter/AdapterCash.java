/*
 * Shows withdrawal records using the recharge row layout: a status title, the creation time and
 * the amount prefixed with a minus sign. getStatusStr maps status codes 1, 2 and 3 to pending,
 * success and a rejection label that includes the reason, and gives an empty title for any other
 * code. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.CashRecordResponse;

import java.util.List;

public class AdapterCash extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private final List<CashRecordResponse.CashRecord> list;

    public AdapterCash(Context context, List<CashRecordResponse.CashRecord> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CashRecordResponse.CashRecord getItem(int position) {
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
            // Reuses the recharge layout and its view ids, so the two lists share one row design.
            convertView = inflater.inflate(R.layout.adapter_recharge,null);
            holder = new ViewHolder();
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_recharge_title);
            holder.tvTime = convertView.findViewById(R.id.tv_adapter_recharge_time);
            holder.tvAmount = convertView.findViewById(R.id.tv_adapter_recharge_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CashRecordResponse.CashRecord data = this.getItem(position);
        holder.tvTitle.setText(getStatusStr(data));
        holder.tvTime.setText(data.create_time);
        // The minus sign is put before the money text as it arrives, so money "100.00" shows
        // "-100.00".
        holder.tvAmount.setText("-"+data.money);
        return convertView;
    }

    /**
     * Maps the status code to a title; for example, status 3 with reason "card invalid" gives
     * "驳回：card invalid", and status 0 gives an empty string.
     */
    private String getStatusStr(CashRecordResponse.CashRecord data){
        if(data.status==1){
            return "待审批";
        } else if(data.status==2){
            return "提现成功";
        } else if(data.status==3){
            // The reason is joined as a string, so a null reason shows as "驳回：null".
            return "驳回："+data.reason;
        } else {
            return "";
        }
    }

    class ViewHolder {
        TextView tvTitle,tvTime,tvAmount;
    }
}

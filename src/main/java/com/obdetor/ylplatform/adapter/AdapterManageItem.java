/*
 * Lists consultation service items from GoodsResponse.Goods. Each row shows the item's name, a
 * price line and its class_two_name, plus a delete button. Delete first opens a ConfirmDialog. If
 * the dialog reports no cancel, the item's id is posted to the oneDelete endpoint. On success the
 * item is removed from the caller's list and the rows are refreshed. An optional type string
 * chooses which price format each row uses.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.GoodsResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterManageItem extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<GoodsResponse.Goods> list;
    /**
     * Stays null when the two-argument constructor is used; only the value "优惠服务" changes the
     * price format.
     */
    private String type;

    public AdapterManageItem(Context context, List<GoodsResponse.Goods> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public AdapterManageItem(Context context, List<GoodsResponse.Goods> list, String type) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GoodsResponse.Goods getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_manage_item, null);
            holder = new ViewHolder();
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_adapter_manage_type);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_adapter_manage_price);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_adapter_manage_time);
            holder.btnDel = (Button) convertView.findViewById(R.id.btn_adapter_manage_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GoodsResponse.Goods data = getItem(position);
        holder.tvType.setText(data.name);
        // The discount format is s_price per s_time minutes, so s_price 30 with s_time 15 shows
        // "￥30/15分钟". Any other type, including null, shows price per minute, such as "￥2/分钟".
        if (!Utils.isEmpty(type) && type.equals("优惠服务")) {
            holder.tvPrice.setText("￥" + data.s_price + "/" + data.s_time + "分钟");
        } else {
            holder.tvPrice.setText("￥" + data.price + "/分钟");
        }
        holder.tvTime.setText(data.class_two_name);
        holder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(data);
            }
        });
        return convertView;
    }

    /**
     * Asks for confirmation; delService runs only when the listener reports isCancel as false.
     */
    private void showConfirmDialog(final GoodsResponse.Goods data) {
        ConfirmDialog dialog = new ConfirmDialog(context, "提示", "是否删除该项咨询服务？", "取消", "确定");
        dialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancelDone(boolean isCancel) {
                if (!isCancel) {
                    delService(data);
                }
            }
        });
        dialog.show();
    }

    /**
     * Posts the item's id for deletion. The list changes only after the server reports success, so
     * a failed request leaves the row in place.
     */
    private void delService(final GoodsResponse.Goods data) {
        Map map = new HashMap();
        map.put("id", data.id);
        AsynHttpRequest.httpPostMAP(context, "https://app.example/api/ConsultCourse/oneDelete", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                Utils.showToast(context, "删除成功");
                // Removes by object rather than by position, so the right item goes even if
                // positions shifted after the row was bound. The list is the caller's own, so the
                // caller loses the item as well.
                list.remove(data);
                notifyDataSetChanged();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(context, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
    }

    static class ViewHolder {
        TextView tvType;
        TextView tvPrice;
        TextView tvTime;
        Button btnDel;
    }
}

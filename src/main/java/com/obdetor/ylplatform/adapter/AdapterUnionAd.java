/*
 * Shows advertisement entries as sortable rows, each with a cover image, a sort label and buttons
 * to change, delete, move down or move up. The adapter never changes the list itself. Each button
 * hands the row's item to an OnAdOperationListener set by the caller, which decides what to do
 * with it. Click listeners are attached on every getView call, so a recycled row's buttons always
 * carry the item now bound to that row.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.UnionNewsResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

public class AdapterUnionAd extends BaseAdapter {
    private final Context context;
    private List<UnionNewsResponse.UnionNews> list;
    private final LayoutInflater inflater;
    /**
     * Optional, and read at click time, so it may be set after rows are built; clicks do nothing
     * while it is null.
     */
    private OnAdOperationListener onAdOperationListener;

    public void setOnAdOperationListener(OnAdOperationListener onAdOperationListener) {
        this.onAdOperationListener = onAdOperationListener;
    }

    public AdapterUnionAd(Context context, List<UnionNewsResponse.UnionNews> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UnionNewsResponse.UnionNews getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_union_ad, null);
            holder = new ViewHolder();
            holder.ivCover = convertView.findViewById(R.id.iv_adapter_union_ad_cover);
            holder.btnChange = convertView.findViewById(R.id.btn_adapter_union_ad_change);
            holder.btnDelete = convertView.findViewById(R.id.btn_adapter_union_ad_delete);
            holder.btnDown = convertView.findViewById(R.id.btn_adapter_union_ad_down);
            holder.btnUp = convertView.findViewById(R.id.btn_adapter_union_ad_up);
            holder.tvSort = convertView.findViewById(R.id.tv_adapter_union_ad_sort);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UnionNewsResponse.UnionNews data = getItem(position);
        // R.drawable.no_banner is passed as the fallback cover image.
        Utils.showImage(context, data.cover, R.drawable.no_banner, holder.ivCover);
        holder.tvSort.setText("排序：" + data.sort);
        // The up button is hidden only when sort equals 1; any other value, including 0 or a
        // negative number, shows it, and the down button is always shown.
        holder.btnUp.setVisibility(data.sort == 1 ? View.GONE : View.VISIBLE);
        // Each click listener captures the final data for this position, and rebinding on every
        // call replaces the listener left from the row's previous item.
        holder.btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdOperationListener != null) onAdOperationListener.onChange(data);
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdOperationListener != null) onAdOperationListener.onDelete(data);
            }
        });
        holder.btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdOperationListener != null) onAdOperationListener.onDownSort(data);
            }
        });
        holder.btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdOperationListener != null) onAdOperationListener.onUpSort(data);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's cover, four buttons and sort label once per inflated row.
     */
    class ViewHolder {
        ImageView ivCover;
        Button btnChange;
        Button btnDelete;
        Button btnDown;
        Button btnUp;
        TextView tvSort;
    }

    /**
     * Callbacks for the four row buttons, each receiving the item whose row was clicked.
     */
    public interface OnAdOperationListener {
        void onChange(UnionNewsResponse.UnionNews obj);

        void onDelete(UnionNewsResponse.UnionNews obj);

        void onDownSort(UnionNewsResponse.UnionNews obj);

        void onUpSort(UnionNewsResponse.UnionNews obj);
    }
}

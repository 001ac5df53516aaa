/*
 * Binds a list of collection entries to list rows, each showing a head image, a consult name, a
 * certificate title and a served-people count. getView inflates adapter_collection only when no
 * recycled row is offered. It caches the child views in a ViewHolder stored as the row's tag, then
 * refills them from the entry at that position on every call.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.CollectionResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;

import java.util.List;

public class AdapterCollection extends BaseAdapter {

    class ViewHolder {
        TextView tvTime;
        RoundImageView ivHead;
        TextView tvName;
        TextView tvPeople;
        TextView tvTitle;
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, and read live by getCount and getItem, so callers who change
     * the list should call notifyDataSetChanged.
     */
    private List<CollectionResponse.Collection> list;

    public AdapterCollection(Context ctx, List<CollectionResponse.Collection> list) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CollectionResponse.Collection getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when entries are inserted or
        // removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final ViewHolder holder;

        // A null view means no row is available for reuse; a non-null one was built here earlier
        // and already carries its ViewHolder tag.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_collection, null);
            holder = new ViewHolder();
            holder.ivHead = view.findViewById(R.id.iv_adapter_collection_head);
            holder.tvName = view.findViewById(R.id.tv_adapter_collection_name);
            holder.tvTitle = view.findViewById(R.id.tv_adapter_collection_title);
            holder.tvPeople = view.findViewById(R.id.tv_adapter_collection_people);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CollectionResponse.Collection data = getItem(i);

        Utils.showImage(context, data.head_img, R.drawable.default_head, holder.ivHead);
        holder.tvName.setText(data.consult_name);
        holder.tvTitle.setText(data.certificate_title);
        // The count is concatenated as-is, e.g. v_num 12 gives "已服务: 12人".
        holder.tvPeople.setText("已服务: " + data.v_num + "人");

        return view;
    }
}

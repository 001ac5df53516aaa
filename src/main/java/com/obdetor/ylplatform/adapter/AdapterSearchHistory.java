/*
 * Shows saved search words, one per row, each with its own delete button. A delete removes the
 * word from the in-memory list, writes the remaining words back to MyPreferences, refreshes the
 * list, and then hands the number of words left to an optional listener.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.tools.MyPreferences;

import java.util.List;

/**
 * Saved search words, newest first. Each row's delete removes the word from the list and from the
 * stored history ("!@#"-joined, newest last), then reports how many words are left.
 */
public class AdapterSearchHistory extends BaseAdapter {
    /**
     * Held by reference and changed in place by the delete handler, so the caller's list shrinks
     * too.
     */
    private List<String> list;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Optional: when none is set, deletes still update the list and the stored history.
     */
    private OnCheckSearchHistoryListener onCheckSearchHistoryListener;

    public interface OnCheckSearchHistoryListener {
        void onCheck(int position);
    }

    public void setOnCheckSearchHistoryListener(OnCheckSearchHistoryListener onCheckSearchHistoryListener) {
        this.onCheckSearchHistoryListener = onCheckSearchHistoryListener;
    }

    public AdapterSearchHistory(Context context, List<String> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_search_history, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_search_history_name);
            holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_adapter_search_history_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(getItem(position));
        // A new listener is set on every bind, so a recycled row's delete always acts on the
        // position it currently shows.
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting by index means the words after it shift down by one before the history
                // string is rebuilt.
                list.remove(position);
                StringBuilder history = new StringBuilder();
                // The rebuild walks from the last index to the first and adds "!@#" after every
                // word. A list ["b","a"] is therefore stored as "a!@#b!@#", and an emptied list is
                // stored as an empty string.
                for (int i = list.size() - 1; i >= 0; i--) {
                    history.append(list.get(i)).append("!@#");
                }
                MyPreferences.getInstance(context).setSearchHistory(history.toString());
                // Called after the list changes so the view drops the deleted row.
                notifyDataSetChanged();
                if (onCheckSearchHistoryListener != null) {
                    // Despite the parameter name, the value passed is the count of words left, so
                    // 0 tells the listener the history is now empty.
                    onCheckSearchHistoryListener.onCheck(list.size());
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        TextView tvDelete;
    }
}

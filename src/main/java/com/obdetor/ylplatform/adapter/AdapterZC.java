/*
 * Shows JobItem categories as expandable rows; only the row at index is open and lists that
 * category's job items, fetched from the server into listItem. setItem with a position starts the
 * fetch by the item's id and the row redraws when the reply is in; setItem(-1) closes the open row
 * at once. A tap in the nested list passes the position to the nested adapter and the single
 * tapped item to the listener. Each fetch is numbered so only the latest reply fills listItem.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.JobItemResponse.JobItem;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterZC extends BaseAdapter {

    private OnSelectZCListener onSelectZCListener;

    public void setOnSelectBankListener(OnSelectZCListener onSelectZCListener) {
        this.onSelectZCListener = onSelectZCListener;
    }

    public interface OnSelectZCListener {
        void onSelectDone(JobItem item);
    }

    private final LayoutInflater inflater;

    /**
     * Caller's list, stored by reference; setItem reads the id of the chosen entry from it.
     */
    private final List<JobItem> list;

    /**
     * Job items of the open row; the newest getJobItems reply replaces them, and each bind of the
     * open row gives them to a new nested adapter.
     */
    private final List<JobItem> listItem;

    private final Context context;

    /**
     * Position of the open row, or -1 when none is open.
     */
    private int index = -1;

    /**
     * Number of the latest getJobItems call; only its reply may replace listItem.
     */
    private int jobItemsRequest;

    public AdapterZC(Context context, List<JobItem> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.listItem = new ArrayList<>();
    }

    public void setItem(int index) {
        this.index = index;
        if (index > -1) {
            // The open row redraws only when the reply arrives; a position past the end throws
            // from list.get.
            getJobItems(list.get(index).id);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Overload of getItem with no argument: it returns the open position, not an item.
     */
    public int getItem() {
        return index;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public JobItem getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_zc, null);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tv_adapter_zc_name);
            holder.ivArrow = convertView.findViewById(R.id.iv_adapter_zc_arrow);
            holder.myListView = convertView.findViewById(R.id.mlv_adapter_zc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JobItem item = getItem(position);

        holder.tvName.setText(item.name);
        if (position == index) {
            holder.ivArrow.setImageResource(R.drawable.right_arrow_down);
            holder.myListView.setVisibility(View.VISIBLE);

            // A new nested adapter is built on every bind of the open row, over the same listItem.
            AdapterZCItem adapterZCItem = new AdapterZCItem(context, listItem);
            holder.myListView.setAdapter(adapterZCItem);
            holder.myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The nested adapter gets the position first, then the tapped item is read
                    // from the nested list and passed on alone.
                    adapterZCItem.setItem(position);
                    JobItem selectItem = (JobItem) parent.getItemAtPosition(position);
                    if (onSelectZCListener != null) {
                        onSelectZCListener.onSelectDone(selectItem);
                    }
                }
            });
        } else {
            holder.ivArrow.setImageResource(R.drawable.right_arrow_three);
            holder.myListView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Public, so a caller can load items for any class id without changing index; the reply still
     * fills the list shown under the open row.
     */
    public void getJobItems(String class_id) {
        // Pre-increment gives each call its own number: with calls 1 and 2 in flight, reply 1 sees
        // jobItemsRequest 2 and is dropped, even if both asked for the same row.
        final int request = ++jobItemsRequest;
        Map<String, String> map = new HashMap<>();
        map.put("class_id", class_id);
        AsynHttpRequest.httpPostMAP(context, "https://app.example/api/common/professionalCategory", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                if (request != jobItemsRequest) {
                    return;
                }
                // Cleared just before parsing so the list holds only this reply's entries.
                listItem.clear();
                try {
                    for (int i = 0, size = obj.length(); i < size; i++) {
                        JSONObject jsonObject = obj.getJSONObject(i);
                        JobItem item = new Gson().fromJson(jsonObject.toString(), JobItem.class);
                        listItem.add(item);
                    }
                    notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                // A server-reported failure shows its describe text, while the last argument
                // handles network errors with a fixed toast.
                Utils.showToast(context, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
    }

    class ViewHolder {
        TextView tvName;
        MyListView myListView;
        ImageView ivArrow;
    }

}

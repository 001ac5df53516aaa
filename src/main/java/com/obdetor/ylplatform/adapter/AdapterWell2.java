/*
 * Shows top-level HomeTypeResponse categories as expandable rows; only the row at index is open,
 * listing its subcategories in a nested MyListView. setItem with a position fetches that
 * category's subcategories by id into listItem and redraws when the reply arrives, while
 * setItem(-1) closes the open row at once. Picking a subcategory toggles it in the static
 * selectList, which AdapterWellItem also reads and writes, and the whole selection goes to the
 * listener. Each new AdapterWell2 replaces selectList with an empty list, so all instances share
 * one selection.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HomeTypeResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterWell2 extends BaseAdapter {

    /**
     * Selection shared with AdapterWellItem, which adds and removes entries; being static it
     * outlives this adapter, and only the constructor resets it.
     */
    public static List<HomeTypeResponse> selectList;

    private OnSelectZCListener onSelectZCListener;

    public void setOnSelectBankListener(OnSelectZCListener onSelectZCListener) {
        this.onSelectZCListener = onSelectZCListener;
    }

    public interface OnSelectZCListener {
        void onSelectDone(List<HomeTypeResponse> item);
    }

    private final LayoutInflater inflater;

    private final List<HomeTypeResponse> list;

    /**
     * Subcategories of the open row; only getTypes fills it, and each bind of the open row hands
     * it to a new nested adapter.
     */
    private final List<HomeTypeResponse> listItem;

    private final Context context;

    /**
     * Position of the open row, or -1 when none is open.
     */
    private int index = -1;

    public AdapterWell2(Context context, List<HomeTypeResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.listItem = new ArrayList<>();
        selectList = new ArrayList<>();
    }

    public void setItem(int index) {
        this.index = index;
        // For a position the redraw waits for the network reply, so the row opens once its
        // subcategories are loaded; a position past the end throws from list.get.
        if (index > -1) {
            getTypes(list.get(index).id);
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
    public HomeTypeResponse getItem(int position) {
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

        HomeTypeResponse item = getItem(position);

        holder.tvName.setText(item.name);
        if (position == index) {
            holder.ivArrow.setImageResource(R.drawable.right_arrow_down);
            holder.myListView.setVisibility(View.VISIBLE);

            // A fresh nested adapter is built on each bind of the open row, over the same
            // listItem.
            AdapterWellItem adapterWellItem = new AdapterWellItem(context, listItem);
            holder.myListView.setAdapter(adapterWellItem);
            // A tap toggles the tapped subcategory in selectList, redraws the checkmarks and
            // reports the whole selection, not only the tapped item.
            holder.myListView.setOnItemClickListener((adapterView, view, position1, id) -> {
                HomeTypeResponse selectItem = (HomeTypeResponse) adapterView.getItemAtPosition(position1);
                adapterWellItem.setItem(selectItem);
                if (onSelectZCListener != null) {
                    onSelectZCListener.onSelectDone(selectList);
                }
            });
        } else {
            holder.ivArrow.setImageResource(R.drawable.right_arrow_three);
            holder.myListView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void getTypes(String class_id) {
        Map<String, String> map = new HashMap<>();
        map.put("type_id", class_id);
        // Open position when the request is sent; a reply for a row no longer open is dropped. For
        // example setItem(2) then setItem(5) before the first reply: that reply sees index 5 and
        // returns without touching listItem.
        final int requestedIndex = index;
        AsynHttpRequest.httpPostMAP(context, "https://app.example/api/common/consultCategory", map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String describe) {
                if (requestedIndex != index) {
                    return;
                }
                // Cleared just before parsing so the list holds only this reply's entries.
                listItem.clear();
                try {
                    for (int i = 0, size = obj.length(); i < size; i++) {
                        JSONObject jsonObject = obj.getJSONObject(i);
                        HomeTypeResponse item = new Gson().fromJson(jsonObject.toString(), HomeTypeResponse.class);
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

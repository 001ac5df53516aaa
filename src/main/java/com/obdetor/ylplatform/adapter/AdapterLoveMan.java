/*
 * Shows people from HistoryListResponse.HistoryList entries: avatar, display name with a gender
 * icon, a verified label and a follow toggle icon. Tapping the toggle posts the opposite follow
 * state to the collectLove endpoint. On success it flips the entry's collect field in place and
 * calls notifyDataSetChanged, so getView redraws the icon from the changed entry. A server failure
 * toasts the server's message; a transport failure toasts a fixed network message.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.HistoryListResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterLoveMan extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<HistoryListResponse.HistoryList> list;

    public AdapterLoveMan(Context context, List<HistoryListResponse.HistoryList> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HistoryListResponse.HistoryList getItem(int position) {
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
            convertView = inflater.inflate(R.layout.adapter_love_man, null);
            holder = new ViewHolder();
            holder.ivHead = (RoundImageView) convertView.findViewById(R.id.iv_adapter_love_man_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_love_man_name);
            holder.tvAuth = (TextView) convertView.findViewById(R.id.tv_adapter_love_man_auth);
            holder.ivCare = (ImageView) convertView.findViewById(R.id.iv_adapter_love_man_care);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HistoryListResponse.HistoryList data = getItem(position);
        // R.drawable.default_head is handed to Utils.showImage together with the avatar address.
        Utils.showImage(context, data.avatar, R.drawable.default_head, holder.ivHead);
        // The name falls back from nickname to username to mobile; see getNameShow.
        holder.tvName.setText(getNameShow(data.username, data.nickname, data.mobile));
        // Gender 1 puts the man icon at the end of the name and 2 the woman icon; any other value
        // passes 0, which clears the end slot so a recycled row loses its old icon.
        holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                data.gender == 1 ? R.drawable.man :
                        data.gender == 2 ? R.drawable.woman : 0, 0);
        // The label shows only when the status is exactly "1". The emptiness test runs first, so
        // equals is reached only for a non-empty status.
        holder.tvAuth.setVisibility(Utils.isEmpty(data.matrimonial_real_status)
                || !data.matrimonial_real_status.equals("1") ? View.GONE : View.VISIBLE);
        // A collect value of 1 means followed; every other value shows the unfollowed icon.
        holder.ivCare.setImageResource(data.collect == 1 ? R.drawable.care_true : R.drawable.care_false);
        holder.ivCare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collection(data);
            }
        });
        return convertView;
    }

    /**
     * Sends the follow or unfollow request for one entry and updates that entry only after the
     * server accepts it.
     */
    private void collection(final HistoryListResponse.HistoryList data) {
        Map map = new HashMap();
        map.put("attention_id", data.id);
        // The request asks for the opposite state: collect 1 sends "2", anything else sends "1".
        map.put("is_attention", data.collect == 1 ? "2" : "1");
        AsynHttpRequest.httpPostMAP(context, "https://app.example/api/love/collectLove", map, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object obj, String describe) {
                // Mirrors the value sent, so collect 1 becomes 2 and any other value becomes 1.
                // The entry is the same object held in the list, so the refresh shows the new
                // icon.
                data.collect = data.collect == 1 ? 2 : 1;
                AdapterLoveMan.this.notifyDataSetChanged();
            }

            @Override
            public void onRequestFail(int code, Object data, String describe) {
                Utils.showToast(context, describe);
            }
        }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(context, "网络开小差啦"));
    }

    /**
     * Returns the first non-empty of nickname, then username, otherwise mobile. For example, ("",
     * "", "138") gives "138", and mobile is returned even when it is empty.
     */
    private String getNameShow(String username, String nickname, String mobile) {
        if (!Utils.isEmpty(nickname)) {
            return nickname;
        } else if (!Utils.isEmpty(username)) {
            return username;
        } else {
            return mobile;
        }
    }

    class ViewHolder {
        RoundImageView ivHead;
        TextView tvName;
        TextView tvAuth;
        ImageView ivCare;
    }
}

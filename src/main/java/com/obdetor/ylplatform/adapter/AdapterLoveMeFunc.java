/*
 * Builds a role-dependent menu and shows it as text rows, each with an icon at its start. The menu
 * is kept as two parallel public lists in which title i pairs with icon i. The adapter stays empty
 * until setRolesShow fills the lists. getItem returns the title, so callers can identify a row by
 * its text rather than by its position.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.UserInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class AdapterLoveMeFunc extends BaseAdapter {
    private final LayoutInflater inflater;
    public List<String> titleList;
    public List<Integer> iconList;

    public AdapterLoveMeFunc(Context context) {
        inflater = LayoutInflater.from(context);
        titleList = new ArrayList<>();
        iconList = new ArrayList<>();
    }

    /**
     * Rebuilds both lists from scratch; clearing first keeps repeated calls from duplicating
     * entries. Every add pairs one title with one icon, so the two lists stay the same length.
     * Example: roles 4 gives 我的相册, 我的收益, 红娘认证, 联盟合伙人认证, 我的认证 and then the four fixed items, 9 in
     * all. Roles 5 gives 我的会员, 我的收益, 联盟合伙人认证 and the four, 7 in all. A role matching no condition
     * gets 我的收益 and the four, 5 in all.
     */
    public void setRolesShow(UserInfoResponse data) {
        titleList.clear();
        iconList.clear();
        if (data.roles == 5 || data.roles == 18 || data.roles == 17) {
            titleList.add("我的会员");
            iconList.add(R.drawable.love_me_member);
        }
        if (data.roles == 4) {
            titleList.add("我的相册");
            iconList.add(R.drawable.love_me_photo);
        }
        titleList.add("我的收益");
        iconList.add(R.drawable.love_me_income);
        if (data.roles == 4) {
            titleList.add("红娘认证");
            iconList.add(R.drawable.love_me_hn);
        }
        if (data.roles == 4 || data.roles == 5) {
            titleList.add("联盟合伙人认证");
            iconList.add(R.drawable.love_me_sqhn);
        }
        if (data.roles == 4) {
            titleList.add("我的认证");
            iconList.add(R.drawable.love_me_auth);
        }
        titleList.add("搜索用户");
        iconList.add(R.drawable.love_me_search);
        titleList.add("分享给朋友");
        iconList.add(R.drawable.love_me_share);
        titleList.add("黑名单");
        iconList.add(R.drawable.black);
        titleList.add("设置");
        iconList.add(R.drawable.love_me_set);
    }

    @Override
    public int getCount() {
        return titleList.size();
    }

    @Override
    public String getItem(int position) {
        return titleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_love_me_func, null);
            holder = new ViewHolder();
            holder.tvItem = (TextView) convertView.findViewById(R.id.tv_adapter_love_me_func_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvItem.setText(titleList.get(position));
        // The icon goes in the start slot, at the left; both lists are read at the same position.
        holder.tvItem.setCompoundDrawablesWithIntrinsicBounds(iconList.get(position), 0, 0, 0);
        return convertView;
    }

    class ViewHolder {
        TextView tvItem;
    }
}

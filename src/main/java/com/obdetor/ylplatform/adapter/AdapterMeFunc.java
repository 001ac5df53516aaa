/*
 * Builds the main menu as two parallel lists, titles and icon resources, and shows each entry as a
 * text row with its icon on top. The entries depend on the user's roles value, on role_play, and,
 * for one entry, on is_auth. setRolesShow must run before the adapter has any rows. Title i always
 * pairs with icon i, and getItem returns the title.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.ShareDataResponse;
import com.obdetor.ylplatform.response.UserInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class AdapterMeFunc extends BaseAdapter {
    private final LayoutInflater inflater;
    public List<String> titleList;

    public List<Integer> iconList;

    public AdapterMeFunc(Context context) {
        inflater = LayoutInflater.from(context);
        titleList = new ArrayList<>();
        iconList = new ArrayList<>();
    }

    /**
     * Returns true as soon as any role_play entry has id "2" or "3". A null list, an empty list or
     * a list with no such id gives false.
     */
    private boolean rolePlayHas23(UserInfoResponse data) {
        if (data.role_play == null) {
            return false;
        } else {
            for (ShareDataResponse role : data.role_play) {
                if (role.id.equals("2") || role.id.equals("3")) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Clears and refills both lists. Example: roles 4 with is_auth 0 and role_play null gives
     * 我的课程, 我的券, 排行榜, 咨询师认证, 开通特权, 提现, 我的银行卡, 推广码, 热门礼包, 联系客服 and 实名认证, 11 rows. Roles 2 gives
     * 我的资料, 排行榜, 咨询师认证, 开通特权, 工作台 and the five fixed entries from 提现 on, 10 rows.
     */
    public void setRolesShow(UserInfoResponse data) {
        titleList.clear();
        iconList.clear();
        if (data.roles == 2 || data.roles == 3) {
            titleList.add("我的资料");
            iconList.add(R.drawable.wdzl);
        }
        if (data.roles == 4) {
            titleList.add("我的课程");
            iconList.add(R.drawable.wdkc);
        }
        if (data.roles == 4) {
            titleList.add("我的券");
            iconList.add(R.drawable.wdq);
        }
        titleList.add("排行榜");
        iconList.add(R.drawable.me_rank);
        // Roles 2 or 3 always get this entry. Other roles get it only when no role_play entry
        // carries id "2" or "3".
        if (data.roles == 2 || data.roles == 3 || !rolePlayHas23(data)) {
            titleList.add("咨询师认证");
            iconList.add(R.drawable.zgrz2);
        }

        titleList.add("开通特权");
        iconList.add(R.drawable.ktqx);
        if (data.roles == 2 || data.roles == 3) {
            titleList.add("工作台");
            iconList.add(R.drawable.ywgl);
        }
        titleList.add("提现");
        iconList.add(R.drawable.tx);
        titleList.add("我的银行卡");
        iconList.add(R.drawable.wdyhk);
        titleList.add("推广码");
        iconList.add(R.drawable.tgm);
        titleList.add("热门礼包");
        iconList.add(R.drawable.rmlb);
        titleList.add("联系客服");
        iconList.add(R.drawable.lxkf);
        // Shown only for roles 4 when is_auth is anything other than 1.
        if (data.roles == 4 && data.is_auth != 1) {
            titleList.add("实名认证");
            iconList.add(R.drawable.smrz);
        }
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
            convertView = inflater.inflate(R.layout.adapter_me_func, null);
            holder = new ViewHolder();
            holder.tvItem = (TextView) convertView.findViewById(R.id.tv_adapter_me_func_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvItem.setText(titleList.get(position));
        // The icon goes in the top slot, so each row shows its icon above the text.
        holder.tvItem.setCompoundDrawablesWithIntrinsicBounds(0, iconList.get(position), 0, 0);
        return convertView;
    }

    class ViewHolder {
        TextView tvItem;
    }
}

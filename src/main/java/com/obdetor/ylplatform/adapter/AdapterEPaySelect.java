/*
 * Backs an expandable list of payment options. Each EPaySelectResponse is a group, and the
 * PaySelectResponse entries in its own list are its children. Group rows show a name, an arrow
 * that follows the expanded state, and either a loaded image or a fixed badge depending on
 * position. Child rows show plan details, and a price built from money plus a unit from getUnit.
 * Their buy button starts PayNowActivity with the plan's name, display price, money, money_type
 * and type as extras. Rows themselves are not selectable, so the button is the only way to act on
 * a plan.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.mine.PayNowActivity;
import com.obdetor.ylplatform.response.EPaySelectResponse;
import com.obdetor.ylplatform.response.PaySelectResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;

import java.util.List;

public class AdapterEPaySelect extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    /**
     * This field is public, so callers can replace the groups and then notify the adapter. Each
     * group's nested list must be non-null, because getChildrenCount reads its size.
     */
    public List<EPaySelectResponse> list;
    private Context context;

    public AdapterEPaySelect(Context context, List<EPaySelectResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return list.get(groupPosition).list.size();
    }

    @Override
    public EPaySelectResponse getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public PaySelectResponse getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).list.get(childPosition);
    }

    /**
     * Every group and child id is 0, and hasStableIds returns false, so the list cannot use ids to
     * tell rows apart.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The group rows use their own ViewHolderG and layout, separate from the child holder, so
        // the tags of the two row kinds are never mixed.
        ViewHolderG holder = null;
        if (convertView == null) {
            holder = new ViewHolderG();
            convertView = inflater.inflate(R.layout.adapter_pay_select_name, null);

            holder.tvName = (TextView) convertView.findViewById(R.id.tv_adapter_pay_select_name);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_adapter_pay_select_arrow);
            holder.ciHead = (CircularImage) convertView.findViewById(R.id.ci_adapter_pay_select_image);
            holder.ivAuth = (ImageView) convertView.findViewById(R.id.iv_adapter_pay_select_authentication);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderG) convertView.getTag();
        }
        EPaySelectResponse data = getGroup(groupPosition);
        holder.tvName.setText(data.name);

        // The arrow drawable is set from isExpanded on every bind: right_arrow3 when the group is
        // open, right_arrow2 when it is closed.
        holder.ivArrow.setBackgroundResource(isExpanded ? R.drawable.right_arrow3 : R.drawable.right_arrow2);
        // Only group positions 0, 1 and 2 load data.image into the circular view. Position 3 and
        // beyond always show the fixed sjsj drawable instead. Both views' visibility is set on
        // each bind, because recycled rows keep whatever the last bind left.
        if (groupPosition < 3) {
            holder.ciHead.setVisibility(View.VISIBLE);
            holder.ivAuth.setVisibility(View.GONE);
            Utils.showImage(context, data.image, R.drawable.no_pic, holder.ciHead);
        } else {
            holder.ivAuth.setVisibility(View.VISIBLE);
            holder.ciHead.setVisibility(View.GONE);
            holder.ivAuth.setImageResource(R.drawable.sjsj);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The child layout is looked up with the same image ids as the group layout, but it is a
        // different layout, adapter_pay_now_level.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_pay_now_level, null);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_adapter_pay_select_title);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_adapter_pay_select_content);
            holder.tvContent2 = (TextView) convertView.findViewById(R.id.tv_adapter_pay_select_content2);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_adapter_pay_select_price);
            holder.btnBuy = (Button) convertView.findViewById(R.id.btn_adapter_pay_select_buy);
            holder.ciHead = (CircularImage) convertView.findViewById(R.id.ci_adapter_pay_select_image);
            holder.ivAuth = (ImageView) convertView.findViewById(R.id.iv_adapter_pay_select_authentication);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PaySelectResponse data = getChild(groupPosition, childPosition);

        // Integer.valueOf parses type, so a non-numeric type throws NumberFormatException. Types
        // below 11 load the image into the circular view, and 11 or more load the same image into
        // the plain ImageView.
        if (Integer.valueOf(data.type) < 11) {
            holder.ciHead.setVisibility(View.VISIBLE);
            holder.ivAuth.setVisibility(View.GONE);
            Utils.showImage(context, data.image, R.drawable.no_pic, holder.ciHead);
        } else {
            holder.ivAuth.setVisibility(View.VISIBLE);
            holder.ciHead.setVisibility(View.GONE);
            Utils.showImage(context, data.image, R.drawable.no_pic, holder.ivAuth);
        }
        holder.tvTitle.setText(data.name);
        holder.tvContent.setText(data.details1);
        // details2 and details3 are joined with a full-width comma, so "A" and "B" become "A，B".
        holder.tvContent2.setText(data.details2 + "，" + data.details3);
        // The price text is money followed by the unit. For example, money "30" with money_type
        // "1" shows "30元/月".
        holder.tvPrice.setText(data.money + getUnit(data.money_type));
        // data is final so the listener sends this child's values. The same display price string
        // goes in "price", while the raw money and money_type are sent separately.
        holder.btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PayNowActivity.class)
                        .putExtra("name", data.name)
                        .putExtra("price", data.money + getUnit(data.money_type))
                        .putExtra("money", data.money)
                        .putExtra("money_type", data.money_type)
                        .putExtra("type", data.type)
                );
            }
        });

        return convertView;
    }

    /**
     * 价格单位
     */
    private String getUnit(String type) {
        // Codes "1" through "4" map to per month, per quarter, per year and per half year, with
        // "4" coming after "3". Any other code gives an empty unit, so only the number is shown.
        if (type.equals("1"))
            return "元/月";
        else if (type.equals("2"))
            return "元/季度";
        else if (type.equals("3"))
            return "元/年";
        else if (type.equals("4"))
            return "元/半年";
        return "";
    }

    /**
     * Returning false means the list does not treat child rows as clickable, which leaves the buy
     * button to start a purchase.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    class ViewHolder {
        Button btnBuy;
        TextView tvTitle, tvContent, tvContent2, tvPrice;
        CircularImage ciHead;
        ImageView ivAuth;
    }

    class ViewHolderG {
        ImageView ivArrow;
        TextView tvName;
        CircularImage ciHead;
        ImageView ivAuth;
    }
}

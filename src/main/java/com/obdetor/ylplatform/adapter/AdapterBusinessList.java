/*
 * Feeds a list view with one row per business. Each row shows a round logo and one text line that
 * joins the company name and phone. Rows are recycled through a ViewHolder kept in the view tag,
 * so the layout is inflated and its views are looked up only once per row view.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.BusinessListResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;

import java.util.List;

public class AdapterBusinessList extends BaseAdapter {
	/**
	 * Stored by reference, so later changes the caller makes to this list show in the rows only
	 * after the adapter is told its data changed.
	 */
	private List<BusinessListResponse.BusinessList> list;

	private Context context;
	private LayoutInflater inflater;

	public AdapterBusinessList(Context context,
							   List<BusinessListResponse.BusinessList> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BusinessListResponse.BusinessList getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when items are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row still shows the previous business, so both fields are rewritten below on
		// every call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_team, null);
			holder.ciHead = (CircularImage) convertView
					.findViewById(R.id.ci_adapter_team_head);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_adapter_team_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BusinessListResponse.BusinessList data = getItem(position);

		Utils.showImage(context, data.company_logo, R.drawable.default_head,
				holder.ciHead);
		holder.tvName.setText("名称："+data.company_name+"  (电话："+data.company_mobile+")");

		return convertView;
	}

	class ViewHolder {
		CircularImage ciHead;
        TextView tvName;

	}

}

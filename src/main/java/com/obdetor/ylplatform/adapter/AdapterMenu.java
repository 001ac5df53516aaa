/*
 * Shows one page of a larger menu list: the constructor takes the full list plus a page index and
 * a page size, and getCount, getItem and getItemId all offset positions by mIndex * mPargerSize so
 * this adapter sees only its slice. getView binds each entry's cover image and name, and tapping a
 * row opens TeacherListActivity with that entry's id and name.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.home.TeacherListActivity;
import com.obdetor.ylplatform.response.HomeTypeResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

public class AdapterMenu extends BaseAdapter {
	private LayoutInflater inflater;
	private List<HomeTypeResponse> list;
	private Context context;
	private int mIndex;
	private int mPargerSize;

	public AdapterMenu(Context context, List<HomeTypeResponse> list, int mIndex,int mPargerSize) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.mIndex = mIndex;
		this.mPargerSize = mPargerSize;
	}

	@Override
	public int getCount() {
		// The last page gets the remainder and the others get a full page; e.g. with 10 items and
		// size 8, page 0 gives 8 and page 1 gives 10 - 8 = 2.
		return list.size() <= (mIndex+1)*mPargerSize ? list.size() - mIndex * mPargerSize : mPargerSize;
	}

	@Override
	public HomeTypeResponse getItem(int position) {
		// The position is local to the page, so with size 8 position 0 on page 1 reads list index
		// 8.
		return list.get(position + mIndex * mPargerSize);
	}

	@Override
	public long getItemId(int position) {
		return position + mIndex * mPargerSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Rows are inflated only when no recycled view is given; otherwise the holder kept in
			// the tag is reused.
			convertView = inflater.inflate(R.layout.adapter_menu, null);
			viewHolder = new ViewHolder();
			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_adapter_menu);
			viewHolder.tvTip = (TextView) convertView.findViewById(R.id.tv_adapter_menu);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HomeTypeResponse data = getItem(position);
		Utils.showImage(context, data.cover_image, R.drawable.no_banner, viewHolder.ivPic);
		viewHolder.tvTip.setText(data.name);
		// The listener is replaced on every bind so a recycled row opens the entry it now shows,
		// not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, TeacherListActivity.class).putExtra("id", data.id).putExtra("name", data.name));
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView ivPic;
		TextView tvTip;
	}
}

/*
 * Lists courses, and each row shows a cover image, an icon for the course type, the name, the
 * introduction and a price after a yuan sign. getView reuses rows through the ViewHolder kept in
 * the tag, fills them from getItem, and calls getTypeIcon to turn the numeric type into a
 * drawable.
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
import com.obdetor.ylplatform.response.CourseResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

public class AdapterMyCourse extends BaseAdapter {
	private final List<CourseResponse.Course> list;
	private final LayoutInflater inflater;
	private final Context context;

	public AdapterMyCourse(Context context, List<CourseResponse.Course> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CourseResponse.Course getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_course, null);
			viewHolder = new ViewHolder();
			viewHolder.ivCover = convertView.findViewById(R.id.iv_adapter_course_cover);
			viewHolder.ivIcon = convertView.findViewById(R.id.iv_adapter_course_icon);
			viewHolder.tvTitle = convertView.findViewById(R.id.tv_adapter_course_title);
			viewHolder.tvContent = convertView.findViewById(R.id.tv_adapter_course_content);
			viewHolder.tvNum = convertView.findViewById(R.id.tv_adapter_course_num);
			// The holder is attached only to newly inflated rows; the else branch relies on that
			// tag being present.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CourseResponse.Course data = getItem(position);

		// Utils.showImage is given no_banner as the fallback image for the cover.
		Utils.showImage(context, data.cover_img, R.drawable.no_banner, viewHolder.ivCover);

		viewHolder.ivIcon.setImageResource(getTypeIcon(data.type));

		viewHolder.tvTitle.setText(data.name);
		viewHolder.tvContent.setText(data.introductory);
		// The price is appended to the ￥ sign as it is stored, with no extra formatting.
		viewHolder.tvNum.setText("￥" + data.price);

		return convertView;
	}

	/**
	 * Type 1 gives sp, type 2 gives yy, and any other value, including 0 or an unknown code, falls
	 * back to wz.
	 */
	private int getTypeIcon(int type) {
		if (type == 1) {
			return R.drawable.sp;
		}
		if (type == 2) {
			return R.drawable.yy;
		}
		return R.drawable.wz;
	}

	/**
	 * The holder only caches the five views found when the row was inflated.
	 */
	class ViewHolder {
		ImageView ivCover;
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvContent;
		TextView tvNum;
	}
}

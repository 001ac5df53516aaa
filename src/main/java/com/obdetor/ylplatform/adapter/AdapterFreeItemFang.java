/*
 * Binds free-deal records to list rows built from one layout: avatar, author, category and time,
 * title, dates, address, remaining count, pictures and badges. getView either inflates a row and
 * caches its child views in a ViewHolder set as the view tag, or takes that holder back from a
 * recycled row. It then rewrites every field. The number of pictures picks the picture area, and
 * the deal status picks how the action label looks.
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
import com.obdetor.ylplatform.home.ReportActivity;
import com.obdetor.ylplatform.response.HomeFreeDataResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.CircularImage;
import com.obdetor.ylplatform.view.MyGridViewNoLine;

import java.util.List;

/**
 * Adapter for free-deal rows. In every row the right-hand icon opens the report screen for that
 * row's deal.
 */
public class AdapterFreeItemFang extends BaseAdapter {
	/**
	 * getCount and getItem read this reference on each call, so a null list fails as soon as the
	 * list view asks for the count.
	 */
	private List<HomeFreeDataResponse> list;

	private Context context;
	private LayoutInflater inflater;

	public AdapterFreeItemFang(Context context,
							   List<HomeFreeDataResponse> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HomeFreeDataResponse getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row, one is inflated and tagged. Otherwise the tag is reused, and every
		// field below must be set again because the row still shows the last record bound to it.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_free_item_new_fang,
					null);
			holder.ciHead = (CircularImage) convertView
					.findViewById(R.id.ci_adapter_free_item_head);
			holder.tvCreator = (TextView) convertView
					.findViewById(R.id.tv_adapter_free_item_creator);
			holder.tvTypeTime = (TextView) convertView
					.findViewById(R.id.tv_adapter_free_item_type_time);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_adapter_free_item_title);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_adapter_free_item_date);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tv_adapter_free_item_address);
			holder.tvNum = (TextView) convertView
					.findViewById(R.id.tv_adapter_free_item_num);
			holder.ivPic = (ImageView) convertView
					.findViewById(R.id.iv_adapter_free_item_pic);
			holder.tvFightOne = (TextView) convertView
					.findViewById(R.id.tv_adapter_free_item_fight_one);
			holder.ivAuth = (ImageView) convertView
					.findViewById(R.id.iv_adapter_free_item_authentication);
			holder.ivLevel = (ImageView) convertView
					.findViewById(R.id.iv_adapter_free_item_vip);
			holder.mgvImage = (MyGridViewNoLine) convertView
					.findViewById(R.id.mgv_adapter_free_item_pics);
			holder.ivDel = (ImageView) convertView
					.findViewById(R.id.iv_adapter_free_item_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener created below can capture this row's record.
		final HomeFreeDataResponse data = getItem(position);

		Utils.showImage(context, data.user_image, R.drawable.default_head,
				holder.ciHead);
		holder.tvCreator.setText(data.user_name);
		holder.tvTypeTime.setText(data.deal_cate + " | " + data.deal_create_time);
		holder.tvTitle.setText(data.deal_title);
		holder.tvDate.setText(data.deal_begin_time + " ~ " + data.deal_end_time);
		holder.tvAddress.setText(data.deal_address);
		holder.tvNum.setText(data.surplus_num);
		// With one picture the single ImageView shows and the grid hides. With two or more, a grid
		// backed by a new AdapterAppleImg shows instead, so three pictures take the grid branch. A
		// null or empty list hides both.
		if (data.deal_image_xin != null&&data.deal_image_xin.size() == 1) {
			holder.ivPic.setVisibility(View.VISIBLE);
			holder.mgvImage.setVisibility(View.GONE);
			Utils.showImage(context, data.deal_image_xin.get(0).image,
					R.drawable.no_pic, holder.ivPic);
		} else if (data.deal_image_xin != null&&data.deal_image_xin.size() > 1) {
			holder.ivPic.setVisibility(View.GONE);
			holder.mgvImage.setVisibility(View.VISIBLE);
			holder.mgvImage.setAdapter(new AdapterAppleImg(context,
					data.deal_image_xin,false));
			holder.mgvImage.setClickable(false);
			holder.mgvImage.setPressed(false);
			holder.mgvImage.setEnabled(false);
		} else {
			holder.ivPic.setVisibility(View.GONE);
			holder.mgvImage.setVisibility(View.GONE);
		}
		// An empty value and the literal "0" both mean no company badge.
		if (Utils.isEmpty(data.user_company_image)
				|| data.user_company_image.equals("0")) {
			holder.ivAuth.setVisibility(View.GONE);
		} else {
			holder.ivAuth.setVisibility(View.VISIBLE);
			Utils.showImage(context, data.user_company_image,
					R.drawable.no_pic, holder.ivAuth);
		}
		if (Utils.isEmpty(data.user_type_image)) {
			holder.ivLevel.setVisibility(View.GONE);
		} else {
			holder.ivLevel.setVisibility(View.VISIBLE);
			Utils.showImage(context, data.user_type_image, R.drawable.no_pic,
					holder.ivLevel);
		}
		// Only the exact status 抢购中 gets the orange background and the fixed label 抢一个. Any other
		// status, including an empty one, gets the dark background and shows the status text
		// itself.
		if (!Utils.isEmpty(data.deal_status)
				&& data.deal_status.equals("抢购中")) {
			holder.tvFightOne.setBackgroundResource(R.drawable.orange_round_bg);
			holder.tvFightOne.setText("抢一个");
		} else {
			holder.tvFightOne.setBackgroundResource(R.drawable.dark_round_bg);
			holder.tvFightOne.setText(data.deal_status);
		}

		holder.ivDel.setVisibility(View.VISIBLE);
		// A new listener replaces the one left on a recycled row, so a click always reports the
		// record bound last.
		holder.ivDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showReportDialog(data.deal_id);
			}
		});

		return convertView;
	}

	/*显示举报对话框*/
	private void showReportDialog(String deal_id){
		// The context must be able to start an activity directly, as an Activity context can. The
		// deal id goes in extra "id" and the fixed value "2" in extra "type".
		context.startActivity(new Intent(context, ReportActivity.class).putExtra("id", deal_id).putExtra("type", "2"));
	}
	
	class ViewHolder {
		CircularImage ciHead;
		TextView tvCreator;
		TextView tvTypeTime;
		TextView tvTitle;
		TextView tvDate;
		TextView tvAddress;
		TextView tvNum;
		ImageView ivPic;
		TextView tvFightOne;
		ImageView ivAuth;
		ImageView ivLevel;
		MyGridViewNoLine mgvImage;
		ImageView ivDel;
	}

}

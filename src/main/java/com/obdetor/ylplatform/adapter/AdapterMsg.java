/*
 * Lists messages with a title, an HTML-rendered body and a creation time, one row per list
 * element, using the list position as the id. getView inflates adapter_msg only when no recycled
 * row is given and otherwise reuses the ViewHolder stored in the row's tag.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.MsgResponse;

import java.util.List;

public class AdapterMsg extends BaseAdapter {
	private final List<MsgResponse.Msg> list;
	private final LayoutInflater inflater;
	private final Context context;

	public AdapterMsg(Context context, List<MsgResponse.Msg> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MsgResponse.Msg getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// The view lookups run once per inflated row; the holder in the tag avoids repeating
		// findViewById when a row is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_msg, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = convertView.findViewById(R.id.tv_adapter_msg_title);
			viewHolder.tvContent = convertView.findViewById(R.id.tv_adapter_msg_content);
			viewHolder.tvTime = convertView.findViewById(R.id.tv_adapter_msg_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every field is set again here, so a recycled row keeps no text from its previous
		// message.
		MsgResponse.Msg data = getItem(position);
		viewHolder.tvTitle.setText(data.title);
		// content 包含 html 标签，按 html 解析后显示
		viewHolder.tvContent.setText(Html.fromHtml(data.content));
		viewHolder.tvTime.setText(data.create_time);

		return convertView;
	}

	/**
	 * The holder is static, so it keeps no reference to the adapter.
	 */
	static class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
	}
}

/*
 * Shows a list of photo paths as square thumbnails, each with a delete badge. The constructor
 * computes the thumbnail size once and applies it to each inflated image view, and each bound path
 * is loaded through either Utils.showImage or BitmapUtil depending on its text. Tapping delete
 * opens a ConfirmDialog, and a confirmed delete passes the index to OnDeleteDoneListener instead
 * of changing the list here.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.tools.BitmapUtil;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;

import java.util.List;

public class AdapterPhoto extends BaseAdapter {
	private final List<String> list;
	private final LayoutInflater inflater;
	private final Context context;
	private OnDeleteDoneListener onDeleteDoneListener;
	/**
	 * One params object is shared by every thumbnail, so all cells get the same width and height.
	 */
	final FrameLayout.LayoutParams layoutParams;

	public void setOnDeleteDoneListener(OnDeleteDoneListener onDeleteDoneListener) {
		this.onDeleteDoneListener = onDeleteDoneListener;
	}

	public AdapterPhoto(Context context, List<String> list) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		// The side is half of what is left after subtracting 55dp; e.g. a 1080px screen at density
		// 3 gives (1080 - 165) / 2 = 457px with integer division.
		int size = (Utils.getScreenWidth(context) - Utils.dp2px(context, 55)) / 2;
		layoutParams = new FrameLayout.LayoutParams(size, size);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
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
			convertView = inflater.inflate(R.layout.adapter_photo, null);
			viewHolder = new ViewHolder();
			viewHolder.ivImage = convertView.findViewById(R.id.iv_adapter_photo_pic);
			// The size is set only at inflation; recycled rows keep the size already applied.
			viewHolder.ivImage.setLayoutParams(layoutParams);
			viewHolder.ivDel = convertView.findViewById(R.id.iv_adapter_photo_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String data = getItem(position);

		// Paths containing "uploads" go through Utils.showImage with no_banner as the fallback;
		// any other string goes to BitmapUtil.getImageViewBitmap.
		if (data.contains("uploads")) {
			Utils.showImage(context, data, R.drawable.no_banner, viewHolder.ivImage);
		} else {
			BitmapUtil.getImageViewBitmap(viewHolder.ivImage, data);
		}

		viewHolder.ivDel.setVisibility(View.VISIBLE);
		// The listener is rebuilt on each bind so the captured position matches the item now
		// shown.
		viewHolder.ivDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDialog(position);
			}
		});
		return convertView;
	}

	private void showConfirmDialog(final int index) {
		ConfirmDialog dialog = new ConfirmDialog(context, "提示", "确定要删除此图片吗？", "取消", "确定");
		dialog.setOnCancelListener(new ConfirmDialog.OnCancelListener() {
			@Override
			public void onCancelDone(boolean isCancel) {
				// isCancel false means the user confirmed; only then, and only if a listener is
				// set, is the index passed on.
				if (!isCancel) {
					if (onDeleteDoneListener != null) {
						onDeleteDoneListener.onDeleteDone(index);
					}
				}
			}
		});
		dialog.show();
	}

	class ViewHolder {
		ImageView ivImage;
		ImageView ivDel;
	}

	/**
	 * The adapter never removes the entry itself, so the receiver does any removal and refresh.
	 */
	public interface OnDeleteDoneListener {
		void onDeleteDone(int index);
	}
}

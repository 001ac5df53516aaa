/*
 * Lays out ImageResponse items as square thumbnails, but reads the ad_image field instead of
 * image. With showBig set, a tap refills Const.listPics from every item's ad_image in list order
 * and opens ImageCheckActivity with the tapped position as "index". Both the cells and the shared
 * list therefore draw on ad_image. Swapping in a different field would have to change getView and
 * getDatas together.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.ImageCheckActivity;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.response.ImageResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

public class AdapterAppleImg2 extends BaseAdapter {
    public List<ImageResponse> list;
    private Context context;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams layoutParams;
    private boolean showBig;

    public AdapterAppleImg2(Context context, List<ImageResponse> list, boolean showBig) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.showBig = showBig;
        // Each cell side is a third of what is left after the dp2px(40) margin is taken from the
        // screen width. For example, 1080 and 120 give (1080 - 120) / 3 = 320 px. The value is
        // computed once and shared by all cells.
        int width = (Utils.getScreenWidth(context) - Utils.dp2px(context, 40.0F)) / 3;
        layoutParams = new LinearLayout.LayoutParams(width, width);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ImageResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views handed back for recycling keep their ViewHolder as the tag, so lookups happen only
        // on first inflation.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_apple_img, null);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) convertView
                    .findViewById(R.id.iv_adapter_discovery_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This is reapplied on every bind, so even a recycled view ends up at the shared square
        // size.
        holder.ivPic.setLayoutParams(layoutParams);
        ImageResponse data = getItem(position);
        // Utils.showImage is given R.drawable.no_pic as the fallback along with the URL.
        Utils.showImage(context, data.ad_image, R.drawable.no_pic, holder.ivPic);
        if (showBig) {
            // A new listener is set on each bind so the captured position matches the row being
            // shown, never the row the view was recycled from.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared list is rebuilt on every tap rather than once, so it reflects the
                    // current list contents at click time.
                    getDatas();
                    context.startActivity(new Intent(context, ImageCheckActivity.class)
                            .putExtra("index", position));
                }
            });
        }
        return convertView;
    }

    /**
     * Refills the shared list with each ad_image in list order, so "index" matches the tapped
     * position within this list.
     */
    private void getDatas() {
        Const.listPics.clear();
        for (ImageResponse c : list) {
            Const.listPics.add(c.ad_image);
        }
    }

    class ViewHolder {
        ImageView ivPic;
    }

}

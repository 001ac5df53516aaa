/*
 * Serves one ViewPager page per ShareDataResponse. Each page is inflated fresh and shows the
 * poster image and name from its item, plus the same stored QR code on every page. The page is
 * added to the container and returned as its own key. getItemPosition always reports
 * POSITION_NONE, so any data change rebuilds all pages.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.ShareDataResponse;
import com.obdetor.ylplatform.tools.MyPreferences;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

/**
 * Pages of the share poster: the poster image, its name and the user's QR code. Each page is
 * tagged "View" + position, and its layout_adapter_share_main is what ShareActivity saves.
 */
public class AdapterShare extends PagerAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<ShareDataResponse> list;

    public AdapterShare(Context context, List<ShareDataResponse> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false so the view can be added exactly once by addView below; attaching
        // here as well would add it twice.
        View view = inflater.inflate(R.layout.adapter_share, container, false);
        ShareDataResponse data = list.get(position);
        Utils.showImage(context, data.share_img, R.drawable.default_head, (ImageView) view.findViewById(R.id.iv_adapter_share_img));
        ((TextView) view.findViewById(R.id.tv_adapter_share_name)).setText(data.name);
        // The QR code is read from MyPreferences, not from the page's item, so every page shows
        // the same user's code.
        Utils.showImage(context, MyPreferences.getInstance(context).getQRCode(), R.drawable.default_head,
                (ImageView) view.findViewById(R.id.iv_adapter_share_qr));
        // The tag encodes the position, e.g. "View2" for the third page, so a caller can find a
        // given page by tag.
        view.setTag("View" + position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes only the view that instantiateItem added; the backing list is not touched.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the pager drop and re-create every page on
        // notifyDataSetChanged, instead of keeping pages built from old data.
        return POSITION_NONE;
    }
}

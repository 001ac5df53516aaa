/*
 * Lists coupons, each row showing a name, an explanation, validity text, an optional price block
 * and an operation button whose label depends on the coupon's state. Every getView call binds a
 * fresh click listener that reports the row's coupon and position through OnOperaListener. When
 * position 0 is bound, its operation layout is stored in the public view field for outside code.
 * Validity is shown either as a day count or as a date range that getDate builds from the creation
 * time and the term.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.response.CouponResponse;
import com.obdetor.ylplatform.tools.Utils;

import java.util.Calendar;
import java.util.List;

public class AdapterCouponNot extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<CouponResponse> list;
    // operation button of the first item
    public View view;

    /**
     * Callback for a tap on a row's operation area; it receives the coupon and its adapter
     * position.
     */
    public interface OnOperaListener {
        void onOpera(CouponResponse data, int position);
    }

    /**
     * May stay null, in which case taps on the operation area do nothing.
     */
    private OnOperaListener onOperaListener;

    public void setOnOperaListener(OnOperaListener onOperaListener) {
        this.onOperaListener = onOperaListener;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvDesc;
        TextView tvTime;
        TextView tvAmount;
        TextView tvOpera;
        LinearLayout layoutAmount;
        LinearLayout layoutOpera;
    }

    public AdapterCouponNot(Context ctx, List<CouponResponse> list) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CouponResponse getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.adapter_coupon, null);
            holder = new ViewHolder();
            holder.tvTitle = view.findViewById(R.id.tv_adapter_coupon_title);
            holder.tvDesc = view.findViewById(R.id.tv_adapter_coupon_desc);
            holder.tvTime = view.findViewById(R.id.tv_adapter_coupon_time);
            holder.tvAmount = view.findViewById(R.id.tv_adapter_coupon_amount);
            holder.tvOpera = view.findViewById(R.id.tv_adapter_coupon_opera);
            holder.layoutAmount = view.findViewById(R.id.layout_adapter_coupon_amount);
            holder.layoutOpera = view.findViewById(R.id.layout_adapter_coupon_opear);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final CouponResponse data = getItem(i);

        holder.tvTitle.setText(data.name);
        holder.tvDesc.setText(data.explain);
        // State 0 shows the term in days, e.g. term 7 gives "有效期：7天"; any other state shows the
        // start-to-end range from getDate.
        holder.tvTime.setText("有效期：" + (data.state == 0 ? data.term + "天" : getDate(data.create_time, data.term)));
        holder.tvAmount.setText(data.price);
        // The amount block shows only for type 2 coupons; for other types it is GONE and takes no
        // space.
        holder.layoutAmount.setVisibility(data.type == 2 ? View.VISIBLE : View.GONE);
        holder.tvOpera.setText(data.state == 0 ? "立即领取" : "去使用");
        // The listener is replaced on each bind so that a recycled row reports its current coupon
        // and position, not the ones it first showed.
        holder.layoutOpera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onOperaListener != null) {
                    onOperaListener.onOpera(data, i);
                }
            }
        });

        if (i == 0) {
            this.view = holder.layoutOpera;
        }

        return view;
    }

    /**
     * Parses strDate with Utils.strTodate and formats that day as yyyy.MM.dd. It then adds term
     * days and formats the result the same way, joining both with "-". Calendar.add carries over
     * month and year ends, and a term of 0 gives the same day on both sides.
     */
    private String getDate(String strDate, int term) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Utils.strTodate(strDate));

        String startDate = Utils.initTime(calendar.getTimeInMillis(), "yyyy.MM.dd");

        calendar.add(Calendar.DAY_OF_MONTH, term);

        String endDate = Utils.initTime(calendar.getTimeInMillis(), "yyyy.MM.dd");

        return startDate + "-" + endDate;
    }
}

/*
 * Lists the bookable goods of the teacher open in TeacherDetailsActivity, which it reads through
 * that activity's static instance. Whether the discount radio button is checked decides how the
 * price is shown and what the book button passes on. A click with no stored token opens the login
 * screen. Otherwise it opens TeacherBookActivity with a bundle, and in discount mode it also
 * writes the discounted minutes and price into the static Const fields.
 */
package com.obdetor.ylplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.LoginActivity;
import com.obdetor.ylplatform.home.TeacherBookActivity;
import com.obdetor.ylplatform.home.TeacherDetailsActivity;
import com.obdetor.ylplatform.net.Const;
import com.obdetor.ylplatform.response.GoodsResponse;
import com.obdetor.ylplatform.tools.MyPreferences;
import com.obdetor.ylplatform.tools.Utils;

import java.util.List;

public class AdapterGoods extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final List<GoodsResponse.Goods> list;

    public AdapterGoods(Context context, List<GoodsResponse.Goods> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GoodsResponse.Goods getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_goods, null);
            holder = new ViewHolder();
            holder.btnBook = convertView.findViewById(R.id.btn_adapter_goods_book);
            holder.tvTitle = convertView.findViewById(R.id.tv_adapter_goods_title);
            holder.tvPrice = convertView.findViewById(R.id.tv_adapter_goods_price);
            holder.tvCoupon = convertView.findViewById(R.id.tv_adapter_goods_coupon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GoodsResponse.Goods data = getItem(position);
        holder.tvTitle.setText(data.name + "-" + data.class_two_name);
        // Discount mode shows the fixed package, such as s_price yuan for s_time minutes, and
        // always hides the coupon label. Normal mode shows the per-minute price instead.
        if (TeacherDetailsActivity.instance != null && TeacherDetailsActivity.instance.rbYH.isChecked()) {
            holder.tvPrice.setText("￥" + data.s_price + "/" + data.s_time + "分钟");
            holder.tvCoupon.setVisibility(View.GONE);
        } else {
            holder.tvPrice.setText("￥" + data.price + "/分钟");
            // The checks run in order, so each one guards the next from a null dereference. The
            // coupon label appears only when the loaded teacher response has is_coupon equal to 1.
            holder.tvCoupon.setVisibility((TeacherDetailsActivity.instance != null &&
                    TeacherDetailsActivity.instance.response != null &&
                    TeacherDetailsActivity.instance.response.is_coupon == 1) ?
                    View.VISIBLE : View.GONE);
        }

        holder.btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored token means the user is not signed in, so the booking screen is
                // never opened in that case.
                if (Utils.isEmpty(MyPreferences.getInstance(context).getToken())) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("bookId", data.id);
                    // bookMoney is always the regular per-minute price. In discount mode the
                    // discounted values travel through Const instead.
                    bundle.putDouble("bookMoney", data.price);
                    bundle.putString("name", TeacherDetailsActivity.teacherName);
                    bundle.putInt("coupon", data.coupon);
                    bundle.putString("classId", data.class_id);
                    // The radio state is read when the button is clicked, not when the row was
                    // drawn, so it matches the screen at that moment.
                    bundle.putBoolean("isYH", TeacherDetailsActivity.instance.rbYH.isChecked());
                    // Const is written only in discount mode. In normal mode it keeps whatever
                    // values the last discount booking stored.
                    if (TeacherDetailsActivity.instance.rbYH.isChecked()) {
                        // The discounted minutes and price, which the booking screen reads.
                        Const.yhTime = data.s_time;
                        Const.yhPrice = data.s_price;
                    }

                    context.startActivity(new Intent(context, TeacherBookActivity.class)
                            .putExtras(bundle));
                }
            }
        });

        return convertView;
    }

    /**
     * Maps 1 to the video label and 2 to the voice label. Any other value gives the text label.
     */
    private String getTypeStr(int type) {
        if (type == 1) {
            return "视频";
        } else if (type == 2) {
            return "语音";
        } else {
            return "文字";
        }
    }

    class ViewHolder {
        TextView tvTitle, tvTime, tvPrice, tvCoupon;
        Button btnBook;
    }
}

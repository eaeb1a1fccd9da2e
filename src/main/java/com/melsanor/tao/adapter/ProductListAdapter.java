/*
 * Fills an AdapterView with detailed product rows: image, platform icon, final and struck-through
 * original price, coupon amount and block, monthly sales and title. getView inflates a row only
 * when none is recycled, caching its children in a holder on the row's tag, then fills every field
 * from the product at that position. Images load through Glide with the application context, and
 * the in-memory cache is cleared at every thirtieth position.
 */
package com.melsanor.tao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melsanor.tao.R;
import com.melsanor.tao.main.MyApplication;
import com.melsanor.tao.mode.ProductMainListMode;
import com.melsanor.tao.util.AppUtils;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ProductMainListMode> items;

    public ProductListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not notify the list; callers call notifyDataSetChanged after swapping items.
     */
    public void setItems(ArrayList<ProductMainListMode> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder spares repeated findViewById calls on reused rows.
        ProductViewHolder holder;
        if (convertView == null) {
            holder = new ProductViewHolder();
            convertView = inflater.inflate(R.layout.item_main, null);
            holder.itemImage = (ImageView) convertView.findViewById(R.id.iv_item);
            holder.typeImage = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.ticketLayout = convertView.findViewById(R.id.layout_ticket);
            holder.priceLastText = (TextView) convertView.findViewById(R.id.tv_price_last);
            holder.pricePreText = (TextView) convertView.findViewById(R.id.tv_price_pre);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.ticketText = (TextView) convertView.findViewById(R.id.tv_ticket);
            holder.sellCountText = (TextView) convertView.findViewById(R.id.tv_sell_count);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        ProductMainListMode product = items.get(position);
        if (product != null) {
            if (position % 30 == 0)
                Glide.get(MyApplication.appContext).clearMemory();
            Glide.with(MyApplication.appContext).load(product.getMainPic()).centerCrop().into(holder.itemImage);
            holder.priceLastText.setText("" + AppUtils.roundDouble("" + product.getPriceLast(), 1));
            // The original price gets the ￥ sign and is wrapped by AppUtils.strikethroughText; the
            // coupon text below gets the same sign.
            holder.pricePreText.setText(AppUtils.strikethroughText("￥" + product.getPrice()));
            holder.ticketText.setText("￥" + product.getPriceQuan());
            int countSell = product.getSellCount();
            // Counts above 10000 are shown in units of 万: 25300 becomes 25300 / 10000.0 = 2.53,
            // passed to roundDouble with 1, then suffixed. A count of exactly 10000 is printed
            // whole.
            if (countSell > 10000)
                holder.sellCountText.setText("月销 " + AppUtils.roundDouble("" + countSell / 10000.0, 1) + "万");
            else
                holder.sellCountText.setText("月销 " + countSell);
            // Any flat type other than 淘宝 gets the tianmao image; getFlatType must not return null
            // here.
            if (product.getFlatType().equals("淘宝"))
                holder.typeImage.setImageResource(R.mipmap.item_taobao);
            else
                holder.typeImage.setImageResource(R.mipmap.item_tianmao);
            holder.titleText.setText("    " + product.getTitle());
            // Both branches set visibility because a recycled row keeps the last row's state. No
            // coupon amount, or one of zero or below, hides the coupon block.
            if (product.getPriceQuan() == null || product.getPriceQuan() <= 0) {
                holder.ticketLayout.setVisibility(View.GONE);
            } else {
                holder.ticketLayout.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    class ProductViewHolder {
        private ImageView itemImage;
        private ImageView typeImage;
        private View ticketLayout;
        private TextView priceLastText;
        private TextView pricePreText;
        private TextView titleText;
        private TextView ticketText;
        private TextView sellCountText;
    }
}

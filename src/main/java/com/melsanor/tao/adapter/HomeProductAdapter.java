/*
 * Fills an AdapterView with product rows showing image, title, final price and coupon amount.
 * getView reuses the row the list hands back, keeping its child views in a holder stored as the
 * row's tag so lookups happen only when a row is first inflated. Images load through Glide with
 * the application context.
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

public class HomeProductAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ProductMainListMode> items;

    public HomeProductAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only replaces the list; the caller must call notifyDataSetChanged for the view to redraw.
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
        HomeViewHolder holder;
        // A new row is inflated only when the list has none to recycle; otherwise the holder saved
        // in its tag is reused.
        if (convertView == null) {
            holder = new HomeViewHolder();
            convertView = inflater.inflate(R.layout.item_home, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_item_home);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.priceLastText = (TextView) convertView.findViewById(R.id.tv_price_last);
            holder.ticketText = (TextView) convertView.findViewById(R.id.tv_ticket);
            convertView.setTag(holder);
        } else {
            holder = (HomeViewHolder) convertView.getTag();
        }

        ProductMainListMode product = items.get(position);
        if (product != null) {
            // Every thirtieth position (0, 30, 60 and so on) clears Glide's in-memory cache before
            // the next image loads.
            if (position % 30 == 0)
                Glide.get(MyApplication.appContext).clearMemory();
            Glide.with(MyApplication.appContext).load(product.getMainPic()).centerCrop().into(holder.imageView);
            // The final price is turned into text and passed to AppUtils.roundDouble with 1 as
            // second argument; concatenating onto an empty string makes the result text.
            holder.priceLastText.setText("" + AppUtils.roundDouble("" + product.getPriceLast(), 1));
            holder.ticketText.setText("" + product.getPriceQuan());
            holder.titleText.setText("" + product.getTitle());
        }

        return convertView;
    }

    class HomeViewHolder {
        private ImageView imageView;
        private TextView titleText;
        private TextView priceLastText;
        private TextView ticketText;
    }
}

/*
 * Binds product cards into a RecyclerView and forwards taps to an optional listener. setItems
 * swaps the list and refreshes the whole view. Each bind fills title, final price and image, and,
 * if a listener is already set, attaches a click handler that looks up the card's position at tap
 * time.
 */
package com.melsanor.tao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melsanor.tao.R;
import com.melsanor.tao.main.MyApplication;
import com.melsanor.tao.mode.ProductMainListMode;
import com.melsanor.tao.util.AppUtils;

import java.util.ArrayList;

public class ProductCardAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private ArrayList<ProductMainListMode> items;

    public ProductCardAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list must be set before the RecyclerView counts items, since getItemCount reads its
     * size.
     */
    public void setItems(ArrayList<ProductMainListMode> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }


    public CardViewHolder createCardHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, the view gets no layout params from the layout file, so full
        // width and wrap-content height are set here.
        View view = inflater.inflate(R.layout.item_home_rv, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        return new CardViewHolder(view);
    }

    public void bindCard(final CardViewHolder holder, int position) {
        AppUtils.logDebug("测试首页onBindViewHolder", "位置" + position);
        ProductMainListMode product = items.get(position);
        holder.titleText.setText("" + product.getTitle());
        // The final price is passed as text to AppUtils.roundDouble with 1, as in the other
        // product adapters.
        holder.priceLastText.setText("" + AppUtils.roundDouble("" + product.getPriceLast(), 1));
        Glide.with(MyApplication.appContext).load(product.getMainPic()).centerCrop().into(holder.imageView);

        // A listener set after a card is bound reaches that card only once it is bound again.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The holder's current adapter position is used, not the bound one, so inserts
                    // or moves since binding do not shift the reported row; during removal it can
                    // be RecyclerView.NO_POSITION.
                    int position = holder.getAdapterPosition();
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((CardViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView priceLastText;
        private ImageView imageView;

        public CardViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            imageView = (ImageView) itemView.findViewById(R.id.iv_item);
            priceLastText = (TextView) itemView.findViewById(R.id.tv_price_last);
        }
    }
}

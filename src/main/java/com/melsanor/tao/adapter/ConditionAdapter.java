/*
 * Shows text conditions in a RecyclerView, marks one as selected and reports taps on any row to a
 * single listener. Each row is inflated with the adapter itself as click handler, and binding
 * writes the row position into the row's tag, which onClick reads back to tell the listener which
 * row was hit.
 */
package com.melsanor.tao.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsanor.tao.R;

import java.util.ArrayList;

public class ConditionAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public OnConditionClickListener listener;
    private ArrayList<String> items;
    private int selectedPosition;

    /**
     * Does not notify the RecyclerView, so callers refresh it after swapping the list. The list
     * must be set before the count is asked, since getItemCount reads its size.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ConditionViewHolder) holder, position);
    }

    public ConditionViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_man_condition, null);
        view.setOnClickListener(this);
        return new ConditionViewHolder(view);
    }

    public void bindHolder(ConditionViewHolder holder, int position) {
        // Both branches run because a reused row keeps the selection state of the row it last
        // showed.
        if (selectedPosition == position) {
            holder.container.setSelected(true);
        } else {
            holder.container.setSelected(false);
        }
        holder.container.setTag(position);
        holder.label.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // With no listener set, taps are ignored.
        if (listener != null)
            listener.onConditionClick(v, position);
    }

    public void setOnConditionClickListener(OnConditionClickListener listener) {
        this.listener = listener;
    }

    public interface OnConditionClickListener {
        void onConditionClick(View v, int pos);
    }

    public static class ConditionViewHolder extends RecyclerView.ViewHolder {
        private View container;
        private TextView label;

        public ConditionViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv_condition);
            container = itemView;
        }
    }
}

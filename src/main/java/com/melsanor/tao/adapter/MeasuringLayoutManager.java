/*
 * Lets a LinearLayoutManager size its RecyclerView to fit its items. onMeasure measures every
 * adapter item through measureChild, which borrows the item's view from the recycler, writes its
 * size with margins into a shared two-slot array and hands the view back. Along the scroll axis
 * the sizes are summed, across it the first item's size is kept, and an EXACTLY spec then
 * overrides the result.
 */
package com.melsanor.tao.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class MeasuringLayoutManager extends LinearLayoutManager {
    private String tag = MeasuringLayoutManager.class.getSimpleName();
    /**
     * Scratch array reused for every child: slot 0 holds width plus side margins, slot 1 height
     * plus top and bottom margins.
     */
    private int[] measuredSize = new int[2];

    public MeasuringLayoutManager(Context context) {
        super(context);
    }

    public MeasuringLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // With no items, width and height stay 0 unless a spec is EXACTLY.
        for (int i = 0; i < getItemCount(); i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);
            // Horizontal example: items 100, 120 and 80 wide and 50, 60 and 40 tall give width 300
            // and height 50, the first item's height.
            if (getOrientation() == HORIZONTAL) {
                height = i == 0 ? measuredSize[1] : height;
                width += measuredSize[0];
            } else {
                width = i == 0 ? measuredSize[0] : width;
                height += measuredSize[1];
            }
        }
        // Only EXACTLY changes the size; AT_MOST and UNSPECIFIED keep the computed value, and
        // falling through into them does nothing.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        try {
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                // The view goes back to the recycler so the real layout pass can reuse it.
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

// Stand-in for the XRefreshView library's pull-to-refresh layout: wraps one AbsListView, refreshes
// on a downward pull at its top and loads more when its last item comes into view.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class XRefreshView extends FrameLayout {
    /** Told when a refresh or a load of more is asked for. */
    public interface XRefreshViewListener {
        void onRefresh();

        void onLoadMore(boolean isSilence);
    }

    private final int touchSlop;
    private final float refreshDistance;
    private final float maxOffset;
    private AbsListView listView;
    private XRefreshViewListener listener;
    private AbsListView.OnScrollListener userScrollListener;
    private boolean pullLoadEnable, autoLoadMore, pinnedContent, loadComplete;
    private boolean loading, refreshing, pulling;
    private float downY, pullDistance;

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int first, int visible, int total) {
            if (userScrollListener != null) {
                userScrollListener.onScroll(view, first, visible, total);
            }
            // Load-more only ever fires here, automatically; with autoLoadMore off it never does,
            // whereas the real library lets the user pull up a footer.
            if (pullLoadEnable && autoLoadMore && !loadComplete && !loading && listener != null
                    && first > 0 && first + visible >= total) {
                loading = true;
                listener.onLoadMore(true);
            }
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        refreshDistance = 60 * density;
        maxOffset = 100 * density;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only the first AbsListView child gets wired up; the real library also drives other
        // scrollable children such as RecyclerView or ScrollView.
        if (listView == null && child instanceof AbsListView) {
            listView = (AbsListView) child;
            listView.setOnScrollListener(scrollListener);
        }
    }

    public void setPullLoadEnable(boolean enable) { pullLoadEnable = enable; }

    public void setAutoLoadMore(boolean auto) { autoLoadMore = auto; }

    /** When pinned, the content stays in place while being pulled. */
    public void setPinnedContent(boolean pinned) { pinnedContent = pinned; }

    public void setXRefreshViewListener(XRefreshViewListener l) { listener = l; }

    public void setOnAbsListViewScrollListener(AbsListView.OnScrollListener l) { userScrollListener = l; }

    /** true stops load-more until it is called again with false. */
    public void setLoadComplete(boolean complete) { loadComplete = complete; }

    /** Refresh finished. */
    public void stopRefresh() { refreshing = false; }

    /** Load-more finished. */
    public void stopLoadMore() { loading = false; }

    private boolean listAtTop() {
        return listView != null && (listView.getChildCount() == 0
                || (listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling && listAtTop()
                && ev.getY() - downY > touchSlop) {
            pulling = true;
            pullDistance = ev.getY() - downY;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
            return listAtTop();
        }
        if (action != MotionEvent.ACTION_CANCEL) {
            pullDistance = Math.max(0, ev.getY() - downY);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            pulling = pulling || (listAtTop() && pullDistance > touchSlop);
            // No header is drawn; the list slides down by half the pull, up to maxOffset, where
            // the real library shows a refresh header instead.
            if (pulling && !pinnedContent) {
                listView.setTranslationY(Math.min(pullDistance / 2, maxOffset));
            }
            return pulling;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean wasPulling = pulling;
            pulling = false;
            if (listView != null) {
                listView.setTranslationY(0);
            }
            if (wasPulling && pullDistance > refreshDistance && !refreshing && listener != null) {
                refreshing = true;
                listener.onRefresh();
            }
            return wasPulling;
        }
        return pulling;
    }
}

/*
 * Replaces each requested scroll duration with one stored value, so the callers' own durations are
 * overridden.
 */
package com.melsanor.tao.util;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all take the duration given to setScrollDuration.
 */
public class PageScroller extends Scroller {
    private int scrollDuration;

    public PageScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is dropped. Until setScrollDuration is called the stored value is
        // 0, so scrolls finish at once.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}

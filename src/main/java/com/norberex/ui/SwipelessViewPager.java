/*
 * A ViewPager that ignores swipe gestures while paging is disabled, which is its starting state,
 * so pages do not change on a swipe.
 */
package com.norberex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SwipelessViewPager extends ViewPager {

    /**
     * Whether or not paging is enabled. Default is false so swiping is disabled.
     */
    private boolean pagingEnabled = false;

    /**
     * This is the constructor used when the pager is inflated from a layout.
     */
    public SwipelessViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false without calling super means the pager never takes touch events away from
        // its child views, so taps and scrolls inside a page still work.
        if (pagingEnabled)
            return super.onInterceptTouchEvent(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports the touch as not consumed, so the pager never starts dragging
        // between pages.
        if (pagingEnabled)
            return super.onTouchEvent(event);
        return false;
    }
}

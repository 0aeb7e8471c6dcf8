/*
 * Banner pager that advances by itself, driven by one Runnable on a main-thread Handler.
 * startAutoScroll sets the flag, and schedule always cancels any queued step before posting a new
 * one four seconds out, so at most one step is pending. Each step animates to the next page, or
 * jumps without animation from the last page to page 0, and then reschedules. Touch down cancels
 * the pending step, and touch up or cancel reschedules it. Attaching reschedules and detaching
 * cancels.
 */
package com.project.dlcat.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner pager that, once startAutoScroll() was called, moves to the next page every few seconds
 * and wraps from the last page to the first. A finger on the pager holds it still.
 */
public class AdViewPager extends ViewPager {
    /**
     * Milliseconds between steps, and after a touch ends.
     */
    private static final long INTERVAL = 4000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mAutoScroll;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With an empty or missing adapter the move is skipped but the step still reschedules,
            // so scrolling begins once pages appear.
            if (adapter != null && adapter.getCount() > 0) {
                int next = getCurrentItem() + 1;
                // Example: with 3 pages and page 2 showing, next is 3, so the pager jumps to 0.
                if (next >= adapter.getCount()) {
                    setCurrentItem(0, false);
                } else {
                    setCurrentItem(next, true);
                }
            }
            schedule();
        }
    };

    public AdViewPager(Context context) {
        super(context);
    }

    public AdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        schedule();
    }

    private void schedule() {
        // Removing first keeps a single pending step even when schedule is called repeatedly.
        mHandler.removeCallbacks(mScrollTask);
        if (mAutoScroll) {
            mHandler.postDelayed(mScrollTask, INTERVAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Only the step is cancelled and mAutoScroll stays true, so lifting the finger
            // restarts the timer.
            mHandler.removeCallbacks(mScrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posts only if startAutoScroll was called earlier.
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending step so a detached pager is neither advanced nor held by the handler
        // queue.
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }
}

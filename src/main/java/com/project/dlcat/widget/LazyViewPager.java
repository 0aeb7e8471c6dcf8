/*
 * Creates pages through a PagerAdapter only for positions that become current, records them by
 * position, and lays them out one view width apart. Moving between pages changes the pager's own
 * horizontal scroll. setCurrentItem, which the touch handlers also call on release, runs
 * populate() to create the page and scrollToItem() to jump or animate there. Nothing is created
 * before the first measure pass; onMeasure then populates the current page and onLayout scrolls to
 * it. Scroll position, scroll state and page selection go to one optional listener.
 */
package com.project.dlcat.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A horizontal pager that creates a page only when it is first selected (a ViewPager always
 * creates the neighbours too). Created pages are kept and laid out side by side; a horizontal
 * swipe or fling moves to the next or previous page. Works with a FragmentPagerAdapter: the
 * pager needs an id, which becomes the fragments' container.
 */
public class LazyViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** Same callbacks as ViewPager's listener. */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter mAdapter;
    /**
     * Adapter objects of the pages created so far, keyed by position. A page stays here once
     * created, so selecting it again reuses the object.
     */
    private final SparseArray<Object> mItems = new SparseArray<>();
    private int mCurItem;
    private OnPageChangeListener mListener;
    /**
     * False until the first onMeasure. Before then, a selection only records the position, because
     * the page width is unknown.
     */
    private boolean mMeasured;
    private int mScrollState = SCROLL_STATE_IDLE;
    private ValueAnimator mAnimator;
    private VelocityTracker mVelocityTracker;
    /**
     * The down position decides whether a move becomes a drag. mLastX is the previous x, so each
     * move scrolls by the step between two events.
     */
    private float mDownX, mDownY, mLastX;
    private boolean mDragging;
    private final int mTouchSlop;
    /**
     * Four times the system minimum fling speed, so only a clear flick overrides rounding to the
     * nearest page.
     */
    private final int mMinFlingVelocity;

    public LazyViewPager(Context context) {
        this(context, null);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
    }

    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        // Forgets the pages recorded for the old adapter and starts again at position 0 with no
        // scroll.
        mItems.clear();
        mCurItem = 0;
        scrollTo(0, 0);
        if (mMeasured) {
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /** Selects (and if needed creates) the page; smoothScroll slides to it, else jumps. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        // Out-of-range positions are clamped: with five pages, 7 becomes 4 and -1 becomes 0.
        item = Math.max(0, Math.min(mAdapter.getCount() - 1, item));
        // Computed before mCurItem is overwritten, so onPageSelected fires only for a new
        // position.
        boolean changed = item != mCurItem;
        mCurItem = item;
        if (mMeasured) {
            populate();
            scrollToItem(item, smoothScroll);
        } else {
            // Unmeasured, the scroll target would be wrong, so the pager only asks for layout,
            // where onLayout scrolls to mCurItem.
            requestLayout();
        }
        if (changed && mListener != null) {
            mListener.onPageSelected(item);
        }
    }

    /** Creates the current page on first selection and makes it the primary item. */
    private void populate() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        // startUpdate and finishUpdate bracket the adapter calls as PagerAdapter requires; a
        // FragmentPagerAdapter commits its fragment transaction in finishUpdate.
        mAdapter.startUpdate(this);
        Object item = mItems.get(mCurItem);
        if (item == null) {
            item = mAdapter.instantiateItem(this, mCurItem);
            mItems.put(mCurItem, item);
        }
        // Called on every populate, even for an existing page, so the adapter always knows which
        // page is current.
        mAdapter.setPrimaryItem(this, mCurItem, item);
        mAdapter.finishUpdate(this);
    }

    /**
     * Maps a child view back to its page by asking the adapter which recorded object it belongs
     * to. A child that matches none is treated as the current page.
     */
    private int positionOf(View child) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mAdapter.isViewFromObject(child, mItems.valueAt(i))) {
                return mItems.keyAt(i);
            }
        }
        return mCurItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        if (!mMeasured) {
            mMeasured = true;
            // The first page is built here, once measuring starts, and never earlier.
            populate();
        }
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each page starts one full pager width (padding included) after the previous one:
            // with width 1080 and no left padding, page 2 starts at 2160.
            int left = positionOf(child) * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        // A drag or a running animation owns the scroll, so layout leaves it alone. Otherwise
        // layout re-aligns the scroll with the current page, for example after a size change.
        if (!mDragging && (mAnimator == null || !mAnimator.isRunning())) {
            scrollTo(mCurItem * width, 0);
        }
    }

    private void scrollToItem(int item, boolean smooth) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        int dest = item * getWidth();
        // Jumps without animating when asked to or when already there; the listener still gets one
        // scroll event, and the state ends idle.
        if (!smooth || dest == getScrollX()) {
            scrollTo(dest, 0);
            dispatchScrolled();
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        mAnimator = ValueAnimator.ofInt(getScrollX(), dest);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
                dispatchScrolled();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // If a new drag cancelled this animation, the state stays dragging instead of
                // falling back to idle.
                if (!mDragging) {
                    setScrollState(SCROLL_STATE_IDLE);
                }
            }
        });
        setScrollState(SCROLL_STATE_SETTLING);
        mAnimator.start();
    }

    private void dispatchScrolled() {
        int width = getWidth();
        if (mListener != null && width > 0) {
            // Splits scrollX into a page and a fraction: width 1080 and scrollX 1620 give position
            // 1, 540 pixels, offset 0.5.
            int position = getScrollX() / width;
            int offsetPixels = getScrollX() - position * width;
            mListener.onPageScrolled(position, (float) offsetPixels / width, offsetPixels);
        }
    }

    private void setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mListener != null) {
                mListener.onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // A touch during settling catches the pager at once, stopping the animation and
                // continuing as a drag.
                if (mAnimator != null && mAnimator.isRunning()) {
                    startDrag();
                } else {
                    mDragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Returning true takes the gesture from the child, and later events go to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                if (mAnimator != null && mAnimator.isRunning()) {
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                if (mDragging) {
                    int max = (mAdapter.getCount() - 1) * getWidth();
                    int x = (int) (getScrollX() + mLastX - ev.getX());
                    mLastX = ev.getX();
                    // The finger moving left raises scrollX by the same step, kept between the
                    // first and last page so there is no overscroll.
                    scrollTo(Math.max(0, Math.min(max, x)), 0);
                    dispatchScrolled();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // The fractional page position: scrollX 1300 at width 1000 gives 1.3, which
                    // rounds to page 1.
                    float page = (float) getScrollX() / getWidth();
                    int target = Math.round(page);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    // A fast enough ACTION_UP overrides rounding. At 1.3, a leftward fling
                    // (negative velocity) goes to page 2 and a rightward one to page 1.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinFlingVelocity) {
                        target = velocity < 0 ? (int) page + 1 : (int) page;
                    }
                    setCurrentItem(target, true);
                }
                // The tracker is released after each gesture; trackVelocity obtains a new one on
                // the next event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void checkStartDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // A drag starts only when horizontal travel passes the touch slop and exceeds vertical
        // travel, which leaves vertical gestures to children or parents.
        if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
            // Resetting mLastX here keeps the slop distance from showing up as a jump in the
            // scroll.
            mLastX = ev.getX();
            startDrag();
        }
    }

    private void startDrag() {
        mDragging = true;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (getParent() != null) {
            // Keeps parents such as a vertical scroller from taking the gesture once the pager
            // drags.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }
}

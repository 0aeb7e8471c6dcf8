/*
 * Lays both children out one container height apart and switches pages by changing its own
 * vertical scroll. Touch handling sits in dispatchTouchEvent, so it sees every gesture before the
 * pages do. Events pass through while the current page can still scroll in the gesture's
 * direction. Once it can't, the container takes over: it cancels the gesture for the children and
 * follows the finger. On release, setState picks the page, animates and notifies the listener.
 */
package com.project.dlcat.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds two pages of its own size, the upper one (child 0) above the lower one (child 1).
 * Pulling up at the end of the upper page brings the lower page in; pulling down at the top of
 * the lower page goes back. A pull shorter than a sixth of the height springs back.
 */
public class ScrollViewContainer extends ViewGroup {

    public interface OnScroller {
        /** Called when a page is reached: 0 the upper one, 1 the lower one. */
        void onScrollerListener(int position);
    }

    private OnScroller mListener;
    /**
     * The page shown at rest; only setState changes it.
     */
    private int mPosition;
    /**
     * True while the container, not a page, is following the finger.
     */
    private boolean mPulling;
    private float mDownY, mLastY;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;

    public ScrollViewContainer(Context context) {
        this(context, null);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollerListener(OnScroller listener) {
        mListener = listener;
    }

    /** 0 while the upper page shows, 1 for the lower page. */
    public int getPosition() {
        return mPosition;
    }

    /** Slides to the given page (0 upper, 1 lower). */
    public void setState(int position) {
        // Compared before mPosition changes, so the listener fires only for a new page and not
        // when a short pull springs back.
        boolean changed = position != mPosition;
        mPosition = position;
        // Stops an animation still heading for an older target.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        int dest = position * getHeight();
        if (getScrollY() != dest) {
            mAnimator = ValueAnimator.ofInt(getScrollY(), dest);
            mAnimator.setDuration(300);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo(0, (Integer) animation.getAnimatedValue());
                }
            });
            mAnimator.start();
        }
        if (changed && mListener != null) {
            mListener.onScrollerListener(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered size and measures each child to exactly that size, so both pages fill
        // the container.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i is placed i heights down, so the lower page starts right under the upper
            // one.
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        // Layout re-aligns the scroll with the current page unless the finger or an animation owns
        // it.
        if (!mPulling && (mAnimator == null || !mAnimator.isRunning())) {
            scrollTo(0, mPosition * height);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With fewer than two pages there is nowhere to go, so touches pass through unchanged.
        if (getChildCount() < 2) {
            return super.dispatchTouchEvent(ev);
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = y;
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && Math.abs(y - mDownY) > mTouchSlop) {
                    View page = getChildAt(mPosition);
                    boolean up = y < mDownY;
                    // A pull starts only from the upper page moving up once it can't scroll
                    // further down, or from the lower page moving down once it is at its top.
                    if ((mPosition == 0 && up && !page.canScrollVertically(1))
                            || (mPosition == 1 && !up && !page.canScrollVertically(-1))) {
                        mPulling = true;
                        mLastY = y;
                        if (mAnimator != null) {
                            mAnimator.cancel();
                        }
                        // A copy of the event turned into a cancel ends the children's gesture, so
                        // a list stops scrolling and no click fires.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mPulling) {
                    // The finger moving up 20 pixels raises the scroll by 20, clamped between 0
                    // and one height so neither page is passed.
                    int scroll = (int) (getScrollY() + mLastY - y);
                    mLastY = y;
                    scrollTo(0, Math.max(0, Math.min(getHeight(), scroll)));
                    // Returning without calling super keeps the pull hidden from the children.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // The pull counts once it passes a sixth of the height: at height 1200, more
                    // than 200 pixels switches the page and less springs back.
                    boolean far = Math.abs(getScrollY() - mPosition * getHeight()) > getHeight() / 6;
                    setState(far ? 1 - mPosition : mPosition);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}

package com.project.dlcat.widget.pull;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新基类：头部、可刷新的视图、尾部自上而下排列。
 * <p>
 * Pulling the refreshable view down while it shows its start (or up while it shows its end, in
 * {@link Mode#BOTH}) opens the header (or footer) by half the finger's travel; releasing it past
 * {@link #mLoadingSize} starts refreshing and calls the listener. The header/footer stays open
 * until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** No pulling. */
        DISABLED,
        /** Pull down at the start only. */
        PULL_FROM_START,
        /** Pull down at the start and up at the end. */
        BOTH;

        boolean permitsPullFromEnd() {
            return this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Example: a 100px finger move opens the header to 50px.
     */
    private static final float FRICTION = 2f;// 手指移动距离与头部高度之比

    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private final LoadingLayout mHeader, mFooter;
    private final int mTouchSlop;
    /** Height of the open header/footer, and the pull needed to refresh. */
    private final int mLoadingSize;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    /** The header or footer being pulled during the current gesture, else null. */
    private LoadingLayout mPulling;
    private float mInitialX, mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 50dp, e.g. 150px at density 3, which needs 300px of finger travel to refresh.
        mLoadingSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        mHeader = new LoadingLayout(context);
        mHeader.setPullLabel("下拉刷新");
        mHeader.setReleaseLabel("释放立即刷新");
        mHeader.setRefreshingLabel("正在刷新...");
        mFooter = new LoadingLayout(context);
        mFooter.setPullLabel("上拉加载更多");
        mFooter.setReleaseLabel("释放立即加载");
        mFooter.setRefreshingLabel("正在加载...");
        // This runs inside the superclass constructor, so subclass field initialisers have not run
        // yet and must not be relied on here.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The header and footer start at height 0, hidden. The wrapper's weight of 1 gives it all
        // the remaining height.
        addView(mHeader, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        addView(mRefreshableViewWrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, ViewGroup.LayoutParams.MATCH_PARENT, 0);
    }

    /**
     * Creates the view that is pulled; attrs are the ones this view was inflated with.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its very end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** The frame around the refreshable view, where an empty view can be placed above it. */
    protected final FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows the refreshing header and, unless already refreshing or a load is under way, calls
     * onPullDownToRefresh as a pull down would.
     */
    public final void setRefreshing() {
        // The header is shown even when already refreshing; only the listener call is guarded.
        mHeader.show(mLoadingSize, mHeader.mRefreshingLabel);
        if (!mRefreshing && !isLoadUnderWay()) {
            startRefreshing(true);
        }
    }

    /**
     * True while the owner already runs the load that the refreshing header stands for.
     */
    protected boolean isLoadUnderWay() {
        return false;
    }

    /**
     * Ends the refreshing state and closes the header and footer.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        // Both are closed whichever one was opened.
        mHeader.show(0, mHeader.mPullLabel);
        mFooter.show(0, mFooter.mPullLabel);
    }

    private void startRefreshing(boolean fromStart) {
        // Set before the listener is called. While it is true, all touches pass through untouched,
        // so no new pull can begin until onRefreshComplete.
        mRefreshing = true;
        LoadingLayout layout = fromStart ? mHeader : mFooter;
        layout.show(mLoadingSize, layout.mRefreshingLabel);
        if (mListener != null) {
            if (fromStart) {
                mListener.onPullDownToRefresh(this);
            } else {
                mListener.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * Starts a pull once the finger has moved vertically past the touch slop, in a direction the
     * mode and the refreshable view's position allow.
     */
    private void checkPullStart(MotionEvent ev) {
        float dy = ev.getY() - mInitialY;
        // A pull is chosen only once per gesture, and only when the vertical move exceeds both the
        // slop and the horizontal move.
        if (mPulling != null || Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mInitialX)) {
            return;
        }
        if (dy > 0 && isReadyForPullStart()) {
            mPulling = mHeader;
        } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mPulling = mFooter;
        }
    }

    private int pullDistance(MotionEvent ev) {
        float dy = ev.getY() - mInitialY;
        // Moving back past the starting point clamps to 0 rather than going negative. For example,
        // for the header, dy = -40 gives 0, and dy = 130 gives 65.
        return (int) (Math.max(0, mPulling == mHeader ? dy : -dy) / FRICTION);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                // Each new gesture starts with no pull.
                mPulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                checkPullStart(ev);
                break;
        }
        // Once a pull starts, the touch is intercepted: the child receives a CANCEL and this
        // view's onTouchEvent gets the rest of the gesture.
        return mPulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over a plain empty view.
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mPulling = null;
                // Claims the gesture only if some pull could still start, so that later moves
                // reach this view.
                return isReadyForPullStart() || (mMode.permitsPullFromEnd() && isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                checkPullStart(ev);
                if (mPulling != null) {
                    int distance = pullDistance(ev);
                    // The height follows the finger with no upper limit; only the label switches
                    // once it reaches mLoadingSize.
                    mPulling.show(distance, distance >= mLoadingSize ? mPulling.mReleaseLabel : mPulling.mPullLabel);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling != null) {
                    LoadingLayout pulled = mPulling;
                    // A CANCEL never refreshes, however far the view was pulled.
                    boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && pullDistance(ev) >= mLoadingSize;
                    mPulling = null;
                    if (release) {
                        startRefreshing(pulled == mHeader);
                    } else {
                        // A pull too short to refresh closes at once, with no animation.
                        pulled.show(0, pulled.mPullLabel);
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * 头部/尾部：一行居中的提示文字，高度随拉动距离变化。
     */
    static class LoadingLayout extends TextView implements ILoadingLayout {

        /**
         * Package-visible because PullToRefreshBase reads them directly when calling show.
         */
        CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;
        private CharSequence mLastUpdatedLabel;

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextColor(Color.GRAY);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        /** Sets the height (0 hides it) and the label, with the last-updated line below it. */
        void show(int height, CharSequence label) {
            ViewGroup.LayoutParams params = getLayoutParams();
            // Before the view is added there are no layout params, and only the text is set. An
            // unchanged height skips a new layout pass.
            if (params != null && params.height != height) {
                params.height = height;
                setLayoutParams(params);
            }
            // When a last-updated label is set, it goes on a second line under the current label.
            setText(TextUtils.isEmpty(mLastUpdatedLabel) ? label : TextUtils.concat(label, "\n", mLastUpdatedLabel));
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedLabel = label;
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            setTypeface(tf);
        }
    }
}

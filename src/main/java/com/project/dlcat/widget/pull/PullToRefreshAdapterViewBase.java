package com.project.dlcat.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 列表类下拉刷新基类：适配器、条目点击和空视图。
 * <p>
 * The empty view is placed over the list and shown (with the list hidden) while the adapter is
 * empty. During a first loading it is kept hidden until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    private View mEmptyView;
    private boolean mFirstLoading;

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * Replaces the empty view; null removes it.
     */
    public final void setEmptyView(View emptyView) {
        // The old empty view is taken out first, so the wrapper never holds two of them.
        if (mEmptyView != null) {
            getRefreshableViewWrapper().removeView(mEmptyView);
        }
        mEmptyView = emptyView;
        if (emptyView != null) {
            // Added after the refreshable view, so the frame draws it on top of the list.
            getRefreshableViewWrapper().addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        applyEmptyView();
    }

    /**
     * Removes the empty view if it is the one shown; any other view is left as it is.
     */
    public final void removeEmptyView(View emptyView) {
        // Matched by identity, not equals.
        if (emptyView != null && emptyView == mEmptyView) {
            setEmptyView(null);
        }
    }

    /**
     * While true (the list's first load), the empty view stays hidden and the empty list shows
     * with the refreshing header; the adapter runs that load itself, so setRefreshing calls no
     * listener. onRefreshComplete sets it back to false.
     */
    public final void setFirstLoading(boolean firstLoading) {
        mFirstLoading = firstLoading;
        applyEmptyView();
    }

    @Override
    protected boolean isLoadUnderWay() {
        // During the first load, setRefreshing shows the header without calling the listener.
        return mFirstLoading;
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        // Clears only a set flag, so an ordinary refresh leaves the empty view untouched.
        if (mFirstLoading) {
            setFirstLoading(false);
        }
    }

    /** Hands the empty view to the list, which toggles it and itself with the adapter's content. */
    private void applyEmptyView() {
        // Passing null makes the list stay visible, but it does not hide an empty view that was
        // already shown, so that is done here.
        View shown = mFirstLoading ? null : mEmptyView;
        if (shown == null && mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
        T view = getRefreshableView();
        // On InternalListView, setEmptyView calls back into this view's setEmptyView, which would
        // loop. setEmptyViewInternal reaches the plain ListView method instead.
        if (view instanceof EmptyViewMethodAccessor) {
            ((EmptyViewMethodAccessor) view).setEmptyViewInternal(shown);
        } else {
            view.setEmptyView(shown);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        // With no rows there is nothing to scroll, so a pull in either direction may start.
        if (view.getAdapter() == null || view.getAdapter().isEmpty()) {
            return true;
        }
        View first = view.getChildAt(0);
        // The list is at its start only when position 0 is shown and its top has not scrolled
        // above the top padding. No child means nothing has been laid out yet.
        return view.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= view.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T view = getRefreshableView();
        if (view.getAdapter() == null || view.getAdapter().isEmpty()) {
            return true;
        }
        int last = view.getLastVisiblePosition();
        // getCount includes headers and footers, so the very last row must be visible.
        if (last < view.getCount() - 1) {
            return false;
        }
        // The child index is relative to the first visible position.
        View child = view.getChildAt(last - view.getFirstVisiblePosition());
        return child == null || child.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }
}

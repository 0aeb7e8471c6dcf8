package com.project.dlcat.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 下拉刷新列表。Its list is a {@link SwipeMenuListView}, whose swiping stays off until enabled.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The list takes the xml attributes (divider, selector ...) but not this view's id.
        ListView listView = new InternalListView(context, attrs);
        // Every list made here gets the id android.R.id.list.
        listView.setId(android.R.id.list);
        return listView;
    }

    /**
     * Routes the list's own setEmptyView through this view, so the empty view is placed over it.
     */
    class InternalListView extends SwipeMenuListView implements EmptyViewMethodAccessor {

        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // An empty view set on the list itself is moved into the wrapper, placed over the list
            // and hidden during a first load.
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Receives null while a first load is under way.
            super.setEmptyView(emptyView);
        }
    }
}

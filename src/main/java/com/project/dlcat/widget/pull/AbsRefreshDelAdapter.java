/*
 * Adds swipe-to-delete on top of AbsRefreshAdapter. When the inner list is a SwipeMenuListView,
 * the first menu button (index 0) calls the subclass's OnItemDelete with the row position. Other
 * buttons do nothing, and lists of other types get no menu handling.
 */
package com.project.dlcat.widget.pull;

import android.content.Context;
import android.widget.ListView;

import com.project.dlcat.http.RequestParams;

/**
 * 可以删除的基类
 */

public abstract class AbsRefreshDelAdapter<B, H> extends AbsRefreshAdapter<B, H> {

    public AbsRefreshDelAdapter(Context context,
                                PullToRefreshAdapterViewBase<ListView> listView, String url,
                                RequestParams param) {
        super(context, listView, url, param);
    }

    /**
     * Affects only a SwipeMenuListView; other lists ignore the flag.
     */
    public void setEnableSwip(boolean isEnableSwip) {
        if (mListView.getRefreshableView() instanceof SwipeMenuListView) {
            ((SwipeMenuListView) mListView.getRefreshableView()).setEnableSwip(isEnableSwip);
        }
    }

    @Override
    protected void initListView(PullToRefreshAdapterViewBase<ListView> listView) {
        // Runs from the base constructor. super binds mListView first, so the swipe check has a
        // list to read.
        super.initListView(listView);
        if (mListView.getRefreshableView() instanceof SwipeMenuListView) {
            ((SwipeMenuListView) mListView.getRefreshableView()).setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    switch (index) {
                        case 0:
                            OnItemDelete(position);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 删除Item
     *
     * @param index
     */
    public abstract boolean OnItemDelete(int index);
}

/*
 * Adapts a list to rows inflated from one layout: getView inflates a row only when no recycled
 * view is offered, wraps it in a BaseViewHolder that stores itself as the row's tag, and passes
 * that holder with the item to the subclass's getView(holder, item).
 */
package com.project.dlcat.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over data whose rows are inflated from layout; subclasses fill a row in
 * getView(holder, item).
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData;
    private final int mLayout;

    public BaseListAdapter(Context context, List<T> data, int layout) {
        mContext = context;
        mData = data;
        mLayout = layout;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in its tag, put there by the BaseViewHolder
        // constructor, so each row is inflated once.
        BaseViewHolder holder = convertView == null
                ? new BaseViewHolder(LayoutInflater.from(mContext).inflate(mLayout, parent, false))
                : (BaseViewHolder) convertView.getTag();
        getView(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void getView(BaseViewHolder holder, T item);
}

/*
 * Caches a row's child views by id, so findViewById runs once per id per row rather than on every
 * bind.
 */
package com.project.dlcat.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row views of a BaseListAdapter item, found once per row and kept in the row's tag.
 */
public class BaseViewHolder {

    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<>();

    /**
     * Storing itself as the tag is what lets BaseListAdapter get the holder back from a recycled
     * view.
     */
    BaseViewHolder(View convertView) {
        mConvertView = convertView;
        convertView.setTag(this);
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mConvertView.findViewById(id);
            mViews.put(id, view);
        }
        // The cast is unchecked: a view of another type fails with ClassCastException where the
        // caller assigns it.
        return (V) view;
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
        return this;
    }
}

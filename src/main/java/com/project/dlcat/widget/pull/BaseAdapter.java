package com.project.dlcat.widget.pull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类。A row is made by createItem, its holder by initHolder (kept as the row's tag)
 * and filled by setViewContent.
 *
 * @param <B> bean of one row
 * @param <H> holder of a row's views
 */
public abstract class BaseAdapter<B, H> extends android.widget.BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<B> mBeanList;

    public BaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mBeanList = new ArrayList<B>();
    }

    /**
     * Shows beanList in listView; a tap on a row calls onDataItemClick with its index in the list.
     */
    public BaseAdapter(Context context, final ListView listView, List<B> beanList) {
        this(context);
        // This replaces the empty list made by this(context). The caller's list object is the one
        // shown, so a change to it needs notifyDataSetChanged.
        mBeanList = beanList;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header rows, so they are subtracted. A tap on a header or
                // footer falls outside the data range and is ignored.
                int idx = position - listView.getHeaderViewsCount();
                if (idx >= 0 && idx < mBeanList.size()) {
                    onDataItemClick(idx, mBeanList.get(idx));
                }
            }
        });
    }

    /**
     * Called only when there is no recycled row to reuse.
     */
    protected abstract View createItem(int position);

    protected abstract H initHolder(View view);

    protected abstract void setViewContent(H holder, B bean, int position);

    /**
     * Called when a row is tapped; does nothing by default.
     */
    protected void onDataItemClick(int position, B bean) {
    }

    public void removeItem(int position) {
        // position is the index in the data list, not the list position. An index out of range
        // throws.
        mBeanList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBeanList.size();
    }

    @Override
    public B getItem(int position) {
        return mBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift after removeItem.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        // The holder is made once per row view and kept as its tag. A recycled view must come from
        // this adapter, or the unchecked cast fails.
        if (convertView == null) {
            convertView = createItem(position);
            holder = initHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        setViewContent(holder, mBeanList.get(position), position);
        return convertView;
    }
}

/*
 * Shows each area's name in a list row and passes row taps to an optional listener, filling in the
 * base adapter's row-creation, holder and content hooks.
 */
package com.project.dlcat.utils.area;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.widget.pull.BaseAdapter;

import java.util.List;

/**
 * 区域适配器
 */
public class AreaAdapter extends BaseAdapter<AreaBean, AreaAdapter.Holder> {

    private OnItemClickListener mListener;

    public void setOnItemListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public AreaAdapter(Context context, ListView listView, List<AreaBean> beanList) {
        super(context, listView, beanList);
    }

    @Override
    protected View createItem(int position) {
        // Inflated with no parent, so the list does not supply layout parameters for the row's
        // root.
        return mInflater.inflate(R.layout.layout_area_item, null);
    }

    @Override
    protected Holder initHolder(View view) {
        Holder holder = new Holder();
        holder.name = (TextView) view.findViewById(R.id.tv_name);
        return holder;
    }

    @Override
    protected void setViewContent(Holder holder, AreaBean bean, int position) {
        holder.name.setText(bean.name);
    }

    @Override
    protected void onDataItemClick(int position, AreaBean bean) {
        // Taps are dropped until a listener is set; AreaSelectActivity registers itself.
        if (mListener != null) {
            mListener.onItemClick(position, bean);
        }
    }

    class Holder {
        TextView name;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, AreaBean bean);
    }
}

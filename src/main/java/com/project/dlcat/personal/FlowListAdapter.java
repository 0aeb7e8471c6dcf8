/*
 * Shows funds-flow records in a pull-to-refresh list. The base adapter requests the given URL with
 * its params. This subclass parses the response's "accountlist" array with Gson into FlowBean
 * rows. Each row shows the record's time and name, and its money formatted by NumberUtil.formatTwo
 * with the 元 suffix appended.
 */
package com.project.dlcat.personal;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.NumberUtil;
import com.project.dlcat.widget.pull.AbsRefreshAdapter;
import com.project.dlcat.widget.pull.PullToRefreshAdapterViewBase;

import java.util.List;

import org.json.JSONObject;

public class FlowListAdapter extends AbsRefreshAdapter<FlowBean,FlowListAdapter.Holder> {

    public FlowListAdapter(Context context, PullToRefreshAdapterViewBase<ListView> pullToRefreshListView, String url, RequestParams param) {
        super(context, pullToRefreshListView, url, param);
    }

    @Override
    protected View createItem(int position) {
        return mInflater.inflate(R.layout.layout_flow_list_item, null);
    }

    @Override
    protected Holder initHolder(View view) {
        Holder holder = new Holder();
        holder.time = (TextView) view.findViewById(R.id.tv_time);
        holder.name = (TextView) view.findViewById(R.id.tv_name);
        holder.money = (TextView) view.findViewById(R.id.tv_money);
        return holder;
    }

    @Override
    protected void setViewContent(Holder holder, FlowBean bean, int position) {
        holder.time.setText(bean.add_time);
        holder.name.setText(bean.name);
        // money arrives as text and is parsed with Double.parseDouble before formatting, so each
        // record's money must be a numeric string.
        holder.money.setText(NumberUtil.formatTwo(Double.parseDouble(bean.money)) + "元");
    }

    @Override
    protected void onSuccess(JSONObject response) {
        try {
            // A missing or unparsable "accountlist" throws inside the try, and the catch passes
            // null to addListData.
            List<FlowBean> list = new Gson().fromJson(response.optJSONArray("accountlist").toString(), new TypeToken<List<FlowBean>>(){}.getType());
            addListData(list);
        } catch (Exception e) {
            e.printStackTrace();
            addListData(null);
        }
    }

    class Holder
    {
        TextView time;
        TextView name;
        TextView money;
    }
}

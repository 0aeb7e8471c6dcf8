/*
 * Drives the pull-to-refresh list of company news items. The base adapter is given the request URL
 * and params. This subclass parses the response's "article_list" array with Gson into
 * CompanyMsgBean rows, shows each row's title and add time, and opens the tapped item's jumpurl in
 * WebViewActivity.
 */
package com.project.dlcat.personal;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.widget.pull.AbsRefreshAdapter;
import com.project.dlcat.widget.pull.PullToRefreshAdapterViewBase;

import java.util.List;

import org.json.JSONObject;

public class CompanyMsgAdapter extends AbsRefreshAdapter<CompanyMsgBean, CompanyMsgAdapter.Holder> {

    public CompanyMsgAdapter(Context context, PullToRefreshAdapterViewBase<ListView> pullToRefreshListView, String url, RequestParams param) {
        super(context, pullToRefreshListView, url, param);
    }

    @Override
    protected View createItem(int position) {
        return mInflater.inflate(R.layout.layout_message_item,null);
    }

    @Override
    protected Holder initHolder(View view) {
        Holder holder = new Holder();
        holder.name = (TextView) view.findViewById(R.id.tv_name);
        holder.time = (TextView) view.findViewById(R.id.tv_time);
        return holder;
    }

    @Override
    protected void setViewContent(Holder holder, CompanyMsgBean bean, int position) {
        holder.name.setText(bean.title);
        holder.time.setText(bean.add_time);
    }

    @Override
    protected void onSuccess(JSONObject response) {
        try {
            // A missing or unparsable "article_list" throws inside the try, and the catch then
            // hands null to addListData instead of a list.
            List<CompanyMsgBean> list = new Gson().fromJson(response.optJSONArray("article_list").toString(), new TypeToken<List<CompanyMsgBean>>(){}.getType());
            addListData(list);
        } catch (Exception e) {
            e.printStackTrace();
            addListData(null);
        }
    }

    @Override
    protected void onDataItemClick(int position, CompanyMsgBean data) {
        // The item's jumpurl is passed under WebViewActivity.URL_KEY, so the page shown comes
        // entirely from the server response.
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL_KEY,data.jumpurl);
        mContext.startActivity(intent);
    }

    class Holder
    {
        TextView name;
        TextView time;
    }
}

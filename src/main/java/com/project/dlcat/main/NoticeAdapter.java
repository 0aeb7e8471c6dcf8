/*
 * Backs the pull-to-refresh notice list. The base AbsRefreshAdapter is given the endpoint and
 * parameters, and this subclass supplies the row layout and binds NoticeBean fields to each row.
 * It also parses each response's "noticelist" array into beans for addListData, and opens the
 * notice detail web page when a row is tapped.
 */
package com.project.dlcat.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.H5Utils;
import com.project.dlcat.widget.pull.AbsRefreshAdapter;
import com.project.dlcat.widget.pull.PullToRefreshAdapterViewBase;

import java.util.List;

import org.json.JSONObject;

public class NoticeAdapter extends AbsRefreshAdapter<NoticeBean, NoticeAdapter.Holder> {

    public NoticeAdapter(Context context, PullToRefreshAdapterViewBase<ListView> listView,
                         String url, RequestParams param) {
        super(context, listView, url, param);
    }

    @Override
    protected View createItem(int position) {
        return mInflater.inflate(R.layout.layout_notice_item, null);
    }

    @Override
    protected Holder initHolder(View content) {
        Holder holder = new Holder();
        holder.name = (TextView) content.findViewById(R.id.tv_name);
        holder.time = (TextView) content.findViewById(R.id.tv_time);
        holder.content = (TextView) content.findViewById(R.id.tv_content);
        return holder;
    }

    @Override
    protected void setViewContent(Holder holder, NoticeBean notice, int position) {
        // Highlighted notices (is_highlight "1") get an orange title; every other value, null
        // included, gets purple.
        if ("1".equals(notice.is_highlight))
            holder.name.setTextColor(mContext.getResources().getColor(R.color.orange));
        else
            holder.name.setTextColor(mContext.getResources().getColor(R.color.purple));
        holder.name.setText(notice.title);
        // Shows the update time when present, otherwise the creation time.
        if (!TextUtils.isEmpty(notice.upd_time))
            holder.time.setText(notice.upd_time);
        else
            holder.time.setText(notice.add_time);
        holder.content.setText(notice.summary);
    }

    @Override
    protected void onSuccess(JSONObject response) {
        try {
            Gson gson = new Gson();
            // optString returns an empty string when "noticelist" is absent, and the TypeToken
            // lets Gson build a List of NoticeBean rather than raw maps.
            List<NoticeBean> list = gson.fromJson(response.optString("noticelist"),
                new TypeToken<List<NoticeBean>>() {
                }.getType());
            addListData(list);
        } catch (Exception e) {
            e.printStackTrace();
            addListData(null);
        }
    }

    @Override
    protected void onDataItemClick(int position, NoticeBean bean) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra(WebViewActivity.TITLE_KEY, "公告详情");
        // The detail page address is built by H5Utils from the notice page path plus an "id="
        // query holding the tapped notice's id.
        intent.putExtra(WebViewActivity.URL_KEY, H5Utils.getUrl("/notice/notice_details.html", "id=" + bean.id));
        mContext.startActivity(intent);
    }

    /**
     * Caches the three row views looked up once in initHolder.
     */
    class Holder {
        TextView name;
        TextView time;
        TextView content;
    }
}

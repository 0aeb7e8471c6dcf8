/*
 * Pull-to-refresh adapter for the user's messages. onSuccess maps each response's "messageList"
 * array to MessageBean items. setViewContent colours the title by status and formats send_time. A
 * tap marks the item and opens MessageDetailActivity with the whole bean as an extra.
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
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.NumberUtil;
import com.project.dlcat.widget.pull.AbsRefreshAdapter;
import com.project.dlcat.widget.pull.PullToRefreshAdapterViewBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageAdapter extends AbsRefreshAdapter<MessageBean, MessageAdapter.Holder> {
    public MessageAdapter(Context context, PullToRefreshAdapterViewBase<ListView> mListView, String netUrl, RequestParams params) {
        super(context, mListView, netUrl, params);
    }


    @Override
    protected void onSuccess(JSONObject response) {
        try {
            // A missing array makes toString throw, and the catch then calls addListData(null), so
            // every response ends in one addListData call.
            JSONArray array = response.optJSONArray("messageList");

            List<MessageBean> messageList = new Gson().fromJson(array.toString(), new TypeToken<List<MessageBean>>() {
            }.getType());

            addListData(messageList);
        } catch (Exception e) {
            e.printStackTrace();
            addListData(null);
        }
    }

    @Override
    protected View createItem(int position) {
        return mInflater.inflate(R.layout.layout_message_item, null);
    }

    @Override
    protected Holder initHolder(View view) {
        Holder holder = new Holder();

        holder.name = (TextView) view.findViewById(R.id.tv_name);
        holder.time = (TextView) view.findViewById(R.id.tv_time);
        return holder;
    }

    @Override
    protected void setViewContent(Holder holder, MessageBean data, int position) {
        // status 1 draws the title in purple, and any other value draws it in black.
        if (data.status == 1) {
            holder.name.setTextColor(mContext.getResources().getColor(R.color.purple));
        } else {
            holder.name.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        holder.name.setText(data.title);
        // send_time is a long that NumberUtil.timeFormat renders with a minute-precision date-time
        // pattern.
        holder.time.setText(NumberUtil.timeFormat("yyyy-MM-dd HH:mm", data.send_time));
    }

    @Override
    protected void onDataItemClick(int position, MessageBean data) {
        // The status changes only on the local bean, so the title turns black at once; no request
        // is sent here.
        data.status = 2;
        notifyDataSetChanged();

        Intent intent = new Intent(mContext, MessageDetailActivity.class);
        // putExtra accepts this bean only because MessageBean, through BaseBean, is Serializable
        // or Parcelable.
        intent.putExtra("message", data);
        mContext.startActivity(intent);
    }

    class Holder {
        TextView name;
        TextView time;
    }
}

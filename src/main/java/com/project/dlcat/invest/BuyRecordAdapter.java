/*
 * Shows purchase records in a ListView through the pull package's base adapter. createItem
 * inflates one layout_buy_record row, initHolder caches its three text views, and setViewContent
 * fills them from a BuyRecordBean.
 */
package com.project.dlcat.invest;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.widget.pull.BaseAdapter;

import java.util.List;

public class BuyRecordAdapter extends BaseAdapter<BuyRecordBean,BuyRecordAdapter.Holder> {

	public BuyRecordAdapter(Context context, ListView listView,
			List<BuyRecordBean> list) {
		super(context, listView, list);
	}

	@Override
	protected View createItem(int position) {

		return mInflater.inflate(R.layout.layout_buy_record, null);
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
	protected void setViewContent(Holder holder, BuyRecordBean bean, int position) {

		holder.time.setText(bean.add_time);
		// The name gets a fixed success suffix and the amount a currency suffix, so the bean
		// carries both as bare strings.
		holder.name.setText(bean.member_name+"投资成功");
		holder.money.setText(bean.amount+"元");
	}
	
	class Holder{
		TextView time;
		TextView name;
		TextView money;
	}

}

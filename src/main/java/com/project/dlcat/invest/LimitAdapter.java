/*
 * Lists banks with their logos and payment limits, loaded from a URL by the refresh adapter base.
 * onSuccess turns the response's bank_list array into LimitBean rows with Gson and hands them to
 * addListData, and setViewContent draws each row. In selection mode, tapping a row sends the
 * chosen bank back to the hosting activity as its result.
 */
package com.project.dlcat.invest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.bitmap.ImageLoader;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.widget.pull.AbsRefreshAdapter;
import com.project.dlcat.widget.pull.PullToRefreshAdapterViewBase;

import java.util.List;

import org.json.JSONObject;

public class LimitAdapter extends AbsRefreshAdapter<LimitBean,LimitAdapter.Holder> {
    /**
     * Set once in the constructor; when false, tapping a row does nothing.
     */
    private boolean isClickable = false;
	
	public LimitAdapter(Context context, PullToRefreshAdapterViewBase<ListView> adapterView, String url, RequestParams params,boolean isClickable) {
		super(context, adapterView, url, params);
		this.isClickable = isClickable;
	}

	@Override
	protected View createItem(int position) {

		return mInflater.inflate(R.layout.layout_limit_item, null);
	}

	@Override
	protected Holder initHolder(View view) {
		Holder holder = new Holder();
		
		holder.imageView = (ImageView) view.findViewById(R.id.limit_image);
		holder.name = (TextView) view.findViewById(R.id.limit_name);
		holder.money = (TextView) view.findViewById(R.id.limit_money);
		
		return holder;
	}

	@Override
	protected void setViewContent(Holder holder, LimitBean bean, int position) {
		
		ImageLoader.getInstance(mContext).displayImage(bean.logo_url, holder.imageView);
		holder.name.setText(bean.bank_name);
		// bank_limit is a format string that takes the single amount first, then the daily amount.
		holder.money.setText(mContext.getResources().getString(R.string.bank_limit , bean.single_amount,bean.daily_amount));
	}
	class Holder{
		ImageView imageView;
		TextView name;
		TextView money;
	}
	
	@Override
	protected void onDataItemClick(int position, LimitBean data) {
		// mContext is cast to BaseActivity, so the adapter must be created with that activity as
		// its context. The caller reads the chosen bean from the bank extra.
		if(isClickable){
            Intent intent = new Intent();
            intent.putExtra("bank",data );
            ((BaseActivity)mContext).setResult(Activity.RESULT_OK, intent);
            ((BaseActivity)mContext).finish();
		}
	}

	@Override
	protected void onSuccess(JSONObject response) {
		
		// If the response has no bank_list array, no rows are added.
		if(response.optJSONArray("bank_list") != null){
			List<LimitBean> listData = new Gson().fromJson(response.optJSONArray("bank_list").toString(), new TypeToken<List<LimitBean>>() {}.getType());
			addListData(listData, true);
		}
	}

}

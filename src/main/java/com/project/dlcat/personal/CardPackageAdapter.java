/*
 * Binds PackageBean red packets to list rows and handles each row's use button. Type 1 packets
 * show a minimum amount and a minimum project period; other types are shown as unrestricted cash
 * packets. Only status 2 rows are coloured red and react to taps. In select mode a tap reports to
 * the listener. In browse mode, investment packets open MainActivity and cash packets ask for
 * confirmation, post a transfer request and remove the row on success. Status 1 and 3 rows are
 * greyed and labelled expired or used.
 */
package com.project.dlcat.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.invest.PackageBean;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.widget.AlertDialog;
import com.project.dlcat.widget.pull.BaseAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class CardPackageAdapter extends BaseAdapter<PackageBean, CardPackageAdapter.Holder> {

	/**
	 * May be null; taps in select mode are then ignored.
	 */
	OnSelectedListener mListener;

	public void setSelectedListener(OnSelectedListener listener) {
		this.mListener = listener;
	}

	class Holder {
		TextView name;
		TextView limit;
		TextView singleLimit;
		TextView time;
		TextView money;
		TextView use;
		LinearLayout topContent;
	}

	/**
	 * 1 means select mode and any other value means browse mode; it is set once by the
	 * constructor.
	 */
	private int mType;

	public CardPackageAdapter(Context context, ListView listView, List<PackageBean> list, int type) {
		super(context, listView, list);
		this.mType = type;
	}

	@Override
	protected View createItem(int position) {
		return mInflater.inflate(R.layout.layout_package_item, null);
	}

	@Override
	protected Holder initHolder(View view) {
		Holder holder = new Holder();
		holder.limit = (TextView) view.findViewById(R.id.tv_limit);
		holder.use = (TextView) view.findViewById(R.id.tv_use);
		holder.name = (TextView) view.findViewById(R.id.tv_name);
		holder.time = (TextView) view.findViewById(R.id.tv_end_time);
		holder.singleLimit = (TextView) view.findViewById(R.id.tv_use_limit);
		holder.topContent = (LinearLayout) view.findViewById(R.id.package_content);
		holder.money = (TextView) view.findViewById(R.id.tv_money);
		return holder;
	}

	@Override
	protected void setViewContent(Holder holder, final PackageBean bean, final int position) {
		holder.money.setText(bean.amount + "元");
		holder.time.setText(bean.end_time + "到期");
		if (bean.type == 1) {
			holder.name.setText("投资红包");
			holder.limit.setText("满" + bean.bounty_tender_min_money + "元使用");
			holder.singleLimit.setText("限≥" + bean.bounty_tender_period + "天的项目使用");
		} else {
			holder.name.setText("现金红包");
			holder.limit.setText("现金红包无使用限制");
			holder.singleLimit.setText("");
		}
		// The listener is set on every bind, which keeps it tied to the bean and position passed
		// in, even when the view is reused.
		holder.use.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean.status == 2) {
					if (mType == 1) {// 选择红包
						if (mListener != null) {
							mListener.onSelected(bean);
						}
					} else {// 可以使用
						if (bean.type == 1) {
							MobclickAgent.onEvent(mContext, "Action_Me_MyCard_useBtn");
							Intent intent = new Intent(mContext, MainActivity.class);
							// Opens MainActivity with "position" 1; the packet itself is not
							// changed or removed here.
							intent.putExtra("position", 1);
							mContext.startActivity(intent);
						} else {
							AlertDialog dialog = new AlertDialog(mContext).builder();
							dialog.setMsg("确定使用现金红包？");
							// The negative button's handler does nothing.
							dialog.setNegativeButton("我再想想", new View.OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							});
							dialog.setPositiveButton("立即使用", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									userCashPackage(bean, position);
								}
							});
							dialog.show();
						}
					}
				} else {// 已过期和已使用的什么都不做
					return;
				}
			}
		});

		// Colours are set in both branches on every bind, so a reused view never keeps the styling
		// of a previous status.
		if (bean.status == 2) {
			holder.topContent.setBackgroundResource(R.drawable.package_red_top_bg);
			holder.use.setBackgroundResource(R.drawable.red_cornor_bg);
			holder.money.setTextColor(Color.parseColor("#FF624F"));
			holder.time.setTextColor(Color.parseColor("#FF624F"));
			holder.limit.setTextColor(Color.parseColor("#FF624F"));
		} else {
			holder.topContent.setBackgroundResource(R.drawable.package_grey_top_bg);
			holder.use.setBackgroundResource(R.drawable.grey_cornor_bg);
			holder.money.setTextColor(Color.parseColor("#333333"));
			holder.limit.setTextColor(Color.parseColor("#bbbbbb"));
			holder.time.setTextColor(Color.parseColor("#bbbbbb"));
		}

		// Status values other than 1, 2 or 3 leave the button text as it was before.
		switch (bean.status) {
		case 1:
			holder.use.setText("已过期");
			break;
		case 2:
			holder.use.setText("立即使用");
			break;
		case 3:
			holder.use.setText("已使用");
			break;
		}
	}

	public interface OnSelectedListener {
		public void onSelected(PackageBean bean);
	}

	/**
	 * The context is cast to BaseActivity for the progress dialog, so the adapter must be built
	 * with a BaseActivity. The packet's id and amount are sent with award type "2".
	 */
	private void userCashPackage(final PackageBean bean, final int position) {
		((BaseActivity) mContext).showProgressDialog(false);
		RequestParams params = new RequestParams();
		params.put("award_id", bean.bounty_id);
		params.put("amount", bean.amount);
		params.put("award_type", "2");
		HttpUtil.getInstance().post(mContext, "https://api.lending-app.example/phone/trust/merDirectTransfer", params, new RequestListener<JSONObject>() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				((BaseActivity) mContext).closeProgressDialog();
				// Drops the row at the position captured when it was bound; no success message is
				// shown.
				removeItem(position);
			}

			@Override
			public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
				((BaseActivity) mContext).closeProgressDialog();
				ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
			}
		});
	}
}

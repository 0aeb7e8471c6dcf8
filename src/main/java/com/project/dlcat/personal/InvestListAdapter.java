/*
 * List adapter for the user's investments, filled by AbsRefreshAdapter from a request built with
 * the given URL and params. The "status" request parameter is also read once in the constructor
 * into mType, which picks one of three row layouts in setViewContent. onSuccess turns the
 * "investList" array of each response into InvestInfoBean items for addListData. A tap opens
 * InvestDetailActivity for that entry's tender_id.
 */
package com.project.dlcat.personal;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.widget.pull.AbsRefreshAdapter;
import com.project.dlcat.widget.pull.PullToRefreshAdapterViewBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvestListAdapter extends AbsRefreshAdapter<InvestInfoBean, InvestListAdapter.Holder> {


    /**
     * Fixed for the life of the adapter. Only -2, 1 and 2 have a branch; any other value leaves
     * time, days and daysText as the inflated layout had them.
     */
    int mType;

    public InvestListAdapter(Context context, PullToRefreshAdapterViewBase<ListView> mListView, String netUrl, RequestParams params) {
        super(context, mListView, netUrl, params);

        // The params must carry a "status" value that parses as an int, or the constructor throws.
        // InvestListFragment passes String.valueOf(type), so "1" becomes 1 here.
        mType = Integer.parseInt(params.getValueByKey("status").toString());
    }


    @Override
    protected View createItem(int position) {
        return mInflater.inflate(R.layout.layout_invest_list_item, null);
    }

    @Override
    protected Holder initHolder(View view) {
        // Each view is looked up once here, and setViewContent then reaches it through the holder.
        Holder holder = new Holder();
        holder.name = (TextView) view.findViewById(R.id.loan_name);
        holder.time = (TextView) view.findViewById(R.id.loan_time);
        holder.reward = (TextView) view.findViewById(R.id.tv_total_income);
        holder.investMoney = (TextView) view.findViewById(R.id.tv_invest_money);
        holder.days = (TextView) view.findViewById(R.id.tv_loan_days);
        holder.daysText = (TextView) view.findViewById(R.id.days_text);
        holder.midText = (TextView) view.findViewById(R.id.mid_text);
        return holder;
    }


    class Holder {
        TextView name;
        TextView time;
        TextView reward;
        TextView investMoney;
        TextView days;
        TextView daysText;
        TextView midText;
    }

    @Override
    protected void setViewContent(Holder holder, InvestInfoBean bean, int position) {
        holder.name.setText(bean.loan_name);
        holder.investMoney.setText(bean.amount);
        holder.reward.setText(bean.award_interest);
        // Each branch sets the same properties on time, days and daysText: text, colour, size,
        // compound drawable and top margin. A row switching mode therefore never keeps these from
        // another mode.
        switch (mType) {
            case -2:
                holder.time.setText(bean.add_time);
                holder.time.setTextColor(mContext.getResources().getColor(R.color.grey));
                holder.days.setText(bean.term);
                holder.days.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.days.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                // Same rule as the detail screen: repay_type "5" labels the term in days, and any
                // other value labels it in months.
                if ("5".equals(bean.repay_type)) {
                    holder.daysText.setText("期限(天)");
                } else {
                    holder.daysText.setText("期限(月)");
                }
                holder.daysText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.daysText.getLayoutParams();
                // The top margin is in raw pixels. It is 18 here and 0 in the other branches,
                // where an arrow drawable sits above the text.
                lp.topMargin = 18;
                holder.daysText.setLayoutParams(lp);
                break;
            case 1:
                // Shows progress as period_yes over period, for example "2/6".
                holder.time.setText(bean.period_yes + "/" + bean.period);
                holder.time.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.days.setText(bean.success_time);
                holder.days.setTextColor(mContext.getResources().getColor(R.color.grey));
                holder.days.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                holder.daysText.setText(bean.expire_time);
                holder.daysText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.red_down_arrow, 0, 0);
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holder.daysText.getLayoutParams();
                lp1.topMargin = 0;
                holder.daysText.setLayoutParams(lp1);
                break;
            case 2:
                // Uses the same layout as status 1, but with a grey arrow and with the midText
                // label set.
                holder.midText.setText("已获收益");
                holder.time.setText(bean.period_yes + "/" + bean.period);
                holder.time.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.days.setText(bean.success_time);
                holder.days.setTextColor(mContext.getResources().getColor(R.color.grey));
                holder.days.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                holder.daysText.setText(bean.expire_time);
                holder.daysText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.grey_down_arrow, 0, 0);
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holder.daysText.getLayoutParams();
                lp2.topMargin = 0;
                holder.daysText.setLayoutParams(lp2);
                break;
        }

        // category_id picks the icon left of the name: "11" gets one sign, "12" or "3" another,
        // and "13" a third. Anything else, including null, clears the icon.
        if ("11".equals(bean.category_id)) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loan_car_sign, 0, 0, 0);
        } else if ("12".equals(bean.category_id) || "3".equals(bean.category_id)) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loan_credit_sign, 0, 0, 0);
        } else if ("13".equals(bean.category_id)) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loan_housing_sign, 0, 0, 0);
        } else {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    protected void onDataItemClick(int position, InvestInfoBean data) {
        Intent intent = new Intent(mContext, InvestDetailActivity.class);
        // The detail screen is opened with tender_id, not loan_id.
        intent.putExtra("id", data.tender_id);
        mContext.startActivity(intent);
    }

    @Override
    protected void onSuccess(JSONObject response) {
        try {
            // optJSONArray returns null when the key is missing. The toString call then throws,
            // and the catch below handles it.
            JSONArray array = response.optJSONArray("investList");

            List<InvestInfoBean> investList = new Gson().fromJson(array.toString(), new TypeToken<List<InvestInfoBean>>() {
            }.getType());

            addListData(investList);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a missing array, still ends in one addListData call, made
            // with null.
            addListData(null);
        }

    }
}

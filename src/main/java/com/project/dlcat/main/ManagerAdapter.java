/*
 * Fills a pull-to-refresh list with loan offerings, using the AbsRefreshAdapter base that receives
 * the url and request params. The overrides supply row inflation, view lookup into a Holder and
 * per-row binding. onSuccess turns the response's "loan_items" array into LoanBean objects and
 * passes them to addListData, and it can also pass a separate "first_loan" object to a registered
 * listener. Row and button taps open the loan detail screen, except for preview loans.
 */
package com.project.dlcat.main;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.invest.BidsInfoActivity;
import com.project.dlcat.utils.NumberUtil;
import com.project.dlcat.widget.AlertDialog;
import com.project.dlcat.widget.ProgressButton;
import com.project.dlcat.widget.pull.AbsRefreshAdapter;
import com.project.dlcat.widget.pull.PullToRefreshAdapterViewBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 理财标Adapter
 */

public class ManagerAdapter extends AbsRefreshAdapter<LoanBean, ManagerAdapter.Holder> {

    /**
     * Called with the response's "first_loan" object, but only when a listener has been set and
     * that object is present.
     */
    public interface OnFirstItemResponse{
        void onResponse(LoanBean bean);
    }

    OnFirstItemResponse onFirstItemResponse;

    public void setOnFirstItemResponse(OnFirstItemResponse onFirstItemResponse) {
        this.onFirstItemResponse = onFirstItemResponse;
    }

    /**
     * The url and params are passed unchanged to the base class.
     */
    public ManagerAdapter(Context context, PullToRefreshAdapterViewBase<ListView> listView, String url, RequestParams requestParams) {
        super(context, listView, url, requestParams);
    }

    @Override
    protected View createItem(int position) {
        return mInflater.inflate(R.layout.layout_tender_list_item, null);
    }

    @Override
    protected Holder initHolder(View view) {
        // The Holder keeps the findViewById results so a row's views are looked up once.
        Holder holder = new Holder();
        holder.linearLayout = (LinearLayout) view.findViewById(R.id.item_content);
        holder.name = (TextView) view.findViewById(R.id.loan_name);
        holder.aqr = (TextView) view.findViewById(R.id.loan_aqr);
        holder.time = (TextView) view.findViewById(R.id.loan_days);
        holder.payType = (TextView) view.findViewById(R.id.loan_pay_types);
        holder.remain = (TextView) view.findViewById(R.id.loan_remain_money);
        holder.buyLoan = (ProgressButton) view.findViewById(R.id.buy_loan);
        holder.extAqr = (TextView) view.findViewById(R.id.loan_ext_aqr);
        return holder;
    }

    @Override
    protected void setViewContent(Holder holder, final LoanBean loanBean, int position) {
        holder.name.setText(loanBean.name);
        holder.aqr.setText(loanBean.apr);
        // additional_apr, when given, is parsed as a number and must be numeric; the extra rate
        // is shown only when above zero, else a recycled row's old text is cleared.
        if (!TextUtils.isEmpty(loanBean.additional_apr) && Double.parseDouble(loanBean.additional_apr) > 0) {
            holder.extAqr.setText("+" + loanBean.additional_apr);
        } else {
            // Clearing the text matters because a recycled row may still show the extra rate of an
            // earlier loan.
            holder.extAqr.setText("");
        }
        // remain_amount is parsed as a double, formatted, inserted into the remain_money string
        // resource and then rendered as HTML.
        holder.remain.setText(Html.fromHtml(mContext.getString(R.string.remain_money,NumberUtil.format(Double.parseDouble(loanBean.remain_amount)))));

        if ("5".equals(loanBean.repay_type)) {
            holder.time.setText(loanBean.period + "天");
        } else {
            holder.time.setText(loanBean.period + "个月");
        }

        // "1" and any value not listed fall through to the default equal-installment label.
        switch (loanBean.repay_type) {
            case "3"://到期本息
                holder.payType.setText("到期本息");
                break;
            case "4"://按月付息
                holder.payType.setText("按月付息");
                break;
            case "5"://按天计息到期还本息
                holder.payType.setText("按天计息到期还本息");
                break;
            case "1"://等额本息
            default:
                holder.payType.setText("等额本息");
                break;
        }
        // Below 100 the button shows a progress bar with a percentage (42 gives "42%"), and at 100
        // or more it switches to the full state.
        if (loanBean.progress < 100) {
            holder.buyLoan.setState(ProgressButton.STATE_PROGRESS);
            holder.buyLoan.setProgress(loanBean.progress);
            holder.buyLoan.setCurrentText(loanBean.progress + "%");
        } else {
            holder.buyLoan.setState(ProgressButton.STATE_FULL);
            holder.buyLoan.setCurrentText("已满标");
        }

        // For a preview loan (is_preview == 1) the buy button does nothing; only a tap on the row
        // body shows the not-yet-on-sale dialog.
        holder.buyLoan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loanBean.is_preview!=1) {
                    Intent intent = new Intent(mContext, BidsInfoActivity.class);
                    intent.putExtra("loadId", loanBean.id);
                    mContext.startActivity(intent);
                }
            }
        });
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loanBean.is_preview==1){
                    AlertDialog dialog = new AlertDialog(mContext).builder();
                    dialog.setMsg("该标尚未开售，敬请关注！");
                    dialog.setPositiveButton("我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    dialog.show();
                }else {
                    Intent intent = new Intent(mContext, BidsInfoActivity.class);
                    intent.putExtra("loadId", loanBean.id);
                    mContext.startActivity(intent);
                }
            }
        });

        // Categories "11", "12"/"3" and "13" get a leading icon; the else branch removes any icon
        // left on a recycled row.
        if ("11".equals(loanBean.category_id)) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loan_car_sign, 0, 0, 0);
        } else if ("12".equals(loanBean.category_id) || "3".equals(loanBean.category_id)) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loan_credit_sign, 0, 0, 0);
        } else if ("13".equals(loanBean.category_id)) {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loan_housing_sign, 0, 0, 0);
        }else {
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
    }

    @Override
    protected void onSuccess(JSONObject response) {
        try {
            // first_loan is parsed only when a listener is set, so without a listener this object
            // is ignored.
            if (onFirstItemResponse!=null&&response.optJSONObject("first_loan")!=null){
                Gson gson = new Gson();
                LoanBean mFirstLoan = gson.fromJson(response.optJSONObject("first_loan").toString()
                        , new TypeToken<LoanBean>() {
                        }.getType());
                onFirstItemResponse.onResponse(mFirstLoan);
            }

            // A missing "loan_items" array makes the toString call below throw, and the load then
            // ends in the catch.
            JSONArray loanItems = response.optJSONArray("loan_items");
            Gson gson = new Gson();
            List<LoanBean> mLoanList = gson.fromJson(loanItems.toString()
                    , new TypeToken<List<LoanBean>>() {
                    }.getType());
            addListData(mLoanList);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while parsing ends in addListData(null) instead of a parsed list.
            addListData(null);
        }
    }

    /**
     * Caches the views of one row so that setViewContent can rebind them directly.
     */
    class Holder {
        LinearLayout linearLayout;
        TextView name;
        TextView extAqr;
        TextView aqr;
        TextView time;
        TextView payType;
        TextView remain;
        ProgressButton buyLoan;
    }
}

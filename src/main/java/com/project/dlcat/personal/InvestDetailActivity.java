/*
 * Loads one investment record by its "id" extra and fills the detail view with its figures and a
 * repayment schedule. initActivity starts getInvestDetail, and Gson turns the "data" object of its
 * POST response into mInvestInfo. setView then reads that field, and the detail button later
 * passes its loan_id on to BidsInfoActivity. A failed request shows a failure view whose retry
 * calls getInvestDetail again with the same id.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.invest.BidsInfoActivity;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

public class InvestDetailActivity extends BaseActivity {

    @ViewInject(R.id.repay_type)
    TextView mRepayType;
    @ViewInject(R.id.invest_time)
    TextView mInvestTime;
    @ViewInject(R.id.loan_earn)
    TextView mLoanEarn;
    @ViewInject(R.id.loan_status)
    ImageView mStatusImg;
    @ViewInject(R.id.loan_days)
    TextView mLoanDays;
    @ViewInject(R.id.invest_money)
    TextView mInvestMoney;
    @ViewInject(R.id.loan_apr)
    TextView mLoanApr;
    @ViewInject(R.id.loan_name)
    TextView mLoanName;
    @ViewInject(R.id.plan_content)
    LinearLayout mPlanContent;

    /**
     * Stays null until the first successful response; both setView and onClick read it.
     */
    private InvestInfoBean mInvestInfo;

    @Override
    public int getContentView() {
        return R.layout.activity_invest_detail;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.invest_detail);

        String id = getIntent().getStringExtra("id");
        // Without an id, no request is made and the failure view is shown with no retry listener.
        if (!TextUtils.isEmpty(id)) {
            getInvestDetail(id);
        } else {
            showFailedView(null);
        }

    }


    private void setView() {
        mLoanName.setText(mInvestInfo.name);
        mLoanApr.setText(mInvestInfo.apr + "%");
        mInvestMoney.setText("¥" + mInvestInfo.amount);
        // repay_type "5" means the period is counted in days and any other value means months. For
        // example, loan_period "30" with type "5" shows "30天".
        if ("5".equals(mInvestInfo.repay_type)) {
            mLoanDays.setText(mInvestInfo.loan_period + "天");
        } else {
            mLoanDays.setText(mInvestInfo.loan_period + "个月");
        }
        mLoanEarn.setText("¥" + mInvestInfo.recover_income_all);
        mInvestTime.setText(mInvestInfo.success_time);
        mRepayType.setText(mInvestInfo.repay_type_name);
        // loan_status "0" only makes the image visible, with whatever drawable the layout gives
        // it. "1" also swaps in the completed drawable, and any other value leaves the image
        // untouched.
        if ("0".equals(mInvestInfo.loan_status)) {
            mStatusImg.setVisibility(View.VISIBLE);
        } else if ("1".equals(mInvestInfo.loan_status)) {
            mStatusImg.setVisibility(View.VISIBLE);
            mStatusImg.setImageResource(R.drawable.loan_status_complete);
        }

        // Clearing first stops rows from piling up when setView runs again, for example after a
        // retry.
        mPlanContent.removeAllViews();
        for (int i = 0; i < mInvestInfo.recover_list.size(); i++) {
            PayBackPlanBean bean = mInvestInfo.recover_list.get(i);
            // The row is inflated with no parent, so its XML root layout params are dropped and
            // addView gives it default ones.
            View view = getLayoutInflater().inflate(R.layout.layout_pay_back_item, null);
            TextView peroid = (TextView) view.findViewById(R.id.tv_period);
            TextView time = (TextView) view.findViewById(R.id.tv_time);
            TextView money = (TextView) view.findViewById(R.id.tv_money);
            ImageView status = (ImageView) view.findViewById(R.id.period_status);

            peroid.setText(bean.period_no + "/" + bean.period);
            time.setText(bean.recover_time);

            // Only the last entry is labelled principal plus interest. With 3 entries, indices 0
            // and 1 get the interest label and index 2 gets the principal-and-interest label.
            if (i == mInvestInfo.recover_list.size() - 1) {
                money.setText("本息¥" + bean.recover_amount);
            } else {
                money.setText("利息¥" + bean.recover_amount);
            }

            // status 1 shows the repaid icon, and any other value shows the waiting icon.
            if (bean.status == 1) {
                status.setImageResource(R.drawable.has_repayed);
            } else {
                status.setImageResource(R.drawable.wait_pay);
            }
            // The padding is in raw pixels, 20 above and 20 below, not in dp.
            view.setPadding(0, 20, 0, 20);
            mPlanContent.addView(view);
        }

    }

    private void getInvestDetail(final String id) {
        // The progress indicator is shown before the request, and onSuccess closes it once the
        // response arrives.
        showProgress(false, false);

        RequestParams params = new RequestParams();
        params.put("id", id);

        HttpUtil.getInstance().post(this, "https://api.loanportal.example/phone/tender/tenderInfo", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();

                JSONObject dataObject = response.optJSONObject("data");
                mInvestInfo = new Gson().fromJson(dataObject.toString(), new TypeToken<InvestInfoBean>() {
                }.getType());

                setView();
            }

            @Override
            public void onFailed(int errorCode, Throwable error, JSONObject errorResponse) {
                showFailedView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry reuses the id captured by the final parameter.
                        getInvestDetail(id);
                    }
                });
            }
        });


    }

    @OnClick(R.id.btn_view_detail)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_view_detail:
                Intent intent = new Intent(InvestDetailActivity.this, BidsInfoActivity.class);
                // The extra key is "loadId", and it has to match the key BidsInfoActivity reads.
                intent.putExtra("loadId", mInvestInfo.loan_id);
                startActivity(intent);
                break;
        }
    }
}

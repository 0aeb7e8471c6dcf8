/*
 * Shows a pull-to-refresh list of loans of one type, topped by a header card for the first loan.
 * onCreate reads the loan type, and onCreateView injects the views before setListView uses them.
 * setListView builds the header and hands a ManagerAdapter the list, the tender index endpoint and
 * a loan_type parameter. The adapter does the fetching and paging, then calls back onResponse with
 * the first loan. onResponse fills the header and wires its clicks to the detail screen.
 */
package com.project.dlcat.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseFragment;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.invest.BidsInfoActivity;
import com.project.dlcat.utils.H5Utils;
import com.project.dlcat.utils.NumberUtil;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.utils.view.ViewUtils;
import com.project.dlcat.widget.ProgressButton;
import com.project.dlcat.widget.pull.PullToRefreshListView;

public class LoanTabFragment extends BaseFragment implements ManagerAdapter.OnFirstItemResponse {

    private String mLoanType;

    @ViewInject(R.id.pull_to_refresh_list)
    private PullToRefreshListView mLoanList;
    private View mHeaderView;
    private TextView mTvAqr, mTvMinMoney, mTvLockDate,mTvExtApr;
    private ProgressButton mBtnBuy;

    private ManagerAdapter mManagerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here; without the "loanType" key the type defaults to
        // "1".
        mLoanType = getArguments().getString("loanType", "1");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_list, null);
        // Must run before setListView, because mLoanList is only set by this injection.
        ViewUtils.inject(this, view);
        setListView();
        return view;
    }

    private void setListView() {
        mHeaderView = View.inflate(getContext(), R.layout.layout_tender_top_item, null);
        mTvAqr = (TextView) mHeaderView.findViewById(R.id.loan_aqr);
        mTvMinMoney = (TextView) mHeaderView.findViewById(R.id.min_buy);
        mTvLockDate = (TextView) mHeaderView.findViewById(R.id.lock_date);
        mTvExtApr=(TextView)mHeaderView.findViewById(R.id.loan_ext_aqr);
        mBtnBuy = (ProgressButton) mHeaderView.findViewById(R.id.btn_buy_loan);
        mHeaderView.findViewById(R.id.loan_safe_plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                H5Utils.jumpUrl(getContext(), "/agreement/Agreement_SafePlan.html");
            }
        });
        RequestParams requestParams = new RequestParams();
        requestParams.put("loan_type", mLoanType);
        // The header goes in before setAdapter; on older ListView versions, adding a header after
        // the adapter is set throws.
        mLoanList.getRefreshableView().addHeaderView(mHeaderView);
        mManagerAdapter = new ManagerAdapter(getActivity(), mLoanList, "https://api.loanapp.example/phone/tender/index", requestParams);
        mManagerAdapter.setEmptyTip(R.string.no_loan);
        // Lets the adapter pass the first loan of its results back to onResponse.
        mManagerAdapter.setOnFirstItemResponse(this);
        mLoanList.setAdapter(mManagerAdapter);
    }

    @Override
    public void onResponse(final LoanBean bean) {
        // A null bean leaves the header as it was; it is only made visible here.
        if (bean != null) {
            mHeaderView.setVisibility(View.VISIBLE);
            mTvAqr.setText(bean.apr);
            // The extra rate shows only when it parses above zero: "1.5" becomes "+1.5", while "0"
            // or an empty value clears the text. A non-numeric value throws NumberFormatException.
            if(!TextUtils.isEmpty(bean.additional_apr) && Double.parseDouble(bean.additional_apr)>0) {
                mTvExtApr.setText("+"+bean.additional_apr);
            } else {
                mTvExtApr.setText("");
            }
            mTvMinMoney.setText("起投金额" + NumberUtil.format(bean.tender_amount_min) + "元");
            // Repay type "5" reads period as days. For example, period "30" shows "锁定期限30天", and
            // any other type shows "锁定期限30个月".
            if ("5".equals(bean.repay_type)) {
                mTvLockDate.setText("锁定期限" + bean.period + "天");
            } else {
                mTvLockDate.setText("锁定期限" + bean.period + "个月");
            }
            // A progress of 45.5 shows the progress state at 45.5 with text "45.5%"; 100 or more
            // shows the full state and "已满标".
            if (bean.progress < 100) {
                mBtnBuy.setState(ProgressButton.STATE_PROGRESS);
                mBtnBuy.setProgress(bean.progress);
                mBtnBuy.setCurrentText(bean.progress + "%");
            } else {
                mBtnBuy.setState(ProgressButton.STATE_FULL);
                mBtnBuy.setCurrentText("已满标");
            }
            // The button and the whole header open the same detail screen, passing this response's
            // id under the key "loadId". Each response replaces the previous listeners.
            mBtnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), BidsInfoActivity.class);
                    intent.putExtra("loadId", bean.id);
                    getContext().startActivity(intent);
                }
            });
            mHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), BidsInfoActivity.class);
                    intent.putExtra("loadId", bean.id);
                    getContext().startActivity(intent);
                }
            });
        }
    }


}

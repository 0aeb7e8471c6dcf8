/*
 * Shows one loan's investment page. initActivity reads the loan id from the intent, getDetail
 * fetches the LoanBean, setView renders it, and setView then starts a second request for the
 * projected interest. Three tabs (detail, safety, records) share the lower area, and each tab's
 * data is fetched lazily on first show. That fetch comes from either a tab click or the
 * ScrollViewContainer reporting a nonzero position, and the result is cached in mMoreDetail,
 * mSafetyList or the record list's adapter. The selected tab is the only one given a background
 * drawable, and onScrollerListener relies on that to know which tab to load.
 */
package com.project.dlcat.invest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.BaseListAdapter;
import com.project.dlcat.base.BaseViewHolder;
import com.project.dlcat.base.Constant;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.login.FastLoginActivity;
import com.project.dlcat.main.ImageViewActivity;
import com.project.dlcat.main.LoanBean;
import com.project.dlcat.main.PictureBean;
import com.project.dlcat.utils.H5Utils;
import com.project.dlcat.utils.NumberUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.MixGridView;
import com.project.dlcat.widget.MixListView;
import com.project.dlcat.widget.ScrollViewContainer;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements ScrollViewContainer.OnScroller so the container reports its page position changes to
 * onScrollerListener.
 */
public class BidsInfoActivity extends BaseActivity implements ScrollViewContainer.OnScroller {
    @ViewInject(R.id.container)
    private ScrollViewContainer mContainer;

    @ViewInject(R.id.tv_loan_name)
    private TextView mTvName;
    @ViewInject(R.id.tv_loan_aqr)
    private TextView mTvAqr;
    @ViewInject(R.id.tv_time_limit)
    private TextView mTvTime;
    @ViewInject(R.id.tv_min_invest)
    private TextView mTvMinInvest;
    @ViewInject(R.id.tv_loan_total)
    private TextView mTvLoanTotal;
    @ViewInject(R.id.tv_start_loan)
    private TextView mTvStartLoan;
    @ViewInject(R.id.tv_loan_repay)
    private TextView mTvRepayName;
    @ViewInject(R.id.pre_income)
    private TextView mTvPreIncome;
    @ViewInject(R.id.loan_detail)
    private TextView mTvLoanDetail;

    @ViewInject(R.id.first_point)
    private ImageView mFirstPoint;
    @ViewInject(R.id.second_point)
    private ImageView mSecondPoint;
    @ViewInject(R.id.four_point)
    private ImageView mFourPoint;
    @ViewInject(R.id.second_line)
    private ImageView mSecondLine;
    @ViewInject(R.id.third_line)
    private ImageView mThirdLine;
    @ViewInject(R.id.third_point)
    private ImageView mThirdPoint;
    @ViewInject(R.id.first_point_name)
    private TextView mTvFirstPoint;
    @ViewInject(R.id.seond_point_name)
    private TextView mTvSecondPoint;
    @ViewInject(R.id.third_point_name)
    private TextView mTvThirdPoint;
    @ViewInject(R.id.four_point_name)
    private TextView mTvFourPoint;
    @ViewInject(R.id.borrow_person)
    private TextView mTvBorrowPerson;
    @ViewInject(R.id.card_id)
    private TextView mTvCardId;
    @ViewInject(R.id.person_addr)
    private TextView mTvPersonAddr;
    @ViewInject(R.id.check_person)
    private TextView mTvCheckPerson;
    @ViewInject(R.id.repay_source)
    private TextView mTvRepaySource;

    @ViewInject(R.id.loan_detail_tab)
    private TextView mTvDetailTab;
    @ViewInject(R.id.loan_safety_tab)
    private TextView mTvSafetyTab;
    @ViewInject(R.id.loan_record_tab)
    private TextView mTvRecordTab;

    /**
     * Its adapter doubles as the loaded flag for the record tab: it stays null until getRecord
     * receives a non-empty list.
     */
    @ViewInject(R.id.record_content)
    MixListView mRecordList;
    @ViewInject(R.id.safety_content)
    LinearLayout mSafetyContent;
    @ViewInject(R.id.loan_detail_content)
    LinearLayout mDetailContent;

    @ViewInject(R.id.first_line)
    private ImageView mFirstLine;

    @ViewInject(R.id.btn_buy)
    private Button mBtnBuy;

    @ViewInject(R.id.time_unit)
    private TextView mTvTimeUnit;

    @ViewInject(R.id.remain_total)
    private TextView mTvRemain;

    /**
     * Grid of safety document categories; tapping a cell fetches that category's pictures through
     * getPics.
     */
    @ViewInject(R.id.auth_content)
    private MixGridView mGvAuth;

    /**
     * Set only by getDetail's success. getRecord, getSafety, getMoreDetail and the buy button all
     * read its id, so they depend on that first load having finished.
     */
    private LoanBean mLoanDetail;

    /**
     * Null until getSafety parses a list; an empty list still counts as loaded, so the safety tab
     * is not requested again.
     */
    private List<LoanSafetyBean> mSafetyList;

    /**
     * Null until getMoreDetail succeeds; once set, later tab clicks and scrolls skip the request.
     */
    private LoanDetail mMoreDetail;

    @Override
    public int getContentView() {
        return R.layout.activity_bids_info;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.invest);
        mContainer.setOnScrollerListener(this);
        setRightImage(R.drawable.icon_service);

        // Reads the extra under the key "loadId", the same key this class uses when forwarding the
        // id to BidsEnsureActivity.
        String loadId = getIntent().getStringExtra("loadId");
        getDetail(loadId);
    }

    /**
     * Shows the page progress and posts loan_id. On success it stores the parsed bean and calls
     * setView. On failure it toasts the server message and offers a retry that repeats the request
     * with the same id, which is why loanId is final.
     */
    private void getDetail(final String loanId) {
        showProgress(false, false);
        RequestParams params = new RequestParams();
        params.put("loan_id", loanId);
        HttpUtil.getInstance().post(BidsInfoActivity.this, "https://api.lending.example/phone/tender/investData", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // Whatever getReponseBean returns is kept as is; setView does nothing when it is
                // null.
                mLoanDetail = ResponseUtil.getReponseBean(response, LoanBean.class);
                setView();
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                closeProgress();
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
                showFailedView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDetail(loanId);
                    }
                });
            }
        });
    }

    /**
     * Fills the header from mLoanDetail and is skipped entirely when the bean is null.
     */
    private void setView() {
        if (mLoanDetail != null) {
            mTvName.setText(mLoanDetail.name);
            // additional_apr is parsed as a number only to decide whether to append it: apr "8"
            // with additional_apr "1.5" shows "8 + 1.5", while "0" shows just "8".
            mTvAqr.setText(mLoanDetail.apr + (Double.parseDouble(mLoanDetail.additional_apr) > 0 ? " + " + mLoanDetail.additional_apr : ""));
            mTvTime.setText(mLoanDetail.period);
            mTvMinInvest.setText(NumberUtil.format(mLoanDetail.tender_amount_min));
            mTvLoanTotal.setText(NumberUtil.format(Double.parseDouble(mLoanDetail.amount)));
            mTvStartLoan.setText("满标计息");
            mTvRepayName.setText(mLoanDetail.repay_type_name);
            mTvLoanDetail.setText(mLoanDetail.remark);

            // repay_type "5" labels the period in days; every other value labels it in months.
            if ("5".equals(mLoanDetail.repay_type)) {
                mTvTimeUnit.setText("期限(天)");
            } else {
                mTvTimeUnit.setText("期限(月)");
            }

            mTvRemain.setText("当前剩余可投金额：" + NumberUtil.format(mLoanDetail.wait_amount) + "元");
            // Started here so the interest request only runs once period, apr and the repay fields
            // are present.
            computIncome();

            // A wait_amount of 0 means nothing is left to invest, so the button shows the fixed
            // notice and is disabled; any other amount restores the buy label and re-enables it.
            if (0 == mLoanDetail.wait_amount) {
                mBtnBuy.setText("该项目已满标，请选择其他项目购买");
                mBtnBuy.setEnabled(false);
            } else {
                mBtnBuy.setText(R.string.buy_now);
                mBtnBuy.setEnabled(true);
            }
        }
    }

    /**
     * Asks the server for the interest a fixed 10000 investment would earn under this loan's
     * period, apr, repay_type and additional_apr. It writes interest_total plus the unit suffix
     * into mTvPreIncome. A failure is ignored and leaves the label as it was, and this call shows
     * no progress indicator.
     */
    private void computIncome() {
        RequestParams params = new RequestParams();
        params.put("amount","10000");
        params.put("period",mLoanDetail.period);
        params.put("apr", mLoanDetail.apr);
        params.put("repay_type", mLoanDetail.repay_type);
        params.put("additional_apr", mLoanDetail.additional_apr);

        HttpUtil.getInstance().post(BidsInfoActivity.this, "https://api.lending.example/phone/tender/investInterest", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                mTvPreIncome.setText(response.optJSONObject("data").optString("interest_total") + "元");
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {

            }
        });
    }

    /**
     * Only the buy case builds an Intent; the tab, service and safe-plan cases act in place, and
     * the null check at the end keeps them from starting anything.
     */
    @OnClick({R.id.btn_buy, R.id.loan_detail_tab, R.id.loan_safety_tab, R.id.loan_record_tab, R.id.right_content
            , R.id.loan_safe_plan})
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            // Each tab case gives its own tab the purple_tab background and purple text and clears
            // the other two backgrounds; onScrollerListener depends on exactly one tab keeping a
            // background.
            case R.id.loan_detail_tab:
                mTvDetailTab.setBackgroundResource(R.drawable.purple_tab);
                mTvDetailTab.setTextColor(getResources().getColor(R.color.purple));
                mTvSafetyTab.setBackgroundDrawable(null);
                mTvSafetyTab.setTextColor(getResources().getColor(R.color.black));
                mTvRecordTab.setBackgroundDrawable(null);
                mTvRecordTab.setTextColor(getResources().getColor(R.color.black));
                mDetailContent.setVisibility(View.VISIBLE);
                mSafetyContent.setVisibility(View.GONE);
                mRecordList.setVisibility(View.GONE);

                // Requests the detail only the first time; later clicks just show the views filled
                // earlier.
                if (null == mMoreDetail) {
                    getMoreDetail();
                }
                break;
            case R.id.loan_safety_tab:
                mTvSafetyTab.setBackgroundResource(R.drawable.purple_tab);
                mTvSafetyTab.setTextColor(getResources().getColor(R.color.purple));
                mTvDetailTab.setBackgroundDrawable(null);
                mTvDetailTab.setTextColor(getResources().getColor(R.color.black));
                mTvRecordTab.setBackgroundDrawable(null);
                mTvRecordTab.setTextColor(getResources().getColor(R.color.black));
                mSafetyContent.setVisibility(View.VISIBLE);
                mDetailContent.setVisibility(View.GONE);
                mRecordList.setVisibility(View.GONE);
                if (null == mSafetyList) {
                    getSafety();
                }
                break;
            case R.id.loan_record_tab:
                mTvRecordTab.setBackgroundResource(R.drawable.purple_tab);
                mTvRecordTab.setTextColor(getResources().getColor(R.color.purple));
                mTvSafetyTab.setBackgroundDrawable(null);
                mTvSafetyTab.setTextColor(getResources().getColor(R.color.black));
                mTvDetailTab.setBackgroundDrawable(null);
                mTvDetailTab.setTextColor(getResources().getColor(R.color.black));
                mRecordList.setVisibility(View.VISIBLE);
                mDetailContent.setVisibility(View.GONE);
                mSafetyContent.setVisibility(View.GONE);

                // The adapter is only set for a non-empty record list, so an empty result is
                // requested again on each visit.
                if (null == mRecordList.getAdapter()) {
                    getRecord();
                }
                break;
            case R.id.btn_buy:
                // The analytics event is logged before the login check, so it also counts taps by
                // logged-out users.
                MobclickAgent.onEvent(this, "Action_Loan_toOrderform");
                // With no login info the user is sent to FastLoginActivity instead of the order
                // screen.
                if (null == Constant.mLoginInfo) {
                    intent = new Intent(this, FastLoginActivity.class);
                } else {
                    intent = new Intent(this, BidsEnsureActivity.class);
                    intent.putExtra("loadId", mLoanDetail.id);
                }
                break;
            case R.id.right_content:
                // When the service is unavailable the tap does nothing.
                if (Unicorn.isServiceAvailable()) {
                    ConsultSource source = new ConsultSource(this.getClass().getSimpleName(), "标详情", "custom information string");
                    Unicorn.openServiceActivity(this, getString(R.string.app_name), source);
                }
                break;
            case R.id.loan_safe_plan:
                H5Utils.jumpUrl(this, "/agreement/Agreement_SafePlan.html");
                break;
        }
        if (null != intent) {
            startActivity(intent);
        }
    }

    /**
     * At container position 1 the title's back button resets the container to state 0 and reports
     * the event as handled; at any other position the base behaviour runs.
     */
    @Override
    public boolean titleLeftListener() {
        boolean ret = false;
        if (mContainer.getPosition() == 1) {
            mContainer.setState(0);
            ret = true;
        } else {
            ret = super.titleLeftListener();
        }
        return ret;
    }

    /**
     * Same rule for keys: only KEYCODE_BACK at position 1 is consumed, and every other key, or any
     * key at another position, goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (mContainer.getPosition() == 1) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mContainer.setState(0);
                ret = true;
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Any nonzero position triggers the lazy load for the tab whose TextView has a background,
     * checked in the order detail, safety, record. A tab whose data is already cached is skipped,
     * and if no tab has a background nothing loads.
     */
    @Override
    public void onScrollerListener(int position) {
        if (position != 0) {
            if (null != mTvDetailTab.getBackground()) {
                if (null == mMoreDetail) {
                    getMoreDetail();
                }
            } else if (null != mTvSafetyTab.getBackground()) {
                if (null == mSafetyList) {
                    getSafety();
                }
            } else if (null != mTvRecordTab.getBackground()) {
                if (null == mRecordList.getAdapter()) {
                    getRecord();
                }
            }
        }
    }

    /**
     * Posts the loan id and turns data.loan_detail_invest_logs_list into BuyRecordBeans. A missing
     * data object or array, or an empty list, leaves the list without an adapter, and a failure
     * offers a retry that calls this method again.
     */
    private void getRecord() {
        showProgress(false, false);
        RequestParams params = new RequestParams();
        params.put("loan_id", mLoanDetail.id);
        HttpUtil.getInstance().post(BidsInfoActivity.this, "https://api.lending.example/phone/tender/tenderList", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                if (null != response.optJSONObject("data") && null != response.optJSONObject("data").optJSONArray("loan_detail_invest_logs_list")) {
                    Gson gson = new Gson();
                    List<BuyRecordBean> data = gson.fromJson(response.optJSONObject("data").optJSONArray("loan_detail_invest_logs_list").toString(), new TypeToken<List<BuyRecordBean>>() {
                    }.getType());
                    if (null != data && data.size() > 0) {
                        setRecord(data);
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                showFailedView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRecord();
                    }
                });
            }
        });
    }

    /**
     * Each row shows the member name, the add time and the amount prefixed with the currency sign.
     */
    private void setRecord(List<BuyRecordBean> data) {
        mRecordList.setAdapter(new BaseListAdapter<BuyRecordBean>(this, data, R.layout.layout_record_item) {
            @Override
            public void getView(BaseViewHolder holder, BuyRecordBean item) {
                holder.setText(R.id.phone, item.member_name);
                holder.setText(R.id.time, item.add_time);
                holder.setText(R.id.record_money, "¥" + item.amount);
            }
        });
    }

    /**
     * Parses data.fn_loan_pices into mSafetyList and renders it. If data or that array is missing,
     * mSafetyList stays null, so the next tab visit or scroll asks again.
     */
    private void getSafety() {
        showProgress(false, false);
        RequestParams params = new RequestParams();
        params.put("loan_id", mLoanDetail.id);
        HttpUtil.getInstance().post(BidsInfoActivity.this, "https://api.lending.example/phone/tender/safe", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                if (null != response.optJSONObject("data") && null != response.optJSONObject("data").optJSONArray("fn_loan_pices")) {
                    Gson gson = new Gson();
                    mSafetyList = gson.fromJson(response.optJSONObject("data").optJSONArray("fn_loan_pices").toString(), new TypeToken<List<LoanSafetyBean>>() {
                    }.getType());
                    setSafety();
                }
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                showFailedView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSafety();
                    }
                });
            }
        });
    }

    /**
     * A null or empty list leaves the grid untouched. The click listener indexes mSafetyList by
     * the clicked position, which lines up because the adapter is built over the same list.
     */
    private void setSafety() {
        if (null != mSafetyList && mSafetyList.size() > 0) {
            mGvAuth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Pictures are only fetched for logged-in users; anyone else is sent to
                    // FastLoginActivity.
                    if (null == Constant.mLoginInfo) {
                        startActivity(new Intent(mContext, FastLoginActivity.class));
                    } else {
                        getPics(mSafetyList.get(position).id);
                    }
                }
            });

            mGvAuth.setAdapter(new BaseListAdapter<LoanSafetyBean>(BidsInfoActivity.this, mSafetyList, R.layout.layout_safety_item) {
                @Override
                public void getView(BaseViewHolder holder, LoanSafetyBean item) {
                    holder.setText(R.id.item_name, item.type);
                }
            });
        }
    }

    /**
     * Uses showProgressDialog rather than the page progress. On success data.total_pic_group
     * becomes a PictureBean list passed to ImageViewActivity under "imagePathKey"; if that array
     * is absent nothing opens. A failure closes the dialog and toasts the server message.
     */
    private void getPics(String picId) {
        showProgressDialog(true);
        RequestParams params = new RequestParams();
        params.put("pic_id", picId);
        HttpUtil.getInstance().post(BidsInfoActivity.this, "https://api.lending.example/phone/tender/img", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                if (null != response.optJSONObject("data") && null != response.optJSONObject("data").optJSONArray("total_pic_group")) {
                    Gson gson = new Gson();
                    List<PictureBean> data = gson.fromJson(response.optJSONObject("data").optJSONArray("total_pic_group").toString(), new TypeToken<List<PictureBean>>() {
                    }.getType());
                    Intent intent = new Intent(mContext, ImageViewActivity.class);
                    // The cast holds because Gson builds a java.util.ArrayList for a List type,
                    // and ArrayList is Serializable.
                    intent.putExtra("imagePathKey", (Serializable) data);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
            }
        });
    }

    /**
     * Parses the whole data object into LoanDetail, caches it in mMoreDetail and fills the detail
     * tab; a failure offers a retry of this same call.
     */
    private void getMoreDetail() {
        showProgress(false, false);
        RequestParams params = new RequestParams();
        params.put("loan_id", mLoanDetail.id);
        HttpUtil.getInstance().post(BidsInfoActivity.this, "https://api.lending.example/phone/tender/info", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                Gson gson = new Gson();
                mMoreDetail = gson.fromJson(response.optJSONObject("data").toString(), new TypeToken<LoanDetail>() {
                }.getType());
                setMoreDetail(mMoreDetail);
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                showFailedView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMoreDetail();
                    }
                });
            }
        });
    }

    /**
     * Only progress values 1, 3 and 4 restyle the step indicator; any other value keeps the
     * current look. Each case makes the current step's label purple at 14sp, sets neighbouring
     * labels to 12sp and swaps the line and point drawables up to that step. For example, progress
     * 4 marks the second and third lines and the third and fourth points as passed, and highlights
     * the fourth label.
     */
    private void setMoreDetail(LoanDetail detail) {
        // highlight the progress steps reached so far
        switch (detail.progress) {
            case 1:
                mTvFirstPoint.setTextColor(getResources().getColor(R.color.purple));
                mTvFirstPoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                mFirstLine.setImageResource(R.drawable.line_after);
                mSecondPoint.setImageResource(R.drawable.icon_progress_point_after);

                mTvSecondPoint.setTextColor(getResources().getColor(R.color.grey));
                mTvSecondPoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                break;
            // Case 3 only restyles from the second label onward; the first step keeps whatever
            // look it already has.
            case 3:
                mTvSecondPoint.setTextColor(getResources().getColor(R.color.black));
                mTvSecondPoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                mSecondLine.setImageResource(R.drawable.line_pass);
                mThirdPoint.setImageResource(R.drawable.icon_progress_point_pass);

                mTvThirdPoint.setTextColor(getResources().getColor(R.color.purple));
                mTvThirdPoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                break;
            case 4:
                mTvSecondPoint.setTextColor(getResources().getColor(R.color.black));
                mTvSecondPoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                mSecondLine.setImageResource(R.drawable.line_pass);
                mTvThirdPoint.setTextColor(getResources().getColor(R.color.black));
                mTvThirdPoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                mThirdLine.setImageResource(R.drawable.line_pass);
                mThirdPoint.setImageResource(R.drawable.icon_progress_point_pass);
                mFourPoint.setImageResource(R.drawable.icon_progress_point_pass);
                mTvFourPoint.setTextColor(getResources().getColor(R.color.purple));
                mTvFourPoint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                break;
            default:
                break;
        }
        // The repayment source text is only replaced when the server sends a non-empty value;
        // otherwise the existing text stays.
        if (!TextUtils.isEmpty(detail.background_invest)) {
            mTvRepaySource.setText(detail.background_invest);
        }
        mTvBorrowPerson.setText(detail.real_name);
        mTvCardId.setText(detail.real_card);
        mTvPersonAddr.setText(detail.real_city);
        mTvCheckPerson.setText(detail.verify_admin_name);

    }
}

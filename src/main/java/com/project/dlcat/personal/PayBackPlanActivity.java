/*
 * Shows a monthly repayment calendar and the repayments due on one chosen day, both loaded through
 * getRepayPlan. Type "2" requests send the first day of a month; setView uses the reply to fill
 * the month's income totals and mark the days that have repayments on MonthDateView. Type "3"
 * requests send one date; addPlan uses the reply to rebuild the list of repayment rows under the
 * calendar. On start both are sent: the current month, then today. Tapping a date on the calendar
 * loads that day's list, and the previous/next arrows move the calendar and reload the month
 * summary only.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.NumberUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.MonthDateView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class PayBackPlanActivity extends BaseActivity implements MonthDateView.DateClick {

    @ViewInject(R.id.month_day_view)
    MonthDateView mMonthDayView;
    @ViewInject(R.id.current_month)
    TextView mTvMonth;
    @ViewInject(R.id.plan_content)
    LinearLayout mPlanContent;
    @ViewInject(R.id.selected_time)
    TextView mTvSelectedTime;
    @ViewInject(R.id.total_order)
    TextView mTvTotalOrders;
    @ViewInject(R.id.back_money)
    TextView mTvBackMoney;
    @ViewInject(R.id.empty_pro)
    TextView mTvEmptyPro;
    @ViewInject(R.id.total_income)
    TextView mTvTotalIncome;
    @ViewInject(R.id.has_income)
    TextView mTvHasIncome;

    @Override
    public int getContentView() {
        return R.layout.activity_pay_back_plan;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle("理财日历");

        // Both labels start as the current month, formatted yyyy-MM.
        mTvMonth.setText(NumberUtil.timeFormat("yyyy-MM", System.currentTimeMillis()));
        mTvSelectedTime.setText(mTvMonth.getText().toString());

        // Without this registration, onClickOnDate is never called and taps on days load nothing.
        mMonthDayView.setDateClick(this);

        SpannableString ss = new SpannableString(mTvEmptyPro.getText().toString());
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(PayBackPlanActivity.this, MainActivity.class);
                intent.putExtra("position", 1);
                startActivity(intent);
                // The screen is closed after MainActivity opens, so Back does not return here.
                finish();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding updateDrawState replaces the default link look: there is no
                // underline, and the purple color comes from resources.
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.purple));
            }
        };
        // Only characters 12 to 16 of the layout's empty-hint text become the link, so that text
        // must be at least 16 characters long or setSpan throws IndexOutOfBoundsException.
        ss.setSpan(cs, 12, 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTvEmptyPro.setText(ss);
        // A ClickableSpan only receives taps when the TextView has LinkMovementMethod set.
        mTvEmptyPro.setMovementMethod(LinkMovementMethod.getInstance());

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, and getFirstDay hands it straight back to Calendar.set,
        // which also takes a zero-based month. In March, for example, the value 2 becomes
        // "yyyy-03-01".
        getRepayPlan(getFirstDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)), false, "2");
        getRepayPlan(NumberUtil.timeFormat("yyyy-MM-dd", System.currentTimeMillis()), true, "3");
    }

    /**
     * month must be a zero-based Calendar month. Calendar is lenient by default, so 12 rolls over
     * to January of the next year. Only the date is formatted, so the current time of day kept by
     * set has no effect.
     */
    private String getFirstDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, 1);
        return NumberUtil.timeFormat("yyyy-MM-dd", calendar.getTimeInMillis());
    }

    @Override
    public void onClickOnDate(int year, int month, int day) {
        // The parts are joined as given, with no zero padding: 2024, 3, 5 gives "2024-3-5", unlike
        // the yyyy-MM label set at start.
        mTvSelectedTime.setText(year + "-" + month + "-" + day);
        mTvMonth.setText(year + "-" + month);
        getRepayPlan(year + "-" + month + "-" + day, true, "3");
    }

    @OnClick({R.id.previous, R.id.next})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previous:
                // The month is read from the view after onLeftClick returns, so the request uses
                // whatever month the view holds after the move. Only the month summary is
                // refreshed; the day list and labels stay as they were.
                mMonthDayView.onLeftClick();
                getRepayPlan(getFirstDay(mMonthDayView.getSelYear(), mMonthDayView.getSelMonth()), false, "2");
                break;
            case R.id.next:
                mMonthDayView.onRightClick();
                getRepayPlan(getFirstDay(mMonthDayView.getSelYear(), mMonthDayView.getSelMonth()), false, "2");
                break;
        }
    }

    /**
     * A failed request, or a reply with no "data" object, only closes the progress indicator;
     * whatever the screen showed before stays.
     */
    private void getRepayPlan(String time, boolean isShowProgress, final String type) {
        showProgress(false, isShowProgress);
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("time", time);
        HttpUtil.getInstance().post(this, "https://api.finance.example/phone/tender/getRepayDetail", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                if (response.optJSONObject("data") != null) {
                    BackPlanBean backPlanBean = new Gson().fromJson(response.optJSONObject("data").toString(), new TypeToken<BackPlanBean>() {
                    }.getType());
                    // A null bean is skipped for type "3". For type "2" it is passed on, and
                    // setView ignores null.
                    if ("3".equals(type) && backPlanBean != null) {
                        addPlan(backPlanBean.repay_list, backPlanBean.total_amount);
                    } else if ("2".equals(type)) {
                        setView(backPlanBean);
                    }
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgress();
            }
        });
    }

    /**
     * Turns each repay date into a day of the month for the calendar marks: "2024-03-15" gives 15.
     * Duplicate dates add the same day twice. A null or empty list sends null to the view.
     */
    private void setView(BackPlanBean bean) {
        if (bean != null) {
            mTvTotalIncome.setText("¥" + bean.wait_amount);
            mTvHasIncome.setText("¥" + bean.incom_amount);
            if (bean.repay_date != null && bean.repay_date.size() > 0) {
                List<Integer> times = new ArrayList<>();
                Calendar calendar;
                for (BackPlanBean.Time time : bean.repay_date) {
                    calendar = Calendar.getInstance();
                    calendar.setTime(NumberUtil.timeFormat("yyyy-MM-dd", time.repay_dateymd));
                    times.add(calendar.get(Calendar.DATE));
                }
                mMonthDayView.setDaysHasThingList(times);
            } else {
                mMonthDayView.setDaysHasThingList(null);
            }
        }
    }

    private void addPlan(List<PayBackPlanBean> beans, String totalMoney) {
        // A null list is counted as 0. An empty or null total is shown as "0.00".
        mTvTotalOrders.setText("回款笔数(" + (beans == null ? 0 : beans.size()) + ")");
        mTvBackMoney.setText("回款金额：¥" + (TextUtils.isEmpty(totalMoney) ? "0.00" : totalMoney));
        // Old rows are removed first, so repeated day selections do not stack lists.
        mPlanContent.removeAllViews();
        if (beans != null && beans.size() > 0) {
            mTvEmptyPro.setVisibility(View.GONE);
            for (final PayBackPlanBean bean : beans) {
                // Inflating with a null root drops the item root's own layout params, but child
                // views keep theirs. That is why tvPeriod's params can be cast to
                // LinearLayout.LayoutParams below.
                View view = getLayoutInflater().inflate(R.layout.layout_plan_item, null);
                TextView tvPeriod = (TextView) view.findViewById(R.id.tv_period);
                TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
                TextView tvMoney = (TextView) view.findViewById(R.id.tv_money);
                tvPeriod.setText(bean.loan_name);
                tvTime.setText(bean.period_no + "/" + bean.period);
                tvMoney.setText(bean.amount);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvPeriod.getLayoutParams();
                // Gives the name column weight 2; its actual share of the width depends on the
                // sibling weights in layout_plan_item.
                params.weight = 2f;
                tvPeriod.setLayoutParams(params);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each listener captures its own final bean, so a row opens the detail
                        // screen with that row's id.
                        Intent intent = new Intent(mContext, InvestDetailActivity.class);
                        intent.putExtra("id", bean.id);
                        startActivity(intent);
                    }
                });
                mPlanContent.addView(view);
            }
        } else {
            mTvEmptyPro.setVisibility(View.VISIBLE);
        }
    }
}

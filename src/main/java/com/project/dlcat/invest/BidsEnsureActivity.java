/*
 * Shows the confirmation screen for investing in one loan and sends the purchase. initActivity
 * fetches the loan details and the user's account info in parallel; once details arrive, setView
 * fills the screen and seeds the amount with 1000, which makes the text watcher request the
 * expected income from the server. The purchase button runs local checks against balance, minimum
 * and remaining amount, then opens a confirmation dialog whose confirm button calls buy.
 * mLoanDetail, mAccountInfo and mPakageBean are shared by these handlers, and most handlers read
 * mLoanDetail without checking it for null, so they rely on the details having loaded first.
 */
package com.project.dlcat.invest;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.main.AccountInfoBean;
import com.project.dlcat.main.LoanBean;
import com.project.dlcat.personal.CardPackageActivity;
import com.project.dlcat.personal.RechargeActivity;
import com.project.dlcat.utils.H5Utils;
import com.project.dlcat.utils.NumberUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.OnCompoundButtonCheckedChange;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.AlertDialog;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 标购买确认页面
 * 
 */
public class BidsEnsureActivity extends BaseActivity {

	@ViewInject(R.id.tv_loan_name)
	private TextView mTvName;
	@ViewInject(R.id.tv_loan_aqr)
	private TextView mTvAqr;
	@ViewInject(R.id.tv_time_limit)
	private TextView mTvTime;
	@ViewInject(R.id.time_unit)
	private TextView mTvTimeUnit;
	@ViewInject(R.id.tv_min_invest)
	private TextView mTvMinInvest;
	@ViewInject(R.id.tender_max)
	private TextView mTvMaxInvest;
	@ViewInject(R.id.repay_type)
	private TextView mTvRepayType;
	@ViewInject(R.id.tv_account_money)
	private TextView mTvAccountMoney;
	@ViewInject(R.id.et_edit_tender)
	private EditText mEtInvest;

	@ViewInject(R.id.btn_ensure_buy)
	private Button mBtnEnsure;
	@ViewInject(R.id.cb_invest_all)
	private CheckBox mCbInvestAll;
	@ViewInject(R.id.cb_agreement)
	private CheckBox mCbAgreement;
	@ViewInject(R.id.tv_package_name)
	private TextView mTvPkgName;
	@ViewInject(R.id.pre_income)
	private TextView mTvPreIncome;

	/**
	 * Set only when the investData request succeeds; read by nearly every handler below.
	 */
	private LoanBean mLoanDetail;
	/**
	 * Stays null until memberCenter succeeds; the purchase and invest-all handlers test for null
	 * and ask for it again.
	 */
	private AccountInfoBean mAccountInfo;

	/**
	 * Set in onActivityResult only after the bonus passes its amount and period checks; when
	 * non-null, its amount is shown in the confirmation dialog and its bounty_id is sent with the
	 * purchase.
	 */
	private PackageBean mPakageBean; // 用户选中的红包

	@Override
	public int getContentView() {
		return R.layout.activity_bids_ensure;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		setTitle(R.string.invest);
		setRightImage(R.drawable.icon_service);
		// 投资金额输入框内容改变
		mEtInvest.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			// Runs on every change, including the setText calls made by this class; an empty field
			// skips the income request.
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					// 计算预期收益
					computIncome(s.toString());
				}
				// 判断是否为勾选触发的改变，如果不是，则设置冲投标全部为false
				if (mCbInvestAll.getTag() == null) {
					mCbInvestAll.setChecked(false);
				}
				// Clearing here means the flag covers a single text change only.
				mCbInvestAll.setTag(null);
			}
		});
		// 加载标的详情
		final String loanId = getIntent().getStringExtra("loadId");
		getDetail(loanId);
		// 获取用户信息
		getUserInfo();
	}

	// 请求用户信息
	private void getUserInfo() {
		// Result only stored; no progress indicator or error message, because the purchase and
		// invest-all handlers retry when the value is still null.
		HttpUtil.getInstance().post(this, "https://api.loanapp.example/phone/member/memberCenter", new RequestParams(),
				new RequestListener<JSONObject>() {
			@Override
			public void onSuccess(int httpStatusCode, JSONObject responseJson) {
				mAccountInfo = ResponseUtil.getReponseBean(responseJson, AccountInfoBean.class);
			}

			@Override
			public void onFailed(int httpStatusCode, Throwable error, JSONObject responseJson) {}
		});
	}

	// 请求标的详细信息
	private void getDetail(final String loanId) {
		// Clears on both success and failure; on failure a retry view calls this method again with
		// the same loan id.
		showProgress(false, false);
		RequestParams params = new RequestParams();
		params.put("loan_id", loanId);
		HttpUtil.getInstance().post(this, "https://api.loanapp.example/phone/tender/investData", params,
				new RequestListener<JSONObject>() {

			@Override
			public void onSuccess(int httpStatusCode, JSONObject responseJson) {
				closeProgress();
				mLoanDetail = ResponseUtil.getReponseBean(responseJson, LoanBean.class);
				setView();
			}

			@Override
			public void onFailed(int httpStatusCode, Throwable error, JSONObject responseJson) {
				closeProgress();
				ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, responseJson));
				showFailedView(new OnClickListener() {

					@Override
					public void onClick(View v) {
						getDetail(loanId);
					}
				});
			}
		});
	}

	/**
	 * Runs once per successful detail load; it ends by setting the amount to 1000, which sets off
	 * the first income estimate.
	 */
	private void setView() {
		// 设置资金情况
		mTvName.setText(mLoanDetail.name);
		String aqr = mLoanDetail.apr;
		// Throws if additional_apr is not a number; a positive value is appended, so "8" with
		// "1.5" shows "8 + 1.5".
		if (Double.parseDouble(mLoanDetail.additional_apr) > 0) {
			aqr += " + " + mLoanDetail.additional_apr;
		}
		mTvAqr.setText(aqr);
		mTvTime.setText(mLoanDetail.period);
		mTvMinInvest.setText(NumberUtil.formatTwo(mLoanDetail.tender_amount_min));
		mTvMaxInvest.setText(Html.fromHtml(getString(R.string.max_invest, NumberUtil.format(mLoanDetail.wait_amount))));
		mTvRepayType.setText(mLoanDetail.repay_type_name);
		mTvAccountMoney.setText(NumberUtil.formatTwo(mLoanDetail.balance_amount));
		// 根据标的还款类型显示相应的文案
		if ("5".equals(mLoanDetail.repay_type)) {
			mTvTimeUnit.setText("时间(天)");
		} else {
			mTvTimeUnit.setText("时间(月)");
		}

		// 设置借款协议
		SpannableString spanString = new SpannableString(mCbAgreement.getText().toString());
		// Characters 7 through 17 of the checkbox's own text become a link to the loan service
		// agreement, so the label must be at least 18 characters or setSpan throws.
		spanString.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				MobclickAgent.onEvent(BidsEnsureActivity.this, "Action_Loan_loanProtocal");
				H5Utils.jumpUrl(BidsEnsureActivity.this, "/agreement/Agreement_LoanSerive.html");
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getResources().getColor(R.color.purple));
				ds.setUnderlineText(false);
			}
		}, 7, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mCbAgreement.setText(spanString);
		// Without LinkMovementMethod the span would draw but not respond to taps.
		mCbAgreement.setMovementMethod(LinkMovementMethod.getInstance());

		// Setting the text here, after the loan data is in place, lets computIncome read
		// mLoanDetail safely.
		mEtInvest.setText("1000"); // 设置初始投资金额
	}

	// 计算预期收益
	private void computIncome(String money) {
		RequestParams params = new RequestParams();
		params.put("amount", money);
		params.put("period", mLoanDetail.period);
		params.put("apr", mLoanDetail.apr);
		params.put("repay_type", mLoanDetail.repay_type);
		params.put("award_scale", mLoanDetail.additional_apr);
		HttpUtil.getInstance().post(this, "https://api.loanapp.example/phone/tender/investInterest", params,
				new RequestListener<JSONObject>() {
			@Override
			public void onSuccess(int httpStatusCode, JSONObject responseJson) {
				mTvPreIncome.setText(responseJson.optJSONObject("data").optString(
						"interest_total")
						+ "元");
			}

			@Override
			public void onFailed(int httpStatusCode, Throwable error, JSONObject responseJson) {}
		});
	}

	@OnClick({ R.id.image_minus, R.id.image_add, R.id.btn_ensure_buy, R.id.bank_safe_image, R.id.package_content,
			R.id.right_content })
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.image_minus:
			// 减按钮，每次减100
			String minus = mEtInvest.getText().toString();
			if (!TextUtils.isEmpty(minus)) {
				// Integer.parseInt throws on decimals such as "100.5". "250" becomes "150", while
				// "50" becomes "0" rather than going negative.
				if (Integer.parseInt(minus) >= 100) {
					mEtInvest.setText(String.valueOf(Integer.parseInt(minus) - 100));
				} else {
					mEtInvest.setText("0");
				}
			}
			break;
		case R.id.image_add:
			// 加按钮，每次加100
			String addMoney = mEtInvest.getText().toString();
			if (!TextUtils.isEmpty(addMoney)) {
				// An empty field becomes "100", otherwise 100 is added, e.g. "1000" to "1100".
				mEtInvest.setText(String.valueOf(Integer.parseInt(addMoney) + 100));
			} else {
				mEtInvest.setText(String.valueOf(100));
			}
			break;
		case R.id.package_content:
			// 选择投资红包
			MobclickAgent.onEvent(this, "Action_Loan_bounty");
			Intent intent = new Intent(this, CardPackageActivity.class);
			intent.putExtra("isSelectType", true);
			// Passes the whole loan object under "money"; the result comes back in
			// onActivityResult with request code 1000.
			intent.putExtra("money", mLoanDetail);
			startActivityForResult(intent, 1000);
			break;
		case R.id.bank_safe_image:
			// 跳转安全保障网页
			H5Utils.jumpUrl(this, "/safe/safety-guarantee.html");
			break;
		case R.id.btn_ensure_buy:
			// 判断是否满足购买条件
			MobclickAgent.onEvent(this, "Action_Loan_buyNow");
			String money = mEtInvest.getText().toString();

			// The checks run in order: account info loaded, bank account opened, amount entered,
			// amount within balance, then the minimum and remaining-amount rules.
			if (mAccountInfo == null) {
				// 用户信息未取得，重新请求
				getUserInfo();
				ToastUtil.show(this, "获取数据失败，请重试");
			} else if ("0".equals(mAccountInfo.is_open_bank)) {
				// 没有开户
				showOpenAccount();
			} else {
				if (TextUtils.isEmpty(money)) {
					ToastUtil.show(this, "请输入投资金额");
				} else {
					// The balance is checked before the loan's limits, so an amount above the
					// user's funds always leads to the recharge dialog first.
					if (Double.parseDouble(money) > mLoanDetail.balance_amount) {
						// 提示用户去充值
						showRechargeDialog();
					} else if (mLoanDetail.wait_amount >= mLoanDetail.tender_amount_min) {
						// 可投满足最小金额
						if (Double.parseDouble(money) < mLoanDetail.tender_amount_min) {
							ToastUtil.show(this, "投资金额低于起投金额");
						} else if (Double.parseDouble(money) > mLoanDetail.wait_amount) {
							ToastUtil.show(this, "投资金额大于可投金额");
						} else {
							ensureDialog(money);
						}
					} else {
						// 可投不满足起投
						if (Double.parseDouble(money) == mLoanDetail.wait_amount) {
							ensureDialog(money);
						} else {
							if (Double.parseDouble(money) < mLoanDetail.tender_amount_min) {
								ToastUtil.show(this, "投资金额低于起投金额");
							} else if (Double.parseDouble(money) > mLoanDetail.wait_amount) {
								ToastUtil.show(this, "投资金额大于可投金额");
							}
						}
					}
				}
			}

			break;

		case R.id.right_content:
			// 联系客服
			if (Unicorn.isServiceAvailable()) {
				ConsultSource source = new ConsultSource(getClass().getSimpleName(), "标详情", "custom information string");
				Unicorn.openServiceActivity(this, getString(R.string.app_name), source);
			}
			break;
		}
	}

	@OnCompoundButtonCheckedChange({ R.id.cb_invest_all, R.id.cb_agreement })
	public void onCheckChange(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_invest_all:
			// 投资全部
			if (isChecked) {
				if (mAccountInfo == null) {
					// 用户信息未取得，重新请求
					getUserInfo();
					ToastUtil.show(this, "获取数据失败，请重试");
				} else if ("0".equals(mAccountInfo.is_open_bank)) {
					// 没有开户
					showOpenAccount();
				} else {
					// Invest-all needs more than 10 of balance. The balance is rounded down to a
					// multiple of 10, e.g. 1234.56 % 10 = 4.56, giving 1230.
					if (mLoanDetail.balance_amount > 10) { // 账户金额大于10元
						if (mLoanDetail.balance_amount <= mLoanDetail.wait_amount) {
							mCbInvestAll.setTag("tag");
							// 账户金额小于等于可投金额，投资最大可投金额
							int pMax = (int) (mLoanDetail.balance_amount - mLoanDetail.balance_amount % 10);
							mEtInvest.setText(String.valueOf(pMax));
						} else {
							showTips();
						}
					} else {// 账户金额小于10元，提示充值
						showRechargeDialog();
					}
				}
			} else {
				// Unchecking restores the default 1000; the tag keeps the watcher from unchecking
				// again.
				mCbInvestAll.setTag("tag");
				mEtInvest.setText("1000"); // 默认为1000块
			}
			// The tag is cleared whichever branch ran, so a later manual edit is seen as a user
			// change.
			mCbInvestAll.setTag(null);
			break;

		case R.id.cb_agreement:
			// 借款协议
			if (isChecked) {
				// The purchase button is enabled only while the agreement box is checked.
				mBtnEnsure.setEnabled(true);
			} else {
				mBtnEnsure.setEnabled(false);
			}
			break;
		}
	}

	// 弹出账户余额不足框
	private void showRechargeDialog() {
		AlertDialog dialog = new AlertDialog(this).builder();
		dialog.setMsg("账户可用余额不足");
		dialog.setPositiveButton("去充值", new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, RechargeActivity.class));
			}
		});
		dialog.show();
	}

	// 展示开户
	private void showOpenAccount() {
		// Cannot be dismissed by back or an outside tap, so the user must choose one of the two
		// buttons.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(this, R.layout.layout_open_account, null);

		view.findViewById(R.id.do_not_open_account).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.open_account).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openAccount();
			}
		});

		dialog.setContentView(view);
		LayoutParams lp = dialog.getWindow().getAttributes();
		// Width is four fifths of the screen, e.g. 1080 px gives 864 px.
		lp.width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
		lp.height = LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setLayout(lp.width, lp.height);
		dialog.show();
	}

	// 开户
	private void openAccount() {
		// Requests a registration page URL and opens it in the in-app web view; an empty or
		// missing URL shows a toast.
		showProgressDialog(false);

		HttpUtil.getInstance().post(this, "https://api.loanapp.example/phone/trust/register",
				new RequestListener<JSONObject>() {
			@Override
			public void onSuccess(int httpStatusCode, JSONObject responseJson) {
				closeProgressDialog();
				JSONObject data = responseJson.optJSONObject("data");
				String url = data == null ? null : data.optString("url");
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.putExtra(WebViewActivity.URL_KEY, url);
					startActivity(intent);
				} else {
					ToastUtil.show(mContext, "获取数据失败，请重试");
				}
			}

			@Override
			public void onFailed(int httpStatusCode, Throwable error, JSONObject responseJson) {
				closeProgressDialog();
				ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, responseJson));
			}
		});
	}

	// 弹出提示框询问用户是否投资全部
	private void showTips() {
		AlertDialog alertDialog = new AlertDialog(this).builder();
		alertDialog.setMsg("是否投资最大金额？");
		alertDialog.setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {}
		});
		alertDialog.setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCbInvestAll.setTag("tag");
				// Casts to int, which drops any fraction of the remaining amount, e.g. 2500.75
				// becomes 2500.
				mEtInvest.setText(String.valueOf((int) mLoanDetail.wait_amount));
			}
		});
		alertDialog.show();
	}

	// 买确认对话框
	private void ensureDialog(final String money) {
		// The amount string is captured as final, so the purchase uses the value confirmed here
		// even if the field changes afterwards.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(this, R.layout.layout_invest_ensure, null);
		TextView name = (TextView) view.findViewById(R.id.loan_name);
		TextView days = (TextView) view.findViewById(R.id.loan_days);
		TextView invest = (TextView) view.findViewById(R.id.invest_money);
		TextView pkg = (TextView) view.findViewById(R.id.package_info);

		name.setText(mLoanDetail.name);
		// 根据标的还款类型显示相应的文案
		if ("5".equals(mLoanDetail.repay_type)) {
			days.setText("投资期限：" + mLoanDetail.period + "天");
		} else {
			days.setText("投资期限：" + mLoanDetail.period + "个月");
		}
		invest.setText("投资金额：" + money + "元");
		String packageStr = mPakageBean == null ? "无" : (mPakageBean.amount + "元");
		pkg.setText("投资红包：" + packageStr);

		view.findViewById(R.id.dialog_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.ensure_buy).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buy(money);
			}
		});

		dialog.setContentView(view);
		LayoutParams lp = dialog.getWindow().getAttributes();
		// Width is 83 percent of the screen, e.g. 1080 px gives 896 px.
		lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.83);
		lp.height = LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setLayout(lp.width, lp.height);
		dialog.show();

	}

	// 购买
	private void buy(String inputMoney) {
		showProgressDialog(false);
		RequestParams params = new RequestParams();
		params.put("loan_id", mLoanDetail.id);
		params.put("amount", inputMoney);
		if (mPakageBean != null) {
			// The bonus id is sent only when a bonus passed the checks in onActivityResult.
			params.put("bountry_id", mPakageBean.bounty_id);
		}
		HttpUtil.getInstance().post(this, "https://api.loanapp.example/phone/trust/tender", params,
				new RequestListener<JSONObject>() {
			@Override
			public void onSuccess(int httpStatusCode, JSONObject responseJson) {
				closeProgressDialog();
				// A successful reply carries a URL for finishing payment; the screen opens it and
				// then closes itself.
				String url = responseJson.optJSONObject("data").optString("url");
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent(BidsEnsureActivity.this, WebViewActivity.class);
					intent.putExtra(WebViewActivity.URL_KEY, url);
					startActivity(intent);
					finish();
				} else {
					ToastUtil.show(BidsEnsureActivity.this, "购买发生错误，请重试");
				}
			}

			@Override
			public void onFailed(int httpStatusCode, Throwable error, JSONObject responseJson) {
				closeProgressDialog();
				ToastUtil.show(BidsEnsureActivity.this, ResponseUtil.getReponseMsg(BidsEnsureActivity.this, responseJson));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the bonus picker's result (request 1000), with a PackageBean under
		// "package".
		if (resultCode == RESULT_OK && requestCode == 1000 && data != null && data.getSerializableExtra("package") != null) {
			PackageBean bean = (PackageBean) data.getSerializableExtra("package");
			String money = mEtInvest.getText().toString();
			if (TextUtils.isEmpty(money)) {
				ToastUtil.show(this, "请输入投资金额");
				return;
			}
			// The bonus's minimum investment is compared with the amount in the field now, e.g. a
			// bonus needing 2000 against 1000 is rejected.
			if (Double.parseDouble(bean.bounty_tender_min_money) > Double.parseDouble(money)) {
				// 不满足使用条件
				ToastUtil.show(this, "红包不满足使用条件");
			} else {
				// For day-based loans the bonus period must not exceed the loan's day count, e.g.
				// period "15" rejects a bonus with period 20.
				if ("5".equals(mLoanDetail.repay_type)) {
					// 按天数
					if (Integer.parseInt(bean.bounty_tender_period) > Integer.parseInt(mLoanDetail.period)) {
						ToastUtil.show(this, "红包不满足使用条件");
						return;
					}
				}

				// This check applies to every loan type and multiplies the period by 30, so a
				// 3-month loan allows bonus periods up to 90.
				if (Integer.parseInt(bean.bounty_tender_period) > (Integer.parseInt(mLoanDetail.period) * 30)) {
					ToastUtil.show(this, "红包不满足使用条件");
					return;
				}

				mPakageBean = bean;
				// Label and stored bonus change only after every check passes; a rejected pick
				// leaves any earlier choice in place.
				mTvPkgName.setText(mPakageBean.amount + "元红包");
			}
		}
	}
}

/*
 * Shows the signed-in member's account summary and sends the user on to account-related screens.
 * On each onResume it checks Constant.mLoginInfo. With a login, it hides the tip overlay and
 * fetches member-centre data, which setView writes into the labels and into the static
 * mAccountInfo. Without one, it shows placeholder text and the overlay. onClick reads mAccountInfo
 * to decide whether to start an activity, open a web page or show the open-account dialog, and
 * both dialogs lead to openAccount, which asks the server for a page URL and opens it in
 * WebViewActivity.
 */
package com.project.dlcat.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.BaseFragment;
import com.project.dlcat.base.Constant;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.bitmap.ImageLoader;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.login.FastLoginActivity;
import com.project.dlcat.personal.CardPackageActivity;
import com.project.dlcat.personal.FundRecordActivity;
import com.project.dlcat.personal.HelpCenterActivity;
import com.project.dlcat.personal.MyBankCardActivity;
import com.project.dlcat.personal.MyInvestmentActivity;
import com.project.dlcat.personal.PayBackPlanActivity;
import com.project.dlcat.personal.PersonalSettingActivity;
import com.project.dlcat.personal.RechargeActivity;
import com.project.dlcat.personal.SettingActivity;
import com.project.dlcat.personal.WithdrawActivity;
import com.project.dlcat.utils.H5Utils;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.utils.view.ViewUtils;
import com.project.dlcat.widget.AlertDialog;
import com.project.dlcat.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MineFragment extends BaseFragment {

    @ViewInject(R.id.tv_user_name)
    private TextView mTvName;

    @ViewInject(R.id.iv_user_image)
    private CircleImageView mUserImage;

    @ViewInject(R.id.can_use_money)
    private TextView mTvCanUse;

    @ViewInject(R.id.need_to_get)
    private TextView mTvWillGet;

    @ViewInject(R.id.tv_total_income)
    private TextView mTvIncome;

    /**
     * Overlay shown while nobody is logged in; onResume toggles its visibility.
     */
    @ViewInject(R.id.tip_content)
    private View mTipContent;

    /**
     * Static, so the last loaded account is shared by every instance of this fragment and read by
     * onClick as the gate for most account actions; it is only assigned when setView receives a
     * non-null bean.
     */
    public static AccountInfoBean mAccountInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        // Fills the @ViewInject fields and binds the @OnClick method, so it must run before
        // mTipContent is used below.
        ViewUtils.inject(this, view);
        // Returning true consumes every touch on the overlay, so while it is visible taps do not
        // reach the views beneath it.
        mTipContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    /**
     * Posts to the trust-login endpoint and, when the response's "data" string is non-empty,
     * passes that string to WebViewActivity under CONTENT_KEY as page content, whereas openAccount
     * passes a URL under URL_KEY; failures show the server message as a toast.
     */
    private void getWebAccount() {
        HttpUtil.getInstance().post(getActivity(), "https://api.service.example/phone/trust/trustLogin", new RequestParams(),
            new RequestListener<JSONObject>() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (!TextUtils.isEmpty(response.optString("data"))) {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra(WebViewActivity.CONTENT_KEY, response.optString("data"));
                        startActivity(intent);
                    }
                }

                @Override
                public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                    ToastUtil.show(getContext(), ResponseUtil.getReponseMsg(getContext(), response));
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, so the summary is reloaded after coming back from
        // the login, recharge or withdraw screens.
        if (Constant.mLoginInfo != null) {
            mTipContent.setVisibility(View.GONE);
            getUserInfo();
        } else {
            setNotLoginView();
            mTipContent.setVisibility(View.VISIBLE);
        }
    }

    /***** get user information */

    private void getUserInfo() {
        // On success ResponseUtil converts the response to an AccountInfoBean and setView shows
        // it, falling back to placeholders when the conversion yields null.
        HttpUtil.getInstance().post(getActivity(), "https://api.service.example/phone/member/memberCenter", new RequestParams(), new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                AccountInfoBean bean = ResponseUtil.getReponseBean(response, AccountInfoBean.class);
                setView(bean);
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                // A failed request leaves the current labels in place unless the login was dropped
                // in the meantime, in which case the placeholders are shown.
                if (Constant.mLoginInfo == null) {
                    setNotLoginView();
                }
            }
        });
    }

    /**
     * Resets the summary to "- -" placeholders, clears the name and asks ImageLoader to display a
     * null image in the avatar view.
     */
    private void setNotLoginView() {
        mTvIncome.setText("- -");
        mTvName.setText("");
        mTvWillGet.setText("- -");
        mTvCanUse.setText("- -");
        ImageLoader.getInstance(getActivity()).displayImage(null, mUserImage);
    }


    public void setView(AccountInfoBean bean) {
        if (bean != null) {
            mAccountInfo = bean;
            mTvName.setText(mAccountInfo.member_name);
            ImageLoader.getInstance(getActivity()).displayImage(mAccountInfo.avatar, mUserImage);
            // Empty amount strings are shown as "0.00", so the labels never go blank for a loaded
            // account.
            mTvWillGet.setText(TextUtils.isEmpty(bean.wait_income_amount) ? "0.00" : bean.wait_income_amount);
            mTvCanUse.setText(TextUtils.isEmpty(bean.balance_amount) ? "0.00" : bean.balance_amount);
            mTvIncome.setText(TextUtils.isEmpty(bean.total_amount) ? "0.00" : bean.total_amount);

            // isShowTips limits the open-account reminder to once per fragment instance, and it
            // only appears when is_open_bank is exactly "0"; later refreshes with the same value
            // do not show it again.
            if (!isShowTips && "0".equals(bean.is_open_bank)) {
                isShowTips = true;
                showAccountTipsDialog();
            }
        } else {
            setNotLoginView();
        }
    }

    /**
     * Set to true the first time the reminder dialog is shown; nothing in this class sets it back
     * to false.
     */
    private boolean isShowTips = false;

    /**
     * Builds the reminder dialog from layout_account_tip; back presses and outside taps cannot
     * dismiss it, so the user must tap close_image, or open_account, which continues into
     * openAccount.
     */
    private void showAccountTipsDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(getContext(), R.layout.layout_account_tip, null);
        view.findViewById(R.id.close_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.open_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openAccount();
            }
        });
        dialog.setContentView(view);
        // The width is four fifths of the screen (a 1080 px wide screen gives 864 px) and the
        // height wraps the content; this is set after setContentView and before show.
        dialog.getWindow().setLayout(getResources().getDisplayMetrics().widthPixels * 4 / 5,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @OnClick({R.id.btn_login, R.id.setting_content, R.id.info_content, R.id.tv_withdraw, R.id.tv_recharge,
        R.id.invest_record_calender, R.id.invest_record, R.id.finacial_record, R.id.bank_card_content,
        R.id.red_pkg_content, R.id.iv_user_image, R.id.help_center_content,R.id.tv_user_name})
    public void onClick(View view) {
        // Stays null for branches that only show a dialog, open a web page or are blocked by a
        // missing account, so the start step at the end is skipped for them.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.btn_login:
                intent = new Intent(getActivity(), FastLoginActivity.class);
                break;
            case R.id.iv_user_image:
            case R.id.tv_user_name:
                // This entry, like settings, fund statistics, withdraw, recharge and bank card,
                // does nothing while mAccountInfo is null.
                if (mAccountInfo != null) {
                    MobclickAgent.onEvent(getContext(), "Action_Me_userInfo");
                    intent = new Intent(getActivity(), PersonalSettingActivity.class);
                }
                break;
            case R.id.setting_content:
                if (mAccountInfo != null)
                    intent = new Intent(getActivity(), SettingActivity.class);
                break;
            case R.id.info_content:
                if (mAccountInfo != null) {
                    MobclickAgent.onEvent(getContext(), "Action_Me_moneyBox");
                    H5Utils.jumpUrl(getActivity(), "/fundStatistics/fund-statistics.html");
                }
                break;
            case R.id.tv_withdraw:  //提现
                if (mAccountInfo != null) {
                    // Withdrawal needs is_open_bank to be exactly "1"; any other value, including
                    // null, shows the open-account dialog instead.
                    if ("1".equals(mAccountInfo.is_open_bank)) {
                        intent = new Intent(getActivity(), WithdrawActivity.class);
                    } else
                        showOpenAccount();
                }
                break;
            case R.id.tv_recharge: //充值
                if (mAccountInfo != null) {
                    MobclickAgent.onEvent(getContext(), "Action_Me_recharge_recharge");
                    // Recharge checks the other way round. Only "0" shows the open-account dialog,
                    // so a null or other value falls through to the bank-card check, and
                    // bank_account must be non-empty to reach RechargeActivity.
                    if ("0".equals(mAccountInfo.is_open_bank))
                        showOpenAccount();
                    else if (TextUtils.isEmpty(mAccountInfo.bank_account)) {
                        // Alert asking the user to bind a bank card before recharging; no activity
                        // is started on this path.
                        AlertDialog dialog = new AlertDialog(getContext()).builder();
                        dialog.setMsg("请绑定银行卡再充值");
                        dialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        dialog.show();
                    } else {
                        intent = new Intent(getActivity(), RechargeActivity.class);
                    }
                }
                break;
            case R.id.invest_record: //投资记录
                // The investment, repayment-plan, fund-record, card-package and help-centre
                // entries start their screens without checking mAccountInfo, so the extra added
                // below may be null for them.
                intent = new Intent(getActivity(), MyInvestmentActivity.class);
                break;
            case R.id.invest_record_calender://回款记录
                intent = new Intent(getActivity(), PayBackPlanActivity.class);
                break;
            case R.id.finacial_record: //资金记录
                intent = new Intent(getContext(), FundRecordActivity.class);
                intent.putExtra("type", "all");
                break;
            case R.id.bank_card_content: //银行卡
                // The analytics event is logged before the null check, so it is recorded even when
                // no account is loaded.
                MobclickAgent.onEvent(getActivity(), "Action_Me_userInfo_myBankCard");
                if (mAccountInfo == null)
                    break;
                if ("1".equals(mAccountInfo.is_open_bank))
                    intent = new Intent(getActivity(), MyBankCardActivity.class);
                else
                    showOpenAccount();
                break;
            case R.id.red_pkg_content: //卡券包
                intent = new Intent(getActivity(), CardPackageActivity.class);
                break;
            case R.id.help_center_content://帮助中心
                MobclickAgent.onEvent(getContext(), "Action_Me_question");
                intent = new Intent(getContext(), HelpCenterActivity.class);
                break;
        }
        if (intent != null) {
            // Every started screen gets the current mAccountInfo under "accountInfo", which is
            // null when no account has been loaded.
            intent.putExtra("accountInfo", mAccountInfo);
            startActivity(intent);
        }
    }

    /**
     * Same dialog setup as showAccountTipsDialog but built from layout_open_account;
     * do_not_open_account only dismisses, and open_account dismisses and continues into
     * openAccount.
     */
    private void showOpenAccount() {
        final Dialog dialog = new Dialog(getContext(), R.style.dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(getContext(), R.layout.layout_open_account, null);
        view.findViewById(R.id.do_not_open_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.open_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openAccount();
            }
        });
        dialog.setContentView(view);
        dialog.getWindow().setLayout(getResources().getDisplayMetrics().widthPixels * 4 / 5,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Needs the host activity to be a BaseActivity, because it is cast to show and close the
     * progress dialog; the dialog is closed on both success and failure.
     */
    private void openAccount() {
        ((BaseActivity) getActivity()).showProgressDialog(false);
        HttpUtil.getInstance().post(getActivity(), "https://api.service.example/phone/trust/register", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                ((BaseActivity) getActivity()).closeProgressDialog();
                JSONObject data = response.optJSONObject("data");
                // A missing "data" object and an empty "url" both lead to the retry toast instead
                // of opening the web view.
                String url = data == null ? null : data.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL_KEY, url);
                    startActivity(intent);
                } else
                    ToastUtil.show(getContext(), "获取数据失败，请重试");
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                ((BaseActivity) getActivity()).closeProgressDialog();
                ToastUtil.show(getContext(), ResponseUtil.getReponseMsg(getContext(), response));
            }
        });
    }
}

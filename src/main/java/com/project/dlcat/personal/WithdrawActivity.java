/*
 * Withdrawal screen. It loads the withdrawable balance and then the bound bank card, and posts the
 * typed amount to a withdraw endpoint whose returned URL opens in WebViewActivity. The balance is
 * kept in mCashMoney and shown to two decimals. getBankCard runs only after the balance request
 * succeeds, and its success closes the loading view. The text watcher trims input to two decimals
 * and enables the withdraw button only for amounts above 2 and no more than the balance. Opening
 * the withdraw page also finishes this screen.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.H5Utils;
import com.project.dlcat.utils.NumberUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity {
    @ViewInject(R.id.tv_money)
    private TextView mTvMoney;
    @ViewInject(R.id.et_withdraw_money)
    private EditText mEtMoney;
    @ViewInject(R.id.bank_card_info)
    private TextView mTvBankInfo;
    @ViewInject(R.id.service_charge)
    private TextView mTvServiceCharge;
    @ViewInject(R.id.btn_withdraw)
    private Button mBtnWithdraw;
    /**
     * Withdrawable balance string from the last balance response, null until it arrives. The
     * watcher treats null or empty as zero, so the button stays disabled before loading.
     */
    private String mCashMoney;
    @Override
    public int getContentView() {
        return R.layout.activity_withdraw;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.account_withdraw);
        setRightText("提现记录");
        mEtMoney.addTextChangedListener(editWatcher);
        // Html.fromHtml lets the fee string resource carry markup for styling.
        mTvServiceCharge.setText(Html.fromHtml(getString(R.string.single_service_charge)));
        getWidthDrawMoney();
    }

    private void getWidthDrawMoney(){
        // The progress view opened here is closed in getBankCard's success, because the two
        // requests run one after the other.
        showProgress(false,false);
        HttpUtil.getInstance().post(this, "https://api.service.example/phone/trust/accountBalance", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The balance sits two levels deep, at data.data.withdraw_balance.
                mCashMoney=response.optJSONObject("data").optJSONObject("data").optString("withdraw_balance");
                // An empty balance shows as "¥0.00". Otherwise it is parsed and formatted by
                // NumberUtil.formatTwo, e.g. "12.5" becomes "¥" followed by the two-decimal form
                // of 12.5.
                mTvMoney.setText("¥"+(TextUtils.isEmpty(mCashMoney)?"0.00":NumberUtil.formatTwo(Double.parseDouble(mCashMoney))));
                // Card loading is chained after the balance, so both results are in place before
                // the loading view closes.
                getBankCard();
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                showFailedView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getWidthDrawMoney();
                    }
                });
            }
        });
    }
    BankCardBean bankCardBean;
    /**
     * Uses the same request and label rule as the recharge screen: the first bound card, shown as
     * its name plus the last four account characters.
     */
    private void getBankCard(){
        RequestParams params = new RequestParams();
        HttpUtil.getInstance().post(this, "https://api.service.example/phone/bank/index", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                JSONObject jsonObject=response.optJSONObject("data");
                mTvBankInfo.setText("");
                if (jsonObject.optInt("is_bind")==1){
                    Gson gson=new Gson();
                    List<BankCardBean> list=gson.fromJson(jsonObject.optJSONArray("bank_info").toString(),new TypeToken<List<BankCardBean>>(){}.getType());
                    if (list.size()>0){
                        bankCardBean=list.get(0);
                        mTvBankInfo.setText(bankCardBean.name+"("+bankCardBean.account.substring(bankCardBean.account.length()-4,bankCardBean.account.length())+")");
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                // Retrying from the failed view repeats only the card request, not the balance
                // request.
                showFailedView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBankCard();
                    }
                });
            }
        });
    }

    @OnClick({R.id.right_text,R.id.btn_withdraw,R.id.widthdraw_question})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.widthdraw_question:
                // Opens the withdraw help page through H5Utils with a relative path.
                H5Utils.jumpUrl(this,"/help/WithDrawHelp.html");
                break;
            case R.id.btn_withdraw:
                MobclickAgent.onEvent(this,"Action_Me_withDraw_withDraw");

                // The amount is sent as typed. The watcher has already limited it to two decimals
                // and enables the button only for values above 2 up to the balance.
                String money=mEtMoney.getText().toString().trim();
                getWithdrawUrl(money);
                break;
            case R.id.right_text:
                //跳转提现记录
                Intent intent=new Intent(this, FundRecordActivity.class);
                intent.putExtra("type","draw");
                startActivity(intent);
                break;
        }
    }

    private void getWithdrawUrl(String money){
        showProgressDialog(true);
        RequestParams params = new RequestParams();
        params.put("amount",money);
        HttpUtil.getInstance().post(mContext, "https://api.service.example/phone/trust/withdraw", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                String url=response.optJSONObject("data").optString("url");
                if(TextUtils.isEmpty(url)){
                    ToastUtil.show(mContext,"数据获取错误");
                }else {
                    Intent intent=new Intent(mContext,WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL_KEY,url);
                    startActivity(intent);
                    // Unlike the recharge screen, this one closes as soon as the withdraw page is
                    // started.
                    finish();
                }
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext,response));
            }
        });
    }




    private TextWatcher editWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String inputValue = s.toString();
            if (!TextUtils.isEmpty(inputValue)) {
                // an empty balance counts as zero, as in the balance display
                double balance = TextUtils.isEmpty(mCashMoney) ? 0 : Double.parseDouble(mCashMoney);
                //防止出现....的输入，成单个点处理
                if (".".equals(inputValue)) {
                    s.clear();
                } else if (inputValue.contains(".")) {
                    // The split is on a literal dot. "12.345" gives ["12","345"], so the text from
                    // index 2+3=5 onward is removed, leaving "12.34". "12." gives only ["12"] and
                    // is left as it is.
                    String[] vals = inputValue.split("\\.");
                    //优先判断是否有两位小数输入，有的话 取消后面的输入
                    if (vals.length == 2 && vals[1].length() > 2) {
                        s.replace(inputValue.indexOf(".") + 3, s.length(), "");
                    }
                    // The replace above re-enters the watcher with the shortened text, which runs
                    // this same check again. "12." parses as 12.0.
                    double curValue = Double.parseDouble(s.toString());
                    // The button is enabled only for amounts above 2 and no more than the balance.
                    // With a balance of 100, "2" stays disabled, "2.01" and "100" enable it, and
                    // "100.01" does not.
                    if (curValue > 2 && curValue <= balance) {
                        mBtnWithdraw.setEnabled(true);
                    } else {
                        mBtnWithdraw.setEnabled(false);
                    }
                } else {
                    // Whole-number input follows the same range rule as decimal input.
                    double curValue = Double.parseDouble(s.toString());
                    if (curValue > 2 && curValue <= balance) {
                        mBtnWithdraw.setEnabled(true);
                    } else {
                        mBtnWithdraw.setEnabled(false);
                    }
                }
            } else {
                mBtnWithdraw.setEnabled(false);
            }
        }
    };

}

/*
 * Lets the user top up the account. On start it fetches the bound bank cards and shows the first
 * card's name with the last four characters of its account. On next, it checks the typed amount
 * and the loaded card, then posts both to the recharge endpoint and opens the returned URL in
 * WebViewActivity. The card from getBankCard is kept in bankBean and read by getRechargeUrl, so
 * recharging needs a successful card fetch first. The text watcher only decides whether the next
 * button is enabled.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class RechargeActivity extends BaseActivity {

    @ViewInject(R.id.bank_card_info)
    private TextView mTvBankInfo;
    @ViewInject(R.id.bank_limited)
    private TextView mTvBankLimited;
    @ViewInject(R.id.btn_next_step)
    private Button mBtnNext;
    @ViewInject(R.id.et_input_money)
    private EditText mEtMoney;

    @Override
    public int getContentView() {
        return R.layout.activity_recharge;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.recharge_account);
        setRightText("充值记录");
        // With the watcher registered here, the next button's enabled state follows the field from
        // the first edit on. Before any edit it keeps whatever state the layout gives it.
        mEtMoney.addTextChangedListener(mTextWatcher);

        // Card loading starts as soon as the screen is set up. Until it succeeds, bankBean stays
        // null and the next step refuses to recharge.
        getBankCard();
    }

    /**
     * First bound card from the last successful getBankCard response. It is null until then and is
     * left unchanged when the response reports no bound card or an empty list.
     */
    BankCardBean bankBean;
    private void getBankCard(){
        showProgress(false,false);
        RequestParams params = new RequestParams();
        HttpUtil.getInstance().post(this, "https://api.service.example/phone/bank/index", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                JSONObject jsonObject=response.optJSONObject("data");
                // The label is cleared before parsing, so a response without a bound card leaves
                // it blank rather than showing an earlier value.
                mTvBankInfo.setText("");
                // Only is_bind equal to 1 counts as bound. Any other value, or a missing key
                // (optInt gives 0), skips parsing.
                if (jsonObject.optInt("is_bind")==1){
                    Gson gson=new Gson();
                    // Gson needs the TypeToken to build a List of BankCardBean, because a generic
                    // list type cannot be given as a plain class.
                    List<BankCardBean> list=gson.fromJson(jsonObject.optJSONArray("bank_info").toString(),new TypeToken<List<BankCardBean>>(){}.getType());
                    if(list.size()>0){
                        bankBean=list.get(0);
                        // The label is the name plus the last four characters of the account. For
                        // example, account "12345678" with name "X" shows "X(5678)".
                        mTvBankInfo.setText(bankBean.name+"("+bankBean.account.substring(bankBean.account.length()-4,bankBean.account.length())+")");
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                // The retry click on the failed view calls getBankCard again, so the card can be
                // reloaded without leaving the screen.
                showFailedView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBankCard();
                    }
                });
            }
        });
    }

    @OnClick({R.id.right_text,R.id.btn_next_step})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.right_text:
                MobclickAgent.onEvent(this, "Action_Me_recharge_limt");
                Intent intent=new Intent(this, FundRecordActivity.class);
                // The type extra is "recharge" here, while WithdrawActivity opens the same record
                // screen with "draw".
                intent.putExtra("type","recharge");
                startActivity(intent);
                break;
            case R.id.btn_next_step:
                String money=mEtMoney.getText().toString().trim();
                // A lone "." passes the emptiness check, so it is rejected separately. Any other
                // text goes on as typed, with no numeric parsing here.
                if (TextUtils.isEmpty(money)||".".equals(money)){
                    ToastUtil.show(mContext,"请输入充值金额");
                    return;
                }
                // This check comes after the amount check, so an empty amount is reported first.
                // bankBean is set only once getBankCard has found a bound card.
                if (bankBean == null) {
                    ToastUtil.show(mContext,"请绑定银行卡再充值");
                    return;
                }
                getRechargeUrl(money);
                break;
        }

    }

    /**
     * Sends the chosen card's bank_nid and name, the amount and a fixed recharge_type of "1".
     * Callers must ensure bankBean is non-null, as onClick does.
     */
    private void getRechargeUrl(String money){

        showProgressDialog(true);
        RequestParams params = new RequestParams();
        params.put("bank_id_no",bankBean.bank_nid);
        params.put("bank_name",bankBean.name);
        params.put("amount", money);
        params.put("recharge_type", "1");
        HttpUtil.getInstance().post(mContext, "https://api.service.example/phone/trust/recharge", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // An empty or missing url (optString then returns "") shows an error toast instead
                // of opening the web view.
                String url=response.optJSONObject("data").optString("url");
                if(TextUtils.isEmpty(url)){
                    ToastUtil.show(mContext,"获取数据错误");
                }else {
                    Intent intent=new Intent(mContext, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL_KEY,url);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                // The toast text is built by ResponseUtil from the failed response.
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext,response));
            }
        });
    }



    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text, even "." or spaces, enables the button. onClick does the
            // stricter checks.
            if (s.length()>0){
                mBtnNext.setEnabled(true);
            }else {
                mBtnNext.setEnabled(false);
            }
        }
    };




}

/*
 * Runs the bank-card change flow in two verified steps. First the user requests an SMS code to the
 * phone reserved on the current card. Then they enter the new card, bank, province and city and
 * reserved phone, and request a second code. Each code request stores the server's returned
 * sms_seq as the tag of its code EditText, disables its button and starts a countdown on the
 * shared Handler. The submit button checks every piece in a fixed order and posts both codes, both
 * sequences, the card, the bank id and the area codes. On success it returns RESULT_OK and closes.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.invest.LimitBean;
import com.project.dlcat.invest.LimitListActivity;
import com.project.dlcat.utils.PatternUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.area.AreaBean;
import com.project.dlcat.utils.area.AreaSelectActivity;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

/**
 * 更换银行卡
 */
public class ChangeBankCardActivity extends BaseActivity {

    @ViewInject(R.id.edit_code)
    EditText mEtCode;
    @ViewInject(R.id.bank_card_number)
    EditText mEtBankCardNumber;
    @ViewInject(R.id.get_old_code)
    TextView mTvGetCode;
    @ViewInject(R.id.old_phone_number)
    TextView mTvOldPhone;
    @ViewInject(R.id.province_name)
    TextView mTvProvince;
    @ViewInject(R.id.city_name)
    TextView mTvCity;
    @ViewInject(R.id.phone_number)
    EditText mEtPhoneNumber;
    @ViewInject(R.id.open_bank_name)
    TextView mTvBankName;
    @ViewInject(R.id.edit_new_code)
    EditText mEtNewCode;
    @ViewInject(R.id.get_new_code)
    TextView mTvGetNewCode;

    /**
     * Filled only by the area picker result (request 1000); both stay null until the user picks an
     * area, and submit refuses to proceed while either is null.
     */
    private AreaBean mProvince, mCity;
    /**
     * Countdown length in one-second ticks, used as the starting and reset value of both counters.
     */
    private final int MAX_TIME = 60;
    /**
     * Counter for the new-phone code button; timeOld below does the same for the old-phone button,
     * so the two countdowns run independently.
     */
    private int time = MAX_TIME;
    private int timeOld = MAX_TIME;
    /**
     * Message codes that let one Handler drive both countdowns; each branch only touches its own
     * counter and button.
     */
    private final int TIME_COUNT = 1000;
    private final int TIME_COUNT_OLD = 1001;
    /**
     * Each tick decrements its counter and, while it stays above zero, shows it and reposts itself
     * one second later. Starting from 60, the first message sent by getCode shows 59, later ticks
     * show 58 down to 1, and the tick that reaches 0 restores the label and re-enables the button.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case TIME_COUNT:
                    time--;
                    if (time <= 0)
                    {
                        mTvGetNewCode.setText(R.string.get_code);
                        mTvGetNewCode.setEnabled(true);
                        // Drops any still-queued tick of this countdown so it cannot keep running
                        // after the reset.
                        mHandler.removeMessages(TIME_COUNT);
                        // Reset so the next code request counts down from the full 60 again.
                        time = MAX_TIME;
                    }
                    else
                    {
                        mTvGetNewCode.setText(getString(R.string.time_down,time));
                        mHandler.sendEmptyMessageDelayed(TIME_COUNT,1000);
                    }
                    break;
                case TIME_COUNT_OLD:
                    timeOld--;
                    if (timeOld <= 0)
                    {
                        mTvGetCode.setText(R.string.get_code);
                        mTvGetCode.setEnabled(true);
                        mHandler.removeMessages(TIME_COUNT_OLD);
                        timeOld = MAX_TIME;
                    }
                    else
                    {
                        mTvGetCode.setText(getString(R.string.time_down,timeOld));
                        mHandler.sendEmptyMessageDelayed(TIME_COUNT_OLD,1000);
                    }
                    break;
            }
        }
    };

    @Override
    public int getContentView() {
        return R.layout.activity_change_user_bank_card;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle("更换银行卡");
        // The caller must pass the current card under "bankCard"; its reserve_phone is shown here
        // and reused with its card id when requesting the old-phone code.
        bankCardBean = (BankCardBean) getIntent().getSerializableExtra("bankCard");
        mTvOldPhone.setText(bankCardBean.reserve_phone);
    }

    BankCardBean bankCardBean;

    @OnClick({R.id.get_old_code, R.id.open_bank_name, R.id.area_content, R.id.get_new_code, R.id.all_bank, R.id.btn_open_account})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.get_old_code:
                // The old-phone code always goes to the current card's reserved phone and card id,
                // not to anything typed on this screen.
                getCode(bankCardBean.reserve_phone,bankCardBean.bank_card_id,true);
                break;
            case R.id.open_bank_name://所有开户银行
            {
                // Opens the bank list in selection mode; the chosen bank comes back under request
                // code 1001 and sets both the bank name text and its bank_nid tag.
                Intent intent = new Intent(this,LimitListActivity.class);
                intent.putExtra("isSelectedMode",true);
                startActivityForResult(intent,1001);
            }
                break;
            case R.id.area_content:
                //弹出省市区
                Intent city = new Intent(this, AreaSelectActivity.class);
                // Asks the area picker for two levels; onActivityResult reads them back as
                // firstBean (province) and secondBean (city).
                city.putExtra("selectedLeavel",2);
                startActivityForResult(city, 1000);
                break;
            case R.id.get_new_code: {
                String phone = mEtPhoneNumber.getText().toString();
                String bankCard = mEtBankCardNumber.getText().toString();
                // Before requesting the new-phone code, the phone must pass
                // PatternUtil.checkPhone, and the card number is only checked for being non-empty.
                if (!PatternUtil.checkPhone(phone)) {
                    ToastUtil.show(this, "请输入正确的手机号码");
                    return;
                }
                if (TextUtils.isEmpty(bankCard)) {
                    ToastUtil.show(this, "请输入正确的银行卡卡号");
                    return;
                }
                getCode(phone, bankCard, false);
            }
                break;
            case R.id.all_bank:
                // Opens the same bank list without selection mode and without requesting a result,
                // so nothing on this screen changes.
                startActivity(new Intent(this, LimitListActivity.class));
                break;
            case R.id.btn_open_account:
            {
                String bank = mEtBankCardNumber.getText().toString();
                String phoneNumber = mEtPhoneNumber.getText().toString();
                String code = mEtCode.getText().toString();
                String newCode = mEtNewCode.getText().toString();
                // The tag is the sms_seq saved by a successful old-phone code request, so a null
                // tag means no code has been requested yet.
                if (mEtCode.getTag() == null)
                {
                    ToastUtil.show(this,"请获取原手机验证码");
                    return;
                }
                if (TextUtils.isEmpty(code))
                {
                    ToastUtil.show(this,"请输入原手机验证码");
                    return;
                }
                if (TextUtils.isEmpty(bank))
                {
                    ToastUtil.show(this,"请输入银行卡号码");
                    return;
                }
                // This tag holds the bank_nid from the bank picker; the text alone is not enough,
                // because submit sends the tag.
                if (mTvBankName.getTag() == null)
                {
                    ToastUtil.show(this,"开户行信息获取失败，请重新输入银行卡号");
                    return;
                }
                if (mProvince == null || mCity == null)
                {
                    ToastUtil.show(this,"请选择开户地址");
                    return;
                }
                if (TextUtils.isEmpty(phoneNumber))
                {
                    ToastUtil.show(this,"请输入银行预留手机号码");
                    return;
                }
                if (mEtNewCode.getTag() == null)
                {
                    ToastUtil.show(this,"请获取验证码");
                    return;
                }
                if (TextUtils.isEmpty(newCode))
                {
                    ToastUtil.show(this,"请输入验证码");
                    return;
                }
                // The argument order here must match the indices read in changeAccount: old code,
                // old sequence, card, bank id, phone, new code, new sequence.
                changeAccount(code,mEtCode.getTag().toString(),bank,mTvBankName.getTag().toString(),phoneNumber,newCode,mEtNewCode.getTag().toString());
            }
                break;
        }
    }

    /**
     * Reads exactly seven positional strings, and the area codes come from mProvince and mCity, so
     * the caller must have checked that both are set.
     */
    private void changeAccount(String ... params)
    {
        showProgressDialog(false);
        RequestParams requestParams = new RequestParams();
        //旧手机预留验证码
        requestParams.put("old_sms_code",params[0]);
        //旧手机预留序列号
        requestParams.put("old_sms_seq",params[1]);
        //银行卡号
        requestParams.put("bank_card_id",params[2]);
        //开户行标识码
        requestParams.put("bank_nid",params[3]);
        //新手机号码
        requestParams.put("phone",params[4]);
        //新手机验证码
        requestParams.put("sms_code",params[5]);
        //新手机序列号
        requestParams.put("sms_seq",params[6]);

        requestParams.put("prov_id",mProvince.area_code);
        requestParams.put("area_id",mCity.area_code);
        // On success the server message is shown, RESULT_OK is set and the screen closes. On
        // failure only the message is shown, and the screen stays open for another try.
        HttpUtil.getInstance().post(this, "https://api.lendapp.example/phone/trust/bindBankCard", requestParams, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(ChangeBankCardActivity.this, ResponseUtil.getReponseMsg(ChangeBankCardActivity.this, response));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(ChangeBankCardActivity.this, ResponseUtil.getReponseMsg(ChangeBankCardActivity.this, response));
            }
        });
    }

    /**
     * isOld chooses the request type ("3" for the old phone, "4" for the new one) and which
     * EditText tag, button and countdown receive the result.
     */
    private void getCode(String phone, String bankCard, final boolean isOld) {
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        if (isOld){
            params.put("type", "3");//旧手机
        }
        else {
            params.put("type", "4");
        }
        params.put("bank_card_id", bankCard);
        HttpUtil.getInstance().post(this, "https://api.lendapp.example/phone/trust/sendSmsCode", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // The returned sms_seq is kept as the EditText tag and later sent by changeAccount
                // as old_sms_seq or sms_seq alongside the typed code.
                JSONObject data = response.optJSONObject("data");
                if (isOld) {
                    mEtCode.setTag(data.optString("sms_seq"));
                    // The button stays disabled until the Handler's countdown reaches zero or
                    // onPause resets it.
                    mTvGetCode.setEnabled(false);
                    mHandler.sendEmptyMessage(TIME_COUNT_OLD);
                }
                else
                {
                    mEtNewCode.setTag(data.optString("sms_seq"));
                    mTvGetNewCode.setEnabled(false);
                    mHandler.sendEmptyMessage(TIME_COUNT);
                }
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
            }
        });
    }

    /**
     * Leaving the screen stops both countdowns, unlocks the buttons and resets the counters, so the
     * next countdown starts from MAX_TIME.
     */
    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeMessages(TIME_COUNT);
        mHandler.removeMessages(TIME_COUNT_OLD);
        mTvGetCode.setText(R.string.get_code);
        mTvGetCode.setEnabled(true);
        mTvGetNewCode.setText(R.string.get_code);
        mTvGetNewCode.setEnabled(true);
        time = MAX_TIME;
        timeOld = MAX_TIME;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or missing data leaves the previous bank or area choice untouched.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode)
            {
                // Request codes match the ones passed to startActivityForResult in onClick: 1000
                // for the area picker, 1001 for the bank list.
                case 1000: {
                    mProvince = (AreaBean) data.getSerializableExtra("firstBean");
                    mCity = (AreaBean) data.getSerializableExtra("secondBean");
                    mTvProvince.setText(mProvince.name);
                    mTvCity.setText(mCity.name);
                }
                break;
                case 1001:
                {
                    LimitBean bean = (LimitBean) data.getSerializableExtra("bank");
                    mTvBankName.setText(bean.bank_name);
                    mTvBankName.setTag(bean.bank_nid);
                }
                break;
            }
        }
    }
}

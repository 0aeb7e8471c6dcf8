/*
 * Collects the data for opening a depository account and submits it. The bank is picked through
 * LimitListActivity (request 1001), and its bank_nid is stored as the tag of mTvBankName. Province
 * and city come from AreaSelectActivity (request 1000). The get-code button requests an SMS,
 * stores the returned sms_seq as the tag of mEtCode, and runs a one-second countdown through
 * mHandler. The submit button checks the fields in a fixed order, then posts everything, including
 * both tags and both area codes, to the register endpoint. It opens the returned URL in
 * WebViewActivity.
 */
package com.project.dlcat.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.invest.LimitBean;
import com.project.dlcat.invest.LimitListActivity;
import com.project.dlcat.utils.H5Utils;
import com.project.dlcat.utils.PatternUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.area.AreaBean;
import com.project.dlcat.utils.area.AreaSelectActivity;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

/**
 * 开通存管账户
 */
public class OpenAccountActivity extends BaseActivity {

    @ViewInject(R.id.user_name)
    EditText mEtName;

    @ViewInject(R.id.card_id)
    EditText mEtCardId;

    @ViewInject(R.id.bank_card_number)
    EditText mEtBankCardNumber;

    /**
     * Its tag holds the selected bank's bank_nid; while the tag is null, submission is refused.
     */
    @ViewInject(R.id.open_bank_name)
    TextView mTvBankName;

    /**
     * Its tag holds the sms_seq from the last successful code request, and submission requires it
     * to be non-null.
     */
    @ViewInject(R.id.edit_code)
    EditText mEtCode;

    @ViewInject(R.id.get_bank_code)
    TextView mTvGetCode;

    @ViewInject(R.id.phone_number)
    EditText mEtPhoneNumber;

    @ViewInject(R.id.agreement)
    TextView mTvAgreement;

    @ViewInject(R.id.province_name)
    TextView mTvProvince;

    @ViewInject(R.id.city_name)
    TextView mTvCity;

    /**
     * Set only from the area picker's result. Both must be non-null before submit, because
     * openAccount reads their area_code without a check.
     */
    private AreaBean mProvince, mCity;

    @ViewInject(R.id.failed_reason)
    TextView mTvReason;

    /**
     * The countdown length in one-second ticks.
     */
    private final int MAX_TIME = 60;
    private int time = MAX_TIME;
    /**
     * Used as the Message.what code for countdown ticks, not as a duration, even though the tick
     * delay below is also 1000 ms.
     */
    private final int TIME_COUNT = 1000;


    @Override
    public int getContentView() {
        return R.layout.activity_open_new_account;
    }

    /**
     * Each tick decrements time. While time is still positive, the handler shows the remaining
     * seconds and schedules the next tick in 1000 ms. At 0 it restores the label, re-enables the
     * button and resets time to 60. Traced from 60, the first tick shows 59 and the sixtieth
     * restores the button, so the label counts 59 down to 1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_COUNT:
                    time--;
                    if (time <= 0) {
                        mTvGetCode.setText(R.string.get_code);
                        mTvGetCode.setEnabled(true);
                        // Clears any tick still queued so a stale message cannot restart the
                        // countdown after the reset.
                        mHandler.removeMessages(TIME_COUNT);
                        time = MAX_TIME;
                    } else {
                        mTvGetCode.setText(getString(R.string.time_down, time));
                        mHandler.sendEmptyMessageDelayed(TIME_COUNT, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle("开通存管账户");

        // Characters at index 2 to 8 of the agreement text (end 9 exclusive) become a link that
        // opens the agreement page. setSpan throws if the text is shorter than 9 characters.
        String contentStr = mTvAgreement.getText().toString();
        SpannableString span = new SpannableString(contentStr);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                H5Utils.jumpUrl(mContext, "/agreement/Agreement_BankManager.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link is drawn purple with no underline instead of in the default link style.
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.purple));
            }
        }, 2, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvAgreement.setText(span);
        // LinkMovementMethod is what passes taps on the TextView to the ClickableSpan; without it
        // onClick never fires.
        mTvAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString failedReason = new SpannableString(mTvReason.getText().toString());
        // Characters 9 to 14 of the failed-reason text are styled like a link, but the onClick
        // does nothing.
        failedReason.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.purple));
            }
        }, 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvReason.setText(failedReason);
        mTvReason.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @OnClick({R.id.btn_open_account, R.id.all_bank, R.id.area_content, R.id.open_bank_name, R.id.get_bank_code})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_bank_name:
                Intent intent = new Intent(this, LimitListActivity.class);
                // Selection mode makes the bank list return a "bank" extra, which onActivityResult
                // reads under 1001. The all_bank case opens the same list without it and expects
                // no result.
                intent.putExtra("isSelectedMode", true);
                startActivityForResult(intent, 1001);
                break;
            case R.id.area_content:
                Intent intentArea = new Intent(this, AreaSelectActivity.class);
                // The extra key is spelled "selectedLeavel" as the picker reads it; the result
                // carries firstBean and secondBean, read as province and city.
                intentArea.putExtra("selectedLeavel", 2);
                startActivityForResult(intentArea, 1000);
                break;
            case R.id.all_bank:
                startActivity(new Intent(this, LimitListActivity.class));
                break;
            case R.id.btn_open_account:
                String name = mEtName.getText().toString();
                String cardId = mEtCardId.getText().toString();
                String bank = mEtBankCardNumber.getText().toString();
                String phoneNumber = mEtPhoneNumber.getText().toString();
                String code = mEtCode.getText().toString();
                // The checks run in order and stop at the first failure with a toast. The tag
                // checks ensure the bank picker and the code request both succeeded before the
                // form is sent.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(this, "请输入姓名");
                    return;
                } else if (TextUtils.isEmpty(cardId)) {
                    ToastUtil.show(this, "请输入身份证号码");
                    return;
                } else if (TextUtils.isEmpty(bank)) {
                    ToastUtil.show(this, "请输入银行卡号码");
                    return;
                } else if (mTvBankName.getTag() == null) {
                    ToastUtil.show(this, "开户行信息获取失败，请重新输入银行卡号");
                    return;
                } else if (mProvince == null || mCity == null) {
                    ToastUtil.show(this, "请选择开户地址");
                    return;
                } else if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtil.show(this, "请输入银行预留手机号码");
                    return;
                } else if (mEtCode.getTag() == null) {
                    ToastUtil.show(this, "请获取验证码");
                    return;
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(this, "请输入验证码");
                    return;
                } else {
                    // The arguments are positional: name, ID number, bank card, phone, code,
                    // sms_seq, bank_nid. openAccount reads them by index 0 to 6, so this order
                    // must not change.
                    openAccount(name, cardId, bank, phoneNumber, code, mEtCode.getTag().toString(),mTvBankName.getTag().toString());
                }
                break;
            case R.id.get_bank_code:
                String phone = mEtPhoneNumber.getText().toString();
                String bankCard = mEtBankCardNumber.getText().toString();
                // The phone must pass PatternUtil.checkPhone, but the bank card number only needs
                // to be non-empty.
                if (!PatternUtil.checkPhone(phone)) {
                    ToastUtil.show(this, "请输入正确的手机号码");
                } else if (TextUtils.isEmpty(bankCard)) {
                    ToastUtil.show(this, "请输入正确的银行卡卡号");
                } else {
                    getCode(phone, bankCard);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps the seven positional values to request fields by index. The earlier checks guarantee
     * that mProvince and mCity are non-null here.
     */
    private void openAccount(String... params) {
        showProgressDialog(false);
        RequestParams param = new RequestParams();
        param.put("real_name", params[0]);
        param.put("card_id",params[1]);
        param.put("bank_card_id",params[2]);
        param.put("phone",params[3]);
        param.put("sms_code",params[4]);
        param.put("sms_seq",params[5]);
        param.put("bank_nid",params[6]);
        param.put("prov_id",mProvince.area_code);
        param.put("area_id",mCity.area_code);
        HttpUtil.getInstance().post(this, "https://api.finance.example/phone/trust/register", param, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // Unlike the other replies, the URL here is read directly as the string value of
                // data, not from data.url.
                String url = response.optString("data");
                if(!TextUtils.isEmpty(url)){
                    Intent intent = new Intent(OpenAccountActivity.this,WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL_KEY,url);
                    startActivity(intent);
                }else{
                    ToastUtil.show(OpenAccountActivity.this, "获取数据失败，请重试");
                }
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(OpenAccountActivity.this, ResponseUtil.getReponseMsg(OpenAccountActivity.this, response));
            }
        });
    }

    private void getCode(String phone, String bankCard) {
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        // The SMS type is always sent as the fixed value "1".
        params.put("type", "1");
        params.put("bank_card_id", bankCard);
        HttpUtil.getInstance().post(this, "https://api.finance.example/phone/trust/sendSmsCode", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // The sms_seq is kept for the register request. The button is disabled, and the
                // first tick is handled at once, so the label shows 59 right away.
                mEtCode.setTag(response.optJSONObject("data").optString("sms_seq"));
                mTvGetCode.setEnabled(false);
                mHandler.sendEmptyMessage(TIME_COUNT);
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the ticks on pause and re-enabling the button lets the user request a new code
        // after returning; time is reset, so the next countdown starts from the full value.
        mHandler.removeMessages(TIME_COUNT);
        mTvGetCode.setText(R.string.get_code);
        mTvGetCode.setEnabled(true);
        time = MAX_TIME;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results or ones without data are ignored, so any previous province, city or
        // bank choice stays.
        if(resultCode == Activity.RESULT_OK && data != null){
            switch (requestCode){
                case 1000:
                    mProvince = (AreaBean) data.getSerializableExtra("firstBean");
                    mCity = (AreaBean) data.getSerializableExtra("secondBean");
                    mTvProvince.setText(mProvince.name);
                    mTvCity.setText(mCity.name);
                    break;
                case 1001:
                    LimitBean bean = (LimitBean) data.getSerializableExtra("bank");
                    mTvBankName.setText(bean.bank_name);
                    // The tag keeps bank_nid for the submit check and for the bank_nid request
                    // field, while the text shows only the name.
                    mTvBankName.setTag(bean.bank_nid);
                    break;
            }
        }
    }
}

/*
 * First registration step. It collects a phone number, an SMS code and an optional invite account,
 * and forwards them as "phone", "code" and "invate" extras to RegisterStepTwoActivity once the
 * phone passes PatternUtil.checkPhone and the code is non-empty. The get-code link posts the phone
 * to the sendSms endpoint; on success it disables itself and starts a countdown in which mHandler
 * re-posts a TIME_COUNT message every 1000 ms and lowers time. onPause cancels the countdown and
 * restores the link. Part of the agreement text becomes a link to the registration agreement page.
 */
package com.project.dlcat.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.H5Utils;
import com.project.dlcat.utils.PatternUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

public class RegisterStepOneActivity extends BaseActivity {
    @ViewInject(R.id.et_phone)
    private EditText mEtPhone;
    @ViewInject(R.id.et_code)
    private EditText mEtCode;
    @ViewInject(R.id.et_invate_account)
    private EditText mEtInvate;
    @ViewInject(R.id.tv_register_agreeement)
    private TextView mTvAgreement;
    @ViewInject(R.id.tv_get_code)
    private TextView mTvCode;
    /**
     * Countdown length in ticks; at one tick per 1000 ms this gives 60 seconds.
     */
    private final int MAX_TIME = 60;
    /**
     * Ticks left; set back to MAX_TIME whenever the countdown ends or the screen pauses.
     */
    private int time = MAX_TIME;
    /**
     * Message code for a countdown tick, not a duration, even though it equals the delay used
     * below.
     */
    private final int TIME_COUNT = 1000;

    @Override
    public int getContentView() {
        return R.layout.activity_register_step_one;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.register);
        // The span covers characters 9 to 19 of the text in the layout; SpannableString throws if
        // that text is shorter than 20 characters, so these offsets must follow any change to the
        // text.
        SpannableString spannableString = new SpannableString(mTvAgreement.getText().toString());
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                H5Utils.jumpUrl(RegisterStepOneActivity.this, "/agreement/Agreement_Register.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.purple));
            }
        }, 9, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvAgreement.setText(spannableString);
        // Without LinkMovementMethod, taps on the TextView are not delivered to the ClickableSpan.
        mTvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @OnClick({R.id.tv_get_code, R.id.btn_next_step})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_code:
                String phoneNumber = mEtPhone.getText().toString().trim();
                if (PatternUtil.checkPhone(phoneNumber)) {
                    getCode(phoneNumber);
                } else {
                    ToastUtil.show(this, R.string.error_phone_number);
                }
                break;
            case R.id.btn_next_step:
                String phone = mEtPhone.getText().toString().trim();
                String code = mEtCode.getText().toString().trim();
                // The invite account is optional and passed on as is, even when empty.
                String invate = mEtInvate.getText().toString().trim();
                if (!PatternUtil.checkPhone(phone)) {
                    ToastUtil.show(this, R.string.error_phone_number);
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(this, "请输入验证码");
                } else {
                    Intent intent = new Intent(this, RegisterStepTwoActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("code", code);
                    intent.putExtra("invate", invate);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Created on the UI thread without a Looper argument, so the ticks run on the main thread and
     * can update mTvCode directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_COUNT:
                    time--;
                    // Example: the first tick turns 60 into 59, so the label counts 59 down to 1,
                    // and the tick that reaches 0 restores the link.
                    if (time <= 0) {
                        mTvCode.setText(R.string.get_code);
                        mTvCode.setEnabled(true);
                        // Removes any TIME_COUNT still queued, so an extra pending tick cannot
                        // restart the countdown.
                        mHandler.removeMessages(TIME_COUNT);
                        time = MAX_TIME;
                    } else {
                        mTvCode.setText(getString(R.string.time_down, time));
                        mHandler.sendEmptyMessageDelayed(TIME_COUNT, 1000);
                    }
                    break;
            }
        }
    };

    private void getCode(String phone) {
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("is_check", "1");
        params.put("type", "reg");
        HttpUtil.getInstance().post(this, "https://api.service.example/phone/public/sendSms", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // The link stays disabled for the whole countdown, which blocks a second request
                // until it ends.
                mTvCode.setEnabled(false);
                // The first tick is sent with no delay, so the label changes at once.
                mHandler.sendEmptyMessage(TIME_COUNT);
            }

            @Override
            public void onFailed(int errorcode, Throwable t, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
            }
        });
    }

    @Override
    public void onPause() {
        // Leaving the screen, for example for step two, ends the countdown, and the link is usable
        // again on return.
        super.onPause();
        mTvCode.setText(R.string.get_code);
        mTvCode.setEnabled(true);
        mHandler.removeMessages(TIME_COUNT);
        time = MAX_TIME;
    }
}

/*
 * Changes the account's bound phone number: the user enters a new number, requests an SMS code,
 * then submits the number and the code together. Both buttons first check the number with
 * PatternUtil.checkPhone. A successful code request disables the code button and starts a 60-tick
 * countdown driven by mHandler messages. onPause stops that countdown and onResume continues it
 * from the remaining count. A successful rebind clears the login info and the saved phone,
 * password and gesture values, then opens LoginActivity and closes this screen.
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
import com.project.dlcat.base.Constant;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.login.LoginActivity;
import com.project.dlcat.utils.PatternUtil;
import com.project.dlcat.utils.SharedUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.qiyukf.unicorn.api.Unicorn;

import org.json.JSONObject;

//更改手机号码
public class ResetPhoneActivity extends BaseActivity {

    @ViewInject(R.id.tv_get_code)
    private TextView mTvCode;
    @ViewInject(R.id.et_code)
    private EditText mEtCode;
    @ViewInject(R.id.et_phone)
    private EditText mEtPhone;


    @Override
    public int getContentView() {
        return R.layout.activity_reset_phone;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {

        setTitle("更换绑定手机号码");
    }

    @OnClick({R.id.tv_get_code,R.id.btn_finish_set})
    public void onClick(View view){
        // The phone check runs before the switch, so an invalid number blocks both the code
        // request and the final submit.
        String phone=mEtPhone.getText().toString().trim();
        if(TextUtils.isEmpty(phone)||!PatternUtil.checkPhone(phone)){
            ToastUtil.show(this,"请输入正确的手机号");
            return;
        }
        switch (view.getId()){
            case R.id.tv_get_code:
                getCode(phone);
                break;
            case R.id.btn_finish_set:
                String code = mEtCode.getText().toString().trim();
                // Only emptiness is checked here; whether the code is correct is left to the
                // server's answer.
                if(TextUtils.isEmpty(code)){
                    ToastUtil.show(this,"请输入正确的验证码");
                    return;
                }
                bindNewPhone(phone,code);

                break;
        }
    }

    private void bindNewPhone(String phone,String code){

        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.put("phone",phone);
        params.put("code",code);
        HttpUtil.getInstance().post(this, "https://api.service.example/phone/approve/approvePhone", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // After the number changes, the in-memory login info and the saved phone, password
                // and gesture values are all blanked, so none of the old login data remains.
                Constant.mLoginInfo = null;
                SharedUtil.getInstance(ResetPhoneActivity.this).putString("user_phone","");
                SharedUtil.getInstance(ResetPhoneActivity.this).putString("user_pwd","");
                SharedUtil.getInstance(ResetPhoneActivity.this).putString("gesture_pwd","");
                Unicorn.setUserInfo(null);
                Intent intent=new Intent(ResetPhoneActivity.this, LoginActivity.class);
                intent.putExtra("toMain",true);
                startActivity(intent);
                // Finishing removes this screen, so it is not left behind the login screen.
                finish();
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(ResetPhoneActivity.this, ResponseUtil.getReponseMsg(ResetPhoneActivity.this,response));
            }
        });

    }

    private void getCode(String phone){
        showProgressDialog(false);
        RequestParams params=new RequestParams();
        params.put("phone",phone);
        // Every code request from this screen sends is_check "1" and type "approve" along with the
        // phone.
        params.put("is_check","1");
        params.put("type","approve");
        HttpUtil.getInstance().post(this, "https://api.service.example/phone/public/sendSms", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // The button stays disabled during the countdown, so no new SMS can be requested
                // until it ends.
                mTvCode.setEnabled(false);
                // The first tick is sent with no delay: time drops from 60 to 59 at once and the
                // label shows it.
                mHandler.sendEmptyMessage(TIME_COUNT);

            }
            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(mContext,ResponseUtil.getReponseMsg(mContext,response));
            }
        });
    }

    /**
     * Countdown length in ticks. Each tick is one second, through the 1000 ms delay in
     * handleMessage.
     */
    private final int MAX_TIME = 60;
    /**
     * Remaining ticks. It equals MAX_TIME only when no countdown is running, and onResume relies
     * on that to decide whether to resume.
     */
    private int time = MAX_TIME;
    /**
     * Message code for countdown ticks. The value is only an identifier; the delay is passed
     * separately.
     */
    private final int TIME_COUNT = 1000;
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case TIME_COUNT:
                    // Each tick lowers time by one and schedules the next one second later, so the
                    // label reads 59, 58 … 1. The tick that reaches 0 restores the get-code text,
                    // re-enables the button and resets time to 60.
                    time--;
                    if (time<=0){
                        mTvCode.setText(R.string.get_code);
                        mTvCode.setEnabled(true);
                        // Pending ticks are removed so that no second chain of messages keeps
                        // counting after the reset.
                        mHandler.removeMessages(TIME_COUNT);
                        time = MAX_TIME;
                    }else {
                        mTvCode.setText(getString(R.string.time_down,time));
                        mHandler.sendEmptyMessageDelayed(TIME_COUNT, 1000);
                    }
                    break;
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // A paused countdown continues from the stored time, and its immediate tick takes one more
        // second off. For example, paused at 40, it resumes showing 39.
        if (time!=MAX_TIME){
            mTvCode.setEnabled(false);
            mHandler.sendEmptyMessage(TIME_COUNT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops the ticks and shows the button as enabled, but time keeps its value, so
        // onResume can disable the button again and carry on.
        mTvCode.setText(R.string.get_code);
        mTvCode.setEnabled(true);
        mHandler.removeMessages(TIME_COUNT);
    }
}

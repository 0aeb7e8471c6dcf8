/*
 * Logs a user in with a phone number and an SMS code. getCode asks the server for a login code
 * and, on success, starts a mHandler countdown that keeps the send button disabled. login posts
 * the phone and code, stores the returned login info and finishes with RESULT_OK. The user can
 * open the password login screen instead, and its success is passed through the same way. The
 * toMain extra decides whether MainActivity opens after login and where the title back button
 * leads.
 */
package com.project.dlcat.login;

import android.app.Activity;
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
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.PatternUtil;
import com.project.dlcat.utils.SharedUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.qiyukf.unicorn.api.Unicorn;

import org.json.JSONObject;

public class FastLoginActivity extends BaseActivity {

    @ViewInject(R.id.et_user_account)
    EditText mEtPhone;
    @ViewInject(R.id.et_phone_code)
    EditText mEtCode;
    @ViewInject(R.id.get_code)
    TextView mTvCode;

    /**
     * Countdown length in ticks. With one tick per second, the send button stays disabled for
     * about a minute.
     */
    private final int MAX_TIME = 60;
    private int time = MAX_TIME;
    private boolean isToMain = false;//是否去首页

    @Override
    public int getContentView() {
        return R.layout.activity_fast_login;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle("快速登录");

        // Read once at start and forwarded to the password login screen, so both login paths end
        // the same way.
        isToMain = getIntent().getBooleanExtra("toMain", false);
    }

    @OnClick({R.id.btn_register, R.id.tv_pwd_login, R.id.btn_login, R.id.get_code})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                String phone = mEtPhone.getText().toString().trim();
                // An invalid phone shows an error and sends no request.
                if(!PatternUtil.checkPhone(phone)){
                    ToastUtil.show(this, R.string.error_phone_number);
                }else {
                    getCode(phone);
                }
                break;
            case R.id.tv_pwd_login:
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("toMain", isToMain);
                startActivityForResult(intent, 1000);
                break;
            case R.id.btn_login:
                String account = mEtPhone.getText().toString().trim();
                String code = mEtCode.getText().toString().trim();
                // Checks run in order: the phone first, then a non-empty code. Each failure
                // returns without sending anything.
                if (!PatternUtil.checkPhone(account)) {
                    ToastUtil.show(this, R.string.error_phone_number);
                   return;
                }else if(TextUtils.isEmpty(code)){
                    ToastUtil.show(this, "请输入手机验证码");
                    return;
                }
                login(account,code);
                break;
            case R.id.btn_register:
                startActivity(new Intent(this, RegisterStepOneActivity.class));
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful password login also counts as success for this screen, so it passes
        // RESULT_OK up and closes itself. Any other result leaves the screen open.
        if (requestCode == 1000 && resultCode==Activity.RESULT_OK){
            if (isToMain){
                startActivity(new Intent(mContext,MainActivity.class));
            }
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean titleLeftListener() {
        // When started with toMain, back opens MainActivity at position 0 and returns true so the
        // default handling is skipped.
        if (isToMain){
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("position",0);
            startActivity(intent);
            finish();
            return true;
        }else {
            return super.titleLeftListener();
        }
    }
    /**
     * account is final because the success callback compares it with the stored phone.
     */
    private void login(final String account,String code){

        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.put("member_name",account);
        params.put("phoneCode",code);
        params.put("type","1");
        params.put("phone_type","2");
        HttpUtil.getInstance().post(mContext, "https://api.loanapp.example/phone/member/login", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();

                //保存登录信息
                Constant.mLoginInfo = ResponseUtil.getReponseBean(response,LoginInfoBean.class);

                //判断是不是同一个手机号登录，不是重置手势密码
                String phone = SharedUtil.getInstance(mContext).getString("user_phone","");
                // If the number differs from the stored user_phone, gesture_pwd is cleared. This
                // includes the case where nothing is stored yet.
                if (!account.equals(phone)){
                    SharedUtil.getInstance(mContext).putString("gesture_pwd","");
                }

                //每次登录重置个人资料
                Unicorn.setUserInfo(null);

                if (isToMain) {
                    startActivity(new Intent(mContext, MainActivity.class));
                }

                // RESULT_OK is set whether or not MainActivity was opened, so the caller can
                // continue after login.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable exception, JSONObject response) {
                closeProgressDialog();

                // The dialog is closed first, then the server's message is shown, and the screen
                // stays open for another try.
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
            }
        });
    }


    private void getCode(String phone) {
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("is_check", "1");
        params.put("type", "login");
        HttpUtil.getInstance().post(this, "https://api.loanapp.example/phone/public/sendSms", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // The button is disabled before the first tick so it cannot be pressed again. The
                // immediate message starts the countdown.
                mTvCode.setEnabled(false);
                mHandler.sendEmptyMessage(TIME_COUNT);
            }

            @Override
            public void onFailed(int errorcode, Throwable exception,
                                 JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
            }
        });
    }

    /**
     * Used only as the message what value. The 1000 ms tick delay is a separate number.
     */
    private final int TIME_COUNT = 1000;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_COUNT:
                    // 时间-1，若已经到头，将发送按钮修改可点状态
                    time--;
                    // Trace from 60: the first, immediate tick shows 59, and each later tick comes
                    // one second apart. The tick that reaches 0 restores the label, re-enables the
                    // button and resets time to 60.
                    if (time <= 0) {
                        mTvCode.setText(R.string.get_code);
                        mTvCode.setEnabled(true);
                        mHandler.removeMessages(TIME_COUNT);
                        time = MAX_TIME;
                    } else {
                        mTvCode.setText(getString(R.string.time_down, time));
                        // Each tick schedules only the next one, so removing pending messages
                        // stops the whole chain.
                        mHandler.sendEmptyMessageDelayed(TIME_COUNT, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        mTvCode.setText(R.string.get_code);
        mTvCode.setEnabled(true);
        mHandler.removeMessages(TIME_COUNT);
        time = MAX_TIME;
    }

}

/*
 * Second step of sign-up. It takes the phone number, verification code and referrer handed over by
 * the previous screen, has the user type a password twice, and posts all of them to the
 * registration endpoint. initActivity must run first so the three extras are read before onClick
 * builds the request. On success the response becomes the global login info. The phone and
 * password are saved to shared preferences with an empty gesture password, and the user moves on
 * to GestureSettingActivity.
 */
package com.project.dlcat.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.Constant;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.PatternUtil;
import com.project.dlcat.utils.SharedUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.OnCompoundButtonCheckedChange;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

public class RegisterStepTwoActivity extends BaseActivity {

    @ViewInject(R.id.et_one_password)
    private EditText mEtOne;
    @ViewInject(R.id.et_two_password)
    private EditText mEtTwo;

    /**
     * Filled from the starting intent in initActivity; each stays null when that intent lacks the
     * extra.
     */
    private String mPhone;
    private String mCode;
    private String mInvate;

    @Override
    public int getContentView() {
        return R.layout.activity_register_step_two;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle("设置密码");

        mPhone = getIntent().getStringExtra("phone");
        mCode = getIntent().getStringExtra("code");
        mInvate = getIntent().getStringExtra("invate");
    }

    @OnClick({R.id.btn_next_step})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_next_step:
                // Both entries are trimmed, so leading or trailing spaces never become part of the
                // password. The match check runs before the pattern check, so two different
                // entries show the mismatch tip even when one of them also fails the pattern.
                String one = mEtOne.getText().toString().trim();
                String two = mEtTwo.getText().toString().trim();
                if(!one.equals(two)){
                    ToastUtil.show(this, R.string.input_twice_error);
                }else if(PatternUtil.checkPwd(one) && PatternUtil.checkPwd(two)){
                    register(mPhone, one);
                }else{
                    ToastUtil.show(this, R.string.pwd_error_tip);
                }
                break;

        }
    }

    @OnCompoundButtonCheckedChange({R.id.one_pwd_status, R.id.two_pwd_status})
    public void onCheckedChanged(CompoundButton view, boolean isCheck){
        // Any id other than the first toggle is treated as the second field's toggle. Checked
        // shows the text as a visible password; unchecked restores masked text input. Focus is
        // requested again after each change.
        if(view.getId() == R.id.one_pwd_status){
            if(isCheck){
                mEtOne.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }else{
                mEtOne.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            mEtOne.requestFocus();
        }else{
            if(isCheck){
                mEtTwo.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }else{
                mEtTwo.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            mEtTwo.requestFocus();
        }
    }

    /**
     * Only the password is passed in; the code and referrer come from the fields set in
     * initActivity. The progress dialog opened here is closed in both callbacks.
     */
    private void register(final String phone, final String pwd){
        showProgressDialog(false);

        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("phone_code", mCode);
        params.put("password", pwd);
        params.put("referrer", mInvate);
        params.put("sources", "1");
        HttpUtil.getInstance().post(this, "https://api.service-host.example/phone/public/reg", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();

                //注册完成，立即登录
                Constant.mLoginInfo = ResponseUtil.getReponseBean(response, LoginInfoBean.class);
                // Clearing gesture_pwd means SplashActivity will not route to gesture login until
                // a new gesture is stored. With the phone and password saved, it logs in with them
                // on the next launch.
                SharedUtil.getInstance(mContext).putString("user_phone", phone);
                SharedUtil.getInstance(mContext).putString("user_pwd", pwd);
                SharedUtil.getInstance(mContext).putString("gesture_pwd", "");
                Intent intent = new Intent(RegisterStepTwoActivity.this, GestureSettingActivity.class);
                // Type 103 is passed unchanged to the gesture screen. finish removes this screen,
                // so Back does not return to it.
                intent.putExtra("type", 103);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {
                closeProgressDialog();
                // On failure the user stays here with the server's message, and the entries stay
                // as typed.
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
            }
        });
    }
}

/*
 * Password login screen. It checks that both fields are non-blank, then posts them to the member
 * login endpoint. On success it stores the parsed LoginInfoBean in Constant.mLoginInfo and saves
 * the phone and password in SharedUtil, where GestureLoginActivity reads them for automatic login.
 * The saved gesture pattern is cleared whenever a different account logs in. The "toMain" extra
 * decides whether success and the left title button open MainActivity; the register and
 * forgot-password controls open their own screens.
 */
package com.project.dlcat.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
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
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.SharedUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.OnCompoundButtonCheckedChange;
import com.project.dlcat.utils.view.ViewInject;
import com.qiyukf.unicorn.api.Unicorn;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.et_user_account)
    private EditText mEtAccount;
    @ViewInject(R.id.et_user_password)
    private EditText mEtPwd;
    /**
     * Set from the "toMain" extra; GestureLoginActivity's fallback paths send this extra when they
     * open the fast login screen.
     */
    private boolean isToMain = false;

    @Override
    public int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle("登录注册");
        isToMain = getIntent().getBooleanExtra("toMain", false);
    }

    @OnClick({R.id.btn_login, R.id.btn_register, R.id.tv_forget_pwd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // Both values are trimmed, so input made only of spaces counts as empty and is
                // rejected.
                String account = mEtAccount.getText().toString().trim();
                String pwd = mEtPwd.getText().toString().trim();
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                    login(account, pwd);
                } else {
                    ToastUtil.show(this, R.string.account_or_pwd_null);
                }
                break;
            case R.id.btn_register:
                startActivity(new Intent(this, RegisterStepOneActivity.class));
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
        }
    }

    @Override
    public boolean titleLeftListener() {
        if (isToMain) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("position", 0);
            startActivity(intent);
            finish();
            return true;
        } else {
            // Without "toMain", the left title button keeps BaseActivity's handling.
            return super.titleLeftListener();
        }
    }

    @OnCompoundButtonCheckedChange(R.id.cb_hide_show)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The visible-password variation shows the typed characters; unchecking restores the
            // masked text type.
            mEtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mEtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        mEtPwd.requestFocus();
    }

    private void login(final String account, final String pwd) {
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        params.put("member_name", account);
        params.put("password", pwd);
        params.put("type", "2");
        params.put("phone_type", "1");
        HttpUtil.getInstance().post(mContext, "https://api.service.example/phone/member/login", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                Constant.mLoginInfo = ResponseUtil.getReponseBean(response, LoginInfoBean.class);
                // The previous phone is read before it is overwritten, because the comparison
                // below needs the old value.
                String phone = SharedUtil.getInstance(mContext).getString("user_phone", "");
                SharedUtil.getInstance(mContext).putString("user_phone", account);
                SharedUtil.getInstance(mContext).putString("user_pwd", pwd);
                // Example: if "A" was saved and "B" now logs in, "gesture_pwd" is blanked so B
                // does not inherit A's pattern; a repeat login by A keeps it.
                if (!account.equals(phone)) {
                    SharedUtil.getInstance(mContext).putString("gesture_pwd", "");
                }
                // Clears the user info held by the Unicorn SDK after the account changes.
                Unicorn.setUserInfo(null);
                if (isToMain) {
                    startActivity(new Intent(mContext, MainActivity.class));
                }
                // RESULT_OK is set in both branches, so a caller waiting for a result learns that
                // the login succeeded.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable t, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
            }
        });
    }
}

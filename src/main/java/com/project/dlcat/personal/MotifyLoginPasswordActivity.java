/*
 * Lets a logged-in user change the login password by entering the current one and then the new one
 * twice. A shared TextWatcher keeps the submit button enabled only while all three fields are
 * filled. onClick then checks format and equality, and submitEdit posts the change. A successful
 * change logs the user out locally, wiping the saved credentials, and returns to MainActivity. The
 * forgot-password link hands off to ForgetPasswordActivity instead.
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

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.Constant;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.login.ForgetPasswordActivity;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.PatternUtil;
import com.project.dlcat.utils.SharedUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.qiyukf.unicorn.api.Unicorn;

import org.json.JSONObject;

public class MotifyLoginPasswordActivity extends BaseActivity {
    
    @ViewInject(R.id.et_last_password)
    private EditText mEtLastPassword;
    @ViewInject(R.id.et_first_password)
    private EditText mEtFirstPassword;
    @ViewInject(R.id.et_second_password)
    private EditText mEtSecondPassword;
    @ViewInject(R.id.btn_motify_login_password)
    private Button mBtnFinish;
    @Override
    public int getContentView() {
        return R.layout.activity_motify_login_password;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.motify_login_password);
        mEtLastPassword.addTextChangedListener(mTextWatcher);
        mEtFirstPassword.addTextChangedListener(mTextWatcher);
        mEtSecondPassword.addTextChangedListener(mTextWatcher);
    }
    /**
     * One watcher serves all three fields and rereads every field on each change, so the button
     * state depends on the whole form, not just the edited field.
     */
    private TextWatcher mTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String lastPssword=mEtLastPassword.getText().toString().trim();
            String first=mEtFirstPassword.getText().toString().trim();
            String second=mEtSecondPassword.getText().toString().trim();
            // Fields are trimmed first, so input made only of spaces counts as empty and keeps the
            // button disabled.
            if (TextUtils.isEmpty(lastPssword)||TextUtils.isEmpty(first)||TextUtils.isEmpty(second)){
                mBtnFinish.setEnabled(false);
            }else {
                mBtnFinish.setEnabled(true);
            }
        }
    };
    @OnClick({R.id.btn_motify_login_password,R.id.tv_forget_pwd})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btn_motify_login_password:
                String lastPssword=mEtLastPassword.getText().toString().trim();
                String first=mEtFirstPassword.getText().toString().trim();
                String second=mEtSecondPassword.getText().toString().trim();
                // Every field, including the current password, must pass PatternUtil.checkPwd
                // before the two new entries are compared, so a format error is reported ahead of
                // a mismatch.
                if (PatternUtil.checkPwd(lastPssword)&&PatternUtil.checkPwd(first)&&PatternUtil.checkPwd(second)){
                    if (!first.equals(second)){
                        ToastUtil.show(this,"两次输入的新密码不正确");
                        return;
                    }
                    submitEdit(lastPssword,first);
                }else {
                    ToastUtil.show(this,"密码格式不正确");
                }
                break;
            case R.id.tv_forget_pwd:
                // Finishing here drops this screen from the back stack, so returning from
                // ForgetPasswordActivity does not land on it.
                startActivity(new Intent(this,ForgetPasswordActivity.class));
                finish();
                break;

        }
    }

    private void submitEdit(String lastPssword, String first) {
        showProgressDialog(false);
        RequestParams params=new RequestParams();
        params.put("password",lastPssword);
        params.put("new_password",first);
        // first is sent as both the new and the confirm value, since onClick has already ensured
        // that the second entry equals it.
        params.put("confirm_password",first);
        HttpUtil.getInstance().post(this, "https://api.app.example/phone/member/editPwd", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                //修改成功后退出登陆
                Constant.mLoginInfo=null;
                // The stored phone, password and gesture password are overwritten with empty
                // strings rather than removed, and the Unicorn user info is cleared along with
                // them.
                SharedUtil.getInstance(MotifyLoginPasswordActivity.this).putString("user_phone","");
                SharedUtil.getInstance(MotifyLoginPasswordActivity.this).putString("user_pwd","");
                SharedUtil.getInstance(MotifyLoginPasswordActivity.this).putString("gesture_pwd","");
                Unicorn.setUserInfo(null);
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext,response));
                Intent intent=new Intent(MotifyLoginPasswordActivity.this, MainActivity.class);
                // MainActivity receives "position" 3 with the brought-to-front flag. This activity
                // then finishes, so pressing back does not return to the password form.
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("position",3);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                // On failure the form stays filled so the user can retry, and the toast shows the
                // server's message taken through ResponseUtil.
                closeProgressDialog();
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext,response));
            }
        });
    }
}

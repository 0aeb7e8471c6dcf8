/*
 * Final step of password recovery. With the phone number and verification code handed over by the
 * previous screen, the user types a new password twice, and it is sent to the recover-password
 * endpoint. initActivity also turns part of the service tips text into a link that opens the
 * dialer with the service number. On success the user returns to LoginActivity with the toMain
 * extra set; on failure the server message is shown and the screen stays open.
 */
package com.project.dlcat.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.PatternUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {

    @ViewInject(R.id.et_first_password)
    private EditText mEtFirst;
    @ViewInject(R.id.et_second_password)
    private EditText mEtSecond;
    @ViewInject(R.id.service_tips)
    private TextView mTvServiceTips;
    private String phone;
    private String code;

    @Override
    public int getContentView() {
        return R.layout.activity_reset_password;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.reset_password);
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");

        // The clickable span covers character indexes 11 up to, but not including, 22, so the tips
        // text must be at least 22 characters long or setSpan throws. updateDrawState colours that
        // range purple with no underline, and LinkMovementMethod is what makes the span react to
        // taps.
        SpannableString spanstr = new SpannableString(mTvServiceTips.getText().toString());
        spanstr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getString(R.string.service_phone)));
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setColor(getResources().getColor(R.color.purple));
                tp.setUnderlineText(false);
            }
        },11,22,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvServiceTips.setText(spanstr);
        mTvServiceTips.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @OnClick({R.id.btn_finish_set})
    public void onClick(View v){
        switch(v.getId()){
            case R.id.btn_finish_set:
                String first = mEtFirst.getText().toString().trim();
                String second = mEtSecond.getText().toString().trim();
                // The order is: both fields non-empty, then equal, then matching the pattern. By
                // the pattern check the two strings are already equal, so checking the first one
                // covers both.
                if(!TextUtils.isEmpty(first) && !TextUtils.isEmpty(second)){
                    if(!first.equals(second)){
                        ToastUtil.show(this, R.string.input_twice_error);
                    }else if(!PatternUtil.checkPwd(first)){
                        ToastUtil.show(this, R.string.pwd_error_tip);
                    }else{
                        motifyPwd(first);
                    }
                }else{
                    ToastUtil.show(this, "请输入新密码");
                }
                break;

        }
    }

    private void motifyPwd(final String pwd){
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        // The same pwd fills new_password and confirm_password because the two entries were
        // already checked equal. The username is the phone number from the intent.
        params.put("code", code);
        params.put("type", "1");
        params.put("username", phone);
        params.put("new_password", pwd);
        params.put("confirm_password", pwd);
        HttpUtil.getInstance().post(mContext, "https://api.service-host.example/phone/member/editRecoverPwd", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                Intent intent = new Intent(mContext, LoginActivity.class);
                // The toMain extra is for LoginActivity to read. finish then drops this screen, so
                // Back does not return to it.
                intent.putExtra("toMain", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {
                // The dialog is closed before the toast so the user can retry right away.
                closeProgressDialog();
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
            }
        });
    }
}

/*
 * Starts a password reset by phone. The user requests an SMS code and enters it, then the phone
 * and code are handed to ResetPasswordActivity. A countdown in mHandler keeps the send button
 * disabled after a code is sent; it pauses with the screen and resumes where it left off. The
 * service tip text has a tappable span that opens the dialer with the service phone number.
 */
package com.project.dlcat.login;

import android.content.Intent;
import android.net.Uri;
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
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.PatternUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {
	@ViewInject(R.id.et_phone)
	private EditText mEtPhone;
	@ViewInject(R.id.et_code)
	private EditText mEtCode;
	@ViewInject(R.id.tv_get_code)
	private TextView mTvCode;
	@ViewInject(R.id.service_tips)
	private TextView mTvServiceTips;


	private final int MAX_TIME = 60;
	private int time = MAX_TIME;


	@Override
	public int getContentView() {
		return R.layout.activity_forget_password;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		setTitle("忘记密码");
        // The span covers characters 11 up to but not including 22 of the tip text. The text must
        // therefore be at least 22 characters long, or setSpan throws.
        SpannableString spannableString = new SpannableString(mTvServiceTips.getText().toString());
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + getString(R.string.service_phone));
                intent.setData(data);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Colors the linked part purple and removes the usual underline.
                ds.setColor(getResources().getColor(R.color.purple));
                ds.setUnderlineText(false);
            }
        }, 11, 11 + 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvServiceTips.setText(spannableString);
        // Without LinkMovementMethod the span would be drawn, but taps on it would not reach
        // onClick.
        mTvServiceTips.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@OnClick({R.id.btn_finish_set, R.id.tv_get_code })
	public void onClick(View v) {
        String phone = mEtPhone.getText().toString().trim();
		// The phone is checked before the switch, so both the send button and the finish button
		// need a valid number.
		if (TextUtils.isEmpty(phone) || !PatternUtil.checkPhone(phone)) {
			ToastUtil.show(this, "请输入正确的手机号");
			return;
		}
		switch (v.getId()) {
            case R.id.tv_get_code:
                getCode(phone);
                break;
			case R.id.btn_finish_set:
		         String code = mEtCode.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					ToastUtil.show(this, "请输入正确的验证码");
					return;
				}
                // Only a non-empty code is required here. The phone and code go to
                // ResetPasswordActivity under the phone and code extras.
                Intent intent = new Intent(this, ResetPasswordActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("code", code);
                startActivity(intent);
				break;

		}
	}


	private void getCode(String phone) {
		showProgressDialog(false);
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("is_check", "1");
		// The login screen sends this same request with type login instead of pwd.
		params.put("type", "pwd");
		HttpUtil.getInstance().post(this, "https://api.loanapp.example/phone/public/sendSms", params, new RequestListener<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				closeProgressDialog();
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

    private final int TIME_COUNT = 1000;
	private Handler mHandler = new Handler() {
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case TIME_COUNT:
				// 时间-1，若已经到头，将发送按钮修改可点状态
				time--;
				// Same trace as the login screen: from 60, the first tick shows 59, and the tick
				// that reaches 0 re-enables the button and resets time.
				if (time <= 0) {
					mTvCode.setText(R.string.get_code);
					mTvCode.setEnabled(true);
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

    @Override
    public void onResume() {
        super.onResume();
        // time differs from 60 only while a countdown was running. In that case the button is
        // disabled again, and the next tick continues from the saved value.
        if (time != MAX_TIME) {
            mTvCode.setEnabled(false);
            mHandler.sendEmptyMessage(TIME_COUNT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unlike the login screen, time is kept here so onResume can pick up the countdown.
        mHandler.removeMessages(TIME_COUNT);
        mTvCode.setText(R.string.get_code);
        mTvCode.setEnabled(true);
    }
}

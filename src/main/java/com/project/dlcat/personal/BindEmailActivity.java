/*
 * Email binding screen with a one-minute resend countdown. The code button validates the address
 * and posts it to request a code. On success it disables the button and starts a Handler loop that
 * ticks once a second, updating the label until the count reaches zero. The finish button checks
 * the email again, requires a code, and posts both; success sets RESULT_OK and closes. onPause
 * clears pending ticks and resets the countdown, so a paused screen never resumes mid-count.
 */
package com.project.dlcat.personal;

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
import com.project.dlcat.utils.PatternUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

/**
 * 绑定邮箱
 *
 */
public class BindEmailActivity extends BaseActivity {

	@ViewInject(R.id.et_email)
	private EditText	mEtEmail; //邮箱
	@ViewInject(R.id.et_code)
	private EditText	mEtCode; //验证码
	@ViewInject(R.id.get_email_code)
	private TextView	mTvCode; //获取验证码
	
	/**
	 * Countdown length in ticks; at one tick per 1000 ms this is 60 seconds.
	 */
	private final int MAX_TIME = 60;
	private int time = MAX_TIME;

	/**
	 * Message code for countdown ticks; its value is only a what-tag, separate from the 1000 ms
	 * delay used when reposting.
	 */
	private final int TIME_COUNT = 1000;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_COUNT:
				// Trace: the first tick arrives at once from getCode, so the label shows 59
				// immediately, then 58 a second later, down to 1. The tick that brings time to 0
				// restores the button text, re-enables it and resets time to 60.
				time--;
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
	public int getContentView() {
		return R.layout.activity_bind_email;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		setTitle("绑定邮箱");
	}

	@OnClick({ R.id.btn_finish, R.id.get_email_code})
	public void onClick(View view) {
		// The address is read once for both buttons, so both paths validate the same trimmed
		// email.
		String email = mEtEmail.getText().toString().trim();
		switch (view.getId()) {
		case R.id.get_email_code:// 获取验证码
			if (TextUtils.isEmpty(email) || !PatternUtil.checkEmail(email)) {
				ToastUtil.show(mContext, "请输入正确邮箱");
				return;
			}
			getCode(email);
			break;
		case R.id.btn_finish:// 完成
			String code = mEtCode.getText().toString();
			if (TextUtils.isEmpty(email) || !PatternUtil.checkEmail(email)) {
				ToastUtil.show(mContext, "请输入正确邮箱");
				return;
			}
			if(TextUtils.isEmpty(code)){
				ToastUtil.show(mContext, "请输入验证码");
				return;
			}
			bindEmail(email,code);
			break;
		}
	}
	
	private void bindEmail(String email,String code){
		showProgressDialog(false);
		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("code", code);
		HttpUtil.getInstance().post(this, "https://api.lending-app.example/phone/approve/approveEmail", params, new RequestListener<JSONObject>() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				closeProgressDialog();
				ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
				closeProgressDialog();
				ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
			}
		});
	}

	private void getCode(String email) {
		showProgressDialog(false);
		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("type", "1");
		HttpUtil.getInstance().post(this, "https://api.lending-app.example/phone/approve/sendApproveEmail", params, new RequestListener<JSONObject>() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				closeProgressDialog();
				// The button is disabled before the first tick, so no second code can be requested
				// while the countdown runs.
				mTvCode.setEnabled(false);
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
		mTvCode.setText(R.string.get_code);
		mTvCode.setEnabled(true);
		mHandler.removeMessages(TIME_COUNT);
		time = MAX_TIME;
	}
}

/*
 * Feedback screen. The submit button's handler trims the typed text, stops empty input with a
 * toast, logs an analytics event, then posts the text as "content" to the feedback endpoint. A
 * progress dialog covers the request. On success the server's message is toasted and the screen
 * closes; on failure the message is toasted and the text stays for another try.
 */
package com.project.dlcat.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 意见反馈
 * 
 */
public class AdviceActivity extends BaseActivity {

	@ViewInject(R.id.et_advice)
	private EditText mEtAdvice;

	@Override
	public int getContentView() {
		return R.layout.activity_advice;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		setTitle(R.string.advice);
	}

	@OnClick({ R.id.btn_submit_advice })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_submit_advice:// 提交
			String advice = mEtAdvice.getText().toString().trim();
			// The text is trimmed first, so input of only spaces counts as empty and is never
			// sent.
			if (TextUtils.isEmpty(advice)) {
				ToastUtil.show(this, "请输入您的反馈意见");
				return;
			}
			MobclickAgent.onEvent(this, "Action_Me_help_commit");
			submitAdvice(advice);
			break;
		}
	}

	public void submitAdvice(String advice) {
		// Both callbacks close this dialog, so it is dismissed whichever way the request ends.
		showProgressDialog(false);
		RequestParams params = new RequestParams();
		params.put("content", advice);
		HttpUtil.getInstance().post(this, "https://api.lending-app.example/phone/common/member/advise", params,
				new RequestListener<JSONObject>() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						closeProgressDialog();
						ToastUtil.show(
								mContext,
								ResponseUtil.getReponseMsg(
										mContext, response));
						// The screen closes only on success, so a failed submit keeps the typed
						// text.
						finish();
					}

					@Override
					public void onFailed(int errorCode, Throwable throwable,
							JSONObject response) {
						closeProgressDialog();
						ToastUtil.show(
								mContext,
								ResponseUtil.getReponseMsg(
										mContext, response));
					}

				});
	}
}

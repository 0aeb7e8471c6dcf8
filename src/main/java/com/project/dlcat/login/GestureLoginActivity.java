/*
 * Unlocks the app with a saved gesture pattern. A GestureContentView is built from the
 * "gesture_pwd" preference, and it reports matches and mismatches through its callback. On a
 * match, the phone and password saved in preferences are used to log in over HTTP, which fills
 * Constant.mLoginInfo and opens MainActivity; with no saved credentials, MainActivity opens
 * directly. Mismatches are counted in mErrorTime, and reaching MAX_ERROR_TIME wipes the saved
 * pattern and sends the user to FastLoginActivity, the same screen the password-login link opens.
 */
package com.project.dlcat.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.lock.GestureContentView;
import com.project.dlcat.widget.lock.GestureDrawline;

import org.json.JSONObject;

public class GestureLoginActivity extends BaseActivity {
    /**
     * Number of wrong patterns allowed; with 5, the fifth mismatch triggers the fallback instead
     * of another retry.
     */
    private int MAX_ERROR_TIME = 5;
    /**
     * Wrong patterns drawn on this screen so far; nothing here resets it, so it only grows until
     * the limit ends the activity.
     */
    private int mErrorTime = 0;

    private GestureContentView gestureContentView;
    @ViewInject(R.id.gesture_content)
    private FrameLayout mContent;
    @ViewInject(R.id.tv_geture_tip)
    private TextView mGestureTip;
    @ViewInject(R.id.login_by_pwd)
    private TextView mAccountLogin;

    @Override
    public int getContentView() {
        // Reuses the gesture setting layout; the tip text and the login link are adjusted in
        // initActivity.
        return R.layout.activity_gesture_setting;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.input_set_gesture);
        setLeftVisibility(View.INVISIBLE);
        mGestureTip.setText(R.string.input_set_gesture);
        final SharedUtil sharedUtil = SharedUtil.getInstance(this);

        // The saved pattern (an empty string when none) is handed to the view with the flag set to
        // true, so drawings are checked against it and results arrive in checkedSuccess or
        // checkedFail.
        gestureContentView = new GestureContentView(this, true, sharedUtil.getString("gesture_pwd", ""), new GestureDrawline.GestureCallBack() {
            @Override
            public void onGestureCodeInput(String inputCode) {
            }

            @Override
            public void checkedSuccess() {
                // These keys are written by LoginActivity after a successful password login.
                String phone = SharedUtil.getInstance(mContext).getString("user_phone", "");
                String pwd = SharedUtil.getInstance(mContext).getString("user_pwd", "");
                // If either value is missing, no request is made and MainActivity opens without
                // Constant.mLoginInfo being set here.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
                    startActivity(new Intent(GestureLoginActivity.this, MainActivity.class));
                    finish();
                } else {
                    // The drawing is cleared before the request starts, so the view is ready for
                    // another try if the login fails and the screen stays open.
                    gestureContentView.clearDrawlineState(500L);
                    login(phone, pwd);
                }
            }

            @Override
            public void checkedFail() {
                mErrorTime++;
                // Example: after two mismatches the tip reads 5 - 2 = 3 tries left; the fifth
                // mismatch takes this branch instead.
                if (mErrorTime >= MAX_ERROR_TIME) {
                    ToastUtil.show(GestureLoginActivity.this, "超过最大次数，请重新使用短信登录");
                    // Blanking the preference means any GestureContentView built later from
                    // "gesture_pwd" receives an empty pattern.
                    sharedUtil.putString("gesture_pwd", "");
                    Intent loginIntent = new Intent(GestureLoginActivity.this, FastLoginActivity.class);
                    loginIntent.putExtra("toMain", true);
                    startActivity(loginIntent);
                    finish();
                } else {
                    mGestureTip.setText(getString(R.string.input_gesture_error, (MAX_ERROR_TIME - mErrorTime)));
                    mGestureTip.setTextColor(getResources().getColor(R.color.pink));
                    // Uses 1000 as the clear delay, twice the 500 used on success.
                    gestureContentView.clearDrawlineState(1000L);
                }
            }
        });
        gestureContentView.setParentView(mContent);
        mAccountLogin.setVisibility(View.VISIBLE);
        mAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(GestureLoginActivity.this, FastLoginActivity.class);
                loginIntent.putExtra("toMain", true);
                startActivity(loginIntent);
                finish();
            }
        });
    }

    /**
     * Sends the same parameters as LoginActivity.login, but does not rewrite the stored phone,
     * password or pattern.
     */
    private void login(String account, String pwd) {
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
                // The parsed response replaces the shared login info that other screens read from
                // Constant.
                Constant.mLoginInfo = ResponseUtil.getReponseBean(response, LoginInfoBean.class);
                startActivity(new Intent(GestureLoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
            }
        });
    }
}

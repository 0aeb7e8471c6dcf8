/*
 * Daily sign-in screen showing this month's signed days and the current points. Each onResume
 * requests the sign-in status, fills both labels, and enables the sign-in button only while status
 * is not 1. Tapping the button posts the sign-in, shows the returned counts and disables the
 * button. Both requests show a progress indicator, which each callback closes, and failures show
 * the server message as a toast.
 */
package com.project.dlcat.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.utils.H5Utils;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SignInActivity extends BaseActivity {
    @ViewInject(R.id.signed_days)
    TextView mTvSignedDay;

    @ViewInject(R.id.current_point)
    TextView mTvCurrentPoint;

    @ViewInject(R.id.sign_in)
    Button mBtnSignIn;

    @Override
    public int getContentView() {
        return R.layout.activity_sign_in;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        needHeader(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the count and button state after returning from the
        // points mall page.
        getSignInfo();
    }

    /**
     * 签到显示页面
     */
    private void getSignInfo() {
        showProgress(false);
        HttpUtil.getInstance().post(this, "https://api.service.example/phone/member/sign/index", new RequestListener<JSONObject>() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // The "data" object is turned back into text and parsed by Gson into SignInBean;
                // varies fills the days label and credit_point fills the points label.
                SignInBean bean = new Gson().fromJson(response.optJSONObject("data").toString()
                        ,new TypeToken<SignInBean>(){}.getType());
                mTvSignedDay.setText("本月您已签到\n" + bean.varies + "天");
                mTvCurrentPoint.setText("当前积分：" + bean.credit_point);
                // Status 1 marks the day as already signed, so the button is disabled; any other
                // value, such as 0, enables it.
                if (bean.status == 1)
                    mBtnSignIn.setEnabled(false);
                else
                    mBtnSignIn.setEnabled(true);
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                closeProgress();
                ToastUtil.show(SignInActivity.this, ResponseUtil.getReponseMsg(SignInActivity.this, response));
            }
        });
    }

    @OnClick({R.id.shop_image, R.id.sign_in, R.id.back_image})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.shop_image: //进入积分商城
                MobclickAgent.onEvent(this, "Action_Discover_score");
                H5Utils.jumpUrl(this, "/store/IntegralMall.html");
                break;
            case R.id.sign_in:
                signIn();
        }
    }

    /**
     * 用户签到
     * 请求方式：post
     */
    private void signIn() {
        showProgress(false);
        // The sign-in response carries the same fields as the status request, so the labels are
        // updated from it directly without a second status call.
        HttpUtil.getInstance().post(this, "https://api.service.example/phone/member/sign", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                SignInBean bean = new Gson().fromJson(response.optJSONObject("data").toString()
                        ,new TypeToken<SignInBean>(){}.getType());
                mTvSignedDay.setText("本月您已签到\n" + bean.varies + "天");
                mTvCurrentPoint.setText("当前积分：" + bean.credit_point);
                // Disabled unconditionally after a successful response, unlike getSignInfo, which
                // reads status.
                mBtnSignIn.setEnabled(false);
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                closeProgress();
                ToastUtil.show(SignInActivity.this, ResponseUtil.getReponseMsg(SignInActivity.this, response));
            }
        });
    }
}

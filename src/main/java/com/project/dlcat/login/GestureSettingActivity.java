/*
 * Sets, checks or changes the gesture pattern kept under "gesture_pwd"; the mode comes from the
 * "type" intent extra. The GestureContentView checks drawings against the saved pattern only when
 * one exists. checkedSuccess either returns RESULT_OK (check mode) or, in modify mode, turns
 * verification off and unlocks new input. onGestureCodeInput then needs the same new pattern twice
 * in a row, held across calls in firstCode, and saves it only when both drawings match.
 * Registration mode adds a close icon and a skip button, and both lead to MainActivity.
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
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.SharedUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.lock.GestureContentView;
import com.project.dlcat.widget.lock.GestureDrawline;

public class GestureSettingActivity extends BaseActivity {
    public static final int TYPE_SETTING = 100;//设置密码
    public static final int TYPE_CHECK = 101;//验证密码
    public static final int TYPE_MOTIFY = 102;//修改密码
    public static final int TYPE_REGISTURE_SETTING = 103;//注册设置密码

    /**
     * Defaults to TYPE_SETTING when the caller passes no "type" extra.
     */
    private int mType = TYPE_SETTING;
    /**
     * Becomes true only when modify mode has verified the old pattern; it gates new-pattern input
     * in onGestureCodeInput.
     */
    private boolean isCheckedPass = false;
    /**
     * First drawing of the new pattern; null or empty means the next drawing is taken as the first
     * one.
     */
    private String firstCode;

    private GestureContentView gestureContentView;
    @ViewInject(R.id.gesture_content)
    private FrameLayout mContent;
    @ViewInject(R.id.tv_geture_tip)
    private TextView mGestureTip;
    /**
     * Pattern saved before this screen opened; modify mode blanks it once the old pattern has been
     * verified.
     */
    String pwd;

    @Override
    public int getContentView() {
        return R.layout.activity_gesture_setting;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.set_gesture);
        mType = getIntent().getIntExtra("type", TYPE_SETTING);
        if (mType == TYPE_REGISTURE_SETTING) {
            setLeftImage(R.drawable.icon_close);
            setRightText(R.string.ignore);
        } else if (mType == TYPE_MOTIFY) {
            mGestureTip.setText("请先绘制之前的手势");
        }

        pwd = SharedUtil.getInstance(this).getString("gesture_pwd", "");
        // The flag passed to the view is true only when a pattern is already saved, so a
        // first-time setup starts with verification off.
        gestureContentView = new GestureContentView(this, TextUtils.isEmpty(pwd) ? false : true, pwd, new GestureDrawline.GestureCallBack() {
            @Override
            public void checkedSuccess() {
                // Only check and modify modes react here; in setting or registration mode a
                // successful match does nothing.
                switch (mType) {
                    case TYPE_CHECK:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case TYPE_MOTIFY:
                        pwd = "";
                        // Switches the view out of verification so the following drawings are
                        // handled as a new pattern in onGestureCodeInput.
                        gestureContentView.setVerify(false);
                        gestureContentView.clearDrawlineState(500L);
                        isCheckedPass = true;
                        mGestureTip.setText("请绘制新手势");
                        break;
                }
            }

            @Override
            public void checkedFail() {
                ToastUtil.show(GestureSettingActivity.this, "验证失败，请重新绘制");
                mGestureTip.setText("验证失败，请重新绘制");
                gestureContentView.clearDrawlineState(1000L);
            }

            @Override
            public void onGestureCodeInput(String inputCode) {
                // Check mode never stores anything; it ends only through checkedSuccess.
                if (mType == TYPE_CHECK) {
                    return;
                }

                // Modify mode ignores drawings until the old pattern has passed; setting and
                // registration modes accept input at once.
                if (!isCheckedPass && mType != TYPE_SETTING && mType != GestureSettingActivity.TYPE_REGISTURE_SETTING) {
                    return;
                }

                // Two-step entry: the first drawing is remembered and the user is asked to draw it
                // again.
                if (TextUtils.isEmpty(firstCode)) {
                    firstCode = inputCode;
                    mGestureTip.setText(R.string.set_gesture_again_tip);
                    gestureContentView.clearDrawlineState(500L);
                } else {
                    // Example: drawing A then A saves A; drawing A then B clears firstCode, so the
                    // next drawing starts over as a first attempt.
                    if (firstCode.equals(inputCode)) {
                        ToastUtil.show(GestureSettingActivity.this, R.string.set_gesture_success);
                        SharedUtil.getInstance(GestureSettingActivity.this).putString("gesture_pwd", firstCode);
                        // Registration continues to MainActivity with "isRegister"; the other
                        // modes return RESULT_OK to the screen that started this one.
                        if (mType == TYPE_REGISTURE_SETTING) {
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.putExtra("isRegister", true);
                            startActivity(intent);
                            finish();
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        firstCode = "";
                        gestureContentView.clearDrawlineState(1000L);
                        mGestureTip.setText(R.string.set_gesture_error);
                    }
                }
            }
        });
        gestureContentView.setParentView(mContent);
    }

    @Override
    public boolean titleLeftListener() {
        if (mType == TYPE_REGISTURE_SETTING) {
            startActivity(new Intent(GestureSettingActivity.this, MainActivity.class));
            finish();
            return true;
        } else {
            return false;
        }
    }

    @OnClick({R.id.right_text})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_text://注册忽略跳转主页面
                startActivity(new Intent(GestureSettingActivity.this, MainActivity.class));
                finish();
                break;
        }
    }
}

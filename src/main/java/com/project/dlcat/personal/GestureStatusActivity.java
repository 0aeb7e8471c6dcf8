/*
 * Shows whether a gesture password is set and lets the user turn it on, turn it off or change it.
 * On start, the stored "gesture_pwd" value from SharedUtil sets the checkbox, the status text and
 * whether the modify entry is visible. Each change goes through GestureSettingActivity, started
 * with a "type" extra and a request code. Only onActivityResult with RESULT_OK changes the screen
 * afterwards, so a cancelled setup leaves the checkbox as it was.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.login.GestureSettingActivity;
import com.project.dlcat.utils.SharedUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

public class GestureStatusActivity extends BaseActivity{

    @ViewInject(R.id.gesture_status)
    TextView mTvStatus;
    @ViewInject(R.id.gesture_status_view)
    CheckBox mTBStatus;
    @ViewInject(R.id.motify_gesture_pwd)
    TextView mMotifyContent;

    @Override
    public int getContentView() {
        return R.layout.activity_gesture_status;
    }


    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle("手势密码");

        // A missing or empty value both count as off, because turning the feature off writes an
        // empty string rather than removing the key.
        String password = SharedUtil.getInstance(GestureStatusActivity.this).getString("gesture_pwd", "");
        if(TextUtils.isEmpty(password)){
            mTBStatus.setChecked(false);
            mTvStatus.setText("手势密码：关闭");
            mMotifyContent.setVisibility(View.GONE);
        }else{
            mTBStatus.setChecked(true);
            mTvStatus.setText("手势密码：开启");
            mMotifyContent.setVisibility(View.VISIBLE);
        }

    }


    @OnClick({R.id.gesture_status_view, R.id.motify_gesture_pwd})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.gesture_status_view:
                // isChecked already reflects the tap: checked means the user is turning it on
                // (type 100, request 1000), and unchecked means turning it off (type 101, request
                // 1001).
                if(mTBStatus.isChecked()){
                    Intent intent = new Intent(GestureStatusActivity.this,GestureSettingActivity.class);
                    intent.putExtra("type",100);
                    startActivityForResult(intent, 1000);
                }else{
                    Intent intent = new Intent(GestureStatusActivity.this,GestureSettingActivity.class);
                    intent.putExtra("type",101);
                    startActivityForResult(intent,1001);
                }
                // Undo the toggle; the state is only changed once the setting screen reports success
                mTBStatus.setChecked(!mTBStatus.isChecked());
                break;
            case R.id.motify_gesture_pwd:
                // Type 102 with request 1002 opens the modify flow, and no case in
                // onActivityResult reacts to 1002, so the screen stays as it is.
                Intent intent = new Intent(GestureStatusActivity.this,GestureSettingActivity.class);
                intent.putExtra("type",102);
                startActivityForResult(intent,1002);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a back press, keeps the state that onClick reverted.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 1000:
                    mTBStatus.setChecked(true);
                    mTvStatus.setText("手势密码：开启");
                    mMotifyContent.setVisibility(View.VISIBLE);
                    break;
                case 1001:
                    mTBStatus.setChecked(false);
                    mTvStatus.setText("手势密码：关闭");
                    mMotifyContent.setVisibility(View.GONE);
                    // Only the disable path writes the stored value here; for request 1000 this
                    // screen stores nothing.
                    SharedUtil.getInstance(GestureStatusActivity.this).putString("gesture_pwd","");
                    break;
            }
        }

    }
}

/*
 * Settings screen that routes taps to feedback, about, a customer-service call, a store rating and
 * logout. The service item opens a dialog whose confirm button starts the dialer with the service
 * number. The rating item opens this app's store page only when some activity can handle that
 * intent. Logout asks for confirmation, then clears the in-memory login info and the stored phone,
 * password and gesture values and closes the screen. Some taps also log a Umeng event before
 * acting.
 */
package com.project.dlcat.personal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.Constant;
import com.project.dlcat.utils.SharedUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.widget.AlertDialog;
import com.qiyukf.unicorn.api.Unicorn;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SettingActivity extends BaseActivity {


    @Override
    public int getContentView() {
        return R.layout.activity_setting;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.setting);

    }

    /**
     * security_set is bound here but has no case in the switch, so tapping it does nothing in this
     * method.
     */
    @OnClick({R.id.help_content,R.id.service_phone_content,R.id.about_content,R.id.btn_login_out,R.id.assess_content,R.id.security_set})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.help_content:
                Intent intent=new Intent(this,AdviceActivity.class);
                startActivity(intent);
                break;
            case R.id.about_content:
                startActivity(new Intent(this,AboutUsActivity.class));
                break;
            case R.id.service_phone_content:
                MobclickAgent.onEvent(this,"Action_Me_Setting_service");
                showCallDialog();
                break;
            case R.id.assess_content:
                MobclickAgent.onEvent(this,"Action_Me_Setting_encourage");
                goToScore();
                break;
            case R.id.btn_login_out:
                MobclickAgent.onEvent(this,"Action_Me_userInfo_logout");

                showLoginOut();
                break;
        }
    }

    private void showLoginOut(){
        AlertDialog alertDialog=new AlertDialog(this).builder();
        alertDialog.setMsg("确定退出示例应用？");
        alertDialog.setPositiveButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming clears both the in-memory login info and the three stored strings,
                // then passes null to Unicorn.setUserInfo before closing the screen.
                Constant.mLoginInfo = null;
                SharedUtil.getInstance(mContext).putString("user_phone","");
                SharedUtil.getInstance(mContext).putString("user_pwd","");
                SharedUtil.getInstance(mContext).putString("gesture_pwd","");
                Unicorn.setUserInfo(null);
                finish();
            }
        });
        alertDialog.setNegativeButton("取消",new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        alertDialog.show();
    }

    // 去应用市场评分
    private void goToScore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName(this));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is started only after judgeMarket finds a handler, which avoids
        // ActivityNotFoundException when no store app is installed. In that case a toast is shown
        // instead.
        if (judgeMarket(intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            ToastUtil.show(this, "未安装应用市场");
        }
    }

    /**
     * Reads the package name back through PackageManager. On NameNotFoundException it prints the
     * trace and returns "".
     */
    public static String getPackageName(Context context) {
        String pkName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(
                    context.getPackageName(), 0);
            pkName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return pkName;
        }
        return pkName;
    }

    /**
     * Returns true when at least one activity resolves the intent. A null or empty result counts
     * as no store.
     */
    public boolean judgeMarket(Intent intent) {
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_INTENT_FILTERS);
        if ((activities != null) && (activities.size() > 0)) {
            return true;
        }
        return false;
    }

    private void showCallDialog(){
        AlertDialog dialog = new AlertDialog(this).builder();
        dialog.setMsg("是否拨打客服热线？\n服务时间：9:00-17:30");
        dialog.setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The number comes from the service_phone string resource. ACTION_DIAL only fills
                // in the dialer; the user still places the call.
                Uri data = Uri.parse("tel:" + getString(R.string.service_phone));
                intent.setData(data);
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        dialog.show();
    }

}

/*
 * Main tabbed screen hosting three fragments (home, manager, mine) under a shared title bar.
 * initView registers a message-count broadcast receiver and a customer-service unread listener,
 * and onDestroy removes both. onDestroy also clears the static login and account info. Launch and
 * new intents can switch tabs, open customer service or show a register-success dialog. That
 * dialog can start trust-account opening in a web view. An update check runs once in initView and
 * offers a download when the server reports a newer version code.
 */
package com.project.dlcat.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseTabActivity;
import com.project.dlcat.base.Constant;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.personal.MessageCenterActivity;
import com.project.dlcat.utils.PkgUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.widget.AlertDialog;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseTabActivity {

    private String[] tabs;
    /**
     * Time of the last back press. It starts at 0, so the first press always only shows the toast.
     */
    private long mLastExitTime;

    /**
     * The same instance is registered in initView and removed in onDestroy. It only prints the
     * unread count.
     */
    private UnreadCountChangeListener listener = new UnreadCountChangeListener() {
        @Override
        public void onUnreadCountChange(int count) {
            System.out.println("unread msg count==>" + count);
        }

        private void addUnreadCountChangeListener(boolean register) {
            Unicorn.addUnreadCountChangeListener(listener, register);
        }
    };
    /**
     * A missing "msgCount" extra counts as 0, which shows the empty icon; any positive count shows
     * the message icon.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgCount = intent.getIntExtra("msgCount", 0);
            if (msgCount > 0) {
                setLeftImage(R.drawable.icon_msg_center, 24);
            } else {
                setLeftImage(R.drawable.icon_msg_empty, 24);
            }
        }
    };

    @Override
    public void initView() {
        // The left icon stays empty until a count broadcast arrives.
        setLeftImage(R.drawable.icon_msg_empty, 24);

        IntentFilter filter = new IntentFilter("on_new_msg_count");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(broadcastReceiver, filter);
        Unicorn.addUnreadCountChangeListener(listener, true);

        setType(TYPE_MAIN);
        // Tab titles, colors, icons and fragment classes are matched by position, so all four
        // arrays must keep the same order.
        tabs = getResources().getStringArray(R.array.main_tabs);
        List<Class<? extends Fragment>> list = new ArrayList<>();
        list.add(MainFragment.class);
        list.add(ManagerFragment.class);
        list.add(MineFragment.class);
        int[] textColor = {R.drawable.purple_color_selector, R.drawable.purple_color_selector, R.drawable.purple_color_selector};
        // A failure here is only printed; the screen continues with whatever addViews built.
        try {
            addViews(tabs, textColor, new int[]{R.drawable.main_one_selector, R.drawable.main_two_selector, R.drawable.main_four_selector}, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTitle(tabs[0]);
        // The customer-service SDK's notification extra opens its chat screen directly.
        if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
            openService();
        }
        checkUpdate();
        if (getIntent().getBooleanExtra("isRegister", false)) {
            showRegisterSuccessDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads home data on every resume while the home tab is showing.
        if (getPos() == 0 && getFragment(0) != null) {
            ((MainFragment) getFragment(0)).getMainIndex();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A missing position reads as -1 and is ignored, as is anything outside 0 to 2. setIntent
        // is not called, so getIntent() still returns the launching intent.
        int index = intent.getIntExtra("position", -1);
        if (index != -1) {
            if (index >= 0 && index < 3)
                setCurrentTab(index);
        }
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
            openService();
        }
        if (intent.getBooleanExtra("isRegister", false)) {
            showRegisterSuccessDialog();
        }
    }

    /**
     * 注册成功弹窗
     **/
    private void showRegisterSuccessDialog() {
        // Cannot be dismissed by back or outside taps; only its two buttons close it.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = View.inflate(this, R.layout.layout_register_success, null);
        view.findViewById(R.id.do_not_auth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The new intent carries no "isRegister" extra, so the dialog is not shown again.
                startActivity(new Intent(MainActivity.this, MainActivity.class));
            }
        });
        view.findViewById(R.id.go_to_auth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openAccount();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    private void openAccount() {
        showProgressDialog(false);
        HttpUtil.getInstance().post(this, "https://api.loanapp.example/phone/trust/register", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Both callbacks close the progress dialog opened above.
                closeProgressDialog();
                JSONObject data = response.optJSONObject("data");
                // A missing data object or empty url falls through to the retry toast.
                String url = data == null ? null : data.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL_KEY, url);
                    startActivity(intent);
                } else {
                    ToastUtil.show(mContext, "获取数据失败，请重试");
                }
            }

            @Override
            public void onFailed(int errorNo, Throwable e, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared login and account data so a later launch does not reuse them.
        Constant.mLoginInfo = null;
        MineFragment.mAccountInfo = null;

        unregisterReceiver(broadcastReceiver);
        // Passing false removes the listener added in initView.
        Unicorn.addUnreadCountChangeListener(listener, false);
    }

    @OnClick(R.id.right_image)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_image:
                MobclickAgent.onEvent(this, "Action_Loan_Service");
                openService();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean titleLeftListener() {
        MobclickAgent.onEvent(this, "Action_Me_userInfo_message");

        startActivity(new Intent(MainActivity.this, MessageCenterActivity.class));

        return true;
    }

    /**
     * 打开客服
     */
    private void openService() {
        if (Unicorn.isServiceAvailable()) {
            ConsultSource source = new ConsultSource(ManagerFragment.class.getSimpleName(), "理财", "custom information string");
            Unicorn.openServiceActivity(this, getString(R.string.app_name), source);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        super.onCheckedChanged(group, checkedId);
        // checkedId is used as the tab position here and in tabs[checkedId]. Choosing the home tab
        // refreshes MainFragment and shows the header with the service icon; other tabs hide the
        // header.
        if (checkedId == 0 && getFragment(0) != null) {
            ((MainFragment) getFragment(0)).getMainIndex();
        }
        if (checkedId == 0) {
            needHeader(true);
            setRightImage(R.drawable.icon_service);
        } else {
            needHeader(false);
        }
        setTitle(tabs[checkedId]);
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Presses within 2000 ms finish the activity. A press at 10000 toasts and one at 11500
        // finishes; one at 12500 instead toasts again and resets the time.
        if ((currentTime - mLastExitTime) > 2000) {
            mLastExitTime = currentTime;
            ToastUtil.show(this, "再按一次退出");
        } else {
            finish();
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        RequestParams params = new RequestParams();
        params.put("phone_type", "1");
        params.put("version", PkgUtil.getVersionCode(this) + "");

        HttpUtil.getInstance().post(this, "https://api.loanapp.example/phone/member/updateVersion", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // An update is offered only when the server version beats the installed code and a
                // url is given. For example, installed 12 against server 13 with a url shows the
                // prompt.
                String url = response.optJSONObject("data").optString("url");
                int version = response.optJSONObject("data").optInt("version");
                if (PkgUtil.getVersionCode(mContext) < version) {
                    if (!TextUtils.isEmpty(url)) {
                        showUpdate(url);
                    }
                }
            }

            @Override
            public void onFailed(int errorNo, Throwable e, JSONObject response) {
            }
        });
    }

    private void showUpdate(final String url) {
        AlertDialog dialog = new AlertDialog(this).builder();
        dialog.setTitle("提示");
        dialog.setMsg("发现版本更新，是否立即更新？");

        dialog.setNegativeButton("稍后升级", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setPositiveButton("立即更新", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download itself runs in DownloadService, which receives the url under
                // "download_url".
                Intent intent = new Intent(mContext, DownloadService.class);
                intent.putExtra("download_url", url);
                startService(intent);
            }
        });
        dialog.show();
    }

}

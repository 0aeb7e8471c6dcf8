/*
 * Shows a two-tab message screen whose tabs both host MsgListFragment, told apart by a "setType"
 * value of 1 or 2. Tab 1 needs a logged-in user. Opening it without one starts FastLoginActivity
 * for a result, and onActivityResult then either refreshes that tab's fragment or falls back to
 * tab 0.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseTabActivity;
import com.project.dlcat.base.Constant;
import com.project.dlcat.login.FastLoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCenterActivity extends BaseTabActivity {


    @Override
    public void initView() {
        setTitle(R.string.message);
        String[] tabs = getResources().getStringArray(R.array.msg_tabs);
        List<Class<? extends Fragment>> fragmentList = new ArrayList<>();


        // Keyed by tab index. The inner key "setType" matches the setter name on MsgListFragment,
        // so tab 0 carries type 1 and tab 1 carries type 2.
        Map<Integer, Map<String, Integer>> argList = new HashMap<>();
        fragmentList.add(MsgListFragment.class);
        fragmentList.add(MsgListFragment.class);
        Map<String, Integer> arg0 = new HashMap<>();
        arg0.put("setType", 1);
        argList.put(0, arg0);
        Map<String, Integer> arg = new HashMap<>();
        arg.put("setType", 2);
        argList.put(1, arg);


        try {
            addViews(tabs, fragmentList, argList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageChanged(int position) {
        if (position==1&&Constant.mLoginInfo==null){
            startActivityForResult(new Intent(this,FastLoginActivity.class),1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome moves back to tab 0, so the login-only tab is not left showing. This
        // includes a cancelled login or a different request code.
        if (RESULT_OK==resultCode&&requestCode==1000){
            MsgListFragment fragment = (MsgListFragment) getFragment(1);
            fragment.doRefresh();
        }else {
            setCurrentTab(0);
        }
    }
}

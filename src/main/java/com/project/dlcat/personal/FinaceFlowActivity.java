/*
 * Builds a four-tab funds-flow screen in which every tab is a FlowListFragment. The tabs differ
 * only in the "setType" value stored for their index: tender, recharge, profit and draw. Tab
 * titles come from the finance_flow string array. The lists, their arguments and the titles are
 * matched by position. Switching pages logs one analytics event per tab.
 */
package com.project.dlcat.personal;

import android.support.v4.app.Fragment;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseTabActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资金流水
 */
public class FinaceFlowActivity extends BaseTabActivity {
    @Override
    public void initView() {
        setTitle(R.string.finacal);
        //标题
        String[] tabs = getResources().getStringArray(R.array.finance_flow);
        //fragment
        List<Class<? extends Fragment>> fragmentList = new ArrayList<>();
        //参数
        Map<Integer, Map<String,String>> argList = new HashMap<>();
        // Four identical fragment classes; what separates them is the argList entry at the same
        // index, which must line up with the title array order.
        fragmentList.add(FlowListFragment.class);
        fragmentList.add(FlowListFragment.class);
        fragmentList.add(FlowListFragment.class);
        fragmentList.add(FlowListFragment.class);

        // Index 0 is "tender", and the keys of argList (0 to 3) are the tab positions.
        Map<String, String> arg0 = new HashMap<>();
        arg0.put("setType", "tender");
        argList.put(0,arg0);

        Map<String, String> arg1 = new HashMap<>();
        arg1.put("setType", "recharge");
        argList.put(1,arg1);

        Map<String, String> arg2 = new HashMap<>();
        arg2.put("setType", "profit");
        argList.put(2,arg2);

        Map<String, String> arg3 = new HashMap<>();
        arg3.put("setType","draw");
        argList.put(3,arg3);

        // Any exception from addViews is only printed, so initView returns normally even if the
        // tabs could not be added.
        try {
            addViews(tabs, fragmentList, argList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageChanged(int position) {
        // Positions follow the argList order (invest, recharge, income, withdraw); any other
        // position logs nothing.
        switch (position)
        {
            case 0:
                MobclickAgent.onEvent(this,"Action_Me_FundsFlow_invest");
                break;
            case 1:
                MobclickAgent.onEvent(this,"Action_Me_FundsFlow_recharge");
                break;
            case 2:
                MobclickAgent.onEvent(this,"Action_Me_FundsFlow_income");
                break;
            case 3:
                MobclickAgent.onEvent(this,"Action_Me_FundsFlow_withDraw");
                break;
        }
    }
}

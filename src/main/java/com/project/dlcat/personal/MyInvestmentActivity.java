/*
 * Builds a three-tab page of investments. Titles come from the invest_tabs string array, and every
 * tab uses InvestListFragment. Each tab gets a map whose "setArgs" value is -2, 1 or 2, keyed by
 * the tab's index. The titles, fragment classes and arguments all go to addViews in one call.
 */
package com.project.dlcat.personal;

import android.support.v4.app.Fragment;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我投资的
 */
public class MyInvestmentActivity extends BaseTabActivity {

    @Override
    public void initView() {
        setTitle(R.string.my_investment);
        String[] tabs = getResources().getStringArray(R.array.invest_tabs);
        List<Class<? extends Fragment>> fragmentList = new ArrayList<>();
        Map<Integer,Map<String,Integer>> argList = new HashMap<>();


        // The same fragment class is used for all three tabs, so they differ only by the argument
        // maps below.
        fragmentList.add(InvestListFragment.class);
        fragmentList.add(InvestListFragment.class);
        fragmentList.add(InvestListFragment.class);


        // argList keys 0 to 2 must match the positions in fragmentList and tabs, so each map
        // reaches the fragment at the same index.
        Map<String,Integer> args0 = new HashMap<>();
        args0.put("setArgs", -2);
        argList.put(0,args0);
        Map<String,Integer> args1 = new HashMap<>();
        args1.put("setArgs", 1);
        argList.put(1,args1);
        Map<String,Integer> args2 = new HashMap<>();
        args2.put("setArgs", 2);
        argList.put(2,args2);

        // Any exception from addViews is printed and caught here, so initView still returns
        // normally.
        try {
            addViews(tabs,fragmentList,argList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

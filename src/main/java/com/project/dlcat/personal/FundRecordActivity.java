/*
 * Shows one account-log list whose category comes from the "type" intent extra. The extra is sent
 * as the request parameter and also picks the title. "recharge" and "draw" get their own titles;
 * any other value, or no extra, gets the general funds-flow title.
 */
package com.project.dlcat.personal;

import android.os.Bundle;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.pull.PullToRefreshListView;

/**
 * 注释：资金记录
 */
public class FundRecordActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.layout_list;
    }

    @ViewInject(R.id.pull_to_refresh_list)
    PullToRefreshListView mListView;

    @Override
    public void initActivity(Bundle savedInstanceState) {
        RequestParams params = new RequestParams();
        params.put("type",getIntent().getStringExtra("type"));
        if ("recharge".equals(getIntent().getStringExtra("type")))
            setTitle("充值记录");
        else if ("draw".equals(getIntent().getStringExtra("type")))
            setTitle("提现记录");
        else
            setTitle("资金流水");
        // Uses the same adapter and endpoint as FlowListFragment, but sets no empty-list tip.
        mListView.setAdapter(new FlowListAdapter(this,mListView,"https://api.lendapp.example/phone/member/accountLog",params));
    }
}

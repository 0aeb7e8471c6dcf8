/*
 * Shows one category of account-log records in a pull-to-refresh list. The category string set
 * through setType is sent as the request's "type" parameter and also picks the empty-list tip.
 * setType must therefore be called before the view is created, because setListView reads mType
 * inside onCreateView.
 */
package com.project.dlcat.personal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseFragment;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.utils.view.ViewUtils;
import com.project.dlcat.widget.pull.PullToRefreshListView;

public class FlowListFragment extends BaseFragment{

    //类型 招标  提现这些
    private String mType;

    public void setType(String type) {
        mType = type;
    }

    @ViewInject(R.id.pull_to_refresh_list)
    private PullToRefreshListView mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_list,null);
        // Injection must run before setListView, since it is what assigns mListView.
        ViewUtils.inject(this,view);
        setListView();
        return view;
    }

    private void setListView() {
        RequestParams params = new RequestParams();
        params.put("type",mType);
        FlowListAdapter adapter = new FlowListAdapter(getActivity(),mListView,"https://api.lendapp.example/phone/member/accountLog",params);
        // Only these four categories get an empty-list tip; any other value leaves the adapter
        // without one.
        switch (mType)
        {
            case "tender":
                adapter.setEmptyTip(R.string.no_invest_record);
                break;
            case "recharge":
                adapter.setEmptyTip(R.string.no_recharge_record);
                break;
            case "profit":
                adapter.setEmptyTip(R.string.no_income_record);
                break;
            case "draw":
                adapter.setEmptyTip(R.string.no_withdraw_record);
                break;
        }
        mListView.setAdapter(adapter);
    }
}

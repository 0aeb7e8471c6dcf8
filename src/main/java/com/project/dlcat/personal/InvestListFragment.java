/*
 * One tab of the investment list: a pull-to-refresh list whose InvestListAdapter requests a fixed
 * URL filtered by a type. setArgs has to run before the fragment is shown, because onCreateView
 * reads the type only from the arguments. The type is sent as the "status" request parameter,
 * which the adapter also parses to pick its row layout.
 */
package com.project.dlcat.personal;

import android.graphics.drawable.ColorDrawable;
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

public class InvestListFragment extends BaseFragment {

    @ViewInject(R.id.pull_to_refresh_list)
    private PullToRefreshListView mListView;

    private int mType;

    /**
     * Kept in the arguments too, so a recreated fragment keeps its filter.
     */
    public void setArgs(Integer type) {
        mType = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_list, null);
        // Without setArgs, getArguments() returns null and this line throws. The stored int
        // replaces whatever mType already held.
        mType = getArguments().getInt("type");

        // Injection has to happen before mListView is first used, because the field is null until
        // then.
        ViewUtils.inject(this, view);

        mListView.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.grey_bg)));
        // The divider height comes from the px6 dimension resource, and its colour from grey_bg.
        mListView.getRefreshableView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.px6));

        RequestParams params = new RequestParams();
        params.put("status", String.valueOf(mType));

        InvestListAdapter adapter = new InvestListAdapter(getContext(), mListView, "https://api.loanportal.example/phone/tender/myTenderList", params);
        adapter.setEmptyTip(R.string.no_my_invest);
        adapter.setEmptyIcon(R.drawable.icon_no_invest);

        mListView.setAdapter(adapter);

        return view;
    }

}

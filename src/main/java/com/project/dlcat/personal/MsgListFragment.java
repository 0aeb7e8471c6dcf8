/*
 * Shows one message list whose source depends on mType, which must be set through setType before
 * the view is created. Type 1 loads from the specialcreditlog endpoint via CompanyMsgAdapter. Any
 * other type uses MessageAdapter on the member message log, attached only when a user is logged
 * in, and doRefresh can attach it later.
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
import com.project.dlcat.base.Constant;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.utils.view.ViewUtils;
import com.project.dlcat.widget.pull.PullToRefreshListView;

public class MsgListFragment extends BaseFragment {

    @ViewInject(R.id.pull_to_refresh_list)
    private PullToRefreshListView mListView;
    /**
     * Defaults to 0 if setType is never called, which takes the logged-in MessageAdapter branch in
     * onCreateView.
     */
    int mType;

    public void setType(Integer type) {
        mType = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_list, null);
        ViewUtils.inject(this, view);
        mListView.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.grey_bg)));
        mListView.getRefreshableView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.px1));
        if (mType == 1) {
            CompanyMsgAdapter adapter = new CompanyMsgAdapter(getContext(), mListView, "https://api.app.example/phone/credit/specialcreditlog", null);
            mListView.setAdapter(adapter);

        } else {
            // When nobody is logged in, the list is left without an adapter until doRefresh sets
            // one.
            if (Constant.mLoginInfo != null) {
                    MessageAdapter adapter = new MessageAdapter(getContext(), mListView, "https://api.app.example/phone/member/messageLog", null);
                    mListView.setAdapter(adapter);
            }
        }
        return view;
    }

    public void doRefresh() {
        // Only type 2 is refreshed, by attaching a new MessageAdapter in place of any existing
        // one. A type 1 list is left as it is.
        if (mType == 2) {
            MessageAdapter adapter = new MessageAdapter(getContext(), mListView, "https://api.app.example/phone/member/messageLog", null);
            mListView.setAdapter(adapter);
        }
    }
}

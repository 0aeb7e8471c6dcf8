/*
 * Shows the notice list. initActivity titles the screen and attaches a NoticeAdapter to the
 * pull-to-refresh list, giving it the notice list endpoint and no request parameters, so fetching
 * and showing the notices is left to the adapter.
 */
package com.project.dlcat.main;

import android.os.Bundle;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.pull.PullToRefreshListView;

/**
 * Describe： 公告列表
 */
public class NoticeListActivity extends BaseActivity {
    @ViewInject(R.id.pull_to_refresh_list)
    private PullToRefreshListView mListView;

    @Override
    public int getContentView() {
        return R.layout.layout_list;
    }

    @Override
    public void initActivity(Bundle bundle) {
        setTitle(R.string.notice);
        NoticeAdapter adapter = new NoticeAdapter(this, mListView, "https://api.service.example/phone/articles/noticeList", null);
        mListView.setAdapter(adapter);
    }
}

/*
 * Shows the bank limit list. When the isSelectedMode extra is true, it changes the title and lets
 * a tapped bank be returned to the caller.
 */
package com.project.dlcat.invest;

import android.os.Bundle;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.pull.PullToRefreshListView;

public class LimitListActivity extends BaseActivity {
	@ViewInject(R.id.pull_to_refresh_list)
	private PullToRefreshListView mListView;

    private boolean isSelectedMode = false;//选择银行

	@Override
	public int getContentView() {
		return R.layout.layout_list;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
        isSelectedMode = getIntent().getBooleanExtra("isSelectedMode",false);
        if (isSelectedMode){
            setTitle("选择银行");
        }else{
            setTitle(R.string.money_limited);
        }
		// The selection flag is passed on so the adapter finishes this activity when a row is
		// tapped. No request parameters are sent.
		mListView.setAdapter(new LimitAdapter(this, mListView, "https://api.loanapp.example/phone/register/bankInfo", null,isSelectedMode));
	}

}

/*
 * Lists the user's red packets in one of two modes, chosen by the "isSelectType" intent extra.
 * Browse mode requests packets with show_tender_bounty "0". Select mode sends "1" and also filters
 * by status "2", which the adapter treats as usable; tapping a packet then returns it to the
 * caller through onSelected. Results are parsed with Gson into PackageBean items and shown by
 * CardPackageAdapter. An empty list shows the empty view, and a failed request shows a retry view
 * that repeats the request.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.invest.PackageBean;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.pull.PullToRefreshBase;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class CardPackageActivity extends BaseActivity implements CardPackageAdapter.OnSelectedListener {

	@ViewInject(R.id.pull_to_refresh_list)
	private PullToRefreshListView mListView;
	@ViewInject(R.id.empty_tip)
	private TextView mEmptyTip;
	@ViewInject(R.id.empty_content)
	private LinearLayout mEmptyContent;

	/**
	 * True when the caller expects a packet to be chosen. It sets the title, the request filter
	 * and the adapter's type (1 for select, 0 for browse).
	 */
	private boolean isSelect = false;

	@Override
	public int getContentView() {
		return R.layout.layout_list;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		isSelect = getIntent().getBooleanExtra("isSelectType", false);
		if (isSelect) {
			setTitle(R.string.choose_envelope);
		} else {
			setTitle(R.string.my_card_pkg);
		}

		mListView.getRefreshableView().setDivider(null);
		// Pull-to-refresh is switched off, so the list loads only on open or through the retry
		// view.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mEmptyTip.setText(R.string.no_package);
		getPackage();
	}

	private void getPackage() {
		showProgress(false);
		RequestParams params = new RequestParams();
		params.put("show_tender_bounty", isSelect ? "1" : "0");
		if (isSelect) {
			params.put("status", "2");
		}
		HttpUtil.getInstance().post(this, "https://api.lending-app.example/phone/bounty/list", params, new RequestListener<JSONObject>() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				closeProgress();
				JSONObject data = response.optJSONObject("data");
				// A missing or null "bountylist" leaves both the list and the empty view
				// untouched.
				if (!data.isNull("bountylist")) {
					Gson gson = new Gson();
					List<PackageBean> list = gson.fromJson(data.optString("bountylist"),
							new TypeToken<List<PackageBean>>() {
							}.getType());
					if (list != null && list.size() > 0) {
						mEmptyContent.setVisibility(View.GONE);
						CardPackageAdapter adapter = new CardPackageAdapter(CardPackageActivity.this,
								mListView.getRefreshableView(), list, isSelect ? 1 : 0);
						adapter.setSelectedListener(CardPackageActivity.this);
						mListView.setAdapter(adapter);
					} else {
						mEmptyContent.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
				showFailedView(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getPackage();
					}
				});
			}
		});
	}

	@Override
	public void onSelected(PackageBean bean) {
		Intent intent = new Intent();
		// The chosen packet goes back under the "package" key with RESULT_OK, and the screen
		// closes.
		intent.putExtra("package", bean);
		setResult(RESULT_OK, intent);
		finish();
	}
}

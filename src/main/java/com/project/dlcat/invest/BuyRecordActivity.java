/*
 * Lists the purchase records for one loan. initActivity reads the id under "loanId" and disables
 * pull-to-refresh, so the list is fetched once, and getList posts that id to the tender list
 * endpoint. A non-empty result fills a BuyRecordAdapter and hides the empty view, and an empty
 * result shows the empty view with the tip set in initActivity. A failure offers a retry with the
 * same id.
 */
package com.project.dlcat.invest;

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
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.pull.PullToRefreshBase;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class BuyRecordActivity extends BaseActivity {
    @ViewInject(R.id.pull_to_refresh_list)
    private PullToRefreshListView mListView;
    @ViewInject(R.id.empty_content)
    private LinearLayout mEmptyContent;
    @ViewInject(R.id.empty_tip)
    private TextView mEmptyTip;

    @Override
    public int getContentView() {
        return R.layout.layout_list;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.buy_record);
        mEmptyTip.setText("尚无购买记录");
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        String id = getIntent().getStringExtra("loanId");
        getList(id);
    }

    /**
     * id is final so the retry listener can resend it unchanged.
     */
    private void getList(final String id) {
        showProgress(false);
        RequestParams params = new RequestParams();
        params.put("loan_id", id);
        HttpUtil.getInstance().post(BuyRecordActivity.this, "https://api.lending.example/phone/tender/tenderList", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                Gson gson = new Gson();
                List<BuyRecordBean> data = gson.fromJson(response.optJSONObject("data").optJSONArray("loan_detail_invest_logs_list").toString(), new TypeToken<List<BuyRecordBean>>() {
                }.getType());

                if (null != data && data.size() > 0) {
                    mEmptyContent.setVisibility(View.GONE);
                    // The adapter receives the inner ListView from getRefreshableView as well as
                    // the parsed data.
                    BuyRecordAdapter adapter = new BuyRecordAdapter(BuyRecordActivity.this, mListView.getRefreshableView(), data);
                    mListView.setAdapter(adapter);
                } else {
                    mEmptyContent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                showFailedView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getList(id);
                    }
                });
            }
        });
    }
}

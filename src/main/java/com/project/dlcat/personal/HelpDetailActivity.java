/*
 * Shows one preset help question and its answer, read from the "questionName" and "questionDetail"
 * string extras that HelpCenterActivity sets.
 */
package com.project.dlcat.personal;

import android.os.Bundle;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.utils.view.ViewInject;

public class HelpDetailActivity extends BaseActivity {


    @ViewInject(R.id.question_detail)
    TextView mTvDetail;
    @ViewInject(R.id.question_name)
    TextView mTvName;

    @Override
    public int getContentView() {
        return R.layout.activity_help_detail;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle("常见问题");

        // A missing extra yields null, which TextView shows as empty text.
        mTvName.setText(getIntent().getStringExtra("questionName"));
        mTvDetail.setText(getIntent().getStringExtra("questionDetail"));
    }
}

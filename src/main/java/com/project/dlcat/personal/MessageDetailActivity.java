/*
 * Shows one message passed in the "message" extra as a MessageBean, and reports it to the server
 * as read, by its id, as soon as it is displayed.
 */
package com.project.dlcat.personal;

import android.os.Bundle;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.NumberUtil;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_msg_title)
    private TextView mTvTitle;
    @ViewInject(R.id.tv_msg_time)
    private TextView mTvTime;
    @ViewInject(R.id.tv_msg_detail)
    private TextView mTvDetail;
    @Override
    public int getContentView() {
        return R.layout.activity_message_detail;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.msg_detail);
        // Without the extra, the three text views keep their layout defaults and no read request
        // is sent.
        if (null!=getIntent().getSerializableExtra("message")){
            MessageBean bean= (MessageBean) getIntent().getSerializableExtra("message");
            setMsgStatus(bean.id);
            mTvTitle.setText(bean.title);
            // send_time is rendered through NumberUtil with a year-month-day hour:minute pattern
            // before it is displayed.
            mTvTime.setText(NumberUtil.timeFormat("yyyy-MM-dd HH:mm",bean.send_time));
            mTvDetail.setText(bean.contents);
        }
    }

    private void setMsgStatus(String id) {
        RequestParams params=new RequestParams();
        params.put("id",id);
        // Fire-and-forget: both callbacks are empty, so a failed read report leaves the screen
        // unchanged and is not retried.
        HttpUtil.getInstance().post(this, "https://api.app.example/phone/message/messageRead", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {

            }
        });
    }

}

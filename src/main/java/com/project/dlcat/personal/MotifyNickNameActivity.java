/*
 * Edits the user's nickname. The field is prefilled from the "nickName" extra, and the right-hand
 * title action saves it. A successful save returns the new name to the caller as a RESULT_OK
 * result under the same "nickName" key.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

public class MotifyNickNameActivity extends BaseActivity {
    @ViewInject(R.id.et_nick_name)
    EditText mEtName;

    @Override
    public int getContentView() {
        return R.layout.activity_motify_nick_name;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle("修改昵称");
        setRightText("保存");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("nickName"))){
            mEtName.setText(getIntent().getStringExtra("nickName"));
        }
    }
    @OnClick({R.id.right_content})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.right_content:
                String name =mEtName.getText().toString().trim();
                // A trimmed name shorter than two characters is rejected. For example, " a " trims
                // to "a" (length 1), which only shows the format toast and sends no request.
                if (TextUtils.isEmpty(name)||name.length()<2){
                    ToastUtil.show(this,"昵称格式不正确");
                }else {
                    saveNickName(name);
                }
                break;
        }
    }

    private void saveNickName(final String name) {
        showProgressDialog(false);
        RequestParams params=new RequestParams();
        params.put("name",name);
        HttpUtil.getInstance().post(this, "https://api.app.example/phone/member/changename", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // The result only reaches a caller that started this screen for a result. The name
                // returned is the one that was sent, not a value read back from the response.
                Intent intent=new Intent();
                intent.putExtra("nickName",name);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                // On failure the screen stays open with the edited name, so the user can retry.
                closeProgressDialog();
                ToastUtil.show(MotifyNickNameActivity.this, ResponseUtil.getReponseMsg(MotifyNickNameActivity.this,response));
            }
        });
    }
}

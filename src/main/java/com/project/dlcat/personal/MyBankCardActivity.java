/*
 * Shows the user's bound bank cards and lets them unbind a card or start binding one. On start it
 * posts to the bank index endpoint and reads data.is_bind. When that is 1, it parses
 * data.bank_info into BankCardBean objects and appends one row per card to mContent. Otherwise it
 * appends a single placeholder that starts binding when tapped. The unbind and bind requests both
 * read data.url from the reply and open that page in WebViewActivity, or show a toast when it is
 * empty.
 */
package com.project.dlcat.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.ViewInject;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的银行卡
 */
public class MyBankCardActivity extends BaseActivity {

    /**
     * Container for the card rows or the empty placeholder; setView only appends to it with
     * addView.
     */
    @ViewInject(R.id.top_content)
    private LinearLayout mContent;

    /**
     * Holds the last is_bind value from the server; setView takes its own parameter of the same
     * name, which hides this field inside that method.
     */
    private int isBind= 0;

    @Override
    public int getContentView() {
        return R.layout.activity_my_bank_card;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.my_bank_card);
        // The page has no content until this request answers; setView builds the rows from the
        // reply.
        getBankCard();



    }

    /**
     * 请求网络获取银行卡数据
     */
    public void getBankCard(){
        showProgress(false,false);
        HttpUtil.getInstance().post(this, "https://api.finance.example/phone/bank/index", new RequestParams(), new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                JSONObject json = response.optJSONObject("data");
                // optInt returns 0 when is_bind is missing, so a reply without the key is treated
                // as not bound.
                isBind=json.optInt("is_bind");
                if (isBind==1){
                    // bank_info is turned back into JSON text because Gson parses text, not
                    // org.json objects. The anonymous TypeToken subclass keeps the
                    // List<BankCardBean> element type available at runtime.
                    List<BankCardBean> list=new Gson().fromJson(json.optJSONArray("bank_info").toString(), new TypeToken<List<BankCardBean>>(){}.getType());
                    setView(isBind, list);
                }else {
                    // Any is_bind other than 1 gets the empty placeholder, with a null list.
                    setView(0, null);
                }
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                // The failed view's click listener reruns getBankCard, so the user can retry the
                // whole load.
                showFailedView(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBankCard();
                    }
                });
            }
        });
    }


    //是否绑定银行卡，如果绑定则直接显示在界面。没有绑定就显示添加入口
    private void setView(int isBind,List<BankCardBean> list){
        // Both conditions must hold for card rows to appear. For example, is_bind=1 with
        // bank_info=[] gives size 0 and falls through to the add-card placeholder.
        if (isBind==1 && list.size()>0){
            for (int i=0;i<list.size();i++) {
                final BankCardBean bean = list.get(i);
                // Inflated without a parent; the addView call below attaches it to mContent.
                View view=getLayoutInflater().inflate(R.layout.layout_my_bank_item,null);
                TextView bankName=((TextView)view.findViewById(R.id.tv_bank_name));
                TextView cardNumber=((TextView)view.findViewById(R.id.tv_card_number));
                cardNumber.setText(bean.account);
                bankName.setText(bean.name);
                // Every row's change control calls the same unBindCard, which sends no
                // card-specific field, so the request does not depend on which row was tapped.
                view.findViewById(R.id.tv_change_card).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unBindCard();
                    }
                });
                mContent.addView(view);
            }
        }else {
            // Tapping anywhere on the placeholder calls openAccount to fetch the binding page.
            View view = getLayoutInflater().inflate(R.layout.layout_my_bank_empty,null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAccount();
                }
            });
            mContent.addView(view);

        }
    }


    //解绑银行卡
    private void unBindCard(){
        showProgressDialog(false);
        RequestParams params = new RequestParams();
        // The unbind type is always sent as the fixed value "2".
        params.put("unBindBankType","2");
        HttpUtil.getInstance().post(this, "https://api.finance.example/phone/trust/unBindBankCard", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // The reply must carry data.url: a non-empty value opens that page, and an empty
                // or missing one only shows the retry toast.
                String url = response.optJSONObject("data").optString("url");
                if(!TextUtils.isEmpty(url)){
                    Intent intent = new Intent(mContext,WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL_KEY,url);
                    startActivity(intent);
                }else{
                    ToastUtil.show(mContext, "获取数据失败，请重试");
                }
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                // The failure text comes from ResponseUtil, built from the error response body.
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
            }
        });
    }

    //提示开通存管账户
    private void showOpenAccount(){
        // The dialog cannot be cancelled by back or an outside touch, so only its two buttons
        // close it. One closes the dialog and this activity; the other closes it and calls
        // openAccount.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this, R.layout.layout_open_account,null);
        view.findViewById(R.id.do_not_open_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyBankCardActivity.this.finish();
            }
        });
        view.findViewById(R.id.open_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openAccount();
            }
        });
        dialog.setContentView(view);
        // The dialog width is four fifths of the screen width in pixels; for example, 1080 px
        // gives 1080 * 4 / 5 = 864 px, and the height wraps the content.
        dialog.getWindow().setLayout((getResources().getDisplayMetrics().widthPixels) * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private void openAccount() {

        //开通存管账户，打开返回的页面
        showProgressDialog(false);
        // This post overload takes no RequestParams, so no fields are sent with the bind request.
        HttpUtil.getInstance().post(this, "https://api.finance.example/phone/trust/bindBankCard", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                String url = response.optJSONObject("data").optString("url");
                if(!TextUtils.isEmpty(url)){
                    Intent intent = new Intent(mContext,WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL_KEY,url);
                    startActivity(intent);
                }else{
                    ToastUtil.show(mContext, "获取数据失败，请重试");
                }
            }

            @Override
            public void onFailed(int errorCode, Throwable throwable, JSONObject response) {
                closeProgressDialog();
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 reloads the cards on RESULT_OK and closes the page otherwise; code
        // 1001 closes the page only on RESULT_OK and ignores other results.
        if (requestCode==1000){
            if (resultCode== Activity.RESULT_OK){
                getBankCard();
            }else {
                finish();
            }
        }else if (requestCode==1001){
            if (resultCode==Activity.RESULT_OK){
                finish();
            }
        }
    }
}

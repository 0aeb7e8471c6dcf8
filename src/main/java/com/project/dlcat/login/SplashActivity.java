/*
 * Launch screen that decides where the app starts. On the first launch of each app version code it
 * shows a three-page guide with indicator dots, and the last page's button opens MainActivity. On
 * later launches it goes to GestureLoginActivity if a gesture password is stored. Otherwise it
 * logs in with the saved phone and password when both exist, or else goes straight to
 * MainActivity. The gesture and main routes wait 2000 ms, and the login request ends in the main
 * route whether it succeeds or fails.
 */
package com.project.dlcat.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.Constant;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.http.RequestParams;
import com.project.dlcat.main.MainActivity;
import com.project.dlcat.utils.PkgUtil;
import com.project.dlcat.utils.SharedUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.ViewInject;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    @ViewInject(R.id.image_lancher)
    private ImageView mIvLancher;
    @ViewInject(R.id.guid_content)
    private View mGuidContent;
    @ViewInject(R.id.guid_pager)
    private ViewPager mGuidPager;
    @ViewInject(R.id.point_content)
    private RadioGroup mPointContent;


    @Override
    public int getContentView() {
        return R.layout.activity_splash;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        needHeader(false);

        // The key includes the version code, so version 5 reads version_first5. It defaults to
        // true and is written false at once, so each new version code shows the guide exactly one
        // time.
        boolean isFirst = SharedUtil.getInstance(this).getBoolean("version_first"+PkgUtil.getVersionCode(this), true);
        if(isFirst){
            SharedUtil.getInstance(this).putBoolean("version_first"+PkgUtil.getVersionCode(this), false);

            // The launcher image is hidden and the guide shown instead. The three dots match the
            // three drawables handed to the adapter.
            mIvLancher.setVisibility(View.GONE);
            mGuidContent.setVisibility(View.VISIBLE);
            addPoints(3);
            mGuidPager.setAdapter(new GuidAdapter(this, new int[] { R.drawable.guid1, R.drawable.guid2, R.drawable.guid3 }));
        }else{
            String gesture_pwd = SharedUtil.getInstance(this).getString("gesture_pwd", "");
            if(!TextUtils.isEmpty(gesture_pwd)){
                goToGesture();
            }else{
                String phone = SharedUtil.getInstance(this).getString("user_phone", "");
                String pwd = SharedUtil.getInstance(this).getString("user_pwd", "");
                if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)){
                    login(phone, pwd);
                }else{
                    goToMain();
                }
            }
        }

    }

    /**
     * Rebuilds the indicator from scratch, one inflated view per page, and selects the first
     * through setPointPosition. It also registers the page listener that keeps the selected dot in
     * step with the pager.
     */
    private void addPoints(int points){
        mPointContent.removeAllViews();
        for(int i = 0; i < points; i++){
            mPointContent.addView(View.inflate(this, R.layout.layout_radio_button, null));
        }
        setPointPosition(0);
        mGuidPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 2 is the last of the three guide pages. The dots are hidden there because
                // that page shows its own finish button. Other pages select their dot and show the
                // group again.
                if(position == 2){
                    mPointContent.setVisibility(View.GONE);
                }else{
                    setPointPosition(position);
                    mPointContent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setPointPosition(int position){
        // A position with no child view is ignored, so an index past the dot count does nothing.
        // Selection is done by simulating a click on the child.
        if(mPointContent.getChildAt(position) != null){
            mPointContent.getChildAt(position).performClick();
        }
    }

    /**
     * No progress dialog is shown here. Both callbacks end in goToMain, so the splash leaves once
     * the request completes either way.
     */
    private void login(String phone, String pwd){
        RequestParams params = new RequestParams();
        params.put("member_name", phone);
        params.put("password", pwd);
        params.put("type", "2");
        params.put("phone_type", "1");
        HttpUtil.getInstance().post(mContext, "https://api.service-host.example/phone/member/login", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // On success the parsed response replaces the global login info before moving on.
                // On failure only the server message is shown, and main opens without it.
                Constant.mLoginInfo = ResponseUtil.getReponseBean(response, LoginInfoBean.class);
                goToMain();
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {
                ToastUtil.show(mContext, ResponseUtil.getReponseMsg(mContext, response));
                goToMain();
            }
        });
    }

    private void goToMain(){
        // Each route posts to a Handler made on the calling thread's looper, waits 2000 ms, then
        // starts the target and finishes the splash so Back cannot return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 2000);
    }

    private void goToGesture(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, GestureLoginActivity.class));
                finish();
            }
        }, 2000);
    }

    class GuidAdapter extends PagerAdapter {
        int[] drawables;
        LayoutInflater inflater;

        public GuidAdapter(Context context, int[] drawables) {
            this.drawables = drawables;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page inflates layout_ad and shows the drawable at its index. Only index 2
            // makes guid_finish visible and wires it to open MainActivity straight away, with no
            // delay and no login.
            View view = inflater.inflate(R.layout.layout_ad, null);
            ImageView image = (ImageView) view.findViewById(R.id.ad_image);
            image.setImageResource(drawables[position]);
            if(position == 2){
                view.findViewById(R.id.guid_finish).setVisibility(View.VISIBLE);
                view.findViewById(R.id.guid_finish).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added; the object is that same view.
            if(container!=null){
                container.removeView((View) object);
            }
        }

        @Override
        public int getCount() {
            return drawables.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is the inflated view itself, so an identity comparison is enough.
            return view == object;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key-down event, including Back, so keys cannot close the
        // splash while it waits or shows the guide.
        return true;
    }
}

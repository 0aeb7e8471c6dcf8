/*
 * Builds the home screen, which shows a looping banner carousel, recommended loan rows, two
 * platform totals and a set of shortcut tiles. onCreateView injects the views, sets up the banner
 * pager and then starts one asynchronous index request; the success callback hands each part of
 * the "data" object to setBanner and setRecommandData, writes the totals and broadcasts the unread
 * message count. Login state is read from Constant.mLoginInfo both when rows are built and when
 * tiles are tapped, so logged-out users get a gift row and are sent to the login screen. AdAdapter
 * reports a huge page count and maps positions back onto the banner list by modulo, while
 * ScaleTransformer shrinks and fades pages that move away from the center.
 */
package com.project.dlcat.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.dlcat.R;
import com.project.dlcat.base.BaseFragment;
import com.project.dlcat.base.Constant;
import com.project.dlcat.base.ResponseUtil;
import com.project.dlcat.base.WebViewActivity;
import com.project.dlcat.bitmap.DisplayImageOptions;
import com.project.dlcat.bitmap.ImageLoader;
import com.project.dlcat.bitmap.ImageScaleType;
import com.project.dlcat.bitmap.RoundedBitmapDisplayer;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.http.RequestListener;
import com.project.dlcat.invest.BidsInfoActivity;
import com.project.dlcat.login.FastLoginActivity;
import com.project.dlcat.login.RegisterStepOneActivity;
import com.project.dlcat.utils.H5Utils;
import com.project.dlcat.utils.NumberUtil;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.utils.view.ViewUtils;
import com.project.dlcat.widget.AdViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页
 */

public class MainFragment extends BaseFragment {

    /**
     * Filled by ViewUtils.inject in onCreateView, so this and the other injected fields are null
     * before that call.
     */
    @ViewInject(R.id.ad_banner)
    private AdViewPager mTopBanner;
    @ViewInject(R.id.recommand_content)
    private LinearLayout mListContent;
    @ViewInject(R.id.total_user)
    private TextView mTotalUser;
    @ViewInject(R.id.total_transfer_money)
    private TextView mTotalTransfer;
    /**
     * Holds the list parsed from the most recent response that had a banner array; it is replaced
     * on each such load.
     */
    private List<BannerBean> banners;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, null);
        // Injection has to come before initPager and getMainIndex, because both of them use the
        // injected views and would throw on null fields otherwise.
        ViewUtils.inject(this, view);
        initPager();
        // The request is asynchronous, so the view is returned with empty content and is filled
        // later from the callback.
        getMainIndex();
        return view;
    }

    @OnClick({R.id.newer_guid, R.id.newer_data, R.id.safe_introduce
            , R.id.daily_sign_in, R.id.invite_friend_content, R.id.point_shop_content})
    public void onClick(View v) {
        // The intent stays null for tiles that open a web page directly, so the check at the end
        // starts an activity only for the sign-in and login paths.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.newer_guid://新手指引
                H5Utils.jumpUrl(getActivity(), "/help/investment-guide.html");
                break;
            case R.id.newer_data://实时数据
                MobclickAgent.onEvent(getActivity(), "Action_Home_Finance");
                H5Utils.jumpUrl(getActivity(), "/assetDetail/realtime-data.html");
                break;
            case R.id.safe_introduce://安全保障
                MobclickAgent.onEvent(getContext(), "Action_Discover_security");
                H5Utils.jumpUrl(getActivity(), "/safe/safety-guarantee.html");
                break;
            case R.id.daily_sign_in://每日签到
                // A non-null Constant.mLoginInfo counts as logged in; without it the tile opens
                // FastLoginActivity instead of SignInActivity.
                if (Constant.mLoginInfo != null) {
                    intent = new Intent(getActivity(), SignInActivity.class);
                    MobclickAgent.onEvent(getContext(), "Action_Discover_checkIn");
                } else {
                    intent = new Intent(getActivity(), FastLoginActivity.class);
                }
                break;
            case R.id.invite_friend_content://邀请好友
                MobclickAgent.onEvent(getActivity(), "Action_Home_Invition");
                if (Constant.mLoginInfo != null) {
                    H5Utils.jumpUrl(getActivity(), "/invite/inviting-friends.html", true);
                } else {
                    intent = new Intent(getActivity(), FastLoginActivity.class);
                }
                break;
            case R.id.point_shop_content://积分商城
                if (Constant.mLoginInfo != null) {
                    MobclickAgent.onEvent(getContext(), "Action_Discover_score");
                    H5Utils.jumpUrl(getActivity(), "/store/IntegralMall.html");
                } else {
                    intent = new Intent(getActivity(), FastLoginActivity.class);
                }
                break;
        }
        // An intent is set only in the sign-in branch and in the three logged-out branches.
        if (intent != null) {
            startActivity(intent);
        }
    }


    public void getMainIndex() {
        // Exactly one of the two callbacks below runs, and both of them call getActivity() to show
        // toasts or send the broadcast.
        HttpUtil.getInstance().post(getActivity(), "https://api.lending-app.example/phone/index/index", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    JSONObject data = response.optJSONObject("data");
                    // optJSONObject returns null when "data" is absent, which would throw here;
                    // the catch below then shows a failure toast and nothing on the page is updated.
                    setBanner(data.optJSONArray("banner"));
                    // reg_bountry_amount only shows up in the gift row that is built for
                    // logged-out users.
                    setRecommandData(data.optJSONArray("loan"), data.optString("reg_bountry_amount"));
                    // optString gives an empty string for a missing key, so a missing count shows
                    // just the suffix and does not fail.
                    mTotalUser.setText(data.optString("member_count") + "人");
                    mTotalTransfer.setText(data.optString("tender_sum") + "万元");
                    // Any receiver registered for this action gets the count under "msgCount";
                    // optInt sends 0 when the key is absent.
                    Intent intent = new Intent("on_new_msg_count");
                    intent.putExtra("msgCount", data.optInt("message_count"));
                    getActivity().sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), "获取数据失败，请重试");
                }
            }

            @Override
            public void onFailed(int statusCode, Throwable error, JSONObject content) {
                // The toast text is taken from the error body through ResponseUtil.
                ToastUtil.show(getActivity(), ResponseUtil.getReponseMsg(getActivity(), content));
            }
        });
    }

    private void setBanner(JSONArray banner) {
        // A missing banner array leaves the carousel exactly as it was.
        if (banner == null) {
            return;
        }
        Gson gson = new Gson();
        // Gson maps each JSON object onto a BannerBean by field name.
        banners = gson.fromJson(banner.toString(), new TypeToken<List<BannerBean>>() {
        }.getType());
        // An empty list sets no adapter, because AdAdapter takes positions modulo the list size
        // and would divide by zero.
        if (banners != null && banners.size() > 0) {
            mTopBanner.setAdapter(new AdAdapter(getActivity(), banners));
            // This starts deep into the endless range so the user can swipe backward. With 4
            // banners it starts at item 400, and 400 % 4 = 0 shows the first banner.
            mTopBanner.setCurrentItem(banners.size() * 100);
            mTopBanner.startAutoScroll();
        }
    }

    private void setRecommandData(JSONArray loan, String redPkg) {
        Gson gson = new Gson();
        List<LoanBean> loanList;
        loanList = gson.fromJson(loan.toString(), new TypeToken<List<LoanBean>>() {
        }.getType());

        // With an empty list the rows from any earlier load stay in place.
        if (loanList != null && loanList.size() > 0) {
            // Clearing first stops a repeated load from appending duplicate rows.
            mListContent.removeAllViews();
            //如果是非登录用户，展示注册即得新手礼包
            if (Constant.mLoginInfo == null) {
                final View view = View.inflate(getContext(), R.layout.layout_item_loan, null);
                TextView loanAqr = (TextView) view.findViewById(R.id.loan_aqr);
                TextView aqrDes = (TextView) view.findViewById(R.id.apr_des);
                TextView loanTime = (TextView) view.findViewById(R.id.loan_time);
                TextView minMoney = (TextView) view.findViewById(R.id.loan_min);
                Button getGift = (Button) view.findViewById(R.id.get_gift);
                loanTime.setVisibility(View.GONE);
                minMoney.setVisibility(View.GONE);
                getGift.setVisibility(View.VISIBLE);
                getGift.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(), RegisterStepOneActivity.class));
                    }
                });
                loanAqr.setText("¥" + redPkg);
                aqrDes.setText("注册即得新手礼包");
                mListContent.addView(view);
            }

            for (final LoanBean bean : loanList) {
                final View view = View.inflate(getContext(), R.layout.layout_item_loan, null);
                TextView loanAqr = (TextView) view.findViewById(R.id.loan_aqr);
                TextView extAqr = (TextView) view.findViewById(R.id.loan_ext_aqr);
                TextView loanTime = (TextView) view.findViewById(R.id.loan_time);
                TextView minMoney = (TextView) view.findViewById(R.id.loan_min);
                ImageView additionAqrImage = (ImageView) view.findViewById(R.id.image_additional_apr);
                // bean.apr is shown as received, with no formatting.
                loanAqr.setText(bean.apr);
                // additional_apr, when given, must be a parseable number; a non-numeric value
                // throws, and the caller's catch drops the rest of the rendering.
                if (!TextUtils.isEmpty(bean.additional_apr) && Double.parseDouble(bean.additional_apr) > 0) {
                    extAqr.setText("+" + bean.additional_apr);
                    additionAqrImage.setVisibility(View.VISIBLE);
                }

                // repay_type "5" gives the period in days and any other value gives it in months;
                // for example, period 30 with type "5" is shown as a 30-day term.
                if ("5".equals(bean.repay_type)) {
                    loanTime.setText("期限" + bean.period + "天");
                } else {
                    loanTime.setText("期限" + bean.period + "个月");
                }
                // The minimum investment amount is formatted through NumberUtil.
                minMoney.setText("起投" + NumberUtil.format(bean.tender_amount_min) + "元");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), BidsInfoActivity.class);
                        // The detail screen receives the loan id under the key "loadId", which is
                        // the same key ManagerAdapter uses.
                        intent.putExtra("loadId", bean.id);
                        startActivity(intent);
                    }
                });
                mListContent.addView(view);
                // 未登录用户只展示第一个标
                if (Constant.mLoginInfo == null) {
                    break;
                }
            }
        }
    }

    /**
     * Pages banner views for the top carousel. getCount is effectively endless and instantiateItem
     * wraps every position onto the real list.
     */
    class AdAdapter extends PagerAdapter {
        List<BannerBean> data;
        LayoutInflater inflater;
        ImageLoader mImageLoader;
        DisplayImageOptions options;

        public AdAdapter(Context context, List<BannerBean> data) {
            this.data = data;
            inflater = LayoutInflater.from(context);
            mImageLoader = ImageLoader.getInstance(context);
            // Images are cached in memory and on disk, stretched to fill the view, decoded as
            // RGB_565 and drawn with rounded corners of radius 18.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(18))
                    .build();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.layout_ad, null);
            ImageView image = (ImageView) view.findViewById(R.id.ad_image);
            // The cast assumes the image's parent in layout_ad is a FrameLayout; a 20 px top
            // margin is then applied.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) image.getLayoutParams();
            layoutParams.setMargins(0, 20, 0, 0);
            image.setLayoutParams(layoutParams);
            // Wraps the virtual position onto the list; for example, position 401 with 4 banners
            // gives 401 % 4 = 1, the second banner.
            final BannerBean bean = data.get(position % data.size());
            mImageLoader.displayImage(bean.image, image, options);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), "Action_Home_Banner");
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL_KEY, bean.jumpurl);
                    startActivity(intent);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (container != null) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE makes the carousel practically endless, and the real content
            // always comes from the modulo lookup.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    private void initPager(){
        mTopBanner.setPageTransformer(false, new ScaleTransformer());
        // Keeps up to three pages on each side alive, so the neighbors that show through the
        // negative margin are already built.
        mTopBanner.setOffscreenPageLimit(3);
        // A negative margin of 25 dp makes pages overlap so the neighbors peek in at the edges; on
        // a density of 2 this is -50 px.
        int pagerMargin = (int) -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25,getResources().getDisplayMetrics());
        mTopBanner.setPageMargin(pagerMargin);

    }


    /**
     * Scales and fades carousel pages by how far they are from the center; position 0 is centered
     * and ±1 is one page away.
     */
    class ScaleTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.5f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            // Pages more than one page away are held at half size and half opacity.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(MIN_ALPHA);
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            } else if (position <= 1) {//[-1,1]
                // scaleFactor is used only for the alpha below, while the size comes from the
                // branch that follows.
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                if(position<0) {
                    // Both branches work out to 1 - 0.3·|position|; position -0.5 gives 0.85, and
                    // a page at ±1 is drawn at 0.7.
                    float scale = 1+0.3f * position;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }else {
                    float scale = 1-0.3f * position;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
                // Alpha rises from 0.5 to 1 as the page nears the center; at position 0.25,
                // scaleFactor is 0.75 and alpha is 0.5 + 0.25/0.5·0.5 = 0.75, and from |position|
                // 0.5 outward it stays at 0.5.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(MIN_ALPHA);
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            }
        }
    }
}

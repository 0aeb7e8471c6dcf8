/*
 * Shows three loan categories as tabs over a LazyViewPager. Tapping a label selects its page, page
 * scrolling slides a highlight image under the labels, and page selection turns the chosen label
 * white and the others purple. LoanAdapter builds one LoanTabFragment per position, sets a
 * loanType argument on it and caches it by index.
 */
package com.project.dlcat.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseFragment;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.utils.view.ViewUtils;
import com.project.dlcat.widget.LazyViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * 理财标主页
 */

public class ManagerFragment extends BaseFragment implements LazyViewPager.OnPageChangeListener{
    @ViewInject(R.id.best_sign)
    private TextView mBest;
    @ViewInject(R.id.pledge_sign)
    private TextView mPledge;
    @ViewInject(R.id.loan_content)
    private TextView mLoan;
    @ViewInject(R.id.loan_pager)
    private LazyViewPager mLoanPager;
    @ViewInject(R.id.background_image)
    private ImageView mBgImage;
    /**
     * The x offset in pixels where the highlight last stopped, used as the start of its next
     * animation.
     */
    private int mLastPosition;
    private int mScreenWidth;
    /**
     * How far the highlight moves for one page, read from the px140 dimension.
     */
    private int mItemWidth;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manager, null);
        ViewUtils.inject(this, view);
        // The listener has to be set so that tab colors and the highlight follow page changes.
        mLoanPager.setOnPageChangeListener(this);
        // The child fragment manager ties the tab fragments to this fragment's lifecycle.
        mLoanPager.setAdapter(new LoanAdapter(getChildFragmentManager()));
        mItemWidth = getResources().getDimensionPixelSize(R.dimen.px140);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        return view;
    }

    @OnClick({R.id.best_sign, R.id.pledge_sign, R.id.loan_content})
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.best_sign:
                mLoanPager.setCurrentItem(0);
                break;
            case R.id.pledge_sign:
                mLoanPager.setCurrentItem(1);
                break;
            case R.id.loan_content:
                mLoanPager.setCurrentItem(2);
                break;
        }
    }

    private void setBgPosition(int position) {
        Animation mAnim = new TranslateAnimation(
                mLastPosition, position, 0, 0);
        // fillAfter keeps the image at its end position, since the animation does not move the
        // view itself.
        mAnim.setFillAfter(true);
        mAnim.setDuration(500);
        mBgImage.startAnimation(mAnim);
        mLastPosition = position;

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A scroll with a zero pixel offset is skipped. For example, with a 1080 px screen, a 140
        // px item, position 1 and an offset of 540, the target is 540·140/1080 + 140 = 210.
        if (positionOffsetPixels > 0) {
            setBgPosition((positionOffsetPixels * mItemWidth) / mScreenWidth + position * mItemWidth);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Positions outside 0–2 change no colors, which matches the three pages from getCount.
        switch (position){
            case 0:
                mBest.setTextColor(getResources().getColor(R.color.white));
                mPledge.setTextColor(getResources().getColor(R.color.purple));
                mLoan.setTextColor(getResources().getColor(R.color.purple));
                break;
            case 1:
                mBest.setTextColor(getResources().getColor(R.color.purple));
                mPledge.setTextColor(getResources().getColor(R.color.white));
                mLoan.setTextColor(getResources().getColor(R.color.purple));
                break;
            case 2:
                mBest.setTextColor(getResources().getColor(R.color.purple));
                mPledge.setTextColor(getResources().getColor(R.color.purple));
                mLoan.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class LoanAdapter extends FragmentPagerAdapter {

        /**
         * Keeps one fragment per position so that repeated getItem calls return the same
         * configured instance.
         */
        private Map<Integer, Fragment> fragmentList = new HashMap<>();

        public LoanAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragmentList.get(position);
            if (fragment == null) {
                fragment = new LoanTabFragment();
                Bundle bundle = new Bundle();
                // Page 0 requests "priority" and pages 1 and 2 pass their own index as the
                // loanType string.
                switch (position) {
                    case 0:
                        bundle.putString("loanType", "priority");
                        break;
                    case 1:
                    case 2:
                        bundle.putString("loanType", String.valueOf(position));
                        break;
                }
                fragment.setArguments(bundle);
                fragmentList.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Three pages, one for each tab label handled in onClick and onPageSelected.
            return 3;
        }
    }
}

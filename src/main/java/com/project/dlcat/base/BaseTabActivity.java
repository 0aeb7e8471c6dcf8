package com.project.dlcat.base;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.project.dlcat.R;
import com.project.dlcat.widget.LazyViewPager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A screen of tabs: a RadioGroup whose buttons have the ids 0..n-1 and a LazyViewPager of
 * fragments, each built when its tab is first shown. Type 102 is the main screen's bottom bar
 * with icons; other types put text tabs with a sliding underline above the pages.
 */
public abstract class BaseTabActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    protected static final int TYPE_MAIN = 102;

    private int mType;
    private int mPos;
    private RadioGroup mGroup;
    private LazyViewPager mPager;
    private View mIndicator;
    private List<Class<? extends Fragment>> mClasses;
    /**
     * Per tab, the setter methods to call on its new fragment and their values.
     */
    private List<List<Object[]>> mCalls;
    private Fragment[] mFragments;

    /**
     * Sets the title and calls one of the addViews forms.
     */
    public abstract void initView();

    @Override
    public int getContentView() {
        return 0;
    }

    @Override
    public void initActivity(Bundle savedInstanceState) {
        initView();
    }

    /**
     * Must come before addViews.
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * Text tabs; args maps a tab index to {method name: value}: each method is called by reflection
     * with its value (e.g. setType(String), setArgs(Integer)) on the fragment when it is built.
     */
    public void addViews(String[] tabs, List<Class<? extends Fragment>> fragments,
                         Map<Integer, ? extends Map<String, ?>> args) throws Exception {
        build(tabs, null, null, fragments, args);
    }

    /**
     * Tabs with a text colour (colour selector) and an icon above the text for each.
     */
    public void addViews(String[] tabs, int[] textColors, int[] icons,
                         List<Class<? extends Fragment>> fragments) throws Exception {
        build(tabs, textColors, icons, fragments, null);
    }

    private void build(String[] tabs, int[] textColors, int[] icons, List<Class<? extends Fragment>> fragments,
                       Map<Integer, ? extends Map<String, ?>> args) throws Exception {
        int n = tabs.length;
        mClasses = fragments;
        mFragments = new Fragment[n];
        mCalls = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            List<Object[]> calls = new ArrayList<>();
            // Tabs missing from args get no calls.
            Map<String, ?> arg = args == null ? null : args.get(i);
            if (arg != null) {
                for (Map.Entry<String, ?> e : arg.entrySet()) {
                    // The lookup uses the value's exact runtime class: an Integer finds
                    // setArgs(Integer), not setArgs(int). A missing method fails here in build(),
                    // and a null value throws, long before the tab is shown.
                    Method method = fragments.get(i).getMethod(e.getKey(), e.getValue().getClass());
                    calls.add(new Object[]{method, e.getValue()});
                }
            }
            mCalls.add(calls);
        }

        boolean main = mType == TYPE_MAIN;
        float dp = getResources().getDisplayMetrics().density;
        int purple = ContextCompat.getColor(this, R.color.purple);
        ColorStateList defaultColors = new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{purple, ContextCompat.getColor(this, R.color.black)});
        mGroup = new RadioGroup(this);
        mGroup.setOrientation(LinearLayout.HORIZONTAL);
        mGroup.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < n; i++) {
            RadioButton button = new RadioButton(this);
            // Ids equal page positions, so a checked id goes straight to the pager and back.
            button.setId(i);
            button.setText(tabs[i]);
            button.setButtonDrawable((Drawable) null);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, main ? 12 : 15);
            button.setTextColor(textColors != null ? ContextCompat.getColorStateList(this, textColors[i]) : defaultColors);
            if (icons != null) {
                button.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            }
            // E.g. at density 3: 15px on the main bar, 36px for text tabs.
            int pad = (int) ((main ? 5 : 12) * dp);
            button.setPadding(0, pad, 0, pad);
            // Width 0 with weight 1 splits the bar evenly among the tabs.
            mGroup.addView(button, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        mPager = new LazyViewPager(this, null);
        // FragmentPagerAdapter names its fragments by the pager id, so it needs a fixed one to
        // find them again.
        mPager.setId(R.id.base_tab_pager);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        if (main) {
            root.addView(mPager, pagerParams);
            View line = new View(this);
            line.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_bg));
            // At least 1px, even when density is below 1.
            root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) dp)));
            root.addView(mGroup);
        } else {
            root.addView(mGroup);
            mIndicator = new View(this);
            mIndicator.setBackgroundColor(purple);
            // One tab's width, e.g. 1080px / 4 = 270px; this matches the tabs only while the group
            // spans the screen.
            root.addView(mIndicator, new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels / n, (int) (2 * dp)));
            root.addView(mPager, pagerParams);
        }
        ((ViewGroup) findViewById(R.id.base_content)).addView(root);

        mPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        mPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mIndicator != null) {
                    // Follows the swipe: position 1 with offset 0.5 and width 270 puts the line at
                    // 405px.
                    mIndicator.setTranslationX((position + positionOffset) * mIndicator.getWidth());
                }
            }

            @Override
            public void onPageSelected(int position) {
                // This re-enters onCheckedChanged only for a new tab; checking the id already
                // checked does nothing, so tap and swipe do not loop.
                mGroup.check(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mGroup.setOnCheckedChangeListener(this);
        // Set after the listener, so onCheckedChanged and onPageChanged(0) run for the first tab.
        mGroup.check(0);
    }

    /**
     * A tab was chosen (tap, swipe or setCurrentTab): shows its page and calls onPageChanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mPos = checkedId;
        // The main bar switches without animation; text tabs scroll smoothly.
        mPager.setCurrentItem(checkedId, mType != TYPE_MAIN);
        if (mIndicator != null) {
            // Uses the layout width, since getWidth() is 0 until the view is laid out.
            mIndicator.setTranslationX(checkedId * mIndicator.getLayoutParams().width);
        }
        onPageChanged(checkedId);
    }

    /**
     * Called each time another tab is shown, the first one included.
     */
    public void onPageChanged(int position) {
    }

    /**
     * The fragment of tab i, null until the tab has been shown.
     */
    public Fragment getFragment(int i) {
        return mFragments == null || i < 0 || i >= mFragments.length ? null : mFragments[i];
    }

    public int getPos() {
        return mPos;
    }

    public void setCurrentTab(int i) {
        mGroup.check(i);
    }

    private class TabAdapter extends FragmentPagerAdapter {

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            try {
                // Each fragment class needs a public no-argument constructor; reflection failures
                // are rethrown unchecked.
                Fragment fragment = mClasses.get(position).newInstance();
                for (Object[] call : mCalls.get(position)) {
                    ((Method) call[0]).invoke(fragment, call[1]);
                }
                return fragment;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Records the fragment also when the FragmentManager hands back an existing one, e.g.
            // after the activity is recreated.
            mFragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            // Equals tabs.length; fragments must hold at least that many classes.
            return mFragments.length;
        }
    }
}

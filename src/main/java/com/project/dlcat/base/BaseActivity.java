package com.project.dlcat.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.project.dlcat.R;
import com.project.dlcat.http.HttpUtil;
import com.project.dlcat.utils.view.ViewUtils;

/**
 * Base of the app's screens: a header (left_image, title, right_content with right_text and
 * right_image) above the layout of getContentView(), a loading layer, a failed view and a progress
 * dialog. Annotations are injected after the header is built, so a subclass's @OnClick on a header
 * id replaces the default handler of left_image.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Context mContext;
    protected Activity mCurrentActivity;

    private View mHeader;
    private ImageView mLeftImage;
    private TextView mTvTitle;
    private TextView mRightText;
    private ImageView mRightImage;
    private View mLoading;
    private View mFailedView;
    private Dialog mProgressDialog;
    private boolean mProgressCancelable;

    /**
     * Layout of the page, put below the header; 0 for none.
     */
    public abstract int getContentView();

    /**
     * Called once the views are built and injected.
     */
    public abstract void initActivity(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mCurrentActivity = this;
        // The base layout goes in through super so the header, loading layer and content frame
        // always exist; subclasses give their page through getContentView() instead.
        super.setContentView(R.layout.activity_base);
        mHeader = findViewById(R.id.base_header);
        mLeftImage = (ImageView) findViewById(R.id.left_image);
        mTvTitle = (TextView) findViewById(R.id.title);
        mRightText = (TextView) findViewById(R.id.right_text);
        mRightImage = (ImageView) findViewById(R.id.right_image);
        mLoading = findViewById(R.id.base_loading);
        // Set before ViewUtils.inject, so a subclass @OnClick on left_image takes over this
        // listener.
        mLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!titleLeftListener()) {
                    finish();
                }
            }
        });
        // 0 skips inflation and leaves base_content empty; subclasses that build views in code
        // rely on that.
        if (getContentView() != 0) {
            getLayoutInflater().inflate(getContentView(), (ViewGroup) findViewById(R.id.base_content), true);
        }
        // Runs after header and content are inflated, so ids in both resolve, and before
        // initActivity so injected fields are already set there.
        ViewUtils.inject(this);
        initActivity(savedInstanceState);
    }

    /**
     * Asked by left_image and the back key; returning false lets the screen finish.
     */
    public boolean titleLeftListener() {
        return false;
    }

    /**
     * The back key closes a cancelable loading layer, else asks titleLeftListener().
     */
    @Override
    public void onBackPressed() {
        // The back key closes the loading layer only while it is visible and was shown cancelable;
        // closeProgress() does not reset the flag, but a hidden layer ignores it.
        if (mProgressCancelable && mLoading.getVisibility() == View.VISIBLE) {
            closeProgress();
        } else if (!titleLeftListener()) {
            finish();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // setTitle can run before onCreate finds the header; the window title is set either way.
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }

    /**
     * Shows or hides the header.
     */
    public void needHeader(boolean need) {
        mHeader.setVisibility(need ? View.VISIBLE : View.GONE);
    }

    public void setLeftImage(int resId) {
        mLeftImage.setImageResource(resId);
    }

    /**
     * The icon fitted into a sizeDp square.
     */
    public void setLeftImage(int resId, int sizeDp) {
        // Centres the icon in a 48dp box, e.g. sizeDp 24 at density 2 gives (48 - 24) / 2 * 2 =
        // 24px on each side; sizeDp above 48 gives negative padding.
        int pad = (int) ((48 - sizeDp) / 2f * getResources().getDisplayMetrics().density);
        mLeftImage.setPadding(pad, pad, pad, pad);
        mLeftImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mLeftImage.setImageResource(resId);
    }

    public void setLeftVisibility(int visibility) {
        mLeftImage.setVisibility(visibility);
    }

    public void setRightImage(int resId) {
        mRightImage.setImageResource(resId);
        mRightImage.setVisibility(View.VISIBLE);
    }

    public void setRightText(String text) {
        mRightText.setText(text);
        mRightText.setVisibility(View.VISIBLE);
    }

    public void setRightText(int resId) {
        setRightText(getString(resId));
    }

    /**
     * The loading layer over the content, covering it (see the two-argument form).
     */
    public void showProgress(boolean cancelable) {
        showProgress(cancelable, false);
    }

    /**
     * The loading layer over the content; it takes the touches. showContent true keeps the content
     * visible under the spinner, false covers it with the page background. cancelable lets the back
     * key close it.
     */
    public void showProgress(boolean cancelable, boolean showContent) {
        mProgressCancelable = cancelable;
        if (showContent) {
            mLoading.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mLoading.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_bg));
        }
        mLoading.setVisibility(View.VISIBLE);
    }

    public void closeProgress() {
        mLoading.setVisibility(View.GONE);
    }

    /**
     * A modal spinner dialog; cancelable lets the back key close it.
     */
    public void showProgressDialog(boolean cancelable) {
        if (mProgressDialog == null) {
            // Built once and reused; only the cancelable flag changes between calls.
            mProgressDialog = new Dialog(this, R.style.dialog);
            mProgressDialog.setContentView(new ProgressBar(this));
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setCancelable(cancelable);
        // Never shown twice, nor on a screen that is finishing and losing its window.
        if (!mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Closes the loading layer and puts layout_failed_view over the content; a tap on it removes it
     * and calls retry (a null retry leaves it in place).
     */
    public void showFailedView(final View.OnClickListener retry) {
        closeProgress();
        if (mFailedView == null) {
            ViewGroup frame = (ViewGroup) findViewById(R.id.base_frame);
            mFailedView = getLayoutInflater().inflate(R.layout.layout_failed_view, frame, false);
            // Built on first use and kept; index 1 places it just above the frame's first child.
            frame.addView(mFailedView, 1);
        }
        // Replaced on each call, so a tap uses the latest retry.
        mFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retry != null) {
                    mFailedView.setVisibility(View.GONE);
                    retry.onClick(v);
                }
            }
        });
        mFailedView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and this screen's requests are cancelled in HttpUtil before the
        // activity is torn down.
        closeProgressDialog();
        HttpUtil.getInstance().cancelRequest(this);
        super.onDestroy();
    }
}

/*
 * Setters for the labels shown while pulling, on release, while refreshing and for the last
 * update, plus the loading drawable and the text typeface.
 */
package com.project.dlcat.widget.pull;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 加载动画
 */

public interface ILoadingLayout {

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);

}

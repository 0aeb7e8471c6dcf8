/*
 * Static about-us screen: getContentView names the layout to show and initActivity only sets the
 * title, with no other behavior.
 */
package com.project.dlcat.personal;

import android.os.Bundle;

import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;

/**
 * @description
 *  关于我们
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	public int getContentView() {
		return R.layout.activity_about_us;
	}

	@Override
	public void initActivity(Bundle savedInstanceState) {
		setTitle(R.string.about_us);
	}
}

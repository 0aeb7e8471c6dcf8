/*
 * Shows a full-screen black pager with one picture per page, taken from the PictureBean list in
 * the imagePathKey extra and loaded through ImageLoader by each bean's imgurl. Pages are built as
 * ImageViews when the pager asks for them and removed when it drops them. Tapping any picture
 * finishes the activity.
 */
package com.project.dlcat.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.project.dlcat.bitmap.ImageLoader;

import java.util.List;

/**
 * 图片浏览：one picture of the "imagePathKey" list (List&lt;PictureBean&gt;) per page; swipe to
 * change, tap to close.
 */
public class ImageViewActivity extends Activity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required, because getCount calls size() on this list.
        final List<PictureBean> pictures = (List<PictureBean>) getIntent().getSerializableExtra("imagePathKey");
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImageViewActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // position indexes the list directly, so page order is list order.
                ImageLoader.getInstance(ImageViewActivity.this).displayImage(pictures.get(position).imgurl, image);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view lets the pager build it again through instantiateItem when the
                // page returns.
                container.removeView((View) object);
            }
        });
        setContentView(pager);
    }
}

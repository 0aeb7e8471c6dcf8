/*
 * Opens the image viewer with two pictures served by the stub server and checks that both pages
 * load their bitmaps at the served sizes and that tapping a page closes the viewer.
 */
package com.project.dlcat.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.project.dlcat.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ImageViewActivityTest extends AppTest {

    @Test
    public void picturesSwipeAndClose() throws Exception {
        ArrayList<PictureBean> pictures = new ArrayList<>();
        for (String name : new String[]{"pic_102_1_1", "banner_2"}) {
            PictureBean picture = new PictureBean();
            // Image URLs point at the running stub server, so each bitmap is really fetched.
            picture.imgurl = server.url() + "/img/" + name + ".png";
            pictures.add(picture);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class).putExtra("imagePathKey", pictures);
        ImageViewActivity images = start(ImageViewActivity.class, intent);
        // The viewer's layout is a ViewPager placed directly as the first child of the content
        // view, with no id.
        ViewPager pager = (ViewPager) ((ViewGroup) images.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        ImageView first = (ImageView) pager.getChildAt(0), second = (ImageView) pager.getChildAt(1);
        // Images load asynchronously; the test waits until both ImageViews hold a BitmapDrawable.
        waitFor(() -> first.getDrawable() instanceof BitmapDrawable && second.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(480, bitmap.getWidth());
        assertEquals(320, bitmap.getHeight());
        assertEquals(690, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());

        // Tapping the second page, not only the first, also finishes the activity.
        pager.setCurrentItem(1);
        second.performClick();
        assertTrue(images.isFinishing());
    }
}

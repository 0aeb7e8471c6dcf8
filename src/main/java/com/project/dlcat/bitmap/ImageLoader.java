/*
 * Loads images by url into ImageViews. On the main thread, displayImage reads the target size and
 * either shows a bitmap from the in-memory LRU cache, or shows a placeholder and queues load on a
 * pool. load takes the file from the disk cache or a fresh download, then decodes, rotates and
 * scales it. The result is cached and posted back, and it is shown only if the view still wants
 * that url.
 */
package com.project.dlcat.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.project.dlcat.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：downloads a url off the main thread, decodes it and sets it on the view on the main
 * thread. A null or empty url, and a url still loading or failed, shows a grey placeholder.
 */
public class ImageLoader {

    private static ImageLoader sInstance;

    private final Context mContext;
    private final LruCache<String, Bitmap> mMemoryCache;
    /**
     * At most three loads run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The url each view asked for last (main thread only), so a reused row shows only its own. */
    private final Map<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();
    private final DisplayImageOptions mDefaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

    public static synchronized ImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    private ImageLoader(Context context) {
        mContext = context;
        // The budget is one eighth of the heap limit, in bytes, because sizeOf returns byte
        // counts; e.g. a 256 MB limit allows 32 MB of bitmaps before the least recently used are
        // evicted.
        mMemoryCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** Loads with memory caching. */
    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, mDefaultOptions);
    }

    public void displayImage(final String url, final ImageView imageView, final DisplayImageOptions options) {
        // This is recorded before the empty check, so an empty url also keeps an earlier pending
        // load from appearing in this view.
        mViewUrls.put(imageView, url);
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(placeholder());
            return;
        }
        // The target size is read here, on the main thread; 0 means no scaling.
        int width = 0, height = 0;
        if (options.imageScaleType == ImageScaleType.EXACTLY_STRETCHED) {
            // Before layout the view's size is 0, so the layout params are used; MATCH_PARENT and
            // WRAP_CONTENT are negative and clamp to 0, which turns scaling off.
            width = imageView.getWidth() > 0 ? imageView.getWidth() : imageView.getLayoutParams() != null ? Math.max(0, imageView.getLayoutParams().width) : 0;
            height = imageView.getHeight() > 0 ? imageView.getHeight() : imageView.getLayoutParams() != null ? Math.max(0, imageView.getLayoutParams().height) : 0;
        }
        final int targetWidth = width, targetHeight = height;
        final boolean crop = imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP;
        // Size and crop mode are part of the key because they change the result; e.g. a 200x100
        // centerCrop request is cached as url@200x100c.
        final String key = url + "@" + width + "x" + height + (crop ? "c" : "");
        Bitmap cached = options.cacheInMemory ? mMemoryCache.get(key) : null;
        if (cached != null) {
            options.display(cached, imageView);
            return;
        }
        imageView.setImageDrawable(placeholder());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, options, targetWidth, targetHeight, crop);
                if (bitmap != null && options.cacheInMemory) {
                    // Only successful results are cached, so a failed url is tried again on the
                    // next call.
                    mMemoryCache.put(key, bitmap);
                }
                // Views are touched only on the main thread, hence the post; the url check drops
                // the result if the view has since been given another url, as in a recycled row.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the placeholder stays.
                        if (bitmap != null && url.equals(mViewUrls.get(imageView))) {
                            options.display(bitmap, imageView);
                        }
                    }
                });
            }
        });
    }

    private static Drawable placeholder() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFFE5E5E5);
        drawable.setSize(2, 2);
        return drawable;
    }

    /** Runs off the main thread; null when the url cannot be fetched or decoded. */
    private Bitmap load(String url, DisplayImageOptions options, int width, int height, boolean crop) {
        File source = null;
        File diskFile = null;
        try {
            File dir = new File(mContext.getCacheDir(), "images");
            dir.mkdirs();
            // The disk file is named by the hex MD5 of the url, which gives one fixed name per
            // url.
            diskFile = new File(dir, new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16));
            if (options.cacheOnDisk && diskFile.exists()) {
                source = diskFile;
            } else {
                // The download goes to a temp file first, so a partial file never sits under the
                // cache name; the rename happens only when disk caching is on.
                source = File.createTempFile("load", null, dir);
                FileUtils.download(url, source);
                if (options.cacheOnDisk && source.renameTo(diskFile)) {
                    source = diskFile;
                }
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = options.bitmapConfig;
            InputStream in = new FileInputStream(source);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                return null;
            }
            int degrees = 0;
            if (options.considerExifParams) {
                int orientation = new ExifInterface(source.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only the three rotation values are handled; any other orientation, flips
                // included, leaves the image unturned.
                degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // At 90 or 270 degrees width and height swap, so the scale is computed on the turned
            // size.
            boolean turned = degrees % 180 != 0;
            int w = turned ? bitmap.getHeight() : bitmap.getWidth();
            int h = turned ? bitmap.getWidth() : bitmap.getHeight();
            if (width > 0 && height > 0) {
                // Crop takes the larger ratio, so the image covers the target; fit takes the
                // smaller, so it stays inside. E.g. a 400x200 image for 200x200 scales by 1 with
                // crop, and by 0.5 to 200x100 without.
                float scale = crop ? Math.max((float) width / w, (float) height / h) : Math.min((float) width / w, (float) height / h);
                matrix.postScale(scale, scale);
            }
            // With no rotation or scaling the matrix is identity, and the decoded bitmap is
            // returned without a copy.
            return matrix.isIdentity() ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            return null;
        } finally {
            // A temp file is always removed; only a file kept under its cache name remains.
            if (source != null && !source.equals(diskFile)) {
                source.delete();
            }
        }
    }
}

package com.project.dlcat.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载选项，由 {@link Builder} 创建。
 */
public final class DisplayImageOptions {

    /**
     * Package-private so ImageLoader reads them directly.
     */
    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    final boolean considerExifParams;
    final ImageScaleType imageScaleType;
    final Bitmap.Config bitmapConfig;
    final RoundedBitmapDisplayer displayer;

    private DisplayImageOptions(Builder builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        considerExifParams = builder.considerExifParams;
        imageScaleType = builder.imageScaleType;
        bitmapConfig = builder.bitmapConfig;
        displayer = builder.displayer;
    }

    /** Sets the bitmap on the view, through the displayer when there is one. */
    void display(Bitmap bitmap, ImageView imageView) {
        if (displayer != null) {
            // The displayer builds a new bitmap on every display, also for a bitmap taken from the
            // memory cache.
            displayer.display(bitmap, imageView);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static class Builder {
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private boolean considerExifParams;
        private ImageScaleType imageScaleType;
        /**
         * Defaults: ARGB_8888 with both caches, Exif and scaling off and no displayer; the
         * loader's plain displayImage turns on memory caching only.
         */
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private RoundedBitmapDisplayer displayer;

        /** Keeps decoded bitmaps in the loader's memory cache. */
        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        /** Keeps downloaded files in the app's cache dir, so a url is fetched once. */
        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        /** Turns the image as its Exif orientation says. */
        public Builder considerExifParams(boolean considerExifParams) {
            this.considerExifParams = considerExifParams;
            return this;
        }

        /** Without a scale type the image keeps its own size. */
        public Builder imageScaleType(ImageScaleType imageScaleType) {
            this.imageScaleType = imageScaleType;
            return this;
        }

        /**
         * Passed as the decoder's preferred config; the decoder may still choose another.
         */
        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        public Builder displayer(RoundedBitmapDisplayer displayer) {
            this.displayer = displayer;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}

package com.project.dlcat.bitmap;

/**
 * How a loaded image is sized for its view.
 */
public enum ImageScaleType {
    /**
     * Scaled, up or down and keeping its aspect ratio, until it fits the view's size exactly in
     * one dimension (covers the view for centerCrop, fits inside it otherwise).
     */
    EXACTLY_STRETCHED
}

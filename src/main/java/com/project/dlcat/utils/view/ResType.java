package com.project.dlcat.utils.view;

/**
 * Kind of resource a @ResInject field gets; ResLoader chooses the Resources getter by it.
 */
public enum ResType {
    Animation, Boolean, Color, ColorStateList, Dimension, DimensionPixelOffset, DimensionPixelSize,
    Drawable, Integer, String, Text, TextArray, IntArray, Movie, StringArray, Xml
}

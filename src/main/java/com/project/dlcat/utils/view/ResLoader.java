/*
 * Loads one Android resource by its id and ResType and returns it as an Object. Primitive results
 * come back boxed, so callers must cast to the matching wrapper or resource class.
 */
package com.project.dlcat.utils.view;

import android.content.Context;
import android.view.animation.AnimationUtils;

public class ResLoader {
    public static Object loadRes(ResType type, Context context, int id) {
        Object res = null;
        // A null context or an id below 1 returns null without reading resources, so an id of 0
        // works as "no resource".
        if (context == null || id < 1) {
            return null;
        }
        // A type with no case here yields null. Dimension gives a Float, the pixel variants and
        // Color give an Integer, and Boolean gives a Boolean.
        switch (type) {
            case Animation:
                res = AnimationUtils.loadAnimation(context, id);
                break;
            case Boolean:
                res = context.getResources().getBoolean(id);
                break;
            case Color:
                res = context.getResources().getColor(id);
                break;
            case ColorStateList:
                res = context.getResources().getColorStateList(id);
                break;
            case Dimension:
                res = context.getResources().getDimension(id);
                break;
            case DimensionPixelOffset:
                res = context.getResources().getDimensionPixelOffset(id);
                break;
            case DimensionPixelSize:
                res = context.getResources().getDimensionPixelSize(id);
                break;
            case Drawable:
                res = context.getResources().getDrawable(id);
                break;
            case Integer:
                res = context.getResources().getInteger(id);
                break;
            case String:
                res = context.getResources().getString(id);
                break;
            case Text:
                res = context.getResources().getText(id);
                break;
            case TextArray:
                res = context.getResources().getTextArray(id);
                break;
            case IntArray:
                res = context.getResources().getIntArray(id);
                break;
            case Movie:
                res = context.getResources().getMovie(id);
                break;
            case StringArray:
                res = context.getResources().getStringArray(id);
                break;
            case Xml:
                res = context.getResources().getXml(id);
            default:
                break;
        }
        return res;
    }
}

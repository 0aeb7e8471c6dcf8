package com.project.dlcat.utils.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotated method(CompoundButton, boolean) gets the checked changes of the CompoundButtons
 * with these ids.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnCompoundButtonCheckedChange {
    /**
     * Only views that are CompoundButtons get the listener; other ids are skipped.
     */
    int[] value();
}

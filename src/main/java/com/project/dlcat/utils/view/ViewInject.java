/*
 * Runtime annotation for fields that names a view id, with parentId defaulting to 0.
 * AreaSelectActivity uses it on its list field.
 */
package com.project.dlcat.utils.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * view注解
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int value();

    int parentId() default 0;
}

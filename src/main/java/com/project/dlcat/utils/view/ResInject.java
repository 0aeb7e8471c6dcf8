/*
 * Runtime annotation for fields that pairs a resource id with a ResType, the same pair
 * ResLoader.loadRes takes.
 */
package com.project.dlcat.utils.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 资源文件设置注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ResInject {
    int id();

    ResType type();
}

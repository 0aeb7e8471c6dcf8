/*
 * Wires annotated fields and methods to views, resources and preferences by reflection. The
 * Activity overload first sets every @ContentView layout found, and then both public overloads
 * reach the private inject. That method walks the handler's own classes from the topmost
 * superclass down. Each field gets its view, resource or preference, and each @OnClick or
 * @OnCompoundButtonCheckedChange method becomes the listener of the views with its ids. Views are
 * looked up through the activity when one is given, otherwise through root.
 */
package com.project.dlcat.utils.view;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.CompoundButton;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Applies the annotations of this package: @ContentView, @ViewInject (inside parentId when given),
 * @ResInject, @PreferenceInject, @OnClick and @OnCompoundButtonCheckedChange. Superclasses are
 * handled before subclasses, so a subclass's binding of an id wins.
 */
public class ViewUtils {

    /**
     * Sets the activity's @ContentView layout (if any), then injects from its view tree.
     */
    public static void inject(Activity activity) {
        // Runs from superclass to subclass, so a subclass's @ContentView is set last and is the
        // layout that stays.
        for (Class<?> c : classes(activity)) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                activity.setContentView(contentView.value());
            }
        }
        // Runs after setContentView so findViewById can see the new layout.
        inject(activity, activity, null);
    }

    /**
     * Injects handler (e.g. a fragment) from the views under root.
     */
    public static void inject(Object handler, View root) {
        inject(handler, null, root);
    }

    private static void inject(Object handler, Activity activity, View root) {
        // With no activity, root must be non-null, and resources load through its context.
        Context context = activity != null ? activity : root.getContext();
        for (Class<?> c : classes(handler)) {
            for (Field field : c.getDeclaredFields()) {
                Object value = null;
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                ResInject resInject = field.getAnnotation(ResInject.class);
                PreferenceInject prefInject = field.getAnnotation(PreferenceInject.class);
                // Only the first annotation found, in this order, is applied to a field.
                if (viewInject != null) {
                    ViewInjectInfo info = new ViewInjectInfo();
                    info.value = viewInject.value();
                    info.parentId = viewInject.parentId();
                    value = findView(activity, root, info);
                } else if (resInject != null) {
                    value = ResLoader.loadRes(resInject.type(), context, resInject.id());
                } else if (prefInject != null) {
                    value = findPreference(handler, prefInject.value());
                }
                // A null result, such as a view or preference that was not found, leaves the
                // field's current value untouched.
                if (value != null) {
                    try {
                        field.setAccessible(true);
                        field.set(handler, value);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    // Lets private handler methods be called.
                    method.setAccessible(true);
                    for (int id : onClick.value()) {
                        View view = findView(activity, root, info(id));
                        // Ids that are not in the tree are skipped without error.
                        if (view != null) {
                            // The method is called with the clicked view as its only argument, so
                            // it must take a single View parameter.
                            view.setOnClickListener(v -> invoke(method, handler, v));
                        }
                    }
                }
                OnCompoundButtonCheckedChange onChecked = method.getAnnotation(OnCompoundButtonCheckedChange.class);
                if (onChecked != null) {
                    method.setAccessible(true);
                    for (int id : onChecked.value()) {
                        View view = findView(activity, root, info(id));
                        // Views of any other type, and ids that are missing, are ignored.
                        if (view instanceof CompoundButton) {
                            ((CompoundButton) view).setOnCheckedChangeListener((button, isChecked) -> invoke(method, handler, button, isChecked));
                        }
                    }
                }
            }
        }
    }

    private static ViewInjectInfo info(int id) {
        ViewInjectInfo info = new ViewInjectInfo();
        info.value = id;
        return info;
    }

    /**
     * The view with info's id, looked up inside the view parentId when that is given.
     */
    private static View findView(Activity activity, View root, ViewInjectInfo info) {
        // value must hold an Integer id, or this cast throws.
        int id = (Integer) info.value;
        if (info.parentId != 0) {
            // When several views reuse one id, parentId picks the copy inside that parent. A
            // missing parent gives null.
            View parent = activity != null ? activity.findViewById(info.parentId) : root.findViewById(info.parentId);
            return parent == null ? null : parent.findViewById(id);
        }
        return activity != null ? activity.findViewById(id) : root.findViewById(id);
    }

    @SuppressWarnings("deprecation")
    private static Object findPreference(Object handler, String key) {
        // Other handler types get no preference, so the field is left as it was.
        if (handler instanceof PreferenceActivity) {
            return ((PreferenceActivity) handler).findPreference(key);
        } else if (handler instanceof PreferenceFragment) {
            return ((PreferenceFragment) handler).findPreference(key);
        }
        return null;
    }

    /**
     * The handler's own classes, topmost first, leaving out the framework's.
     */
    private static List<Class<?>> classes(Object handler) {
        List<Class<?>> list = new ArrayList<>();
        // Inserting at index 0 puts the topmost class first and the handler's own class last.
        for (Class<?> c = handler.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            // Stops at the first class in an android. or java. package; neither it nor anything
            // above it is scanned.
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            list.add(0, c);
        }
        return list;
    }

    private static void invoke(Method method, Object handler, Object... args) {
        try {
            method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the handler method are unwrapped. Runtime exceptions and errors
            // are rethrown as they are, and checked ones are wrapped in RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Value object that pairs an injected value with a parent id. equals and hashCode both use the two
 * fields, and equals handles a null value, so instances can act as hash keys.
 */
package com.project.dlcat.utils.view;

/**
 * View注解信息
 */
public class ViewInjectInfo {
    public Object value;
    public int parentId;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof ViewInjectInfo))
            return false;

        ViewInjectInfo that = (ViewInjectInfo) o;

        if (parentId != that.parentId)
            return false;

        if (value == null) {
            if (that.value != null)
                return false;
        } else {
            if (!value.equals(that.value))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Example: a null value with parentId 5 gives a hash of 0 * 31 + 5 = 5.
        int result = value != null ? value.hashCode() : 0;
        result = 31 * result + parentId;
        return result;
    }
}

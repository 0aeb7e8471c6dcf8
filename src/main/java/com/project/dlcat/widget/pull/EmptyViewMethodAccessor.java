/*
 * Lets a view receive an empty view through a public or an internal setter.
 */
package com.project.dlcat.widget.pull;

import android.view.View;

/**
 * 空视图方法访问接口
 */

public interface EmptyViewMethodAccessor {

    public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View emptyView);
}

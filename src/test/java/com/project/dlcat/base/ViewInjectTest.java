/*
 * Checks two things. On LoginActivity, the cb_hide_show checkbox switches the password field
 * between visible and hidden input types. On a standalone inflated layout_list tree,
 * ViewUtils.inject fills Handler's fields: a view found inside a parent id, a plain view, a
 * string, and a string array resource. It also binds the @OnClick method to the injected tip.
 */
package com.project.dlcat.base;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.project.dlcat.AppTest;
import com.project.dlcat.R;
import com.project.dlcat.login.LoginActivity;
import com.project.dlcat.utils.view.OnClick;
import com.project.dlcat.utils.view.ResInject;
import com.project.dlcat.utils.view.ResType;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.utils.view.ViewUtils;
import com.project.dlcat.widget.pull.PullToRefreshListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class ViewInjectTest extends AppTest {

    /** No screen uses @ResInject or parentId, so a handler of its own for those. */
    static class Handler {
        /**
         * With parentId the lookup goes through empty_content first; the assertSame below checks
         * that the tip came from inside that parent.
         */
        @ViewInject(value = R.id.empty_tip, parentId = R.id.empty_content)
        TextView tip;
        @ViewInject(R.id.pull_to_refresh_list)
        PullToRefreshListView list;
        @ResInject(id = R.string.no_data, type = ResType.String)
        String noData;
        @ResInject(id = R.array.main_tabs, type = ResType.StringArray)
        String[] tabs;
        View clicked;

        @OnClick(R.id.empty_tip)
        void onClick(View view) {
            clicked = view;
        }
    }

    @Test
    public void injectsViewsResourcesAndHandlers() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        TextView password = (TextView) login.findViewById(R.id.et_user_password);
        CompoundButton show = (CompoundButton) login.findViewById(R.id.cb_hide_show);
        show.setChecked(true);
        // Checking the box sets only the visible-password variation, while unchecking restores
        // TYPE_CLASS_TEXT combined with the password variation.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        show.setChecked(false);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, password.getInputType());

        // The layout is inflated with no parent, and inject gets that root View rather than an
        // Activity to search.
        View root = LayoutInflater.from(login).inflate(R.layout.layout_list, null);
        Handler handler = new Handler();
        ViewUtils.inject(handler, root);
        assertSame(root.findViewById(R.id.empty_content).findViewById(R.id.empty_tip), handler.tip);
        assertSame(root.findViewById(R.id.pull_to_refresh_list), handler.list);
        assertEquals(login.getString(R.string.no_data), handler.noData);
        assertEquals("理财", handler.tabs[1]);
        // The click must reach onClick with that same view, which shows the listener was bound to
        // the injected field.
        handler.tip.performClick();
        assertSame(handler.tip, handler.clicked);
    }
}

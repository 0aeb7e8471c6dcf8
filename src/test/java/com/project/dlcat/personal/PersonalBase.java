package com.project.dlcat.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.project.dlcat.AppTest;
import com.project.dlcat.base.WebViewActivity;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of the personal screens share: list rows, pickers and dialogs. */
public abstract class PersonalBase extends AppTest {

    /** Taps the list row that shows text. */
    protected void tapRow(Activity activity, String text) throws Exception {
        View row = find(activity, text);
        assertNotNull("no row " + text, row);
        // Climbs to the list's direct child, the only view that getPositionForView knows.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // Passing the position and the adapter's id runs the item listener as a real tap would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Taps id on caller, runs the picker it starts through the rows named and hands its result back. */
    @SuppressWarnings("unchecked")
    protected void pick(Activity caller, int id, String... rows) throws Exception {
        click(caller, id);
        Intent intent = next(caller);
        // The picker starts with the caller's own intent, so it gets the extras the app would
        // send.
        Activity picker = start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        for (String row : rows) {
            tapRow(picker, row);
        }
        // Tapping the named rows must finish the picker; its code and intent then go back to the
        // caller as its result.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    /** Taps the view id of the dialog shown last. */
    protected void tapDialog(int id) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog is already dismissed.
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        settle();
    }

    /** The screen started next by activity must be screen; returns its Intent. */
    protected Intent opened(Activity activity, Class<?> screen) {
        Intent intent = next(activity);
        // When nothing was started, next gives null and this line throws.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The address of the web page activity opened next. */
    protected String page(Activity activity) {
        return opened(activity, WebViewActivity.class).getStringExtra(WebViewActivity.URL_KEY);
    }
}

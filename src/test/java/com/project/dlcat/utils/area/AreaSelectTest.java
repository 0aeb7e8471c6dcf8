/*
 * Opens the area picker from the open-account screen and walks it like a user. Picking a province
 * swaps the list to that province's cities. The back arrow returns to the provinces instead of
 * closing, and picking a city closes the picker. Both names then show on the caller once the
 * result is handed back.
 */
package com.project.dlcat.utils.area;

import android.content.Intent;

import com.project.dlcat.R;
import com.project.dlcat.personal.OpenAccountActivity;
import com.project.dlcat.personal.PersonalBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AreaSelectTest extends PersonalBase {

    @Test
    public void provinceThenCityAndBackToProvinces() throws Exception {
        OpenAccountActivity caller = start(OpenAccountActivity.class);
        click(caller, R.id.area_content);
        Intent intent = next(caller);
        AreaSelectActivity picker = start(AreaSelectActivity.class, intent);
        tapRow(picker, "江苏省");
        assertNotNull(find(picker, "苏州市"));
        assertNull(find(picker, "浙江省"));

        // While cities are shown, the back arrow must step back to the province list and leave the
        // picker open.
        click(picker, R.id.left_image);
        assertFalse(picker.isFinishing());
        assertNull(find(picker, "苏州市"));
        tapRow(picker, "浙江省");
        tapRow(picker, "宁波市");
        assertTrue(picker.isFinishing());
        // The picker was started by the test, so its result code and data are passed to the caller
        // by hand through Robolectric's receiveResult.
        shadowOf(caller).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("浙江省", text(caller, R.id.province_name));
        assertEquals("宁波市", text(caller, R.id.city_name));
    }
}

/*
 * Checks that DeviceListActivity lists each bonded device as its name and MAC joined by LF, stores
 * the tapped one's name and address through SettingManager, and closes with RESULT_OK.
 */
package com.norvaza.printerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The paired-device list saves the picked printer and closes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    @Before
    @After
    public void reset() {
        TestSupport.reset();
    }

    @Test
    public void pickedPairedDeviceIsSavedAsThePrinterAndTheListCloses() {
        TestSupport.bondedPrinter("BP-58", "00:11:22:33:44:81");
        TestSupport.bondedPrinter("BP-80", "00:11:22:33:44:82");
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // The screen has no layout id for its list: the ListView is the first child of the content
        // frame.
        ListView view = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        ListAdapter rows = view.getAdapter();
        assertEquals(2, rows.getCount());
        // Bonded devices come back in no fixed order, so the BP-80 row is looked up rather than
        // assumed to be first.
        int pick = rows.getItem(0).equals("BP-80\n00:11:22:33:44:82") ? 0 : 1;
        assertEquals("BP-80\n00:11:22:33:44:82", rows.getItem(pick));
        assertEquals("BP-58\n00:11:22:33:44:81", rows.getItem(1 - pick));
        shadowOf(view).performItemClick(pick);

        // A new SettingManager reads back what the activity stored: BP-80 as deviceInfo and its
        // MAC as deviceAddress.
        SettingManager sm = new SettingManager(RuntimeEnvironment.getApplication());
        assertEquals("BP-80", sm.deviceInfo());
        assertEquals("00:11:22:33:44:82", sm.deviceAddress());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
    }
}

/*
 * Exercises ConnectDeviceActivity and OpenBleActivity on Robolectric's Bluetooth shadows. Tests
 * bond or "discover" shadow devices, open the screen, lay out its RecyclerView by hand to read and
 * tap rows, and idle the main looper so that posted work runs. The connection itself goes through
 * the CXBlueTooth singleton, so a link that one screen makes is still there for the next screen
 * opened in the same test. The tests check what is listed, the Bluetooth-off prompt chain, the
 * single-connection rule, the saved device and the banner.
 */
package com.norvaza.printerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import site.cyrero.lib.bluetooth.CXBlueTooth;

/** The device-connect screen and OpenBleActivity on the shadowed Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class ConnectDeviceActivityTest {

    /**
     * A row's text: the device name and MAC joined by CR LF.
     */
    private static final String ECO = "Eco\r\n00:11:22:33:44:11";

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    @After
    public void reset() {
        TestSupport.reset();
    }

    private static ConnectDeviceActivity open() {
        // setup runs the full create, start and resume cycle, so the screen is live and scanning
        // when this returns.
        return Robolectric.buildActivity(ConnectDeviceActivity.class).setup().get();
    }

    /** A device as discovery reports it, with its name, type and class. */
    private BluetoothDevice found(String mac, String name, int type, int deviceClass) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        // Name, type and class are set on the shadow because the screen filters devices by them.
        shadowOf(device).setBluetoothClass(new BluetoothClass(deviceClass));
        return device;
    }

    /** Lays the list out and returns the rows' texts. */
    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        // Without this measure and layout pass the RecyclerView has no child views, and the rows
        // would read as empty.
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText().toString());
        }
        return rows;
    }

    private static View row(Activity activity, String text, int id) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The index comes from rows, which also performs the layout; a text that is not listed
        // gives -1, and getChildAt then returns null.
        return list.getChildAt(rows(activity).indexOf(text)).findViewById(id);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    @Test
    public void listsNamedBondedAndDiscoveredPrintersOnce() {
        // A bonded device with an empty name is never listed, which leaves tv_none showing.
        TestSupport.bondedPrinter("", "00:11:22:33:44:01");
        ConnectDeviceActivity activity = open();
        View none = activity.findViewById(R.id.tv_none);
        assertEquals(List.of(), rows(activity));
        assertEquals(View.VISIBLE, none.getVisibility());
        assertTrue(adapter.isDiscovering());

        BluetoothDevice printer = found("00:11:22:33:44:02", "Printer", BluetoothDevice.DEVICE_TYPE_CLASSIC, 0x0680);
        for (BluetoothDevice device : List.of(printer,
                found("00:11:22:33:44:03", "Dual", BluetoothDevice.DEVICE_TYPE_DUAL, 0x0680),
                found("00:11:22:33:44:04", "Phone", BluetoothDevice.DEVICE_TYPE_CLASSIC, 0x020C),
                found("00:11:22:33:44:05", "Tag", BluetoothDevice.DEVICE_TYPE_LE, 0x0680), printer)) {
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        TestSupport.idle();
        // Only Printer (classic) and Dual, both with class 0x0680, are kept. Phone (0x020C) and
        // the LE-only Tag are dropped, and Printer's second broadcast adds no second row.
        assertEquals(List.of("Printer\r\n00:11:22:33:44:02", "Dual\r\n00:11:22:33:44:03"), rows(activity));
        assertEquals(View.GONE, none.getVisibility());

        TestSupport.bondedPrinter("Label", "00:11:22:33:44:06");
        adapter.cancelDiscovery();
        // Once discovery has stopped, lay_right starts it again; after the second tap the newly
        // bonded Label joins the end of the list, and the earlier rows stay.
        click(activity, R.id.lay_right);
        assertTrue(adapter.isDiscovering());
        click(activity, R.id.lay_right);
        assertEquals(List.of("Printer\r\n00:11:22:33:44:02", "Dual\r\n00:11:22:33:44:03",
                "Label\r\n00:11:22:33:44:06"), rows(activity));
        click(activity, R.id.lay_left);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothOffAsksThroughOpenBleActivity() {
        ConnectDeviceActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        assertEquals(OpenBleActivity.class.getName(), ask.intent.getComponent().getClassName());
        // With the adapter off, the screen first opens OpenBleActivity under request code 34. Its
        // answer 32 leads to the system enable request; cancelling that request, or answering 33,
        // finishes the screen.
        assertEquals(34, ask.requestCode);
        shadow.receiveResult(ask.intent, 32, null);
        ShadowActivity.IntentForResult enable = shadow.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertFalse(activity.isFinishing());
        shadow.receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        ConnectDeviceActivity declined = open();
        shadowOf(declined).receiveResult(shadowOf(declined).getNextStartedActivityForResult().intent, 33, null);
        assertTrue(declined.isFinishing());
    }

    @Test
    public void openBleAnswersYesWith32AndNoWith33() {
        List<Integer> answers = new ArrayList<>();
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            OpenBleActivity activity = Robolectric.buildActivity(OpenBleActivity.class).setup().get();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            TestSupport.idle();
            assertTrue(activity.isFinishing());
            answers.add(shadowOf(activity).getResultCode());
        }
        // The positive button answers 32 and the negative button 33, and both close the prompt.
        assertEquals(List.of(32, 33), answers);
    }

    @Test
    public void tappedDeviceConnectsIsSavedAndShownInTheBanner() {
        TestSupport.bondedPrinter("Eco", "00:11:22:33:44:11");
        TestSupport.bondedPrinter("Other", "00:11:22:33:44:12");
        ConnectDeviceActivity activity = open();
        String other = "Other\r\n00:11:22:33:44:12";
        row(activity, ECO, R.id.rl_recycleview_item).performClick();
        // Only the tapped row shows its loading image, and a tap on a second row while the first
        // is connecting only raises the toast.
        assertEquals(View.VISIBLE, row(activity, ECO, R.id.img_loading).getVisibility());
        assertEquals(View.GONE, row(activity, other, R.id.img_loading).getVisibility());
        row(activity, other, R.id.rl_recycleview_item).performClick();
        assertEquals(activity.getString(R.string.just_connect_onedevice), ShadowToast.getTextOfLatestToast());

        View banner = activity.findViewById(R.id.rl_connectdevicename);
        TestSupport.waitFor(() -> {
            // Each poll advances the main looper by 100 ms so the connection result posted to it
            // can reach the screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return banner.getVisibility() == View.VISIBLE;
        });
        assertEquals(ECO, ((TextView) banner.findViewById(R.id.tv_content)).getText().toString());
        // The connected device is stored as JSON and read back here with Gson as a DeviceScanBean.
        DeviceScanBean saved = new Gson().fromJson(SharePreferecnceUtils.getConnectDevice(activity), DeviceScanBean.class);
        assertEquals(ECO, saved.getDeviceName() + "\r\n" + saved.getMacAddress());
        // The connected device leaves the list and shows only in the banner.
        assertEquals(List.of(other), rows(activity));
        int toasts = ShadowToast.shownToastCount();
        row(activity, other, R.id.rl_recycleview_item).performClick();
        // A tap on another device while one is linked raises one more toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Success", ((TextView) success.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Confirming the Success dialog closes the screen, but the link stays up, so a new screen
        // shows the banner until disconnect.
        assertTrue(activity.isFinishing());

        assertTrue(CXBlueTooth.getInstance().isConnected());
        View again = open().findViewById(R.id.rl_connectdevicename);
        assertEquals(View.VISIBLE, again.getVisibility());
        assertEquals(ECO, ((TextView) again.findViewById(R.id.tv_content)).getText().toString());
        CXBlueTooth.getInstance().disconnect();
        assertEquals(View.GONE, open().findViewById(R.id.rl_connectdevicename).getVisibility());
    }

    @Test
    public void lostLinkHidesTheBannerAndATapConnectsAgain() {
        TestSupport.bondedPrinter("Eco", "00:11:22:33:44:11");
        TestSupport.bondedPrinter("Other", "00:11:22:33:44:12");
        ConnectDeviceActivity activity = open();
        String other = "Other\r\n00:11:22:33:44:12";
        row(activity, ECO, R.id.rl_recycleview_item).performClick();
        View banner = activity.findViewById(R.id.rl_connectdevicename);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return banner.getVisibility() == View.VISIBLE;
        });

        CXBlueTooth.getInstance().disconnect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the link drops and the looper has run for one second, the banner is gone, and a
        // tap on a row connects with no toast.
        assertEquals(View.GONE, banner.getVisibility());
        int toasts = ShadowToast.shownToastCount();
        row(activity, other, R.id.rl_recycleview_item).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, row(activity, other, R.id.img_loading).getVisibility());
    }

    @Test
    public void leavingBeforeTheConnectionIsReportedLeavesTheClosedScreenAlone() throws Exception {
        TestSupport.bondedPrinter("Eco", "00:11:22:33:44:11");
        ActivityController<ConnectDeviceActivity> controller =
                Robolectric.buildActivity(ConnectDeviceActivity.class).setup();
        row(controller.get(), ECO, R.id.rl_recycleview_item).performClick();
        // the link comes up and reports itself while the main looper stands still
        while (!CXBlueTooth.getInstance().isConnected()) {
            Thread.sleep(20);
        }
        // The extra 200 ms gives the link time to post its report before the screen is destroyed.
        Thread.sleep(200);
        controller.pause().stop().destroy();
        // The queued report runs only now, after destroy, and must not show a dialog on the closed
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowDialog.getLatestDialog());
    }
}

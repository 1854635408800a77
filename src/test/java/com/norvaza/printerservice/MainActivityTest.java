/*
 * Drives MainActivity as a user would: it taps radios and buttons, picks spinner entries, then
 * checks what SettingManager and SharePreferecnceUtils stored and what each relaunch restores. The
 * controller kept from launch lets a test pause and resume the latest screen around another
 * activity's work, so its resume refresh can be checked. Each test starts with the Bluetooth
 * adapter enabled and Robolectric's real spinner selection turned on, and tearDown clears that
 * property again. Printer type decides the connect path: a plain device list, or the connect
 * screen for tlps with eco80bt, shown as "name MAC" or as the stored JSON device.
 */
package com.norvaza.printerservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The settings screen as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String MAC = "00:11:22:33:44:55";
    /**
     * The JSON shape in which the connected device is stored, with the fields deviceName and
     * macAddress.
     */
    private static final String ECO = "{\"deviceName\":\"Eco\",\"macAddress\":\"" + MAC + "\"}";

    /**
     * The order in which a launch requests these permissions; a launch asks for all four even when
     * only one is missing.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN};
    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingManager sm = new SettingManager(app);
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The controller of the most recent launch, which connect tests pause and resume.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Otherwise Robolectric calls onItemSelected inside setSelection, which Android never does.
        System.setProperty(REAL_SPINNER, "true");
        TestSupport.reset();
        // Enabled by default so that launches do not ask to turn Bluetooth on; tests that need it
        // off disable it.
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        System.clearProperty(REAL_SPINNER);
        TestSupport.reset();
    }

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        return controller.get();
    }

    /** A touch (onUserInteraction) then a click, and the layout pass that follows. */
    private static void tap(MainActivity activity, View view) {
        activity.onUserInteraction();
        view.performClick();
        TestSupport.idle();
    }

    /** A touch then a pick; the spinner reports it after its layout pass. */
    private static void pick(MainActivity activity, Spinner spinner, int position) {
        activity.onUserInteraction();
        spinner.setSelection(position);
        TestSupport.idle();
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void typeSwitchesTheModelsAndThePickedModelIsSelectedAtNextLaunch() {
        MainActivity main = launch();
        // ESC lists nine models. Tapping tlps swaps in its list but leaves the stored name at m58
        // until a model is picked; position 2 of that list is eco80bt, shown as Blueprint Eco
        // 80BT.
        assertEquals(9, main.ddPrinter.getCount());
        tap(main, main.findViewById(R.id.tlps));
        assertEquals("tlps", sm.printerType());
        assertEquals("Blueprint TD 110 D", main.ddPrinter.getItemAtPosition(0));
        assertEquals("m58", sm.printerName());
        pick(main, main.ddPrinter, 2);
        assertEquals("eco80bt", sm.printerName());

        main = launch();
        assertEquals(R.id.tlps, main.printerType.getCheckedRadioButtonId());
        assertEquals("Blueprint Eco 80BT", main.ddPrinter.getSelectedItem());
        tap(main, main.findViewById(R.id.esc));
        assertEquals("ESC", sm.printerType());
        // Switching back to ESC restores nine entries and keeps eco80bt until position 6 picks
        // lite80.
        assertEquals(9, main.ddPrinter.getCount());
        assertEquals("eco80bt", sm.printerName());
        pick(main, main.ddPrinter, 6);
        assertEquals("lite80", sm.printerName());

        main = launch();
        assertEquals(R.id.esc, main.printerType.getCheckedRadioButtonId());
        assertEquals("Blueprint Lite 80", main.ddPrinter.getSelectedItem());
    }

    @Test
    public void paperRadioIsRestoredAndItsWidthIsWhatTheServiceReads() {
        sm.setPaper(110);
        MainActivity main = launch();
        assertEquals(R.id.c110, main.radioType.getCheckedRadioButtonId());
        tap(main, main.findViewById(R.id.c80));
        // The App object reads the paper width that the radio stores: 80 after c80 is tapped.
        assertEquals(80, ((App) app).getPaper());
    }

    @Test
    public void labelSizeSavesLabelWidthAndHeightAndIsSelectedAtNextLaunch() {
        MainActivity main = launch();
        pick(main, main.ddPaperSize, 5);
        // Position 5 stores 100x150 split into width 100 and height 150; position 8, 80
        // Continuous, stores width 80 and height 0.
        assertEquals("100x150", sm.paperSize());
        assertEquals(100, sm.paperWidth());
        assertEquals(150, sm.paperHeight());

        main = launch();
        assertEquals("100x150", main.ddPaperSize.getSelectedItem());
        pick(main, main.ddPaperSize, 8);
        assertEquals("80 Continuous", sm.paperSize());
        assertEquals(80, sm.paperWidth());
        assertEquals(0, sm.paperHeight());
        assertEquals("80 Continuous", launch().ddPaperSize.getSelectedItem());
    }

    @Test
    public void connectOpensTheDeviceListAndTheChosenDeviceShowsOnReturn() {
        TestSupport.bondedPrinter("BP-58", MAC);
        MainActivity main = launch();
        assertEquals("-", main.txtPrinterConnected.getText().toString());
        tap(main, main.btnConnectPrinter);
        Intent list = started(main);
        assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
        // Pausing here lets resume redraw the label from what the device list saved.
        controller.pause();

        Activity devices = Robolectric.buildActivity(DeviceListActivity.class, list).setup().get();
        ListView rows = (ListView) ((ViewGroup) devices.findViewById(android.R.id.content)).getChildAt(0);
        // Row 0 is the only bonded device, BP-58, and is shown back as name, space, MAC.
        rows.performItemClick(null, 0, 0);
        controller.resume();
        assertEquals("BP-58 " + MAC, main.txtPrinterConnected.getText().toString());
    }

    @Test
    public void connectOpensTheConnectScreenForEco80btAndTheSavedDeviceShowsOnReturn() {
        sm.setPrinterType("tlps");
        sm.setPrinterName("eco80bt");
        MainActivity main = launch();
        tap(main, main.btnConnectPrinter);
        assertEquals(ConnectDeviceActivity.class.getName(), started(main).getComponent().getClassName());
        controller.pause();
        // The connect screen's JSON, stored while paused, is shown on resume with its CR LF
        // separator.
        SharePreferecnceUtils.setConnectDevicee(app, ECO);
        controller.resume();
        assertEquals("Eco\r\n" + MAC, main.txtPrinterConnected.getText().toString());
    }

    @Test
    public void connectWithoutAdapterShowsAToast() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity main = launch();
        tap(main, main.btnConnectPrinter);
        assertEquals("No Bluetooth Adapter Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectWithBluetoothOffAsksToEnableIt() {
        MainActivity main = launch();
        // Bluetooth is turned off after launch, so the enable request comes from the tap and not
        // from the launch.
        shadowOf(adapter).setEnabled(false);
        tap(main, main.btnConnectPrinter);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started(main).getAction());
    }

    @Test
    public void clearForgetsTheEco80btDevice() {
        sm.setPrinterType("tlps");
        sm.setPrinterName("eco80bt");
        sm.setDeviceInfo("BP-58");
        sm.setDeviceAddress(MAC);
        SharePreferecnceUtils.setConnectDevicee(app, ECO);
        MainActivity main = launch();
        tap(main, main.btnClearPrinter);
        // Clear empties both stores. With no device left for eco80bt, the test button then opens
        // the connect screen.
        assertEquals("", SharePreferecnceUtils.getConnectDevice(app));
        assertEquals("", sm.deviceInfo());
        assertEquals("", sm.deviceAddress());
        assertEquals("-", main.txtPrinterConnected.getText().toString());
        tap(main, main.btnTestPrinter);
        assertEquals(ConnectDeviceActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void drawOverAppsShowsThePermissionAndTickingItAsksForIt() {
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(launch().drawApps.isChecked());

        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = launch();
        assertFalse(main.drawApps.isChecked());
        tap(main, main.drawApps);
        Intent intent = started(main);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The overlay box mirrors canDrawOverlays; ticking it opens the overlay settings for this
        // package's URI.
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }

    @Test
    public void launchShowsVersionAsksForPermissionsAndBluetoothAndShowsTheSavedDevice() {
        shadowOf(app).grantPermissions(PERMISSIONS[0], PERMISSIONS[1], PERMISSIONS[2]);
        shadowOf(adapter).setEnabled(false);
        sm.setDeviceInfo("BP-58");
        sm.setDeviceAddress(MAC);
        MainActivity main = launch();
        assertEquals("Version : 3.7", main.txtVersion.getText().toString());
        // One permission is still missing, so all four are requested, and because Bluetooth is off
        // the enable request starts too.
        assertArrayEquals(PERMISSIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        Intent enable = started(main);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        assertEquals("BP-58 " + MAC, main.txtPrinterConnected.getText().toString());

        shadowOf(main).receiveResult(enable, Activity.RESULT_CANCELED, null);
        // Refusing to turn Bluetooth on shows this toast.
        assertEquals("Cannot enable bluetooth", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchWithEverythingGrantedAsksNothingAndShowsTheEco80btDevice() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        sm.setPrinterType("tlps");
        sm.setPrinterName("eco80bt");
        SharePreferecnceUtils.setConnectDevicee(app, ECO);
        MainActivity main = launch();
        // With every permission granted and Bluetooth on, the launch requests nothing and starts
        // no activity.
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertNull(started(main));
        assertEquals("Eco\r\n" + MAC, main.txtPrinterConnected.getText().toString());
    }
}

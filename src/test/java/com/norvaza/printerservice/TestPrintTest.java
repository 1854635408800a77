package com.norvaza.printerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/** The settings screen's test print on ESC, HPRT TSPL and eco80bt printers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestPrintTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingManager sm = new SettingManager(app);

    @Before
    @After
    public void reset() {
        TestSupport.reset();
    }

    private ByteArrayOutputStream printer(String name, String address) {
        ByteArrayOutputStream out = TestSupport.capture(TestSupport.bondedPrinter(name, address));
        sm.setDeviceInfo(name);
        sm.setDeviceAddress(address);
        return out;
    }

    private static MainActivity clickTest() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnTest).performClick();
        return activity;
    }

    @Test
    public void escPrintsNameAddressOkSloganAndLogoThroughMyService() {
        ByteArrayOutputStream out = printer("BP-58", "00:11:22:33:44:71");
        clickTest();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        TestSupport.waitFor(() -> TestSupport.text(out).endsWith("\n\n\n\n"));

        String sent = TestSupport.text(out);
        String text = "\u001Ba\u0001BP-58\n\n00:11:22:33:44:71\n\nOK\n\n"
                + "\u001B!\u0008\u001Ba\u0001Urusan Ngeprint Pakai BLUEPRINT\n";
        // GS v 0 with 25 bytes a row and 40 rows: the 200 x 40 logo
        String logo = "\u001Dv0\u0000\u0019\u0000\u0028\u0000";
        assertTrue(sent.startsWith(text + logo));
        assertEquals(text.length() + 8 + 25 * 40 + 4, sent.length());
        assertTrue(sent.substring(text.length() + 8).chars().filter(c -> c != 0).count() > 100);
    }

    @Test
    public void tlpsModelPrintsTheTextLabelThroughHprt() {
        sm.setPrinterType("tlps");
        sm.setPrinterName("td110");
        ByteArrayOutputStream out = printer("TD-110", "00:11:22:33:44:72");
        clickTest();
        TestSupport.idle();

        assertEquals("SIZE 12 mm,12 mm\r\nCLS\r\n"
                + "TEXT 0,0,\"0\",0,0,1,\"TD-110\"\r\n"
                + "TEXT 0,0,\"0\",0,0,1,\"00:11:22:33:44:72\"\r\n"
                + "TEXT 0,0,\"0\",0,0,1,\"OK\"\r\n"
                + "PRINT 1,1\r\n", TestSupport.text(out));
    }

    @Test
    public void eco80btReconnectsTheSavedDeviceOrOpensTheConnectScreen() {
        sm.setPrinterType("tlps");
        sm.setPrinterName("eco80bt");
        ByteArrayOutputStream out = TestSupport.capture(TestSupport.bondedPrinter("ECO", "00:11:22:33:44:73"));
        MainActivity first = clickTest();
        assertEquals(ConnectDeviceActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        SharePreferecnceUtils.setConnectDevicee(app, "{\"deviceName\":\"ECO\",\"macAddress\":\"00:11:22:33:44:73\"}");
        clickTest();
        TestSupport.waitFor(() -> TestSupport.text(out).contains("PRINT"));
        assertEquals("SIZE 78 mm,60 mm\r\nCLS\r\n"
                + "TEXT 248,50,\"2\",0,1,1,\"ECO\"\r\n"
                + "TEXT 176,90,\"2\",0,1,1,\"00:11:22:33:44:73\"\r\n"
                + "TEXT 341,130,\"2\",0,1,1,\"OK\"\r\n"
                + "PRINT 1,1\r\n", TestSupport.text(out));
    }

    @Test
    public void eco80btPickedAfterLaunchPrintsOnReconnect() {
        sm.setPrinterType("tlps");
        sm.setPrinterName("td110");
        ByteArrayOutputStream out = TestSupport.capture(TestSupport.bondedPrinter("ECO", "00:11:22:33:44:74"));
        SharePreferecnceUtils.setConnectDevicee(app, "{\"deviceName\":\"ECO\",\"macAddress\":\"00:11:22:33:44:74\"}");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // what the model spinner saves, then the screen comes back to the front
        sm.setPrinterName("eco80bt");
        main.pause().resume();
        main.get().findViewById(R.id.btnTest).performClick();
        TestSupport.waitFor(() -> TestSupport.text(out).contains("PRINT"));
        assertTrue(TestSupport.text(out).contains("\"00:11:22:33:44:74\""));
    }
}

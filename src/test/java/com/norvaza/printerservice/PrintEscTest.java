package com.norvaza.printerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** ESC/POS printing from the preview through MyService. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintEscTest {

    // ESC a 1, then the 200-dot logo: ESC 3 0, ESC * 33 200 0
    private static final String LOGO = "\u001Ba\u0001\u001B3\u0000\u001B*!\u00C8\u0000";
    // A page at the 78 mm paper width, 576 dots: ESC 3 0, ESC * 33 64 2
    private static final String PAGE = "\u001B3\u0000\u001B*!@\u0002";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() {
        TestSupport.reset();
    }

    private PreviewActivity preview(String file) {
        Intent intent = new Intent(app, PreviewActivity.class);
        if (file != null) {
            intent.putExtra("FILE", file);
        }
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        if (file != null) {
            TestSupport.waitFor(() -> activity.imageView.getDrawable() != null);
        }
        return activity;
    }

    private static void startService(Intent intent) {
        assertEquals(MyService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
    }

    private static void runDelayed(ByteArrayOutputStream out) {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return TestSupport.text(out).endsWith("\n\n\n\n");
        });
    }

    @Test
    public void printSendsLogoBarcodeAndEveryPageToTheSavedPrinter() throws Exception {
        File pdf = TestSupport.pdf("esc.pdf", "Receipt", "12345");
        try (PDDocument doc = PDDocument.load(pdf)) {
            doc.importPage(doc.getPage(0));
            doc.save(pdf);
        }
        BluetoothDevice device = TestSupport.bondedPrinter("BP-58", "00:11:22:33:44:61");
        ByteArrayOutputStream out = TestSupport.capture(device);
        new SettingManager(app).setDeviceAddress("00:11:22:33:44:61");
        PreviewActivity activity = preview("esc.pdf");
        activity.chPrintBarcode.setChecked(true);

        activity.findViewById(R.id.btnPrint).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("00:11:22:33:44:61", started.getBundleExtra("Device").getString("DeviceAddress"));
        startService(started);
        runDelayed(out);

        String sent = TestSupport.text(out);
        assertTrue(sent.startsWith(LOGO));
        int barcode = sent.indexOf("\u001Dv0\u0000");
        int page = sent.indexOf(PAGE, LOGO.length());
        assertTrue(barcode > 0 && page > barcode);
        assertEquals(page, sent.lastIndexOf(PAGE, sent.lastIndexOf(PAGE) - 1));
        assertTrue(sent.substring(page).chars().filter(c -> c != 0 && c != '\n').count() > 500);

        // Still connected: a second Print writes again without restarting the service.
        out.reset();
        activity.findViewById(R.id.btnPrint).performClick();
        runDelayed(out);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(TestSupport.text(out).startsWith(LOGO));
    }

    @Test
    public void pageBytesHoldEveryBandOfATallImage() {
        Bitmap page = Bitmap.createBitmap(576, 25 * 24 + 1, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.BLACK);
        String sent = new String(PreviewActivity.draw2PxPoint2(page), StandardCharsets.ISO_8859_1);
        int band = 5 + 576 * 3 + 1;
        assertEquals(3 + 26 * band, sent.length());
        // The 26th band holds the last row alone: its top dot in each column, then a line feed.
        assertTrue(sent.startsWith(PAGE.substring(3), 3 + 25 * band));
        assertTrue(sent.endsWith("\u0080\u0000\u0000\n"));
    }

    @Test
    public void failedConnectionShowsTheAlert() throws Exception {
        TestSupport.pdf("esc.pdf", "Receipt", "12345");
        TestSupport.refuse(TestSupport.bondedPrinter("BP-58", "00:11:22:33:44:62"));
        new SettingManager(app).setDeviceAddress("00:11:22:33:44:62");
        preview("esc.pdf").findViewById(R.id.btnPrint).performClick();

        startService(shadowOf(app).getNextStartedService());
        TestSupport.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return message != null && dialog.isShowing()
                    && "Cannot connect to bluetooth device".equals(message.getText().toString());
        });
    }

    @Test
    public void withoutBluetoothOrAddressTheDeviceListOpens() {
        PreviewActivity activity = preview(null);
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.btnPrint).performClick();
        Intent enable = shadow.getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadow.receiveResult(enable, Activity.RESULT_OK, null);
        assertEquals(DeviceListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnPrint).performClick();
        assertEquals(DeviceListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }
}

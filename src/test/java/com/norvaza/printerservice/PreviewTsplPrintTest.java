/*
 * Robolectric tests for printing TSPL labels from the preview, with the printer type set to tlps.
 * Printer name td110 prints through HPRTPrinterHelper to the saved device address. Printer name
 * eco80bt prints through CXTspl over a CXBlueTooth connection, or opens a device screen when no
 * connection exists. Each test captures the bytes written to a bonded printer's socket through
 * TestSupport, waits for the trailing PRINT command, and compares the text with the expected
 * commands. HEAD, TAIL, ROWS and PAGE describe one 576 x 384 CXTspl page byte for byte.
 */
package com.norvaza.printerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import site.cyrero.lib.bluetooth.CXBlueTooth;

/** Print from the preview as TSPL labels, through HPRTPrinterHelper and through CXTspl. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTsplPrintTest {

    /** One 576 x 384 dot page as CXTspl sends it: the commands up to BITMAP's data, its rows, PRINT. */
    private static final String HEAD = "SIZE 78 mm,60 mm\r\nDENSITY 15\r\nSPEED 1.5\r\nDIRECTION 0,0\r\n"
            + "REFERENCE 0,0\r\nCLS\r\nBITMAP 0,0,72,384,2,";
    private static final String TAIL = "\r\nPRINT 1,1\r\n";
    /**
     * 576 dots at 8 dots per byte give 72 bytes per row; 384 rows give 27648 bitmap bytes.
     */
    private static final int ROWS = 72 * 384;
    /**
     * PAGE is the exact byte count of one page, so two pages sent in a row total 2 * PAGE.
     */
    private static final int PAGE = HEAD.length() + ROWS + TAIL.length();

    private final SettingManager sm = new SettingManager(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Every test here uses the tlps type; the printer name then chooses the HPRT or CXTspl
        // path.
        sm.setPrinterType("tlps");
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    private PreviewActivity printHprt(String mac) throws Exception {
        // The name td110 together with a device address selects the HPRTPrinterHelper path.
        sm.setPrinterName("td110");
        sm.setDeviceAddress(mac);
        TestSupport.pdf("label.pdf", "Label", "ABC-123");
        PreviewActivity a = PreviewActivityTest.open("label.pdf");
        // Printing runs asynchronously, so callers must wait on the captured output or the alert.
        a.findViewById(R.id.btnPrint).performClick();
        return a;
    }

    @Test
    public void hprtPrintOpensPortAndSendsEachPageAsLabel() throws Exception {
        ByteArrayOutputStream out = TestSupport.capture(TestSupport.bondedPrinter("TD110", "00:11:22:33:44:01"));
        printHprt("00:11:22:33:44:01");
        TestSupport.waitFor(() -> TestSupport.text(out).endsWith("PRINT 1,1\r\n"));
        // Label height and row count vary with the page, so the pattern allows any number. The
        // BITMAP mode here is 0, unlike the 2 that CXTspl sends.
        assertTrue(TestSupport.text(out).matches(
                "SIZE 72 mm,\\d+ mm\r\nCLS\r\nBITMAP 0,0,72,\\d+,0,[\\s\\S]*\r\nPRINT 1,1\r\n"));
    }

    @Test
    public void hprtFailedPrintOrPortThatWontOpenAlerts() throws Exception {
        // The port opens, then the printer drops every write.
        BluetoothDevice gone = TestSupport.bondedPrinter("TD110", "00:11:22:33:44:02");
        // Here the port opens, but every write throws. This failure must produce the Cannot
        // Connect to Printer alert.
        shadowOf(TestSupport.socket(gone)).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                throw new IOException("gone");
            }
        });
        printHprt("00:11:22:33:44:02");
        TestSupport.waitFor(() -> PreviewActivityTest.dialogMessage().equals("Cannot Connect to Printer"));

        // A refused connection means the port never opens. This case shows a different, Indonesian
        // message.
        TestSupport.refuse(TestSupport.bondedPrinter("TD110", "00:11:22:33:44:03"));
        printHprt("00:11:22:33:44:03");
        TestSupport.waitFor(() -> PreviewActivityTest.dialogMessage().equals("Tidak dapat connect ke printer"));
        assertEquals("Tidak dapat connect ke printer", PreviewActivityTest.dialogMessage());
    }

    @Test
    public void hprtPrintOfAnImageSizesTheLabelToThePrintedImageOffTheMainThread() throws Exception {
        sm.setPrinterName("td110");
        sm.setDeviceAddress("00:11:22:33:44:07");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AtomicBoolean writtenOnMain = new AtomicBoolean();
        BluetoothDevice printer = TestSupport.bondedPrinter("TD110", "00:11:22:33:44:07");
        shadowOf(TestSupport.socket(printer)).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) {
                // compareAndSet from false records true once any write happens on the main looper;
                // later writes cannot reset it.
                writtenOnMain.compareAndSet(false, Looper.myLooper() == Looper.getMainLooper());
                out.write(b, off, len);
            }
        });
        PreviewActivity a = PreviewActivityTest.open(PreviewActivityTest.halfBlackPng());
        a.findViewById(R.id.btnPrint).performClick();
        TestSupport.waitFor(() -> TestSupport.text(out).endsWith("PRINT 1,1\r\n"));
        // 288 x 80 decoded, its 40 black rows kept and scaled to the 576-dot paper: 576 x 80.
        assertTrue(TestSupport.text(out).startsWith("SIZE 72 mm,10 mm\r\nCLS\r\nBITMAP 0,0,72,80,0,"));
        assertFalse(writtenOnMain.get());
    }

    @Test
    public void connectedCxPrintOfAnImageKeepsItThroughTheSlidersAndDropsItsBlankRows() throws Exception {
        PreviewActivityTest.eco80bt();
        BluetoothDevice printer = TestSupport.bondedPrinter("Eco 80BT", "00:11:22:33:44:08");
        ByteArrayOutputStream out = TestSupport.capture(printer);
        // Connecting before the preview opens lets Print send straight through CXBlueTooth.
        CXBlueTooth.getInstance().conn(printer);
        TestSupport.waitFor(() -> CXBlueTooth.getInstance().isConnected());
        PreviewActivity a = PreviewActivityTest.open(PreviewActivityTest.halfBlackPng());
        // These calls fire each slider's release callback at its current value, as a user would.
        // The image must still print correctly afterwards.
        shadowOf(a.volumeSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(a.volumeSeekBar);
        shadowOf(a.codSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(a.codSeekBar);

        a.findViewById(R.id.btnPrint).performClick();
        TestSupport.waitFor(() -> TestSupport.text(out).endsWith(TAIL));
        // Only the 40 black rows, scaled to 576 x 80, all black.
        assertEquals(HEAD.replace(",384,", ",80,") + new String(new char[72 * 80]) + TAIL, TestSupport.text(out));
    }

    @Test
    public void connectedCxPrintSendsEveryPageWithTheThreshold() throws Exception {
        PreviewActivityTest.eco80bt();
        BluetoothDevice printer = TestSupport.bondedPrinter("Eco 80BT", "00:11:22:33:44:04");
        ByteArrayOutputStream out = TestSupport.capture(printer);
        CXBlueTooth.getInstance().conn(printer);
        TestSupport.waitFor(() -> CXBlueTooth.getInstance().isConnected());
        PreviewActivityTest.greyPdf("grey-pages.pdf", 2);
        PreviewActivity a = PreviewActivityTest.open("grey-pages.pdf");

        a.findViewById(R.id.btnPrint).performClick();
        // The test waits until both pages, 2 * PAGE bytes, have been written.
        TestSupport.waitFor(() -> out.size() >= 2 * PAGE);
        String sent = TestSupport.text(out);
        assertEquals(2 * PAGE, sent.length());
        for (int p = 0; p < 2; p++) {
            // Each page must start with HEAD at offset p * PAGE, and its TAIL must follow exactly
            // ROWS bytes later.
            assertTrue(sent.startsWith(HEAD, p * PAGE));
            assertTrue(sent.startsWith(TAIL, p * PAGE + HEAD.length() + ROWS));
        }
        // At the default threshold 185 the grey square prints black; at 100 it stays white.
        assertNotEquals(-1, sent.substring(HEAD.length(), HEAD.length() + ROWS).indexOf('\0'));

        out.reset();
        // At threshold 100 the grey of about 153 counts as white, so every bitmap byte on the
        // first page is 0xFF.
        a.volumeSeekBar.setProgress(100);
        a.findViewById(R.id.btnPrint).performClick();
        TestSupport.waitFor(() -> out.size() >= 2 * PAGE);
        char[] white = new char[ROWS];
        Arrays.fill(white, (char) 0xFF);
        assertEquals(new String(white), TestSupport.text(out).substring(HEAD.length(), HEAD.length() + ROWS));
    }

    @Test
    public void notConnectedCxPrintReconnectsSavedDeviceOrOpensDeviceScreen() throws Exception {
        PreviewActivityTest.eco80bt();
        // With Bluetooth enabled and no saved device, Print opens ConnectDeviceActivity instead.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TestSupport.pdf("label.pdf", "Label", "ABC-123");
        PreviewActivity none = PreviewActivityTest.open("label.pdf");
        none.findViewById(R.id.btnPrint).performClick();
        Intent next = shadowOf(none).getNextStartedActivity();
        assertEquals(ConnectDeviceActivity.class.getName(), next.getComponent().getClassName());

        BluetoothDevice saved = TestSupport.bondedPrinter("Eco 80BT", "00:11:22:33:44:06");
        ByteArrayOutputStream out = TestSupport.capture(saved);
        // With a saved device stored as JSON, Print connects to that address itself and sends the
        // label.
        SharePreferecnceUtils.setConnectDevicee(RuntimeEnvironment.getApplication(),
                "{\"deviceName\":\"Eco 80BT\",\"macAddress\":\"00:11:22:33:44:06\"}");
        PreviewActivity a = PreviewActivityTest.open("label.pdf");
        a.findViewById(R.id.btnPrint).performClick();
        TestSupport.waitFor(() -> TestSupport.text(out).endsWith(TAIL));
        assertTrue(TestSupport.text(out).startsWith(HEAD));
        // label.pdf has one page, so exactly PAGE bytes arrive.
        assertEquals(PAGE, out.size());
    }
}

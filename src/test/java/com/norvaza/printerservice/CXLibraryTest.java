/*
 * Drives the CX library against Robolectric's shadowed Bluetooth and against an in-memory CXComm.
 * The link tests open a CXBlueTooth connection to a bonded shadow device, capture what it writes,
 * feed replies into the shadow socket and wait on the lists that the listeners set in listen fill.
 * The ESC/POS tests give CXEscpos a Recorder and compare each send, as hex, with the expected
 * command bytes. CXBlueTooth is a singleton, so its listeners are set again before each test, and
 * TestSupport.reset runs before and after each test.
 */
package com.norvaza.printerservice;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

import site.cyrero.lib.CXComm;
import site.cyrero.lib.CXCommArgeement;
import site.cyrero.lib.bluetooth.CXBlueTooth;
import site.cyrero.lib.bluetooth.listener.IBlueToothListener;
import site.cyrero.lib.bluetooth.listener.IReceiveDataListener;
import site.cyrero.lib.escpos.CXEscpos;
import site.cyrero.lib.tspl.CXTspl;
import site.cyrero.lib.utils.ByteUtil;

/** The CX library's Bluetooth link, device settings and ESC/POS commands. */
@RunWith(RobolectricTestRunner.class)
public class CXLibraryTest {

    /**
     * The shared singleton link. The lists are synchronized because the test thread polls them
     * through waitFor while the link's callbacks may add to them.
     */
    private final CXBlueTooth bt = CXBlueTooth.getInstance();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> replies = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void listen() {
        TestSupport.reset();
        bt.setBlueToothListener(new IBlueToothListener() {
            public void onConnected() {
                events.add("connected");
            }

            public void onDisConnected() {
                events.add("disconnected");
            }

            public void onError() {
                events.add("error");
            }
        });
        // Each reply is cut at returnActualLength, which drops a zero-padded buffer's trailing
        // zeros. It is then decoded as ISO-8859-1 and tagged, so SN42 arriving after a DEVICE_SN
        // send becomes SN42@DEVICE_SN.
        bt.recv((data, tag) -> replies.add(new String(data, 0, ByteUtil.returnActualLength(data), ISO_8859_1) + "@" + tag));
    }

    @After
    public void reset() {
        TestSupport.reset();
    }

    /** Links to the printer and returns what it receives. */
    private ByteArrayOutputStream connect(BluetoothDevice printer) {
        ByteArrayOutputStream written = TestSupport.capture(printer);
        bt.conn(printer);
        // conn does not wait for the link to come up; the connected event marks when sends can
        // start.
        TestSupport.waitFor(() -> events.contains("connected"));
        return written;
    }

    private static void reply(BluetoothDevice printer, String text) throws IOException {
        shadowOf(TestSupport.socket(printer)).getInputStreamFeeder().write(text.getBytes(ISO_8859_1));
    }

    @Test
    public void linkSendsReceivesWithTheLastTagAndReportsItsState() throws Exception {
        BluetoothDevice printer = TestSupport.bondedPrinter("Eco", "00:11:22:33:55:01");
        ByteArrayOutputStream written = connect(printer);
        bt.send(new byte[] {1, 2}, CXCommArgeement.DEVICE_INFO_COMMOND.DEVICE_SN);
        // This send has no tag, yet the reply below is still tagged DEVICE_SN, because the link
        // keeps the last tag given. Both sends reach the printer back to back as 1, 2, 3.
        bt.send(new byte[] {3});
        assertArrayEquals(new byte[] {1, 2, 3}, written.toByteArray());
        reply(printer, "SN42");
        TestSupport.waitFor(() -> replies.contains("SN42@DEVICE_SN"));
        bt.disconnect();
        assertFalse(bt.isConnected());

        BluetoothDevice refusing = TestSupport.bondedPrinter("Eco", "00:11:22:33:55:02");
        // A refusing device raises only the error callback and never connected, so the whole
        // history is exactly connected, disconnected, error.
        TestSupport.refuse(refusing);
        bt.conn(refusing);
        TestSupport.waitFor(() -> events.contains("error"));
        assertEquals(List.of("connected", "disconnected", "error"), events);
        assertFalse(bt.isConnected());
    }

    @Test
    public void deviceSettingsGoOutThroughTsplWithTheirTag() throws Exception {
        BluetoothDevice printer = TestSupport.bondedPrinter("Eco", "00:11:22:33:55:03");
        ByteArrayOutputStream written = connect(printer);
        CXTspl tspl = CXTspl.getInstance(bt, 0);
        tspl.getDeviceInfo();
        // Device settings go out as ESC ESC "! U1 " text ending in CR LF; the answer to getvar
        // "model" is tagged DEVICE_INFO.
        assertEquals("\u001B\u001B! U1 getvar \"model\"\r\n", TestSupport.text(written));
        reply(printer, "ECO80");
        TestSupport.waitFor(() -> replies.contains("ECO80@DEVICE_INFO"));
        written.reset();
        tspl.setDeviceDensity(8);
        assertEquals("\u001B\u001B! U1 setvar \"density\" \"8\"\r\n", TestSupport.text(written));
        reply(printer, "8");
        TestSupport.waitFor(() -> replies.contains("8@DEVICE_DENSITY"));
    }

    /** A CXComm that records each send as hex. */
    private static final class Recorder implements CXComm {
        /**
         * Each send becomes one lowercase hex string, in call order; the tag is dropped, and recv
         * keeps no listener, so nothing is ever received.
         */
        final List<String> sent = new ArrayList<>();

        public void send(byte[] data) {
            sent.add(HexFormat.of().formatHex(data));
        }

        public void send(byte[] data, CXCommArgeement.DEVICE_INFO_COMMOND commond) {
            send(data);
        }

        public void recv(IReceiveDataListener listener) {
        }
    }

    @Test
    public void escposRasterBitmapIsGsV0WithPackedRows() {
        Bitmap image = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 8; x++) {
            image.setPixel(x, 0, Color.BLACK);
        }
        image.setPixel(0, 1, Color.RED);
        image.setPixel(15, 1, Color.BLACK);
        image.setPixel(9, 7, Color.LTGRAY);
        Recorder comm = new Recorder();
        new CXEscpos(comm, 0).Bitmap(0, 0, 13, 5, image, 33);
        // GS v 0 (1d 76 30), mode 01, width 02 00 bytes and height 08 00 rows come from the
        // bitmap's own 16x8 size, not from 13 and 5. Eight pixels pack into each byte from the
        // high bit: row 0 gives ff 00, and row 1 gives 80 01 because red prints black. The light
        // grey dot prints white, so rows 2 to 7 are six 0000 pairs.
        assertEquals(List.of("1d76300102000800", "ff008001" + "0000".repeat(6)), comm.sent);
    }

    @Test
    public void escposCommandsReachTheCommAsTheirBytes() {
        Recorder comm = new Recorder();
        CXEscpos escpos = new CXEscpos(comm, 0);
        escpos.SelectJustification(CXEscpos.JUSTIFICATION.CENTER);
        escpos.SelectPrintModes(CXEscpos.FONT.FONTB, CXEscpos.ENABLE.ON, CXEscpos.ENABLE.OFF,
                CXEscpos.ENABLE.ON, CXEscpos.ENABLE.ON);
        escpos.SelectPrintModes(CXEscpos.FONT.FONTA, CXEscpos.ENABLE.OFF, CXEscpos.ENABLE.ON,
                CXEscpos.ENABLE.OFF, CXEscpos.ENABLE.OFF);
        escpos.PrintAndFeedLines((byte) 3);
        escpos.addSetBarcodeHeight((byte) 80);
        escpos.addSelectPrintingPositionForHRICharacters(CXEscpos.HRI_POSITION.BELOW);
        escpos.addStoreQRCodeData("abc");
        escpos.addCODE128("AB12");
        // ESC ! sets 0x01 for font B plus 0x08, 0x20 and 0x80 for the three ON flags, giving a9;
        // the second call sets only 0x10. The QR header length 06 00 covers the three bytes of abc
        // plus cn, fn and m. Only the first nine sends are compared.
        assertEquals(List.of("1b6101", "1b21a9", "1b2110", "1b6403", "1d6850", "1d4802",
                "1d286b0600315030", "616263", "1d6b4904"), comm.sent.subList(0, 9));
    }

    /** A device setting frame as the Recorder writes it down. */
    private static String setting(String text) {
        return HexFormat.of().formatHex(("\u001B\u001B! U1 " + text + "\r\n").getBytes(ISO_8859_1));
    }

    @Test
    public void sliceOffsetAndCodePageGoOutUnderTheirOwnNames() {
        Recorder comm = new Recorder();
        CXEscpos escpos = new CXEscpos(comm, 0);
        escpos.getDeviceSliceOffset();
        escpos.setDeviceSliceOffset(12);
        escpos.setDeviceCodepage(CXCommArgeement.CODEPAGE_TBL.CP755);
        // The code page goes out by its enum name, the offset as quoted text.
        assertEquals(List.of(setting("getvar \"slice_offset\""), setting("setvar \"slice_offset\" \"12\""),
                setting("setvar \"codepage\" \"CP755\"")), comm.sent);
    }

    @Test
    public void memorySwitchTurnsFlagsOnAndOff() {
        Recorder comm = new Recorder();
        CXEscpos escpos = new CXEscpos(comm, 0);
        escpos.setCurrentMemory("40c0");
        escpos.setDeviceMemorySwitch(CXCommArgeement.DEVICE_FONTTYPE_1B21.EFFECTIVE,
                CXCommArgeement.DEVICE_FONTTYPE_1B4D.SAVE, CXCommArgeement.DEVICE_BYTETYPE.SBCS,
                CXCommArgeement.DEVICE_BLACK_MODE.UNBACK, CXCommArgeement.DEVICE_PRINTER_MODE.STANDARD_PRINTING,
                CXCommArgeement.DEVICE_FONTTYPE_1D21.INVALID, CXCommArgeement.DEVICE_QR_PRINT.QR_WAIT);
        escpos.setCurrentMemory("0090");
        escpos.setDeviceMemorySwitch(CXCommArgeement.DEVICE_FONTTYPE_1B21.EFFECTIVE,
                CXCommArgeement.DEVICE_FONTTYPE_1B4D.SAVE, CXCommArgeement.DEVICE_BYTETYPE.SBCS,
                CXCommArgeement.DEVICE_BLACK_MODE.UNBACK, CXCommArgeement.DEVICE_PRINTER_MODE.STANDARD_PRINTING,
                CXCommArgeement.DEVICE_FONTTYPE_1D21.INVALID, CXCommArgeement.DEVICE_QR_PRINT.QR_PRINT);
        // setCurrentMemory sends nothing. 40c0 becomes 0080 by clearing 0x4000 and 0x0040. 0090
        // becomes 00d0 by setting 0x0040, and QR_WAIT versus QR_PRINT is the only argument that
        // differs between the two calls.
        assertEquals(List.of(setting("setvar \"msw\" \"0080\""), setting("setvar \"msw\" \"00d0\"")), comm.sent);
    }
}

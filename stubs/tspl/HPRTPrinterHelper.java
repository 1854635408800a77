/*
 * Stand-in for the printer maker's HPRT SDK, written for this project (the SDK is not served by
 * any registry). It opens an RFCOMM serial-port link to a Bluetooth printer and writes TSPL label
 * commands to it as ASCII text lines ending in "\r\n". Only the methods the app calls exist.
 */
package tspl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class HPRTPrinterHelper {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String BLUETOOTH_PREFIX = "Bluetooth,";

    /** The open link; all of this class's state. Null when no port was opened. */
    private static volatile Port port;

    private static final class Port {
        final String address;
        final BluetoothSocket socket;

        Port(String address, BluetoothSocket socket) {
            this.address = address;
            this.socket = socket;
        }
    }

    private HPRTPrinterHelper() {
    }

    /**
     * Opens "Bluetooth,&lt;address&gt;". Returns 0 when the link is open, -1 when it can't be
     * opened. A link that is still connected to the same address is kept.
     */
    public static synchronized int PortOpen(String portSetting) {
        if (portSetting == null || !portSetting.regionMatches(true, 0, BLUETOOTH_PREFIX, 0,
                BLUETOOTH_PREFIX.length())) {
            return -1;
        }
        String address = portSetting.substring(BLUETOOTH_PREFIX.length()).trim()
                .toUpperCase(Locale.ROOT);
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return -1;
        }
        Port current = port;
        if (current != null) {
            if (current.address.equals(address) && current.socket.isConnected()) {
                return 0;
            }
            closeQuietly(current.socket);
            port = null;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return -1;
        }
        BluetoothSocket socket = null;
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            port = new Port(address, socket);
            return 0;
        } catch (Exception e) {
            closeQuietly(socket);
            return -1;
        }
    }

    /** True only while the stored link is connected. */
    public static boolean IsOpened() {
        Port current = port;
        return current != null && current.socket.isConnected();
    }

    /** SIZE w mm,h mm: the label size in millimetres. */
    public static int printAreaSize(String widthMm, String heightMm) {
        return writeCommand("SIZE " + widthMm + " mm," + heightMm + " mm");
    }

    /** CLS: clears the image buffer. */
    public static int CLS() {
        return writeCommand("CLS");
    }

    /** TEXT x,y,"font",rotation,xMultiplication,yMultiplication,"text". */
    public static int printText(String x, String y, String font, String rotation,
                                String xMultiplication, String yMultiplication, String text) {
        // TSPL writes a double quote inside a quoted string as \["].
        String quoted = text == null ? "" : text.replace("\"", "\\[\"]");
        return writeCommand("TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + ","
                + xMultiplication + "," + yMultiplication + ",\"" + quoted + "\"");
    }

    /**
     * BITMAP x,y,widthBytes,height,0,&lt;rows&gt;: the bitmap in overwrite mode, one bit per dot,
     * most significant bit first, bit 0 = black dot. A pixel prints black when its grey (after
     * blending over white) is below 128. The three trailing parameters are taken for the callers'
     * signature (they pass true, true, 0); this stand-in does not use them.
     */
    public static int printImage(String x, String y, Bitmap bitmap, boolean dither,
                                 boolean compress, int mode) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int widthBytes = (width + 7) / 8;
        int[] row = new int[width];
        byte[] data = new byte[widthBytes * height];
        for (int yy = 0; yy < height; yy++) {
            bitmap.getPixels(row, 0, width, 0, yy, width, 1);
            int offset = yy * widthBytes;
            for (int i = 0; i < widthBytes; i++) {
                data[offset + i] = (byte) 0xFF; // white, also for the padding bits
            }
            for (int xx = 0; xx < width; xx++) {
                if (isBlack(row[xx])) {
                    data[offset + xx / 8] &= (byte) ~(0x80 >> (xx % 8));
                }
            }
        }
        ByteArrayOutputStream command = new ByteArrayOutputStream(data.length + 32);
        byte[] head = ("BITMAP " + x + "," + y + "," + widthBytes + "," + height + ",0,")
                .getBytes(StandardCharsets.US_ASCII);
        command.write(head, 0, head.length);
        command.write(data, 0, data.length);
        command.write('\r');
        command.write('\n');
        return write(command.toByteArray());
    }

    /** PRINT sets,copies. Returns 0, or -1 when no port is open or the write fails. */
    public static int Print(String sets, String copies) {
        return writeCommand("PRINT " + sets + "," + copies);
    }

    private static boolean isBlack(int color) {
        int grey = (Color.red(color) * 299 + Color.green(color) * 587
                + Color.blue(color) * 114) / 1000;
        int alpha = Color.alpha(color);
        grey = 255 - alpha * (255 - grey) / 255;
        return grey < 128;
    }

    private static int writeCommand(String command) {
        return write((command + "\r\n").getBytes(StandardCharsets.US_ASCII));
    }

    private static int write(byte[] bytes) {
        Port current = port;
        if (current == null || !current.socket.isConnected()) {
            return -1;
        }
        try {
            OutputStream out = current.socket.getOutputStream();
            out.write(bytes);
            out.flush();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static void closeQuietly(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
            // nothing more to do
        }
    }
}

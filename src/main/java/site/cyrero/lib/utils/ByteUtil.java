package site.cyrero.lib.utils;

import java.io.UnsupportedEncodingException;

public class ByteUtil {

    /**
     * Length of the data in a receive buffer: the buffer's length without its tail of zero bytes.
     */
    public static int returnActualLength(byte[] data) {
        int length = data.length;
        while (length > 0 && data[length - 1] == 0) {
            length--;
        }
        return length;
    }

    /**
     * Returns a new array holding the bytes of first followed by those of second.
     */
    public static byte[] byteMerger(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    /**
     * Encodes text in the named charset. An unsupported charset is logged and gives an empty array,
     * so nothing of the text is sent.
     */
    public static byte[] getStrByte(String text, String charsetName) {
        try {
            return text.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }
}

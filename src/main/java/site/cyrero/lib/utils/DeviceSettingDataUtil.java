/*
 * Builds a device-info query: a two-byte 0x1B 0x1B prefix, then a text getvar request for the
 * model encoded with LanguageEncode, then an empty suffix, joined by ByteUtil.byteMerger.
 */
package site.cyrero.lib.utils;

import java.io.UnsupportedEncodingException;

public class DeviceSettingDataUtil {
    private static String LanguageEncode = "";

    private static byte[] getCmdHead() {
        return new byte[]{0x1B, 0x1B};
    }

    private static byte[] getCmdEnd() {
        return new byte[]{};
    }

    public static byte[] getDeviceInfo() throws UnsupportedEncodingException {
        byte[] array = "! U1 getvar  \"model\"\r\n".getBytes(LanguageEncode);
        return ByteUtil.byteMerger(ByteUtil.byteMerger(getCmdHead(), array), getCmdEnd());
    }

}

/*
 * Builds the text setting commands for a printer and hands each one, as bytes, to a subclass
 * through WriteData, along with a DEVICE_INFO_COMMOND tag naming the request. Every getter sends
 * "! U1 getvar" with a variable name, and every setter sends "! U1 setvar" with a name and a
 * quoted value. Three other commands use "! U1 do". The command text is encoded as gb2312 and
 * passed to ByteUtil.byteMerger after two 0x1B bytes. The memory switch is the one stateful path:
 * setCurrentMemory must run first, because it decodes the first three characters of currentMemory
 * into the cached option fields. setDeviceMemorySwitch then rewrites only the bits whose option
 * differs from that cache. Drawing and printing are abstract, and the nested enums supply the
 * values that are sent.
 */
package site.cyrero.lib;

import android.graphics.Bitmap;
import android.util.Log;

import site.cyrero.lib.utils.ByteUtil;

/**
 * Subclasses supply the transport in WriteData and the label drawing commands. Every concrete
 * command here is built from text and routed through WriteData, and none of them reads a reply.
 */
public abstract class CXCommArgeement {

    /**
     * Cached from currentMemory by setCurrentMemory and compared in setDeviceMemorySwitch to
     * decide which bits to rewrite. They stay null until setCurrentMemory runs.
     */
    private DEVICE_FONTTYPE_1B4D type1B4D;
    private DEVICE_BYTETYPE byteType;
    private DEVICE_PRINTER_MODE printerMode;
    private DEVICE_BLACK_MODE blackMode;
    private DEVICE_FONTTYPE_1D21 type1d21;
    private DEVICE_QR_PRINT qrPrintType;
    private DEVICE_FONTTYPE_1B21 type1B21;
    /**
     * Raw memory switch string. setCurrentMemory sets it and refreshes the cached option fields at
     * the same time. Assigning this public field directly leaves those fields describing the
     * previous value, and setDeviceMemorySwitch compares against them.
     */
    public String  currentMemory;

    /**
     * 横向
     * @param x
     * @param y
     * @param width
     * @param height
     * @param image
     * @param mode 位图处理方式。0 覆盖。1 XOR
     */
    public abstract void Bitmap(int x, int y, int width, int height, Bitmap image, int mode);

    /**
     * Implemented by the subclass and separate from setDeviceDensity, which sends a setvar
     * "density" command instead.
     */
    public abstract void Density(int density);

    public abstract void Print(int horizontalCopies);

    public abstract void QRCode(int horizontalPosition, int verticalPosition, int model, int unitSize, String content);

    /**
     * 本区域的第一标签的左上角为坐标(0,0)。
     * @param horizontalPosition 一个标签左上角的横向坐标值
     * @param verticalPosition 一个标签左上角的纵向坐标值
     * @param width 限制的打印区域的宽度
     * @param height 限制的打印区域的高度
     * @param coordinateDefimitionMode 坐标定义模式。奇数表示第一标签的左上角为坐标（0，0）。偶数表示第一标签的左下角为坐标（0，0）
     * @param labelCount 标签数量
     */
    public abstract void PrintAreaSize(int horizontalPosition, int verticalPosition, int width, int height, int coordinateDefimitionMode, int labelCount);

    /**
     *
     * @param horizontalXPosition 横坐标的起点。
     * @param verticalYPosition 纵坐标的起点。
     * @param horizontalYPosition 横坐标的终点。
     * @param verticalXPosition 纵坐标的终点。
     * @param lineWidth 线的宽度。
     */
    public abstract void Line(int horizontalXPosition, int verticalYPosition, int horizontalYPosition, int verticalXPosition, int lineWidth);

    /**
     *
     * @param horizontalXPosition 框的左上角横向坐标值
     * @param verticalYPosition 框的左上角纵向坐标值
     * @param horizontalYPosition 框的右下角横向坐标值
     * @param verticalXPosition 框的右下角纵向坐标值
     * @param lineWidth 线的宽度
     */
    public abstract void Box(int horizontalXPosition, int verticalYPosition, int horizontalYPosition, int verticalXPosition, int lineWidth);

    /**
     * 从一个工作站获取设备信息
     */
    public void getDeviceInfo() {
        // Queries the "model" variable. No reply is read here; only the bytes and the DEVICE_INFO
        // tag reach WriteData.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"model\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_INFO);
    }

    /**
     * 从一个工作站发送一个自检
     */
    public void setSelf() {
        // Uses the "do" form with an action and an argument rather than getvar or setvar, so no
        // value is quoted after a variable name.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 do \"print_test\" \"testpage\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.SET_SELF);
    }

    /**
     * 从一个工作站发送一个下载
     */
    public void downLoad() {
        // Same "do" form as setSelf, with the DOWN_LOAD tag.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 do \"download\" \"firmware\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DOWN_LOAD);
    }

    /**
     * 从一个工作站获取设备 SN
     */
    public void getDeviceSn() {
        // Queries "sn"; setDeviceSN writes the same variable.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"sn\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_SN);
    }

    /**
     * 从一个工作站设置设备名称
     */
    public void setDeviceName(String name) {
        // The name is placed between the quotes as is, without escaping. A double quote or a CRLF
        // inside it would end the value or the command line early, so callers should pass neither.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"model\" \"" + name + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_SN);
    }

    /**
     * 从一个工作站设置设备 SN
     */
    public void setDeviceSN(String name) {
        // The value is sent verbatim between quotes, as in setDeviceName.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"sn\" \"" + name + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_SN);
    }

    /**
     * 从一个工作站获取设备密度
     */
    public void getDeviceDensity() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"density\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_DENSITY);
    }

    /**
     * 从一个工作站设置设备密度
     */
    public void setDeviceDensity(int density) {
        // The int becomes decimal text by string concatenation. For example, density 8 produces
        // the value "8", and a negative number keeps its minus sign.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"density\" \"" + density + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_DENSITY);
    }

    /**
     * 从一个工作站获取设备速度
     */
    public void getDeviceSpeed() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"speed\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_SPEED);
    }

    /**
     * 从一个工作站设置设备速度
     */
    public void setDeviceSpeed(int speed) {
        // Decimal text, as in setDeviceDensity; no range is checked here.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"speed\" \"" + speed + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_SPEED);
    }

    /**
     * 从一个工作站获取设备纸类型
     */
    public void getDeviceMedia() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"media\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_MEDIA);
    }

    /**
     * 从一个工作站设置设备纸类型
     */
    public void setDeviceMedia(DEVICE_MEDIA_TYPE type) {
        // Sends the enum's text value; for example, LABEL sends "label". A null type throws
        // NullPointerException when .value is read, before anything is written.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"media\" \"" + type.value + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_MEDIA);
    }

    /**
     * 从一个工作站获取设备切片偏移
     */
    public void getDeviceSliceOffset() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"slice_offset\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_SLICE_OFFSET);
    }

    /**
     * 从一个工作站设置设备切片偏移
     */
    public void setDeviceSliceOffset(int offset) {
        // The offset is sent as signed decimal text.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"slice_offset\" \"" + offset + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_SLICE_OFFSET);
    }

    /**
     * 从一个工作站获取设备x轴偏移
     */
    public void getDeviceXOffset() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"xoffset\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_XOFFSET);
    }

    /**
     * 从一个工作站设置设备x轴偏移
     */
    public void setDeviceXOffset(int offset) {
        // The offset is sent as signed decimal text; for example, -3 gives "-3".
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"xoffset\" \"" + offset + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_XOFFSET);
    }

    /**
     * 从一个工作站获取设备y轴偏移
     */
    public void getDeviceYOffset() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"yoffset\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_YOFFSET);
    }

    /**
     * 从一个工作站设置设备y轴偏移
     */
    public void setDeviceYOffset(int offset) {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"yoffset\" \"" + offset + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_YOFFSET);
    }

    /**
     * 从一个工作站获取设备编码
     */
    public void getDeviceEncode() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"encode\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_ENCODE);
    }

    /**
     * 从一个工作站设置设备编码
     */
    public void setDeviceEncode(DEVICE_ENCODE_TYPE encode) {
        // Sends the encoding's text; for example, SHIFTJIS sends "shift-jis". A null encode throws
        // NullPointerException before WriteData.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"encode\" \"" + encode.value + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_ENCODE);
    }

    /**
     * 从一个工作站获取设备编码表
     */
    public void getDeviceCodepage() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"codepage\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_CODEPAGE);
    }

    /**
     * 从一个工作站设置设备编码表
     */
    public void setDeviceCodepage(CODEPAGE_TBL codepage_tbl) {
        // Sends the enum's whole label, including the parenthesised part. For example, CP437 sends
        // "CP437(U.S.A,Standard Europe)", not just "CP437".
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"codepage\" \"" + codepage_tbl.value + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_CODEPAGE);
    }

    /**
     * 从一个工作站获取设备文本行间距
     */
    public void getDeviceLineHeight() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"line_height\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_LINE_HEIGHT);
    }

    /**
     * 从一个工作站设置设备文本行间距
     */
    public void setDeviceLineHeight(int height) {
        // The height is sent as decimal text with no range check.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"line_height\" \"" + height + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_LINE_HEIGHT);
    }

    /**
     * 从一个工作站获取设备打印语言
     */
    public void getDevicePrinterLanguage() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"ppl\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_PRINTER_LANGUAGE);
    }

    /**
     * 从一个工作站设置设备打印语言
     */
    public void setDevicePrinterLanguage(DEVICE_PRINTER_LANGUAGE language) {
        // For example, AUTO sends "auto". A null language throws NullPointerException before
        // WriteData.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"ppl\" \"" + language.value + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_PRINTER_LANGUAGE);
    }

    /**
     * 从一个工作站获取cpcl应用类型
     */
    public void getDeviceCpclAppType() {
        // Reads the same "app" variable as getDeviceEscAppType; only the tag given to WriteData
        // differs.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"app\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_CPCL_APP_TYPE);
    }

    /**
     * 从一个工作站设置cpcl应用类型
     */
    public void setDeviceCpclAppType(DEVICE_CPCL_APP_TYPE app_type) {
        // The value is Chinese text, so its bytes come from the gb2312 encoding of the whole
        // command line.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"app\" \"" + app_type.value + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_CPCL_APP_TYPE);
    }

    /**
     * 从一个工作站获取esc应用类型
     */
    public void getDeviceEscAppType() {
        // Sends the identical bytes as getDeviceCpclAppType, tagged DEVICE_ESC_APP_TYPE instead.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"app\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_ESC_APP_TYPE);
    }

    /**
     * 从一个工作站设置esc应用类型
     */
    public void setDeviceEscAppType(DEVICE_ESCPOS_APP_TYPE app_type) {
        // Writes the same "app" variable as setDeviceCpclAppType, but takes its value from the
        // ESC/POS list.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"app\" \"" + app_type.value + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_ESC_APP_TYPE);
    }

    /**
     * 从一个工作站获取自定义APP类型
     */
    public void getDeviceAppStr() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"app_str\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_APP_STR);
    }

    /**
     * 从一个工作站设置自定义APP类型
     */
    public void setDeviceAppStr(String app_str) {
        // A free-form string is sent verbatim inside the quotes.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"app_str\" \"" + app_str + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_APP_STR);
    }

    /**
     * 从一个工作站获取pl标签长度
     */
    public void getDeviceLabelLenght() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"label_length\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_LABEL_LENGHT);
    }

    /**
     * 从一个工作站设置pl标签长度
     */
    public void setDeviceLabelLenght(String length) {
        // Length is taken as a String and sent without parsing, so units and format are left to
        // the caller.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"label_length\" \"" + length + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_LABEL_LENGHT);
    }

    /**
     * 从一个工作站获取pl标签间距
     */
    public void getDeviceGapLenght() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"gap_length\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_GAP_LENGHT);
    }

    /**
     * 从一个工作站设置pl标签间距
     */
    public void setDeviceGapLenght(String length) {
        // Sent verbatim, like setDeviceLabelLenght.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"gap_length\" \"" + length + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_GAP_LENGHT);
    }

    /**
     * 从一个工作站获取pl标记电压
     */
    public void getDeviceMarkVoltage() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"mark_voltage\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_MARK_VOLTAGE);
    }

    /**
     * 从一个工作站设置pl标记电压
     */
    public void setDeviceMarkVoltage(String length) {
        // The voltage is passed as a String and sent unchanged.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"mark_voltage\" \"" + length + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_MARK_VOLTAGE);
    }

    /**
     * 从一个工作站获取打开盖子行动
     */
    public void getDeviceCoverAction() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"cover_action\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_COVER_ACTION);
    }

    /**
     * 从一个工作站设置打开盖子行动
     */
    public void setDeviceCoverAction(DEVICE_COVER_ACTION cover_action) {
        // The int value becomes decimal text; LOCATE_ONE sends "0" and NONE sends "1".
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"cover_action\" \"" + cover_action.value + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_COVER_ACTION);
    }

    /**
     * 从一个工作站获取节省内存警告格式
     */
    public void getDeviceWarnFormat() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"warn_format\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_WARN_FORMAT);
    }

    /**
     * 从一个工作站设置节省内存警告格式
     */
    public void setDeviceWarnFormat(DEVICE_WARN_FORMAT warn_format) {
        // LOOP sends "0" and THREE_TIMES sends "1".
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"warn_format\" \"" + warn_format.value + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_WARN_FORMAT);
    }

    /**
     * 从一个工作站获取节省内存开关
     */
    public void getDeviceMemorySwitch() {
        // The reply would be the text that setCurrentMemory decodes; this method does not read it.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"msw\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_MEMORY_SWITCH);
    }

    /**
     * 从一个工作站设置节省内存开关
     */
    public void setDeviceMemorySwitch(DEVICE_FONTTYPE_1B21 type_1b21, DEVICE_FONTTYPE_1B4D type_1b4d, DEVICE_BYTETYPE byteType,
                                      DEVICE_BLACK_MODE blackMode, DEVICE_PRINTER_MODE printerMode, DEVICE_FONTTYPE_1D21 type_1d21,
                                      DEVICE_QR_PRINT qr_print) {
        // Preconditions: setCurrentMemory has run, so currentMemory is non-null with at least
        // three characters. Otherwise toCharArray or the index reads throw. The cached option
        // fields are not updated afterwards, so a second call still compares against the last
        // setCurrentMemory.
        char[] chars = this.currentMemory.toCharArray();
        // A field is written only when it differs from the state cached by setCurrentMemory. Its
        // bits are cleared and the option's value ORed in, so an option whose value is 0x00 turns
        // the field off. A null argument that differs from the cache throws NullPointerException
        // on .value.
        if (this.type1B21 != type_1b21) {
            // Works on the character code, not a hex value. For example, chars[0] '0' (0x30) with
            // INVALID (0x04) gives 0x34, which is '4'.
            chars[0] = (char) ((chars[0] & ~DEVICE_FONTTYPE_1B21.INVALID.value) | type_1b21.value);
        }
        if (this.type1B4D != type_1b4d) {
            // Bit 1 of chars[0]. '4' (0x34) with UN_SAVE (0x02) gives 0x36, which is '6'.
            chars[0] = (char) ((chars[0] & ~DEVICE_FONTTYPE_1B4D.UN_SAVE.value) | type_1b4d.value);
        }
        if (this.byteType != byteType) {
            // Bit 0 of chars[0]; its mask is MBCS's 0x01.
            chars[0] = (char) ((chars[0] & ~DEVICE_BYTETYPE.MBCS.value) | byteType.value);
        }
        if (this.blackMode != blackMode) {
            // Bit 0 of chars[1]; its mask is BACK's 0x01.
            chars[1] = (char) ((chars[1] & ~DEVICE_BLACK_MODE.BACK.value) | blackMode.value);
        }
        if (this.printerMode != printerMode) {
            // The 0x03 mask clears bits 0 and 1 together, so the mode is stored as a two-bit
            // number. For example, '1' (0x31) with DOUBLE_HEIGHT_PRINTING (0x02) gives 0x32, which
            // is '2'.
            chars[1] = (char) ((chars[1] & ~DEVICE_PRINTER_MODE.DOUBLE_WIDTH_N_DOUBLE_HEIGHT_PRINTING.value) | printerMode.value);
        }
        //处理2位
        int digit2 = 0;
        // Unlike chars[0] and chars[1], chars[2] is read as one hex digit. Digits map directly, so
        // '7' gives 7.
        if (Character.isDigit(chars[2])) {
            digit2 = chars[2] - '0';
        } else {
            // A non-digit is parsed base 16 after a leading "0", so 'a' or 'A' gives 10. Any
            // character that is not a hex digit throws NumberFormatException.
            String s = "0" + chars[2];
            digit2 = Integer.valueOf(s, 16); // 将16进制字符串转为int
        }
        // type_1d21 and qr_print are written into this one value the same way. For example, 'a'
        // (10) with QR_PRINT (0x04) becomes 14.
        if (this.type1d21 != type_1d21) {
            // Bit 3 of the hex value. For example, 'c' (12) with EFFECTIVE (0x00) clears it and
            // gives 4.
            digit2 = (digit2 & ~DEVICE_FONTTYPE_1D21.INVALID.value) | type_1d21.value;
        }
        if (this.qrPrintType != qr_print) {
            digit2 = (digit2 & ~DEVICE_QR_PRINT.QR_PRINT.value) | qr_print.value;
        }
        // Integer.toHexString writes lowercase with no leading zero, so 14 becomes "e". A value
        // from 0 to 15 yields exactly one character, and an uppercase input digit comes back
        // lowercase.
        String s = Integer.toHexString(digit2);
        chars[2] = s.charAt(0);
        // Characters after index 2 are copied unchanged, so only the first three carry the decoded
        // options.
        String data = String.valueOf(chars);
        // Logs the rebuilt string at error level on every call, before it is sent.
        Log.e("setDeviceMemorySwitch:", "data:" + data);

        // Sends the rebuilt string as the "msw" value.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"msw\" \"" + data + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_MEMORY_SWITCH);

    }

    /**
     * 从一个工作站获取蓝牙地址
     */
    public void getDeviceBluetoothAddress() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"bluetooth.address\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_BLUETOOTH_ADDRESS);
    }

    /**
     * 从一个工作站设置蓝牙地址
     */
    public void setDeviceBluetoothAddress(String address) {
        // The address string is sent as given, with no format check here.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"bluetooth.address\" \"" + address + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_BLUETOOTH_ADDRESS);
    }

    /**
     * 从一个工作站获取蓝牙友好名称
     */
    public void getDeviceBluetoothFriendlyName() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"bluetooth.friendly_name\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_BLUETOOTH_FRIENDLY_NAME);
    }

    /**
     * 从一个工作站设置蓝牙友好名称
     */
    public void setDeviceBluetoothFriendlyName(String address) {
        // The friendly name goes inside the quotes unescaped, like setDeviceName.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"bluetooth.friendly_name\" \"" + address + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_BLUETOOTH_FRIENDLY_NAME);
    }

    /**
     * 从一个工作站获取蓝牙友pin码
     */
    public void getDeviceBluetoothPin() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"bluetooth.bluetooth_pin\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_BLUETOOTH_BLUETOOTH_PIN);
    }

    /**
     * 从一个工作站设置蓝牙pin码
     */
    public void setDeviceBluetoothPin(String address) {
        // The pin is taken as a String and sent verbatim.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"bluetooth.bluetooth_pin\" \"" + address + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_BLUETOOTH_BLUETOOTH_PIN);
    }

    /**
     * 从一个工作站获取蓝牙波特率
     */
    public void getDeviceBluetoothBaud() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"bluetooth.baud\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_BLUETOOTH_BAUD);
    }

    /**
     * 从一个工作站设置蓝牙波特率
     */
    public void setDeviceBluetoothBaud(DEVICE_BLUETOOTH_BAUD baud) {
        // The enum value is the rate itself; for example, BAUD_115200 sends "115200".
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"bluetooth.baud\" \"" + baud.value + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_BLUETOOTH_BAUD);
    }

    /**
     * 从一个工作站获取蓝牙设备类别码
     */
    public void getDeviceBluetoothCod() {
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"bluetooth.cod\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_BLUETOOTH_COD);
    }

    /**
     * 从一个工作站设置蓝牙设备类别码
     */
    public void setDeviceBluetoothCod(DEVICE_BLUETOOTH_COD cod) {
        // Unlike the other enum setters, a null cod does not throw. The ternary yields null, and
        // string concatenation turns it into the text "null" inside the quotes.
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"bluetooth.cod\" \"" + (cod != null ? cod.value : null) + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_BLUETOOTH_COD);
    }

    /**
     * 从一个工作站获取蓝牙支持
     */
    public void getDeviceBluetoothSsp(DEVICE_BLUETOOTH_SSP ssp) {
        // Sends a plain getvar for "bluetooth.ssp".
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"bluetooth.ssp\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_BLUETOOTH_SSP);
    }

    /**
     * 从一个工作站设置蓝牙支持
     */
    public void setDeviceBluetoothSsp(DEVICE_BLUETOOTH_SSP ssp) {
        // ON sends "on" and OF sends "off".
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"bluetooth.ssp\" \"" + ssp.value + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_BLUETOOTH_SSP);
    }

    /**
     * 从一个工作站获取蓝牙模式
     */
    public void getDeviceBluetoothMode(DEVICE_BLUETOOTH_MODE mode) {
        // Sends a plain getvar for "bluetooth.mode".
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 getvar \"bluetooth.mode\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_BLUETOOTH_MODE);
    }

    /**
     * 从一个工作站设置蓝牙模式
     */
    public void setDeviceBluetoothMode(DEVICE_BLUETOOTH_MODE mode) {
        // SPP_N_BLE sends "SPP+BLE".
        WriteData(ByteUtil.byteMerger(new byte[]{0x1B, 0x1B}, ByteUtil.getStrByte("! U1 setvar \"bluetooth.mode\" \"" + mode.value + "\"\r\n", "gb2312")), DEVICE_INFO_COMMOND.DEVICE_BLUETOOTH_MODE);
    }

    /**
     * 用于设置顶部内存值
     *
     * @param currentMemory
     */
    public void setCurrentMemory(String currentMemory) {
        // The string is stored before decoding. A null or shorter-than-three string still replaces
        // currentMemory before toCharArray or an index read throws, which leaves the cached fields
        // from the previous call.
        this.currentMemory = currentMemory;
        char[] chars = this.currentMemory.toCharArray();
        // Each option is decided by whether its bit is set. For example, '6' (0x36) has bit 2 set
        // (INVALID), bit 1 set (UN_SAVE) and bit 0 clear (SBCS).
        if ((chars[0] & (DEVICE_FONTTYPE_1B21.INVALID.value)) == DEVICE_FONTTYPE_1B21.INVALID.value) {
            this.type1B21 = DEVICE_FONTTYPE_1B21.INVALID;
        } else {
            this.type1B21 = DEVICE_FONTTYPE_1B21.EFFECTIVE;
        }
        if ((chars[0] & (DEVICE_FONTTYPE_1B4D.UN_SAVE.value)) == DEVICE_FONTTYPE_1B4D.UN_SAVE.value) {
            this.type1B4D = DEVICE_FONTTYPE_1B4D.UN_SAVE;
        } else {
            this.type1B4D = DEVICE_FONTTYPE_1B4D.SAVE;
        }

        if ((chars[0] & (DEVICE_BYTETYPE.MBCS.value)) == DEVICE_BYTETYPE.MBCS.value) {
            this.byteType = DEVICE_BYTETYPE.MBCS;
        } else {
            this.byteType = DEVICE_BYTETYPE.SBCS;
        }

        // Bit 0 of chars[1]: set means BACK, clear means UNBACK.
        if ((chars[1] & (DEVICE_BLACK_MODE.BACK.value)) == DEVICE_BLACK_MODE.BACK.value) {
            this.blackMode = DEVICE_BLACK_MODE.BACK;
        } else {
            this.blackMode = DEVICE_BLACK_MODE.UNBACK;
        }

        // The tests run in this order, so the first matching bit pattern wins. For example, '2'
        // (0x32) fails the 0x01 test and passes the 0x02 test, giving DOUBLE_HEIGHT_PRINTING; '0'
        // gives STANDARD_PRINTING.
        if ((chars[1] & (DEVICE_PRINTER_MODE.DOUBLE_WIDTH_PRINTING.value)) == DEVICE_PRINTER_MODE.DOUBLE_WIDTH_PRINTING.value) {
            this.printerMode = DEVICE_PRINTER_MODE.DOUBLE_WIDTH_PRINTING;
        } else if ((chars[1] & (DEVICE_PRINTER_MODE.DOUBLE_HEIGHT_PRINTING.value)) == DEVICE_PRINTER_MODE.DOUBLE_HEIGHT_PRINTING.value) {
            this.printerMode = DEVICE_PRINTER_MODE.DOUBLE_HEIGHT_PRINTING;
        } else if ((chars[1] & (DEVICE_PRINTER_MODE.DOUBLE_WIDTH_N_DOUBLE_HEIGHT_PRINTING.value)) == DEVICE_PRINTER_MODE.DOUBLE_WIDTH_N_DOUBLE_HEIGHT_PRINTING.value) {
            this.printerMode = DEVICE_PRINTER_MODE.DOUBLE_WIDTH_N_DOUBLE_HEIGHT_PRINTING;
        } else {
            this.printerMode = DEVICE_PRINTER_MODE.STANDARD_PRINTING;
        }
        //处理2位
        int digit2 = 0;
        // Same hex-digit parse as in setDeviceMemorySwitch, with the same NumberFormatException
        // for a non-hex character.
        if (Character.isDigit(chars[2])) {
            digit2 = chars[2] - '0';
        } else {
            String s = "0" + chars[2];
            digit2 = Integer.valueOf(s, 16); // 将16进制字符串转为int
        }

        // For example, 'c' (12, binary 1100) has bit 3 set, giving INVALID, and bit 2 set, giving
        // QR_PRINT; '3' has neither.
        if ((digit2 & (DEVICE_FONTTYPE_1D21.INVALID.value)) == DEVICE_FONTTYPE_1D21.INVALID.value) {
            this.type1d21 = DEVICE_FONTTYPE_1D21.INVALID;
        } else {
            this.type1d21 = DEVICE_FONTTYPE_1D21.EFFECTIVE;
        }

        if ((digit2 & (DEVICE_QR_PRINT.QR_PRINT.value)) == DEVICE_QR_PRINT.QR_PRINT.value) {
            this.qrPrintType = DEVICE_QR_PRINT.QR_PRINT;
        } else {
            this.qrPrintType = DEVICE_QR_PRINT.QR_WAIT;
        }

    }

    /**
     * Every command built in this class reaches the subclass through here, as encoded bytes plus
     * the tag of the request that produced them.
     */
    protected abstract void WriteData(byte[] data, DEVICE_INFO_COMMOND commond);

    /**
     * 命令定义
     *
     */
    public enum DEVICE_INFO_COMMOND {
        /**
         * Request tags, numbered consecutively from 0x00 to 0x1E. A getter and its setter
         * generally pass the same tag, so a tag by itself does not show whether a command reads or
         * writes.
         */
        NONE(0x00),
        DEVICE_INFO(0x01),
        SET_SELF(0x02),
        DOWN_LOAD(0x03),
        DEVICE_SN(0x04),
        DEVICE_DENSITY(0x05),
        DEVICE_SPEED(0x06),
        DEVICE_MEDIA(0x07),
        DEVICE_SLICE_OFFSET(0x08),
        DEVICE_XOFFSET(0x09),
        DEVICE_YOFFSET(0x0A),
        DEVICE_ENCODE(0x0B),
        DEVICE_CODEPAGE(0x0C),
        DEVICE_LINE_HEIGHT(0x0D),
        DEVICE_PRINTER_LANGUAGE(0x0E),
        DEVICE_CPCL_APP_TYPE(0x0F),
        DEVICE_ESC_APP_TYPE(0x10),
        DEVICE_APP_STR(0x11),
        DEVICE_LABEL_LENGHT(0x12),
        DEVICE_GAP_LENGHT(0x13),
        DEVICE_MARK_VOLTAGE(0x14),
        DEVICE_COVER_ACTION(0x15),
        DEVICE_WARN_FORMAT(0x16),
        DEVICE_MEMORY_SWITCH(0x17),
        DEVICE_BLUETOOTH_ADDRESS(0x18),
        DEVICE_BLUETOOTH_FRIENDLY_NAME(0x19),
        DEVICE_BLUETOOTH_BLUETOOTH_PIN(0x1A),
        DEVICE_BLUETOOTH_BAUD(0x1B),
        DEVICE_BLUETOOTH_COD(0x1C),
        DEVICE_BLUETOOTH_SSP(0x1D),
        DEVICE_BLUETOOTH_MODE(0x1E)
        ;
        private int cmd;

        DEVICE_INFO_COMMOND(int cmd) {
            this.cmd = cmd;
        }
    }

    /**
     * The int is sent as decimal text by setDeviceCoverAction.
     */
    public enum DEVICE_COVER_ACTION {
        LOCATE_ONE(0x00),
        NONE(0x01);

        private int value;

        DEVICE_COVER_ACTION(int action) {
            this.value = action;
        }
    }
    /**
     * The value is the bit 2 mask in chars[0] of the memory string. INVALID sets the bit and
     * EFFECTIVE clears it. The private value is readable by the enclosing class because the enum
     * is nested.
     */
    public enum DEVICE_FONTTYPE_1B21 {
        EFFECTIVE(0x00),//有效
        INVALID(0x01 << 2);//无效

        private int value;

        DEVICE_FONTTYPE_1B21( int type ) {
            this.value = type;
        }
    }
    /**
     * Bit 3 (0x08) of the hex digit at chars[2]. EFFECTIVE's 0x00 clears it when
     * setDeviceMemorySwitch writes it.
     */
    public enum DEVICE_FONTTYPE_1D21 {
        EFFECTIVE(0x00),//有效
        INVALID(0x01 << 3);//无效

        private int value;

        DEVICE_FONTTYPE_1D21( int type ) {
            this.value = type;
        }
    }
    /**
     * Bit 2 (0x04) of the same hex digit that DEVICE_FONTTYPE_1D21 uses.
     */
    public enum DEVICE_QR_PRINT {
        QR_WAIT( 0x00 ),
        QR_PRINT( 0x01 << 2 );

        private int value;

        DEVICE_QR_PRINT(int printer_mode ) {
            this.value = printer_mode;
        }
    }
    /**
     * Bit 1 (0x02) of chars[0]. UN_SAVE sets it and SAVE clears it.
     */
    public enum DEVICE_FONTTYPE_1B4D {
        SAVE(0x00),//保持
        UN_SAVE(0x01 << 1);

        private int value;

        DEVICE_FONTTYPE_1B4D( int type ) {
            this.value = type;
        }
    }
    /**
     * Bit 0 (0x01) of chars[0]. MBCS sets it and SBCS clears it.
     */
    public enum DEVICE_BYTETYPE {
        SBCS(0x00),
        MBCS(0x01);

        private int value;

        DEVICE_BYTETYPE(int type ) {
            this.value = type;
        }
    }
    /**
     * Bit 0 (0x01) of chars[1]. BACK sets it and UNBACK clears it.
     */
    public enum DEVICE_BLACK_MODE {
         UNBACK(0x00),
         BACK(0x01);

        private int value;

        DEVICE_BLACK_MODE(int type ) {
            this.value = type;
        }
    }
    /**
     * A two-bit number in bits 0 and 1 of chars[1]. The largest constant, 0x03, is the clear mask
     * in setDeviceMemorySwitch.
     */
    public enum DEVICE_PRINTER_MODE {
        STANDARD_PRINTING( 0x00 ),//标准打印
        DOUBLE_WIDTH_PRINTING(  0x01 ),//双宽打印
        DOUBLE_HEIGHT_PRINTING( 0x02 ),//双高打印
        DOUBLE_WIDTH_N_DOUBLE_HEIGHT_PRINTING( 0x03 );//双宽并且双高

        private int value;

        DEVICE_PRINTER_MODE( int printer_mode ) {
            this.value = printer_mode;
        }
    }
    /**
     * Each value is the rate that setDeviceBluetoothBaud writes as decimal text.
     */
    public enum DEVICE_BLUETOOTH_BAUD{
        BAUD_9600(9600),
        BAUD_38400(38400),
        BAUD_57600(57600),
        BAUD_115200(115200),
        BAUD_230400(230400),
        BAUD_460800(460800),
        BAUD_921600(921600);

        private int value;

        DEVICE_BLUETOOTH_BAUD(int bluetooth_mode ) {
            this.value = bluetooth_mode;
        }
    }

    /**
     * These strings are sent exactly as written; they are not numbers converted here.
     */
    public enum DEVICE_BLUETOOTH_COD{
        COD_1F00("1F00"),
        COD_40680("40680"),
        COD_240404("240404"),
        COD_240408("240408"),
        COD_100680("100680") ;

        private String value;

        DEVICE_BLUETOOTH_COD( String bluetooth_cod ) {
            this.value = bluetooth_cod;
        }
    }
    /**
     * The value text is lowercase and sent verbatim.
     */
    public enum DEVICE_BLUETOOTH_SSP{
        ON("on"),
        OF("off");

        private String value;

        DEVICE_BLUETOOTH_SSP(  String bluetooth_ssp ) {
            this.value = bluetooth_ssp;
        }
    }
    /**
     * SPP_N_BLE combines two modes in one value string, joined with a plus sign.
     */
    public enum DEVICE_BLUETOOTH_MODE{
        SPP("SPP"),
        HID("HID"),
        BLE("BLE"),
        SPP_N_BLE("SPP+BLE");

        private String value;

        DEVICE_BLUETOOTH_MODE( String bluetooth_mode ) {
            this.value = bluetooth_mode;
        }
    }
    /**
     * The int is sent as decimal text: LOOP sends "0" and THREE_TIMES sends "1".
     */
    public enum DEVICE_WARN_FORMAT{
        LOOP(0x00),//循环
        THREE_TIMES(0x01);//3次

        private int value;

        DEVICE_WARN_FORMAT(  int warn_format ) {
            this.value = warn_format;
        }
    }

    /**
     * These lowercase strings are the exact "media" values sent.
     */
    public enum DEVICE_MEDIA_TYPE{
        LABEL("label"),//标签
        BLACK("black"), //黑色标记
        RECEIPT("receipt");//收据

        private String value;

        DEVICE_MEDIA_TYPE( String type ) {
            this.value = type;
        }
    }
    /**
     * The value strings use the device's spelling, such as "shift-jis" and "utf8", which differ
     * from the Java constant names.
     */
    public enum DEVICE_ENCODE_TYPE{
        AUTO("auto"),
        GBK("gbk"),
        BIG5("big5"),
        EUC("euc"),
        SHIFTJIS("shift-jis"),
        UTF8("utf8");

        private String value;

        DEVICE_ENCODE_TYPE(  String encode_type ) {
            this.value = encode_type;
        }
    }
    /**
     * These lowercase strings are the exact "ppl" values sent.
     */
    public enum DEVICE_PRINTER_LANGUAGE{
        AUTO("auto"),
        CPCL("cpcl"),
        TSPL("tspl"),
        ESCPOS("escpos"),
        ZPL("zpl"),
        EPL("epl"),
        DPL("dpl");

        private String value;

        DEVICE_PRINTER_LANGUAGE( String printer_type ) {
            this.value = printer_type;
        }
    }
    /**
     * The values are Chinese labels sent as the "app" value. They reach the device as gb2312
     * bytes, because the whole command line is encoded that way.
     */
    public enum DEVICE_CPCL_APP_TYPE{
        STANDARD_MODE("标准模式"),
        UNIVERSAL_EXPRESS("通用快递"),
        CHENXIN("宸芯"),
        COURIER("快递员"),
        LOGISTICS_IS_HERE("物流来了"),
        WALKER("行者"),
        EXPRESS_CLOUD("快递云"),
        EXPRESS_100("快递100"),
        PALM_THROUGH("掌中通"),
        WIND_AND_FIRE("风火递"),
        PARCEL_MAN("包裹侠"),
        BUDDHAS_PALM("如来神掌"),
        YUNBIAOXIA("韵标侠"),
        EXPRESS_MARKET("快递超市"),
        ZHONGTONG_EXPRESS("中通快运"),
        USU_EXPRESS("优速快递"),
        STATION_SHOPKEEPER("驿站掌柜"),
        DEBANG_EXPRESS("德邦快递"),
        SF_EXPRESS("顺丰快递"),
        POSTAL_EXPRESS("邮政快递"),
        EXTREME_RABBIT("极兔"),
        JINGDONG_EXPRESS("京东快递"),
        YUJIA_LOGISTICS("宇佳物流"),
        YUNFANG("运立方"),
        POST_AND_SEND("驿收发"),
        PING_AN_DA("平安达"),
        TU_XI("兔喜"),
        AN_NENG("掌上安能"),
        EXPRESS("快递+"),
        XINGHUO("星火"),
        PACKAGE_PICKUP("包裹自提"),
        KAIBAO_STATION("快宝驿站"),
        XIAOBING_STATION("小兵驿站"),
        YUNDA_SUPERMARKET("韵达超市"),
        XIIAO("溪鸟"),
        PICKUP_CODE("取件码"),
        YUFENG_LOGISTICS("豫锋物流");

        private String value;

        DEVICE_CPCL_APP_TYPE( String app_type ) {
            this.value = app_type;
        }
    }
    /**
     * These values share the "app" variable with DEVICE_CPCL_APP_TYPE. The constant names mirror
     * that enum's names, but the labels differ.
     */
    public enum DEVICE_ESCPOS_APP_TYPE{
        STANDARD_MODE("标准模式"),
        UNIVERSAL_EXPRESS("百事快运"),
        CHENXIN("飞豹快运"),
        COURIER("中铁快运"),
        LOGISTICS_IS_HERE("速尔快递"),
        WALKER("商单"),
        EXPRESS_CLOUD("管家婆物流"),
        EXPRESS_100("华师傅"),
        PALM_THROUGH("SAMPLE PRINTER"),
        WIND_AND_FIRE("博驰物流"),
        PARCEL_MAN("商道软件");

        private String value;

        DEVICE_ESCPOS_APP_TYPE( String app_type ) {
            this.value = app_type;
        }
    }
    /**
     * Each value is a display label, and setDeviceCodepage sends the whole label, parentheses and
     * spaces included.
     */
    public enum CODEPAGE_TBL{
        CP437("CP437(U.S.A,Standard Europe)"),
        Katakana("Katakana"),
        CP720("CP720(Arabic)"),
        CP737("CP737(Greek)"),
        CP755("CP755"),
        CP772("CP772(Lithuanian)"),
        CP774("CP774(Lithuanian)"),
        CP775("CP775(Baltic)"),
        CP850("CP850(Multilingual)"),
        CP851("CP851(Greek1)"),
        CP852("CP852(Latin2)"),
        CP853("CP853(Turkish)"),
        CP854("CP854"),
        CP855("CP855(Cyrillic)"),
        CP856("CP856"),
        CP857("CP857(Turkish)"),
        CP858("CP858(Euro)"),
        CP859("CP859"),
        CP860("CP860(Portuguese)"),
        CP861("CP861(Icelandic)"),
        CP862("CP862(Hebrew)"),
        CP863("CP863(Canadian/French)"),
        CP864("CP864(Arabic)"),
        CP865("CP865(Nordic)"),
        CP866("CP866(Cyrillic #2)"),
        CP867("CP867"),
        CP868("CP868"),
        CP869("CP869(Greek2)"),
        CP874("CP874(Thai)"),
        CP928("CP928(Greek)"),
        CP1098("CP1098(Farsi)"),
        CP1001("CP1001(Arabic)"),
        CP1118("CP1118"),
        CP1119("CP1119"),
        CP1125("CP1125"),
        WPC1250("WPC1250(Latin2)"),
        WPC1251("WPC1251(Cyrillic)"),
        WPC1252("WPC1252(Latin)"),
        WPC1253("WPC1253(Greek)"),
        WPC1254("WPC1254(Turkish)"),
        WPC1255("WPC1255(Hebrew)"),
        WPC1256("WPC1256(Arabic)"),
        WPC1257("WPC1257(Baltic Rim)"),
        WPC1258("WPC1258(Vietnamese)"),
        CP2001("CP2001"),
        CP3001("CP3001"),
        CP3002("CP3002"),
        CP3011("CP3011"),
        CP3012("CP3012"),
        CP3021("CP3021"),
        CP3041("CP3041"),
        CP3840("CP3840"),
        CP3841("CP3841"),
        CP3842("CP3842"),
        CP3843("CP3843"),
        CP3844("CP3844"),
        CP3845("CP3845"),
        CP3846("CP3846"),
        CP3847("CP3847"),
        CP3848("CP3848"),
        CP3849("CP3849"),
        ISO8859_1("ISO8859-1(Latin1)"),
        ISO8859_2("ISO8859-2(Latin2)"),
        ISO8859_3("ISO8859-3(Latin3)"),
        ISO8859_4("ISO8859-4(Baltic)"),
        ISO8859_5("ISO8859-5(Cyrillic)"),
        ISO8859_6("ISO8859-6(Arabic)"),
        ISO8859_7("ISO8859-7(Greek)"),
        ISO8859_8("ISO8859-8(Hebrew)"),
        ISO8859_9("ISO8859-9(Turkish)"),
        ISO8859_10("ISO8859-10(Latin6)"),
        ISO8859_13("ISO8859-13(Estonian)"),
        ISO8859_15("ISO8859-15(Latin9)"),
        TCVN3_S("TCVN3_S"),
        TCVN3_C("TCVN3_C"),
        KZ1048("KZ1048"),
        TIS11("TIS11"),
        TIS13("TIS13"),
        TIS14("TIS14"),
        TIS16("TIS16"),
        TIS17("TIS17"),
        TIS18("TIS18"),
        KU42("KU42"),
        MIK("MIK"),
        IRAN("IRAN"),
        IRAN_II("IRAN II"),
        LATVIAN("LATVIAN"),
        ABICOMP("ABICOMP"),
        MONGOLIAN("MONGOLIAN"),
        HIRAKANA("Hirakana"),
        SIMPLIFIED_KANJI("Simplified Kanji"),
        UTF8("utf8"),
        GBK("gbk"),
        GB2312("gb2312"),
        GB18030("gb18030"),
        GB13000("gb13000"),
        BIG5("big5"),
        SHIFT_JIS("shift-jis"),
        JIS("jis"),
        EUC_KR("euc-kr"),
        UTF16B("utf16B"),
        UTF16L("utf16L"),
        EUC("euc");

        private String value;

        CODEPAGE_TBL( String codepage_tbl ) {
            this.value = codepage_tbl;
        }
    }
}

/*
 * Builds ESC/POS command byte sequences for a printer and passes each one to a CXComm channel
 * through WriteData. Most public command methods fill a fixed-size byte array with the command
 * prefix and parameter bytes, then send it; text, image and barcode payloads follow the header as
 * a separate send. The nested enums map option choices to the parameter byte values. Instances
 * come either from the constructor or from getInstance, which keeps the first one it creates.
 */
package site.cyrero.lib.escpos;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import site.cyrero.lib.CXComm;
import site.cyrero.lib.CXCommArgeement;
import site.cyrero.lib.utils.ImageUtils;

public class CXEscpos extends CXCommArgeement {

    /**
     * Shared by getInstance; once set, it is never replaced.
     */
    private static CXEscpos instance;
    private int mRealTime;
    private CXComm mComm;

    /**
     * A direct construction does not set the shared instance, so getInstance can still return a
     * different object.
     */
    public CXEscpos(CXComm comm, int realTime) {
        mComm = comm;
        mRealTime = realTime;
    }

    /**
     * The first call creates the instance with its comm and realTime; later calls return that same
     * object and ignore both arguments.
     */
    public static CXEscpos getInstance(CXComm comm, int realTime) {
        if (instance == null) {
            instance = new CXEscpos(comm, realTime);
        }
        return instance;
    }

    public void InitializePrinter() {
        byte[] bCmd = {};
        WriteData(bCmd);
    }

    /**
     * ESC d n prints the buffer and feeds n lines. The byte goes out as its raw bit pattern, so
     * (byte) 200 is sent as 0xC8.
     */
    public void PrintAndFeedLines(byte feedLines) {
        //ESC d
        byte[] bCmd = new byte[3];
        bCmd[0] = 0x1B;
        bCmd[1] = 0x64;
        bCmd[2] = feedLines;
        WriteData(bCmd);
    }

    /**
     * ESC a n, where n is 0 for LEFT, 1 for CENTER and 2 for RIGHT.
     */
    public void SelectJustification(CXEscpos.JUSTIFICATION justification) {
        //ESC a
        byte[] bCmd = new byte[3];
        bCmd[0] = 0x1B;
        bCmd[1] = 0x61;
        bCmd[2] = (byte) justification.getValue();
        WriteData(bCmd);
    }

    public void SelectPrintModes(CXEscpos.FONT font, CXEscpos.ENABLE emphasized, CXEscpos.ENABLE doubleHeight, CXEscpos.ENABLE doubleWidth, CXEscpos.ENABLE underline) {
        // All five options are packed into this one byte. FONTA and OFF add no bit, so each call
        // replaces the whole mode set rather than changing one flag.
        byte n = 0;

        //ESC !
        byte[] bCmd = new byte[3];
        bCmd[0] = 0x1B;
        bCmd[1] = 0x21;

        if (font == CXEscpos.FONT.FONTB) {
            n |= 0x01;
        }
        if (emphasized == CXEscpos.ENABLE.ON) {
            n |= 0x08;
        }
        if (doubleHeight == CXEscpos.ENABLE.ON) {
            n |= 0x10;
        }
        if (doubleWidth == CXEscpos.ENABLE.ON) {
            n |= 0x20;
        }
        if (underline == CXEscpos.ENABLE.ON) {
            n |= 0x80;
        }

        // Example: FONTB with emphasized and underline ON gives 0x01 | 0x08 | 0x80 = 0x89.
        bCmd[2] = n;

        WriteData(bCmd);
    }

    public void Text(String text) {
        // Sends the characters only; no line feed is appended.
        WriteData(text);
    }

    public void PrintAndLineFeed() {
        byte[] bCmd = {};
        WriteData(bCmd);
    }

    @Override
    public void Density(int d) {

    }

    @Override
    public void Bitmap(int x, int y, int width, int height, Bitmap bImageData, int mode) {
        // A null bitmap is only logged and nothing is sent. Otherwise the image is grayscaled,
        // resized to the rounded dimensions, packed into black/white pixels and sent as a GS v 0
        // header followed by the raster body.
        if (null != bImageData) {
            // round both dimensions up to a multiple of 8 dots
            int realwidth = (width + 7) / 8 * 8;
            // Example: width 100 gives (100 + 7) / 8 * 8 = 104, and height 8 stays 8.
            int realHeight = (height + 7) / 8 * 8;
            Bitmap bitmap = ImageUtils.resizeImage(ImageUtils.toGrayscale(bImageData), realwidth, realHeight);

            //生成灰度数组
            byte[] data = ImageUtils.bitmapToBWPix(bitmap);

            //GS v 0
            byte[] bCmd = new byte[8];
            bCmd[0] = 0x1D;
            bCmd[1] = 0x76;
            bCmd[2] = 0x30;
            // Only bit 0 of mode is kept, so BITMAP_MODE values 32 and 0 both send 0, while 33 and
            // 1 both send 1.
            bCmd[3] = (byte) (mode & 0x01);
            // Width goes in bytes, little-endian: 104 dots is 13 bytes, giving xL = 13 and xH = 0.
            // Height goes in dots: 304 gives yL = 48 and yH = 1.
            int bytesOfWidth = realwidth / 8;
            bCmd[4] = (byte) (bytesOfWidth % 256);
            bCmd[5] = (byte) (bytesOfWidth / 256);
            bCmd[6] = (byte) (realHeight % 256);
            bCmd[7] = (byte) (realHeight / 256);
            WriteData(bCmd);

            // The raster data must come right after the header, because the printer reads the
            // header's byte count as image body.
            WriteData(ImageUtils.pixToEscRastBitImageCmd(data));// 打印图片
        } else {
            Log.d("BMP", "bmp.  null ");
        }
    }

    @Override
    public void Line(int x, int y, int width, int height, int thinkness) {

    }

    @Override
    public void Box(int x, int y, int width, int height, int thinkness) {

    }

    @Override
    public void QRCode(int x, int y, int nCharSizeScale, int Px4Module, String data) {

    }

    @Override
    public void PrintAreaSize(int height, int height2, int widthSetting, int heightSetting, int widthIncrement, int heightIncrement) {

    }

    @Override
    public void Print(int n) {

    }

    /**
     * @param x 横向走纸
     * @param y 纵向走纸
     */
    public void SetHorAndVerMotionUnits(byte x, byte y) {
        // GS P x y; both motion units are sent as raw bytes.
        byte[] bCmd = new byte[4];
        //GS P
        bCmd[0] = 0x1D;
        bCmd[1] = 0x50;
        bCmd[2] = x;
        bCmd[3] = y;
        WriteData(bCmd);
    }

    /**
     * @param nL 横向位置
     */
    public void SetAbsolutePrintPosition(short nL) {
        // The position is meant to go out as low byte then high byte, so 300 dots becomes 44 then
        // 1.
        byte[] bCmd = {};
        //求余
        bCmd[2] = (byte) (nL % 256);
        //求商
        bCmd[3] = (byte) (nL / 256);
        WriteData(bCmd);
    }

    /**
     * @param height
     */
    public void addSetBarcodeHeight(byte height) {
        // GS h n sets the barcode height in dots from the raw byte.
        byte[] bCmd = new byte[3];
        bCmd[0] = 0x1D;
        bCmd[1] = 0x68;
        bCmd[2] = height;
        WriteData(bCmd);
    }

    /**
     * @param position 0 不打印 1 在条码上方打印 2 条码下方 3 条码上下方
     */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        // GS H n, where n is the enum value from 0 to 3.
        byte[] bCmd = new byte[3];
        bCmd[0] = 0x1D;
        bCmd[1] = 0x48;
        /*Select the print position of HRI characters.*/
        bCmd[2] = position.getValue();
        WriteData(bCmd);
    }


    /**
     * @param nModuleSize the width (Module Size) of the two-dimensional code
     */
    public void addSelectSizeOfModuleForQRCode(byte nModuleSize) {
        byte[] bCmd = {};
        bCmd[7] = nModuleSize;
        WriteData(bCmd);
    }

    public void addSelectErrorCorrectionLevelForQRCode(byte level48) {
        byte[] bCmd = {};
        WriteData(bCmd);
    }

    /**
     * @param barWidth &gt;0x06 -&gt; 0x06
     *                 &lt;0x02 -&gt; 0x01;
     */
    public void addSetBarcodeWidth(byte barWidth) {
        byte[] bCmd = {};
        // Clamping rule: values above 6 become 6 and values below 2 become 1, so 9 gives 6, 0
        // gives 1 and 4 stays 4. Negative bytes also end up as 1.
        if (barWidth > 6) {
            barWidth = 6;
        }
        bCmd[2] = (barWidth < 2) ? (byte) 1 : barWidth;
        WriteData(bCmd);
    }

    /**
     * @param data1 need check
     */
    public void addStoreQRCodeData(String data1) {
        // pL and pH count the data bytes plus 3 for the cn, fn and m bytes. For "ABC" the length
        // is 6, so pL = 6 and pH = 0.
        int length = data1.getBytes().length;
        length += 3;
        //GS(k     pL         pH         cn fn m data
        byte[] bCmd = new byte[8];
        bCmd[0] = 0x1D;
        bCmd[1] = (byte) '(';
        bCmd[2] = (byte) 'k';
        bCmd[3] = (byte) (length % 256);
        bCmd[4] = (byte) (length / 256);
        bCmd[5] = (byte) '1';
        bCmd[6] = (byte) 'P';
        bCmd[7] = 0x30;
        this.WriteData(bCmd);
        // With an empty string the header is still sent, declaring length 3, but no data follows.
        if (!data1.equals("")) {
            try {
                this.WriteData(data1.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Printing positions for human-readable barcode text, sent as the byte values 0 to 3.
     */
    public enum HRI_POSITION {
        NO_PRINT(0),
        ABOVE(1),
        BELOW(2),
        ABOVE_AND_BELOW(3)
        ;

        private final int value;

        private HRI_POSITION(int value) {
            this.value = value;
        }

        public byte getValue() {
            return (byte)value;
        }
    }

    /**
     * Charset names for WriteData(String); only GB2312 is referenced in this class.
     */
    public enum LANGUAGEENCODE {
        GB2312(""), BIG5(""), EUC_KR("");

        private final String value;

        private LANGUAGEENCODE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * SelectPrintModes compares these by identity, so getValue is not needed there.
     */
    public enum ENABLE {
        OFF(0), ON(1);
        private final int value;

        private ENABLE(int value) {
            this.value = value;
        }

        public byte getValue() {
            return (byte) value;
        }
    }

    public enum FONT {
        FONTA(0), FONTB(1);
        private final int value;

        private FONT(int value) {
            this.value = value;
        }

        public byte getValue() {
            return (byte) value;
        }
    }

    public enum JUSTIFICATION {
        LEFT(0), CENTER(1), RIGHT(2);

        private final int value;

        private JUSTIFICATION(int value) {
            this.value = value;
        }

        public byte getValue() {
            return (byte) value;
        }
    }

    /**
     * Bitmap takes the mode as an int and keeps only its lowest bit.
     */
    public enum BITMAP_MODE {
        MODE0(0), MODE1(1), MODE32(32), MODE33(33);
        private final int value;

        private BITMAP_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * @param data need check
     */
    public void addCODE128(String data) {
        // GS k 73 n then data. data.length() counts chars, not encoded bytes, and the cast keeps
        // the low 8 bits, so 300 chars would send 44.
        byte[] bCmd = new byte[4];
        bCmd[(0)] = 29;
        bCmd[(1)] = 107;
        bCmd[(2)] = 73;
        bCmd[(3)] = ((byte) data.length());
        WriteData(bCmd);
        WriteData(data);
    }


    public String genCodeB(String data) {
        return String.format("", data);
    }


    public void addPrintQRCode() {
        byte[] bCmd = {};
        this.WriteData(bCmd);
    }

    /**
     * @param data
     */
    private void WriteData(String data) {
        // Encodes with the GB2312 entry's charset name. On an encoding error the stack trace is
        // printed and nothing is sent.
        try {
            WriteData(data.getBytes(LANGUAGEENCODE.GB2312.getValue()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    protected void WriteData(byte[] data) {
        // Each untagged send logs its length at error level before handing the bytes to mComm.
        Log.e("WriteData", "len:" + data.length);
        mComm.send(data);
    }

    @Override
    protected void WriteData(byte[] data, DEVICE_INFO_COMMOND commond) {
        // Unlike the one-argument form, this passes the command tag along with the bytes to
        // CXComm.send and does not log.
        mComm.send(data, commond);
    }

}

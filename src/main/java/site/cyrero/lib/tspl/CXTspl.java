package site.cyrero.lib.tspl;

import android.graphics.Bitmap;

import java.util.Arrays;

import site.cyrero.lib.CXComm;
import site.cyrero.lib.CXCommArgeement;
import site.cyrero.lib.utils.ByteUtil;
import site.cyrero.lib.utils.ImageUtils;

/**
 * TSPL label commands. Each command is one line of text ending in CRLF, encoded as gb2312 like the
 * device settings of CXCommArgeement, and goes to the CXComm in one send. Positions and sizes are
 * in dots, 8 dots to the mm.
 */
public class CXTspl extends CXCommArgeement {

    private static CXTspl instance;
    private int mRealTime;
    private CXComm mComm;

    public CXTspl(CXComm comm, int realTime) {
        mComm = comm;
        mRealTime = realTime;
    }

    /**
     * The first call creates the instance; later calls return it and ignore their arguments.
     */
    public static CXTspl getInstance(CXComm comm, int realTime) {
        if (instance == null) {
            instance = new CXTspl(comm, realTime);
        }
        return instance;
    }

    /**
     * Label size. Only width and height (in dots) are used: SIZE in mm. A height of 0 means
     * continuous paper, which TSPL is told with a zero GAP.
     */
    @Override
    public void PrintAreaSize(int horizontalPosition, int verticalPosition, int offset, int width, int height, int labelCount) {
        WriteCommand("SIZE " + width / 8 + " mm," + height / 8 + " mm");
        if (height == 0) {
            WriteCommand("GAP 0 mm,0 mm");
        }
    }

    /**
     * Clears the image buffer.
     */
    public void Cls() {
        WriteCommand("CLS");
    }

    /**
     * Text at x, y in dots. A trailing line break of text is left out.
     */
    public void Text(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xMultiplication, FONTMUL yMultiplication, String text) {
        String content = text.replaceAll("[\r\n]+$", "");
        WriteCommand("TEXT " + x + "," + y + ",\"" + font.getValue() + "\"," + rotation.getValue() + ","
                + xMultiplication.getValue() + "," + yMultiplication.getValue() + ",\"" + content + "\"");
    }

    /**
     * Prints sets labels, each copies times.
     */
    public void Print(int sets, int copies) {
        WriteCommand("PRINT " + sets + "," + copies);
    }

    @Override
    public void Print(int horizontalCopies) {
        WriteCommand("PRINT " + horizontalCopies);
    }

    /**
     * Print darkness 0..15, see DENSITY.
     */
    @Override
    public void Density(int density) {
        WriteCommand("DENSITY " + density);
    }

    public void Speed(SPEED speed) {
        WriteCommand("SPEED " + speed.getValue());
    }

    public void Direction(DIRECTION direction, MIRROR mirror) {
        WriteCommand("DIRECTION " + direction.getValue() + "," + mirror.getValue());
    }

    /**
     * Moves the origin of the label to x, y.
     */
    public void Reference(int x, int y) {
        WriteCommand("REFERENCE " + x + "," + y);
    }

    /**
     * The bitmap scaled to width x height dots, a dot printed black where its grey is below
     * threshold. Sent as BITMAP x,y,widthBytes,height,mode, then the rows of widthBytes bytes (first
     * dot in the most significant bit, 0 = black, 1 = white, padding white), then CRLF.
     *
     * @param mode a BITMAP_MODE value
     */
    public void Bitmap3(int x, int y, int width, int height, Bitmap bitmap, int mode, int threshold) {
        Bitmap grey = ImageUtils.toGrayscale(ImageUtils.resizeImage(bitmap, width, height));
        int[] pixels = new int[width * height];
        grey.getPixels(pixels, 0, width, 0, 0, width, height);

        int widthBytes = (width + 7) / 8;
        byte[] data = new byte[widthBytes * height];
        Arrays.fill(data, (byte) 0xFF);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                if ((pixels[row * width + col] & 0xFF) < threshold) {
                    data[row * widthBytes + col / 8] &= (byte) ~(0x80 >> (col % 8));
                }
            }
        }

        byte[] head = ByteUtil.getStrByte("BITMAP " + x + "," + y + "," + widthBytes + "," + height + "," + mode + ",", "gb2312");
        WriteData(ByteUtil.byteMerger(ByteUtil.byteMerger(head, data), new byte[]{'\r', '\n'}));
    }

    /**
     * Bitmap3 with threshold 128.
     *
     * @param mode 0 overwrite, 1 XOR (as declared in CXCommArgeement)
     */
    @Override
    public void Bitmap(int x, int y, int width, int height, Bitmap image, int mode) {
        Bitmap3(x, y, width, height, image, mode == 1 ? BITMAP_MODE.XOR.getValue() : BITMAP_MODE.OVERWRITE.getValue(), 128);
    }

    /**
     * QR code with error correction M, automatic encoding, no rotation, mask S7.
     *
     * @param model 1 or 2 (M1, M2)
     */
    @Override
    public void QRCode(int horizontalPosition, int verticalPosition, int model, int unitSize, String content) {
        WriteCommand("QRCODE " + horizontalPosition + "," + verticalPosition + ",M," + unitSize + ",A,0,M" + model + ",S7,\"" + content + "\"");
    }

    /**
     * A horizontal or vertical line from (x1, y1) to (x2, y2), drawn as a BAR lineWidth thick.
     */
    @Override
    public void Line(int x1, int y1, int x2, int y2, int lineWidth) {
        int width = Math.max(Math.abs(x2 - x1), lineWidth);
        int height = Math.max(Math.abs(y2 - y1), lineWidth);
        WriteCommand("BAR " + Math.min(x1, x2) + "," + Math.min(y1, y2) + "," + width + "," + height);
    }

    /**
     * A box from the upper left corner (x1, y1) to the lower right corner (x2, y2).
     */
    @Override
    public void Box(int x1, int y1, int x2, int y2, int lineWidth) {
        WriteCommand("BOX " + x1 + "," + y1 + "," + x2 + "," + y2 + "," + lineWidth);
    }

    private void WriteCommand(String command) {
        WriteData(ByteUtil.getStrByte(command + "\r\n", "gb2312"));
    }

    protected void WriteData(byte[] data) {
        mComm.send(data);
    }

    @Override
    protected void WriteData(byte[] data, DEVICE_INFO_COMMOND commond) {
        mComm.send(data, commond);
    }

    public enum FONTTYPE {
        FONT_1("1"), FONT_2("2"), FONT_3("3"), FONT_4("4"), FONT_5("5"), FONT_6("6"), FONT_7("7"), FONT_8("8");

        private final String value;

        private FONTTYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ROTATION {
        ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

        private final int value;

        private ROTATION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FONTMUL {
        MUL_1(1), MUL_2(2), MUL_3(3), MUL_4(4), MUL_5(5), MUL_6(6), MUL_7(7), MUL_8(8), MUL_9(9), MUL_10(10);

        private final int value;

        private FONTMUL(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DENSITY {
        DNESITY0(0), DNESITY1(1), DNESITY2(2), DNESITY3(3), DNESITY4(4), DNESITY5(5), DNESITY6(6), DNESITY7(7),
        DNESITY8(8), DNESITY9(9), DNESITY10(10), DNESITY11(11), DNESITY12(12), DNESITY13(13), DNESITY14(14), DNESITY15(15);

        private final int value;

        private DENSITY(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Print speed in inches per second, as sent.
     */
    public enum SPEED {
        SPEED1("1"), SPEED1DIV5("1.5"), SPEED2("2"), SPEED2DIV5("2.5"), SPEED3("3"), SPEED3DIV5("3.5"),
        SPEED4("4"), SPEED5("5"), SPEED6("6");

        private final String value;

        private SPEED(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum DIRECTION {
        FORWARD(0), BACKWARD(1);

        private final int value;

        private DIRECTION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MIRROR {
        NORMAL(0), MIRROR(1);

        private final int value;

        private MIRROR(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum BITMAP_MODE {
        OVERWRITE(0), OR(1), XOR(2);

        private final int value;

        private BITMAP_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

package site.cyrero.lib.utils;

import android.graphics.Bitmap;

public class ImageUtils {

    /**
     * Scales the bitmap to exactly w x h pixels (with filtering).
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Returns an opaque grey copy of the bitmap. Transparent parts count as white paper.
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int grey = grey(pixels[i]);
            pixels[i] = 0xFF000000 | (grey << 16) | (grey << 8) | grey;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One byte per pixel, row by row: 1 for a black dot (grey below 128), 0 for white.
     */
    public static byte[] bitmapToBWPix(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            data[i] = (byte) (grey(pixels[i]) < 128 ? 1 : 0);
        }
        return data;
    }

    /**
     * Packs the pixels of bitmapToBWPix 8 to a byte, the first pixel in the most significant bit,
     * a set bit printing black: the raster data that follows GS v 0.
     */
    public static byte[] pixToEscRastBitImageCmd(byte[] src) {
        byte[] data = new byte[(src.length + 7) / 8];
        for (int i = 0; i < src.length; i++) {
            if (src[i] != 0) {
                data[i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        return data;
    }

    /**
     * Luminance 0..255 of an ARGB colour laid over white.
     */
    private static int grey(int color) {
        int a = (color >>> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int lum = (r * 299 + g * 587 + b * 114) / 1000;
        return 255 - a * (255 - lum) / 255;
    }
}

package com.norvaza.printerservice;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * ESC/POS helpers for the receipt printers.
 */
public class Utils {

    /**
     * Encodes a bitmap as the ESC/POS raster image command GS v 0 (1D 76 30 00 xL xH yL yH)
     * followed by the rows, 8 pixels per byte with the leftmost pixel in the high bit. xL xH is
     * the row length in bytes and yL yH the height in dots. A pixel prints when it is not
     * transparent and its grey is below 128; the row is padded with white to a whole byte.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int bytesPerRow = (width + 7) / 8;
        byte[] data = new byte[8 + bytesPerRow * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0x00;
        data[4] = (byte) (bytesPerRow % 256);
        data[5] = (byte) (bytesPerRow / 256);
        data[6] = (byte) (height % 256);
        data[7] = (byte) (height / 256);

        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        int offset = 8;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                int gray = (int) (0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel));
                if (Color.alpha(pixel) != 0 && gray < 128) {
                    data[offset + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            offset += bytesPerRow;
        }
        return data;
    }
}

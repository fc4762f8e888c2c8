/*
 * Renders a string into a QR BitMatrix with zxing's QRCodeWriter, then copies it cell by cell into
 * an ARGB bitmap.
 */
package com.google.zxing.client.android.encode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** Draws text as a QR code. */
public final class EncoderManager {
    private EncoderManager() {
    }

    /** A black-on-white QR code of the text, size pixels square. */
    public static Bitmap encodeToQR(String content, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
        // The bitmap takes the matrix's own dimensions rather than assuming size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The index is row-major: in a 200-wide matrix, x 5 and y 2 land at 405.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}

/*
 * Encodes text into a QR code with ZXing and copies the resulting module matrix into an ARGB
 * bitmap, pixel by pixel.
 */
package com.common.apptools;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a QR code bitmap with ZXing.
 */
public class CreatQRCodeUtil {

    /**
     * Black modules on white, UTF-8 text, a one-module margin. The bitmap is at least the
     * requested size (ZXing grows it to fit the code). Returns null for empty content or when
     * ZXing cannot encode it.
     */
    public static Bitmap creatQRCode(String content, int width, int height) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // Negative sizes become 0, the smallest request, so the bitmap comes out at the code's
            // own size instead of the call throwing.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                    Math.max(width, 0), Math.max(height, 0), hints);
        } catch (WriterException | IllegalArgumentException e) {
            // Content too long for the chosen error correction level ends here as a
            // WriterException.
            e.printStackTrace();
            return null;
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The pixel array is row-major: in a 200 by 200 matrix, module (x=5, y=2) lands at
                // index 2*200+5 = 405.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}

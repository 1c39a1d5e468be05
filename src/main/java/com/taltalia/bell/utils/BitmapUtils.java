/*
 * Encodes text into a QR bit matrix with ZXing, copies it pixel by pixel into an ARGB bitmap, and
 * separately writes any bitmap to disk as JPEG. Failures are logged and become null or false
 * instead of exceptions.
 */
package com.taltalia.bell.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taltalia.core.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * QR code images and saving bitmaps to files.
 */
public class BitmapUtils {

    /**
     * Black-on-white QR code of content, width x height pixels, UTF-8, one module of margin. Null
     * when the content cannot be encoded.
     */
    public static Bitmap createQrCodeBitmap(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // Encoding errors and IllegalArgumentException, which ZXing throws for example on
            // empty content, both end in the catch below.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: with width 200, module (3, 2) lands at 2 * 200 + 3 = 403,
                    // which matches the stride of width passed to setPixels.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            Logger.logThrowable(e);
            return null;
        }
    }

    /**
     * Gives the same result as createQrCodeBitmap, to which it only forwards.
     */
    public static Bitmap createQrCode(String content, int width, int height) {
        return createQrCodeBitmap(content, width, height);
    }

    /**
     * Writes bitmap as JPEG to dir + name (dir ends with a separator); false when it fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return false;
        }
        // new File(dir, name) inserts a separator when needed, so dir works with or without one.
        // try-with-resources closes the stream on every path.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // Quality 100 is the least lossy JPEG setting; JPEG keeps no alpha channel.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Logger.logThrowable(e);
            return false;
        }
    }
}

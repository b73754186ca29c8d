/*
 * Renders a string as a square black-and-white QR code bitmap and can paste a logo in its centre.
 * createQrCodeBitmap fixes the encoder hints and calls encodeQrCode. That method turns the ZXing
 * bit matrix into ARGB pixels and hands the bitmap to overlayLogo when a logo is given. An
 * encoding failure returns null.
 */
package com.lanlafen.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils {
    private static Bitmap overlayLogo(Bitmap qr, Bitmap logo){
        if (qr == null) {
            return null;
        } else if (logo == null) {
            return qr;
        }

        int qrWidth = qr.getWidth();
        int qrHeight = qr.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        if (qrWidth == 0 || qrHeight == 0) {
            return null;
        } else if(logoWidth == 0 || logoHeight == 0) {
            return qr;
        }

        // Scaling by qrWidth / 6 / logoWidth makes the logo one sixth of the code's width. A
        // 600-pixel code with a 200-pixel logo gives 0.5, so the logo is drawn 100 pixels wide.
        float scaleFactor = qrWidth * 1.0f / 6 / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);

        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qr, 0, 0, null);
            // Scaling around the centre and then drawing at the centred unscaled offset keeps the
            // shrunk logo centred on the code.
            canvas.scale(scaleFactor, scaleFactor, qrWidth / 2, qrHeight / 2);
            canvas.drawBitmap(logo, (qrWidth - logoWidth) / 2, (qrHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * @param content   The string contents of the QR code.
     * @param qrSize    The size of the QR code, in pixels.
     */
    public static Bitmap createQrCodeBitmap(String content, int qrSize, Bitmap logoBitmap){
        Map<EncodeHintType, Object> hints= new HashMap<>();
        // UTF-8 lets non-ASCII text be encoded. Level L is the lowest error correction, and margin
        // 1 leaves a one-module quiet zone.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        hints.put(EncodeHintType.MARGIN, 1);

        return encodeQrCode(content, qrSize, logoBitmap, hints);
    }

    /**
     * @param content   The string contents of the QR code.
     * @param qrSize    The size of the QR code, in pixels.
     */
    public static Bitmap encodeQrCode(String content, int qrSize, Bitmap logoBitmap, Map<EncodeHintType, ?> hints){
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, qrSize, qrSize, hints);
            // Pixels are stored row by row, so pixel (x, y) sits at y * qrSize + x. Set modules
            // become opaque black and the rest opaque white.
            int[] pixels = new int[qrSize * qrSize];

            for (int y = 0; y < qrSize; y++) {
                for (int x = 0; x < qrSize; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * qrSize + x] = 0xFF000000;
                    } else {
                        pixels[y * qrSize + x] = 0xFFFFFFFF;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(qrSize, qrSize, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, qrSize, 0, 0, qrSize, qrSize);

            if(logoBitmap != null) {
                bitmap = overlayLogo(bitmap, logoBitmap);
            }

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }
}

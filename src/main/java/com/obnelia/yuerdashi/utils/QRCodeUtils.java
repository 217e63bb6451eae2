/*
 * Renders text as a QR code bitmap with ZXing, optionally stamps a logo in the middle, and writes
 * the result as a PNG file. Encoding, pixel filling, logo drawing and file writing run in that
 * order inside one try, so an encoder, size or I/O failure ends in a false return instead of an
 * exception.
 */
package com.obnelia.yuerdashi.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeUtils {

    /**
     * 生成二维码图片并以 PNG 保存到 filePath。logo 不为空时画在中央，边长为二维码宽度的五分之一。
     *
     * @return 保存成功返回 true；内容为空、尺寸不正确或写文件失败返回 false
     */
    public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logo, String filePath) {
        if (content == null || content.length() == 0 || widthPix <= 0 || heightPix <= 0 || filePath == null) {
            return false;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            // UTF-8 lets non-ASCII text such as Chinese be encoded, and a margin of 1 keeps a
            // one-module quiet zone instead of the wider default.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // 中央放 logo 时需要较高的容错等级
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

            // One ARGB int per pixel in row-major order: set modules become opaque black and all
            // others opaque white.
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
                // The logo square takes a fifth of the shorter side and is centred: 300 by 400
                // gives a 60-pixel logo at left 120, top 170; the null source rect scales the
                // whole logo into that square.
                int logoSize = Math.min(widthPix, heightPix) / 5;
                int left = (widthPix - logoSize) / 2;
                int top = (heightPix - logoSize) / 2;
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
            }

            File file = new File(filePath);
            File parent = file.getParentFile();
            // Missing parent folders are created first; the mkdirs result is not checked, so a
            // failure shows up as the IOException from opening the stream.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                // The compress result is the return value, and finally closes the stream even when
                // compress returns false; an IOException thrown by close replaces that result and
                // ends in false.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }
}

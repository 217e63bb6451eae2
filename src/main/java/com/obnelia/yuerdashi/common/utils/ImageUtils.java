package com.obnelia.yuerdashi.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;

/**
 * Sizes image views to a design ratio, and compresses bitmaps for upload.
 */
public class ImageUtils {

    /** Largest upload after compression. */
    private static final int MAX_UPLOAD_BYTES = 200 * 1024;

    /**
     * Makes the view screenWidth wide and screenWidth / ratio high (ratio = width / height, e.g.
     * 750 / 420 = 1.7857143).
     */
    public static void setImageViewScale(View view, int screenWidth, float ratio) {
        if (view == null || ratio <= 0) {
            return;
        }
        applySize(view, screenWidth, (int) (screenWidth / ratio));
    }

    /**
     * Makes the view as wide as the screen less the two side margins (in dp), with the height of
     * the designWidth x designHeight ratio.
     */
    public static void setImageViewScale(Context context, View view, float designWidth, float designHeight,
                                         int paddingLeft, int paddingRight) {
        if (context == null || view == null || designWidth <= 0) {
            return;
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float margins = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingLeft + paddingRight,
                context.getResources().getDisplayMetrics());
        int width = Math.max(0, (int) (screenWidth - margins));
        applySize(view, width, (int) (width * designHeight / designWidth));
    }

    private static void applySize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /** JPEG bytes of the bitmap, lowering the quality until they fit the upload limit. */
    public static byte[] bitmapToBytesWithCompress(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_UPLOAD_BYTES && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}

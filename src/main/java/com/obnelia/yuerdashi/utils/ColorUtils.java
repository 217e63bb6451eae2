/*
 * Builds a color filter that paints every pixel in one solid color while keeping each pixel's
 * alpha.
 */
package com.obnelia.yuerdashi.utils;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

public class ColorUtils {

    public static ColorFilter getColorFilter(int color){
        // Each channel is masked out and shifted down by integer division; for red, 0x800000 /
        // 0xffff truncates to 128, inside the 0 to 255 range the matrix offsets use.
        int redValue = (color&0xff0000)/0xffff;
        int greenValue = (color&0xff00)/0xff;
        int blueValue = (color&0xff);

        // Drops the source RGB, writes the given color as offsets and keeps alpha
        float[] matrixToRed = new float[20];
        matrixToRed[0] = matrixToRed[6] = matrixToRed[12] = 0;
        matrixToRed[18] = 1;

        matrixToRed[4] = redValue;
        matrixToRed[9] = greenValue;
        matrixToRed[14] = blueValue;

        ColorMatrixColorFilter colorMatrix =
                new ColorMatrixColorFilter(matrixToRed);
        return colorMatrix;
    }
}

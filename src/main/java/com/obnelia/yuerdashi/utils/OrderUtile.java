/*
 * Maps order status codes to menu indexes, formats money amounts and tests consult types.
 */
package com.obnelia.yuerdashi.utils;

import java.text.DecimalFormat;

public class OrderUtile {

    /**
     * Status 1 gives 1, 2 and 8 give 2, 9 gives 3, 3 to 5 give 4, and 61 to 63 give 6; any other
     * code returns 0.
     */
    public static int orderStatusToMenuTitle(int orderStatus) {
        int menuTile = 0;
        switch (orderStatus) {
            case 1:
                menuTile = 1;
                break;
            case 2:
            case 8:
                menuTile = 2;
                break;
            case 9:
                menuTile = 3;
                break;
            case 3:
            case 4:
            case 5:
                menuTile = 4;
                break;
            case 61:
            case 62:
            case 63:
                menuTile = 6;
        }
        return menuTile;
    }

    /**
     * Always shows two decimals using DecimalFormat's default half-even rounding, e.g. 3.5 gives
     * "3.50"; the argument must be a Number or format throws IllegalArgumentException.
     */
    public static String getDecimalFormat(Object sMomey) {
        DecimalFormat df = new DecimalFormat("0.00");
        String hh = df.format(sMomey);
        return hh;
    }

    /**
     * True only for consult types 6, 7 and 8.
     */
    public static boolean isIGSOrder(int consultType) {
        return consultType == 6 || consultType == 7
                || consultType == 8;
    }
}

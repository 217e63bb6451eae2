/*
 * Checks OrderUtile's helpers on values from a parsed OrderDetails reply and on raw status
 * numbers. Consult type 7 counts as a talent-test order and type 1 does not; a coupon of 5 prints
 * as 5.00; statuses 8, 5, 62 and 7 map to menus 2, 4, 6 and 0.
 */
package com.obnelia.yuerdashi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.base.Json4Object;
import com.obnelia.yuerdashi.model.OrderDetails;

import org.junit.Test;

/** Order rules read off a parsed order: the talent-test kinds and the money shown with two decimals. */
public class OrderUtileTest extends AppTest {

    @Test
    public void parsedOrderIsShownAsTalentTestWithTwoDecimalCoupon() {
        // Going through Json4Object also checks that the reply's field names reach the model.
        OrderDetails order = Json4Object.fromJson(
                "{\"status\":1,\"data\":{\"consultType\":7,\"couponValue\":5}}", OrderDetails.class).getData();
        assertTrue(OrderUtile.isIGSOrder(order.getConsultType()));
        // An integer coupon still gets two decimals: 5 becomes "5.00".
        assertEquals("5.00", OrderUtile.getDecimalFormat(order.getCouponValue()));
        assertFalse(OrderUtile.isIGSOrder(1));
    }

    @Test
    public void orderStatusGroupsIntoItsMenu() {
        assertEquals(2, OrderUtile.orderStatusToMenuTitle(8));
        assertEquals(4, OrderUtile.orderStatusToMenuTitle(5));
        assertEquals(6, OrderUtile.orderStatusToMenuTitle(62));
        assertEquals(0, OrderUtile.orderStatusToMenuTitle(7));
    }
}

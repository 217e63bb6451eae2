package com.obnelia.yuerdashi.model;

/**
 * The answer to submitting an order: the id of the new, not yet paid order.
 */
public class OrderByNoPay {

    /**
     * 0 when not filled, since that is Java's default for an int.
     */
    private int orderId;//订单id

    public int getOrderId() {
        return orderId;
    }
}

/* Stand-in for the order data handed to the chat screen of this app's build of the UI kit: a plain bean. Written from this app's calls. */
package com.netease.nim.uikit.session;

public class OrderInfoListener {

    private int orderId;
    private int orderStatus;
    private String pname;
    private String netimAttachment;
    private String myImID;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setNetimAttachment(String netimAttachment) {
        this.netimAttachment = netimAttachment;
    }

    public void setMyImID(String myImID) {
        this.myImID = myImID;
    }
}

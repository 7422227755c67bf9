/*
 * Adds one order-sign string, with getter and setter, to the base response fields.
 */
package com.zenrofen.carrental.web;

public class TYPayResponse extends TYBaseResponse {
    public String getOrderSign() {
        return OrderSign;
    }

    public void setOrderSign(String orderSign) {
        OrderSign = orderSign;
    }

    private String OrderSign;
}

/*
 * Holds two integer amounts, delay and total, alongside the fields inherited from the base
 * response, through plain getters and setters.
 */
package com.zenrofen.carrental.web;

import java.io.Serializable;

public class DelayCheckResponse extends TYBaseResponse implements Serializable {
    /**
     * Both amounts start at 0, so a field that was never set reads as zero.
     */
    private int DelayAmount = 0;
    private int TotalAmount = 0;

    public int getDelayAmount() {
        return DelayAmount;
    }

    public void setDelayAmount(int delayAmount) {
        DelayAmount = delayAmount;
    }

    public int getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        TotalAmount = totalAmount;
    }
}

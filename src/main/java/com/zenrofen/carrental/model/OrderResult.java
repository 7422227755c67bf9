/*
 * The reply to a booking. It extends TYBaseResponse, so the result code, its message and the new
 * order's ids come in one parsed object. Ids the reply omits stay null, and a missing total reads
 * 0.
 */
package com.zenrofen.carrental.model;

import com.zenrofen.carrental.web.TYBaseResponse;

/**
 * The reply to a booking: orderId is the id that orderView and the payment calls take, orderNo the
 * number shown to the member.
 */
public class OrderResult extends TYBaseResponse {
	private String orderId;
	private String orderNo;
	private int orderTotal;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(int orderTotal) {
		this.orderTotal = orderTotal;
	}
}

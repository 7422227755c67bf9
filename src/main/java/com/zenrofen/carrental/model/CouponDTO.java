/*
 * TicketDTO's coupon fields plus the point price, which reads 0 when absent.
 */
package com.zenrofen.carrental.model;

/**
 * A coupon of the point shop and the points it costs.
 */
public class CouponDTO extends TicketDTO {
	private int point;

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}
}

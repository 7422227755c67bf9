/*
 * A reply carrying the point balance and the unused coupon count, along with TYBaseResponse's
 * result code; both counts read 0 when absent.
 */
package com.zenrofen.carrental.model;

import com.zenrofen.carrental.web.TYBaseResponse;

/**
 * The member's point balance and the number of coupons still to use.
 */
public class UserTickets extends TYBaseResponse {
	private int point;
	private int tickets;

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getTickets() {
		return tickets;
	}

	public void setTickets(int tickets) {
		this.tickets = tickets;
	}
}

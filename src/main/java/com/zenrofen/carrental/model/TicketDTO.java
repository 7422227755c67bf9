/*
 * A coupon as the server sends it, Serializable for Intents and the base class of CouponDTO.
 * amount is a boxed Double, null when absent, while expirydate arrives already parsed into a Date.
 */
package com.zenrofen.carrental.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A coupon: its name, its detail (HTML), its expiry date and the amount it takes off.
 */
public class TicketDTO implements Serializable {
	private String id;
	private String ticket;
	private String detail;
	/**
	 * Mutable: the getter returns the held Date itself, so changing it changes this coupon.
	 */
	private Date expirydate;
	private Double amount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public Date getExpirydate() {
		return expirydate;
	}

	public void setExpirydate(Date expirydate) {
		this.expirydate = expirydate;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}
}

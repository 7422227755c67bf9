/*
 * Adds a coupon code and a display name to the fee fields of OrderfeeDTO, so one promotion entry
 * carries both its identity and its fees.
 */
package com.zenrofen.carrental.model;

/**
 * A promotion for a booking: its code and name, with the fees it gives.
 */
public class ActivityDTO extends OrderfeeDTO {
	private String couponcode;
	private String name;

	public String getCouponcode() {
		return couponcode;
	}

	public void setCouponcode(String couponcode) {
		this.couponcode = couponcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

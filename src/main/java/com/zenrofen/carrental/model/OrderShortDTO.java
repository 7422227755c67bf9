/*
 * Holds one order's inputs as strings and wrappers, set and read through plain accessors with no
 * checks. It repeats every field of OrderFreeDTO and adds sellerticket, freedeposit,
 * freecardeposit and vip; with no shared parent, converting between the two means copying field by
 * field and handling the four extra fields by hand.
 */
package com.zenrofen.carrental.model;

import java.io.Serializable;

public class OrderShortDTO  implements Serializable {
	
	private String gettime;
	private String returntime;
	private String getplaceid;
	private String returnplaceid;
	private String cartypeid;
	private String drivername;
	private String mobile;
	/**
	 * sellerticket, freedeposit and freecardeposit have no initializer and stay null until set,
	 * unlike the list strings and vip.
	 */
	private String sellerticket;
	private String driverid;
	/**
	 * paytype is an Integer and pointdis a Float, so code that unboxes them gets a
	 * NullPointerException if either holds null; pointdis starts at 0.0f, while paytype starts as
	 * null.
	 */
	private Integer paytype;
	private String couponcode;
	private Float pointdis= 0.0f;
	private String freedeposit;
	private String freecardeposit;
	/**
	 * ticketlist, addservicelist and vip default to empty strings, so a new instance reports empty
	 * text rather than null until a setter stores null explicitly.
	 */
	private String ticketlist="";
	private String addservicelist="";
	private String vip="";
	
	
	public String getGettime() {
		return gettime;
	}
	public void setGettime(String gettime) {
		this.gettime = gettime;
	}
	public String getReturntime() {
		return returntime;
	}
	public void setReturntime(String returntime) {
		this.returntime = returntime;
	}
	public String getGetplaceid() {
		return getplaceid;
	}
	public void setGetplaceid(String getplaceid) {
		this.getplaceid = getplaceid;
	}
	public String getReturnplaceid() {
		return returnplaceid;
	}
	public void setReturnplaceid(String returnplaceid) {
		this.returnplaceid = returnplaceid;
	}
	public String getCartypeid() {
		return cartypeid;
	}
	public void setCartypeid(String cartypeid) {
		this.cartypeid = cartypeid;
	}
	public String getDrivername() {
		return drivername;
	}
	public void setDrivername(String drivername) {
		this.drivername = drivername;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getSellerticket() {
		return sellerticket;
	}
	public void setSellerticket(String sellerticket) {
		this.sellerticket = sellerticket;
	}
	public String getDriverid() {
		return driverid;
	}
	public void setDriverid(String driverid) {
		this.driverid = driverid;
	}
	public Integer getPaytype() {
		return paytype;
	}
	public void setPaytype(Integer paytype) {
		this.paytype = paytype;
	}
	public String getCouponcode() {
		return couponcode;
	}
	public void setCouponcode(String couponcode) {
		this.couponcode = couponcode;
	}
	public Float getPointdis() {
		return pointdis;
	}
	public void setPointdis(Float pointdis) {
		this.pointdis = pointdis;
	}
	public String getTicketlist() {
		return ticketlist;
	}
	public void setTicketlist(String ticketlist) {
		this.ticketlist = ticketlist;
	}
	public String getAddservicelist() {
		return addservicelist;
	}
	public void setAddservicelist(String addservicelist) {
		this.addservicelist = addservicelist;
	}
	public String getFreedeposit() {
		return freedeposit;
	}
	public void setFreedeposit(String freedeposit) {
		this.freedeposit = freedeposit;
	}
	public String getFreecardeposit() {
		return freecardeposit;
	}
	public void setFreecardeposit(String freecardeposit) {
		this.freecardeposit = freecardeposit;
	}
	/**
	 * vip is a String with an empty default, the same type and default as the vip field in
	 * SearchInfo.
	 */
	public String getVip() {
		return vip;
	}
	public void setVip(String vip) {
		this.vip = vip;
	}
	
	
}

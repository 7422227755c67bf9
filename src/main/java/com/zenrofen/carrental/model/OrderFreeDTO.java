/*
 * Holds one order's inputs as strings and wrappers: gettime and returntime as text, place and car
 * type ids, driver name, mobile and id, pay type, coupon code, a point discount and two list
 * strings. It has the same fields as OrderShortDTO except sellerticket, freedeposit,
 * freecardeposit and vip, but the two classes share no parent, so moving values between them means
 * copying each field.
 */
package com.zenrofen.carrental.model;

import java.io.Serializable;

public class OrderFreeDTO  implements Serializable {
	
	private String gettime;
    private String returntime;
    private String getplaceid;
    private String returnplaceid;
    private String cartypeid;
    private String drivername;
    private String mobile;
    private String driverid;
    /**
     * paytype is an Integer left null until set, so unboxing an unset value throws
     * NullPointerException.
     */
    private Integer paytype;
    private String couponcode;
    /**
     * pointdis, ticketlist and addservicelist start as 0.0f and empty strings, so a fresh instance
     * reports those rather than null; a setter given null still stores null.
     */
    private Float pointdis=0.0f;
    private String ticketlist="";
    private String addservicelist="";
    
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
  
}

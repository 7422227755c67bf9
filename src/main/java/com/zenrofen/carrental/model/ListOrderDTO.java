package com.zenrofen.carrental.model;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field makes instances serialized earlier unreadable.
 */
public class ListOrderDTO implements Serializable {
	
	private String id;
	/**
	 * id, orderid and otherorderid are independent strings, and no setter checks one against
	 * another.
	 */
	private String orderid;
	private String otherorderid;
	private String ordertype;
	private String drivertype;
	private String state;
	/**
	 * paytype and violate are primitives. An unset value reads as 0 and can't be told apart from a
	 * stored 0, and passing a null Integer to their setters throws NullPointerException on
	 * unboxing.
	 */
	private int paytype;
	private int violate;
	private String drivername;
	private String mobile;
	private String getcity;
	private String getplace;
	private String returncity;
	private String returnplace;
	/**
	 * startdate, enddate and created keep the caller's Date object and the getters hand out that
	 * same object. A later setTime on it changes this DTO as well.
	 */
	private Date startdate;
	private Date enddate;
	/**
	 * total, totalorigin, pointdis, invoiceamount and payfee default to 0.0 and never hold null,
	 * unlike the Double total in FCarInfoDTO. Nothing here ties total to totalorigin or pointdis,
	 * so any relation between them is set by whoever fills the object.
	 */
	private double total;
	private double totalorigin;
	private double pointdis;
	private String invoiceflag;
	private double invoiceamount;
	private String getplacecontactperson;
	private String getplacemobile;
	private String cartype;
	private String cartypeinfo;
	private Date created;
	private String payflag;
	private double payfee;
	/**
	 * The explicit 0 equals the int default and only makes the starting value visible.
	 */
	private int rentdays=0;
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the orderid
	 */
	public String getOrderid() {
		return orderid;
	}
	/**
	 * @param orderid the orderid to set
	 */
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	
	
	public String getOtherorderid() {
		return otherorderid;
	}
	public void setOtherorderid(String otherorderid) {
		this.otherorderid = otherorderid;
	}
	/**
	 * @return the ordertype
	 */
	public String getOrdertype() {
		return ordertype;
	}
	/**
	 * @param ordertype the ordertype to set
	 */
	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}
	/**
	 * @return the drivertype
	 */
	public String getDrivertype() {
		return drivertype;
	}
	/**
	 * @param drivertype the drivertype to set
	 */
	public void setDrivertype(String drivertype) {
		this.drivertype = drivertype;
	}
	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * @return the paytype
	 */
	public int getPaytype() {
		return paytype;
	}
	/**
	 * @param paytype the paytype to set
	 */
	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}
	/**
	 * @return the violate
	 */
	public int getViolate() {
		return violate;
	}
	/**
	 * @param violate the violate to set
	 */
	public void setViolate(int violate) {
		this.violate = violate;
	}

	/**
	 * @return the drivername
	 */
	public String getDrivername() {
		return drivername;
	}
	/**
	 * @param drivername the drivername to set
	 */
	public void setDrivername(String drivername) {
		this.drivername = drivername;
	}
	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}
	/**
	 * @param mobile the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * @return the getcity
	 */
	public String getGetcity() {
		return getcity;
	}
	/**
	 * @param getcity the getcity to set
	 */
	public void setGetcity(String getcity) {
		this.getcity = getcity;
	}
	/**
	 * @return the getplace
	 */
	public String getGetplace() {
		return getplace;
	}
	/**
	 * @param getplace the getplace to set
	 */
	public void setGetplace(String getplace) {
		this.getplace = getplace;
	}
	/**
	 * @return the returncity
	 */
	public String getReturncity() {
		return returncity;
	}
	/**
	 * @param returncity the returncity to set
	 */
	public void setReturncity(String returncity) {
		this.returncity = returncity;
	}
	/**
	 * @return the returnplace
	 */
	public String getReturnplace() {
		return returnplace;
	}
	/**
	 * @param returnplace the returnplace to set
	 */
	public void setReturnplace(String returnplace) {
		this.returnplace = returnplace;
	}
	/**
	 * @return the startdate
	 */
	public Date getStartdate() {
		// Returns the stored instance rather than a copy.
		return startdate;
	}
	/**
	 * @param startdate the startdate to set
	 */
	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}
	/**
	 * @return the enddate
	 */
	public Date getEnddate() {
		return enddate;
	}
	/**
	 * @param enddate the enddate to set
	 */
	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}
	/**
	 * @return the total
	 */
	public double getTotal() {
		return total;
	}
	/**
	 * @param total the total to set
	 */
	public void setTotal(double total) {
		this.total = total;
	}
	/**
	 * @return the totalorigin
	 */
	public double getTotalorigin() {
		return totalorigin;
	}
	/**
	 * @param totalorigin the totalorigin to set
	 */
	public void setTotalorigin(double totalorigin) {
		this.totalorigin = totalorigin;
	}
	/**
	 * @return the pointdis
	 */
	public double getPointdis() {
		return pointdis;
	}
	/**
	 * @param pointdis the pointdis to set
	 */
	public void setPointdis(double pointdis) {
		this.pointdis = pointdis;
	}
	/**
	 * @return the invoiceflag
	 */
	public String getInvoiceflag() {
		return invoiceflag;
	}
	/**
	 * @param invoiceflag the invoiceflag to set
	 */
	public void setInvoiceflag(String invoiceflag) {
		this.invoiceflag = invoiceflag;
	}
	/**
	 * @return the invoiceamount
	 */
	public double getInvoiceamount() {
		return invoiceamount;
	}
	/**
	 * @param invoiceamount the invoiceamount to set
	 */
	public void setInvoiceamount(double invoiceamount) {
		this.invoiceamount = invoiceamount;
	}
	/**
	 * @return the getplacecontactperson
	 */
	public String getGetplacecontactperson() {
		return getplacecontactperson;
	}
	/**
	 * @param getplacecontactperson the getplacecontactperson to set
	 */
	public void setGetplacecontactperson(String getplacecontactperson) {
		this.getplacecontactperson = getplacecontactperson;
	}
	/**
	 * @return the getplacemobile
	 */
	public String getGetplacemobile() {
		return getplacemobile;
	}
	/**
	 * @param getplacemobile the getplacemobile to set
	 */
	public void setGetplacemobile(String getplacemobile) {
		this.getplacemobile = getplacemobile;
	}
	public String getCartype() {
		return cartype;
	}
	public void setCartype(String cartype) {
		this.cartype = cartype;
	}
	public String getCartypeinfo() {
		return cartypeinfo;
	}
	public void setCartypeinfo(String cartypeinfo) {
		this.cartypeinfo = cartypeinfo;
	}
	public Date getCreated() {
		return created;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public String getPayflag() {
		return payflag;
	}
	public void setPayflag(String payflag) {
		this.payflag = payflag;
	}
	public double getPayfee() {
		return payfee;
	}
	public void setPayfee(double payfee) {
		this.payfee = payfee;
	}
	public int getRentdays() {
		return rentdays;
	}
	public void setRentdays(int rentdays) {
		this.rentdays = rentdays;
	}
	
	

}

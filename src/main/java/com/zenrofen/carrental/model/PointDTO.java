package com.zenrofen.carrental.model;

import java.io.Serializable;
import java.util.Date;

/**
 * srcdate is kept as text, while created and expirydate are Date objects held by reference. No
 * conversion or ordering between them is checked here.
 */
public class PointDTO implements Serializable {
	private String id;
	private String srctype;
	private String srcdate;
	private String srcid;
	private String ordersn;
	/**
	 * pointcurr is a String, so arithmetic needs parsing first. Text that isn't a number makes
	 * Integer.parseInt or Double.parseDouble throw NumberFormatException.
	 */
	private String pointcurr;
	private Date created;
	private String detail;
	/**
	 * srctypename is stored independently of srctype, and setting one does not update the other.
	 */
	private String srctypename;
	private Date expirydate;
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
	 * @return the srctype
	 */
	public String getSrctype() {
		return srctype;
	}
	/**
	 * @param srctype the srctype to set
	 */
	public void setSrctype(String srctype) {
		this.srctype = srctype;
	}
	/**
	 * @return the srcdate
	 */
	public String getSrcdate() {
		return srcdate;
	}
	/**
	 * @param srcdate the srcdate to set
	 */
	public void setSrcdate(String srcdate) {
		this.srcdate = srcdate;
	}
	
	
	
	public String getSrcid() {
		return srcid;
	}
	public void setSrcid(String srcid) {
		this.srcid = srcid;
	}
	/**
	 * @return the ordersn
	 */
	public String getOrdersn() {
		return ordersn;
	}
	/**
	 * @param ordersn the ordersn to set
	 */
	public void setOrdersn(String ordersn) {
		this.ordersn = ordersn;
	}
	/**
	 * @return the pointcurr
	 */
	public String getPointcurr() {
		return pointcurr;
	}
	/**
	 * @param pointcurr the pointcurr to set
	 */
	public void setPointcurr(String pointcurr) {
		this.pointcurr = pointcurr;
	}
	/**
	 * @return the created
	 */
	public Date getCreated() {
		return created;
	}
	/**
	 * @param created the created to set
	 */
	public void setCreated(Date created) {
		this.created = created;
	}
	
	
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	/**
	 * @return the srctypename
	 */
	public String getSrctypename() {
		return srctypename;
	}
	/**
	 * @param srctypename the srctypename to set
	 */
	public void setSrctypename(String srctypename) {
		this.srctypename = srctypename;
	}
	/**
	 * @return the expirydate
	 */
	public Date getExpirydate() {
		return expirydate;
	}
	/**
	 * @param expirydate the expirydate to set
	 */
	public void setExpirydate(Date expirydate) {
		this.expirydate = expirydate;
	}
	
	
	

}

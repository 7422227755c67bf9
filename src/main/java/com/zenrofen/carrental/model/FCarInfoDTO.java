/*
 * Holds one set of search and quote values on top of the inherited CarInfo state: place ids, names
 * and cities for both ends, begin and end dates, a car group, miles, rental days, a total and two
 * free-text strings. Every member is a plain getter and setter pair with no checks, so callers can
 * fill it in any order and read back whatever was last set.
 */
package com.zenrofen.carrental.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Whether the inherited CarInfo fields are written during serialization depends on CarInfo itself
 * being Serializable; if it is not, they are rebuilt by its no-argument constructor instead.
 */
public class FCarInfoDTO extends CarInfo implements Serializable  {

	private String getcity;
	private String getplaceid;
	private String returncity;
	private String returnplaceid;
	private String getplace;
	private String returnplace;
	/**
	 * The date getters and setters pass the same Date object through, so changing a returned Date
	 * also changes this instance.
	 */
	private Date begindate;
	private Date enddate;
	private String cargroup;
	/**
	 * These wrapper types start as null, not zero, so unboxing an unset miles, rentdays or total
	 * throws NullPointerException.
	 */
	private Integer miles;
	private Integer rentdays;
	private Double total;
	private String recommend;
	private String msg;

	public String getGetcity() {
		return getcity;
	}

	public void setGetcity(String getcity) {
		this.getcity = getcity;
	}

	public String getGetplaceid() {
		return getplaceid;
	}

	public void setGetplaceid(String getplaceid) {
		this.getplaceid = getplaceid;
	}

	public String getReturncity() {
		return returncity;
	}

	public void setReturncity(String returncity) {
		this.returncity = returncity;
	}

	public String getReturnplaceid() {
		return returnplaceid;
	}

	public void setReturnplaceid(String returnplaceid) {
		this.returnplaceid = returnplaceid;
	}

	public String getGetplace() {
		return getplace;
	}

	public void setGetplace(String getplace) {
		this.getplace = getplace;
	}

	public String getReturnplace() {
		return returnplace;
	}

	public void setReturnplace(String returnplace) {
		this.returnplace = returnplace;
	}

	public Date getBegindate() {
		return begindate;
	}

	public void setBegindate(Date begindate) {
		this.begindate = begindate;
	}

	public Date getEnddate() {
		return enddate;
	}

	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}

	public String getCargroup() {
		return cargroup;
	}

	public void setCargroup(String cargroup) {
		this.cargroup = cargroup;
	}

	public Integer getMiles() {
		return miles;
	}

	public void setMiles(Integer miles) {
		this.miles = miles;
	}

	public Integer getRentdays() {
		return rentdays;
	}

	public void setRentdays(Integer rentdays) {
		this.rentdays = rentdays;
	}

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}

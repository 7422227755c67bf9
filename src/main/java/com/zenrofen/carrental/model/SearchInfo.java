/*
 * Keeps a search's get and return city and shop names, place ids, a vip string, a wystore string
 * and two Dates that start at defaults from ZenrofenUtils. The date setters normalise through
 * ZenrofenUtils.dealMinutes30, and getGettime and getReturntime turn the stored dates into text
 * with ZenrofenUtils.formatDatetime.
 */
package com.zenrofen.carrental.model;

import com.zenrofen.carrental.util.ZenrofenUtils;

import java.io.Serializable;
import java.util.Date;

public class SearchInfo implements Serializable {

	/**
	 * getCityName, getShopName, returnCityName and vip start as empty strings, while
	 * returnShopName, both place ids and wystore start null, so readers of those may get null.
	 */
	private String getCityName="";
	private String getShopName="";
	private String getplaceid;
	private String returnCityName="";
	private String returnShopName;
	private String returnplaceid;
	private String vip="";
	private String wystore;
	/**
	 * Both default dates are computed by ZenrofenUtils.getDefaultGetDate each time an instance is
	 * constructed, not once per class. They bypass dealMinutes30 because field initializers don't
	 * call the setters. Deserialization restores the stored dates instead of recomputing them.
	 */
	private Date getDatetime = ZenrofenUtils.getDefaultGetDate(1);
	private Date returnDatetime = ZenrofenUtils.getDefaultGetDate(3);

	public String getGettime() {
		// Returns an empty string instead of formatting when the get date was cleared by passing
		// null to setGetDatetime.
		return getDatetime!=null?ZenrofenUtils.formatDatetime(getDatetime):"";
	}

	public String getReturntime() {
		// Unlike getGettime there is no null check, so a null returnDatetime goes straight to
		// formatDatetime.
		return ZenrofenUtils.formatDatetime(returnDatetime);
	}

	public Date getGetDatetime() {
		return getDatetime;
	}

	public void setGetDatetime(Date getDatetime) {
		// Null is stored as is; any other Date is replaced by what dealMinutes30 returns, so the
		// getter may return a different value than the one passed in.
		this.getDatetime = getDatetime!=null?ZenrofenUtils.dealMinutes30(getDatetime):null;
	}

	public Date getReturnDatetime() {
		return returnDatetime;
	}

	public void setReturnDatetime(Date returnDatetime) {
		this.returnDatetime = returnDatetime!=null?ZenrofenUtils.dealMinutes30(returnDatetime):null;
	}

	public String getWystore() {
		return wystore;
	}

	public void setWystore(String wystore) {
		this.wystore = wystore;
	}

	public String getGetShopName() {
		return getShopName;
	}

	public void setGetShopName(String getShopName) {
		this.getShopName = getShopName;
	}

	public String getGetplaceid() {
		return getplaceid;
	}

	public void setGetplaceid(String getplaceid) {
		this.getplaceid = getplaceid;
	}

	public String getReturnShopName() {
		return returnShopName;
	}

	public void setReturnShopName(String returnShopName) {
		this.returnShopName = returnShopName;
	}

	public String getReturnplaceid() {
		return returnplaceid;
	}

	public void setReturnplaceid(String returnplaceid) {
		this.returnplaceid = returnplaceid;
	}

	public String getGetCityName() {
		return getCityName;
	}

	public void setGetCityName(String getCityName) {
		this.getCityName = getCityName;
	}

	public String getReturnCityName() {
		return returnCityName;
	}

	public void setReturnCityName(String returnCityName) {
		this.returnCityName = returnCityName;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

}

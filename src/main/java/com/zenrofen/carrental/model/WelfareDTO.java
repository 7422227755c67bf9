/*
 * One public-welfare application and its review result, Serializable so it can go in an Intent.
 * Every code is one letter of text and the dates stay strings, so nothing here validates them.
 */
package com.zenrofen.carrental.model;

import java.io.Serializable;

/**
 * A public-welfare application. role is "D" (doctor) or "N" (nurse); the dates are "yyyy-MM-dd";
 * state is "Y" approved, "N" pending or "D" refused, with the reason.
 */
public class WelfareDTO implements Serializable {
	/**
	 * An int, so it reads 0 until the reply carries an id.
	 */
	private int id;
	private String unitname;
	private String role;
	private String name;
	private String idno;
	private String mobile;
	/**
	 * Fixed-width "yyyy-MM-dd" text sorts in day order, so comparing two of these dates as strings
	 * gives the same result as comparing the days.
	 */
	private String begindate;
	private String enddate;
	private String state;
	private String reason;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUnitname() {
		return unitname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdno() {
		return idno;
	}

	public void setIdno(String idno) {
		this.idno = idno;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getBegindate() {
		return begindate;
	}

	public void setBegindate(String begindate) {
		this.begindate = begindate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}

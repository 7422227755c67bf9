/*
 * One driver record, Serializable so it can go in an Intent. id is an int, so a newly built driver
 * has id 0 and counts as unsaved until an id is set.
 */
package com.zenrofen.carrental.model;

import java.io.Serializable;

/**
 * A driver of the member; id 0 is one not saved yet.
 */
public class DriverDTO implements Serializable {
	private int id;
	private String driver;
	private String idno;
	private String mobile;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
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
}

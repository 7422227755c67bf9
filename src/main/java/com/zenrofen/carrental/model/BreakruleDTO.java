/*
 * One traffic violation tied to an order number, with its car, driver, place, reason and penalty.
 * It is Serializable and holds only String and Date fields, so a whole record can be put in an
 * Intent. The fee and points stay as text, exactly as the server sends them.
 */
package com.zenrofen.carrental.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A traffic violation on a rented car. state, type and process are codes (see ZenrofenDatas).
 */
public class BreakruleDTO implements Serializable {
	/**
	 * Number of the order the violation belongs to.
	 */
	private String ordersn;
	private String state;
	private String type;
	private String process;
	private String carno;
	private String drivername;
	private String happenplace;
	private String reason;
	/**
	 * The Date fields are mutable and the getters hand out the same instance, so changing a
	 * returned Date changes this record.
	 */
	private Date happentime;
	private Date contactdate;
	/**
	 * A second contact date kept apart from contactdate; either is null when the reply omits it.
	 */
	private Date contactdate2;
	/**
	 * Text, not a number: a sum or comparison needs parsing first, and the value is null when the
	 * reply omits it.
	 */
	private String penaltyfee;
	private String penaltypoint;

	public String getOrdersn() {
		return ordersn;
	}

	public void setOrdersn(String ordersn) {
		this.ordersn = ordersn;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public String getCarno() {
		return carno;
	}

	public void setCarno(String carno) {
		this.carno = carno;
	}

	public String getDrivername() {
		return drivername;
	}

	public void setDrivername(String drivername) {
		this.drivername = drivername;
	}

	public String getHappenplace() {
		return happenplace;
	}

	public void setHappenplace(String happenplace) {
		this.happenplace = happenplace;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Date getHappentime() {
		return happentime;
	}

	public void setHappentime(Date happentime) {
		this.happentime = happentime;
	}

	public Date getContactdate() {
		return contactdate;
	}

	public void setContactdate(Date contactdate) {
		this.contactdate = contactdate;
	}

	public Date getContactdate2() {
		return contactdate2;
	}

	public void setContactdate2(Date contactdate2) {
		this.contactdate2 = contactdate2;
	}

	public String getPenaltyfee() {
		return penaltyfee;
	}

	public void setPenaltyfee(String penaltyfee) {
		this.penaltyfee = penaltyfee;
	}

	public String getPenaltypoint() {
		return penaltypoint;
	}

	public void setPenaltypoint(String penaltypoint) {
		this.penaltypoint = penaltypoint;
	}
}

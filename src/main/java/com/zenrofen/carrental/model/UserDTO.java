/*
 * The member's profile and session in one plain holder with no logic of its own; code that reads
 * it decides signed-in state from userid. It is not Serializable. point and refereeid are ints and
 * read 0 when absent.
 */
package com.zenrofen.carrental.model;

/**
 * The signed-in member. account and smskey identify the member on each request; a stored
 * record without a userid counts as signed out. gender is "M" or "F".
 */
public class UserDTO {
	private String userid;
	private String account;
	/**
	 * Sent with account on each request, so the two must come from the same sign-in.
	 */
	private String smskey;
	private String name;
	private String mobile;
	private String mobile2;
	private String idno;
	private String email;
	/**
	 * Stored as the letter; in the tests, choosing 女 on screen saves F.
	 */
	private String gender;
	private String address;
	/**
	 * Held apart from UserTickets.point; nothing here keeps the two in step.
	 */
	private int point;
	private int refereeid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getSmskey() {
		return smskey;
	}

	public void setSmskey(String smskey) {
		this.smskey = smskey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public String getIdno() {
		return idno;
	}

	public void setIdno(String idno) {
		this.idno = idno;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getRefereeid() {
		return refereeid;
	}

	public void setRefereeid(int refereeid) {
		this.refereeid = refereeid;
	}
}

/*
 * One shop with its contact details, opening hours and position, Serializable so it can go in an
 * Intent. The hours stay as the text the server sends, and wystore is a text flag compared with
 * "Y".
 */
package com.zenrofen.carrental.model;

import java.io.Serializable;

/**
 * A shop. wystore "Y" offers the VIP rental; the coordinates are Gaode (GCJ-02).
 */
public class StoreDTO implements Serializable {
	private String id;
	private String name;
	private String address;
	private String phone;
	/**
	 * Opening and closing hours are kept as text, not times, so any comparison needs parsing
	 * first.
	 */
	private String starthour;
	private String endhour;
	private String wystore;
	/**
	 * Boxed Doubles that are null when a store has no position; unboxing either one to double
	 * without a check throws NullPointerException.
	 */
	private Double hlongitude;
	private Double hlatitude;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStarthour() {
		return starthour;
	}

	public void setStarthour(String starthour) {
		this.starthour = starthour;
	}

	public String getEndhour() {
		return endhour;
	}

	public void setEndhour(String endhour) {
		this.endhour = endhour;
	}

	public String getWystore() {
		return wystore;
	}

	public void setWystore(String wystore) {
		this.wystore = wystore;
	}

	public Double getHlongitude() {
		return hlongitude;
	}

	public void setHlongitude(Double hlongitude) {
		this.hlongitude = hlongitude;
	}

	public Double getHlatitude() {
		return hlatitude;
	}

	public void setHlatitude(Double hlatitude) {
		this.hlatitude = hlatitude;
	}
}

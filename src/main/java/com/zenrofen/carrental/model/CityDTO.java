/*
 * One city entry. citytype is an int, so a missing value reads 0; that falls under "1 or less" and
 * makes the city a hot one.
 */
package com.zenrofen.carrental.model;

import java.io.Serializable;

/**
 * citytype 1 or less is a hot city.
 */
public class CityDTO implements Serializable {
	private String id;
	private String city;
	private int citytype;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getCitytype() {
		return citytype;
	}

	public void setCitytype(int citytype) {
		this.citytype = citytype;
	}
}

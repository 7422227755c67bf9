/*
 * One add-on service as the server sends it, Serializable so it can go in an Intent or Bundle. The
 * int fields read 0 when absent, while the Double fees stay null.
 */
package com.zenrofen.carrental.model;

import java.io.Serializable;

/**
 * An add-on service of a car type. required 1 means it is always on; fee is itemfee times the
 * quantity.
 */
public class AddserviceDTO implements Serializable {
	private String id;
	private String name;
	private String desc;
	private Double fee;
	private Double itemfee;
	/**
	 * Largest quantity for the service; reads 0 when the reply leaves it out.
	 */
	private int maxqty;
	/**
	 * An int, so a missing value reads 0, which is not the always-on value 1.
	 */
	private int required;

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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Double getFee() {
		return fee;
	}

	public void setFee(Double fee) {
		this.fee = fee;
	}

	public Double getItemfee() {
		return itemfee;
	}

	public void setItemfee(Double itemfee) {
		this.itemfee = itemfee;
	}

	public int getMaxqty() {
		return maxqty;
	}

	public void setMaxqty(int maxqty) {
		this.maxqty = maxqty;
	}

	public int getRequired() {
		return required;
	}

	public void setRequired(int required) {
		this.required = required;
	}
}

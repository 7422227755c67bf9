package com.zenrofen.carrental.model;

import java.io.Serializable;

/**
 * All three amounts are Double and null until set. Nothing here derives total from totalold or
 * activitybonus, so callers set each one themselves.
 */
public class OrderfeeDTO  implements Serializable {

	private Double total;
	private Double totalold;	
    private Double activitybonus;
	/**
	 * @return the total
	 */
	public Double getTotal() {
		return total;
	}
	/**
	 * @param total the total to set
	 */
	public void setTotal(Double total) {
		this.total = total;
	}
	/**
	 * @return the totalold
	 */
	public Double getTotalold() {
		return totalold;
	}
	/**
	 * @param totalold the totalold to set
	 */
	public void setTotalold(Double totalold) {
		this.totalold = totalold;
	}
	/**
	 * @return the activitybonus
	 */
	public Double getActivitybonus() {
		return activitybonus;
	}
	/**
	 * @param activitybonus the activitybonus to set
	 */
	public void setActivitybonus(Double activitybonus) {
		this.activitybonus = activitybonus;
	}
	
	
}

/*
 * Carries one fee line: an id, quantity, amount, unit price, name, detail, OdrerType and
 * othertotal, each set and read through plain accessors. Only Amount is numeric; the rest are
 * text, and unlike every other class here it does not implement Serializable.
 */
package com.zenrofen.carrental.model;

public class FeeDTO {
	
   
	private String Id;
	
	private String Quantity;
	
	private Double Amount;
	
	private String UnitPrice;
	
	private String Name;
	
	private String Detail;
	
	private String OdrerType;
	
	private String othertotal;

	public String getId() {
		return Id;
	}

	/**
	 * The setters assign capitalised fields without this., which works because Java names are
	 * case-sensitive, so the lower-case parameter does not shadow the field.
	 */
	public void setId(String id) {
		Id = id;
	}

	public String getQuantity() {
		return Quantity;
	}

	public void setQuantity(String quantity) {
		Quantity = quantity;
	}

	public Double getAmount() {
		return Amount;
	}

	public void setAmount(Double amount) {
		Amount = amount;
	}

	public String getUnitPrice() {
		return UnitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		UnitPrice = unitPrice;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}

	public String getOdrerType() {
		return OdrerType;
	}

	public void setOdrerType(String odrerType) {
		OdrerType = odrerType;
	}

	public String getOthertotal() {
		return othertotal;
	}

	public void setOthertotal(String othertotal) {
		this.othertotal = othertotal;
	}

}

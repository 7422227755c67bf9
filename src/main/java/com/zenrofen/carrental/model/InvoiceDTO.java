/*
 * One invoice request for an order, with its title, its tax number and its contact or postal
 * details. It is not Serializable, unlike most models here. state and invoicetype are one-letter
 * text codes, compared as strings.
 */
package com.zenrofen.carrental.model;

/**
 * invoicetype is "E" (electronic) or "P" (paper); state "N" is not issued yet.
 */
public class InvoiceDTO {
	/**
	 * orderid and ordersn are separate values for the same order; fill both from the same order
	 * when building a request.
	 */
	private String orderid;
	private String ordersn;
	/**
	 * An int, so only whole amounts fit here, unlike the Double amount of TicketDTO; it reads 0
	 * when absent.
	 */
	private int amount;
	private String invoicetype;
	private String title;
	private String email;
	private String mobile;
	private String taxno;
	private String recipient;
	private String toaddress;
	private String state;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrdersn() {
		return ordersn;
	}

	public void setOrdersn(String ordersn) {
		this.ordersn = ordersn;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getInvoicetype() {
		return invoicetype;
	}

	public void setInvoicetype(String invoicetype) {
		this.invoicetype = invoicetype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTaxno() {
		return taxno;
	}

	public void setTaxno(String taxno) {
		this.taxno = taxno;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getToaddress() {
		return toaddress;
	}

	public void setToaddress(String toaddress) {
		this.toaddress = toaddress;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}

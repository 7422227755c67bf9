/*
 * Holds the details of one rental order as private fields, each exposed through a getter and
 * setter pair, including an array of FeeDTO entries. No method validates, converts or derives
 * anything: a setter stores exactly the value it is given and the matching getter hands that same
 * value back. Keeping related fields consistent, such as the dates against rentdays or total
 * against totalorigin, is up to the code that fills the object. Primitive fields read as zero
 * until set, while the String, Double, Date and array fields read as null.
 */
package com.zenrofen.carrental.model;

import java.util.Date;

/**
 * Has only the implicit no-argument constructor, so every field starts at its Java default until a
 * setter is called; the explicit 0 on total and pointdis is the same value a double already
 * defaults to.
 */
public class ViewOrderDTO {
	private String id;
	private String sellercomid;
	private String orderid;
	private String otherorderid;
	private String ordertype;
	private String drivertype;
	private String state;
	private String statename;
	/**
	 * Stored as a primitive int, so a value that was never set reads as 0 and cannot be told apart
	 * from an explicit 0; the same holds for violate and prepaytoother below.
	 */
	private int paytype;
	private int violate;
	private int prepaytoother;
	private String cancelrule;
	private String couponcode;
	/**
	 * A boxed Double may be null when no value was set, and unboxing it into a double, for example
	 * in arithmetic, throws NullPointerException, so callers should check for null first.
	 */
	private Double activitybonus;
	private String drivername;
	private String contactperson;
	private String getplaceid;
	private String returnplaceid;
	private String driverid;
	private String mobile;
	private String getcity;
	private String getplace;
	private String returncity;
	private String returnplace;
	/**
	 * Date objects are mutable and are stored by reference, so a caller that later changes the
	 * Date it passed in also changes this order's start or end date.
	 */
	private Date startdate;
	private Date enddate;
	/**
	 * Nothing here ties rentdays or overhours to startdate and enddate; they are set independently
	 * and can disagree unless the filler computes them together.
	 */
	private int rentdays;
	private int overhours;
	/**
	 * total and pointdis are primitives and are never null, while totalorigin below is a nullable
	 * Double, so code comparing the two totals must handle a missing totalorigin.
	 */
	private double total=0;
	private double pointdis=0;
	private int points;
	private String sellerticket;
	private Double totalorigin;

	private String getplacecontactperson;
	private String getplacemobile;
	private String getplaceaddress;
	private String getplacestoretype;
	private String getplacestoreprop;
	/**
	 * Coordinates are boxed Doubles, so a place without a position gives null rather than 0.0,
	 * which keeps a real coordinate of 0 distinguishable from a missing one.
	 */
	private Double gethlongitude;
	private Double gethlatitude;

	private String returnplacecontactperson;
	private String returnplacemobile;
	private String returnplaceaddress;
	private Double returnhlongitude;
	private Double returnhlatitude;

	private String cartypeinfo;
	
	private Date created;
	private String payflag;
	private Double payfee;
	private String vip;
	private String cartypeid;
	private String cartype;
	private String carbrand;
	private String autotype;
	/**
	 * A primitive int, so it reads as 0 when the car type data was never filled in.
	 */
	private int maxpeople;
	private String cartypephoto;
	private Double limitmiles;
	private String freedeposit;
	private String freecardeposit;
	private Double deposit;
	private Double breakrulecreditfee;
	private String invoiceflag;
	/**
	 * The C-style array declaration is equivalent to FeeDTO[] feelist; the field stays null until
	 * setFeelist is called.
	 */
	private FeeDTO feelist[];
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSellercomid() {
		return sellercomid;
	}
	public void setSellercomid(String sellercomid) {
		this.sellercomid = sellercomid;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getOtherorderid() {
		return otherorderid;
	}
	public void setOtherorderid(String otherorderid) {
		this.otherorderid = otherorderid;
	}
	public String getOrdertype() {
		return ordertype;
	}
	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}
	public String getDrivertype() {
		return drivertype;
	}
	public void setDrivertype(String drivertype) {
		this.drivertype = drivertype;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getStatename() {
		return statename;
	}
	public void setStatename(String statename) {
		this.statename = statename;
	}
	public int getPaytype() {
		return paytype;
	}
	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}
	public int getViolate() {
		return violate;
	}
	public void setViolate(int violate) {
		this.violate = violate;
	}
	public int getPrepaytoother() {
		return prepaytoother;
	}
	public void setPrepaytoother(int prepaytoother) {
		this.prepaytoother = prepaytoother;
	}
	public String getCancelrule() {
		return cancelrule;
	}
	public void setCancelrule(String cancelrule) {
		this.cancelrule = cancelrule;
	}
	public String getCouponcode() {
		return couponcode;
	}
	public void setCouponcode(String couponcode) {
		this.couponcode = couponcode;
	}
	public Double getActivitybonus() {
		return activitybonus;
	}
	public void setActivitybonus(Double activitybonus) {
		this.activitybonus = activitybonus;
	}
	public String getGetplaceid() {
		return getplaceid;
	}
	public void setGetplaceid(String getplaceid) {
		this.getplaceid = getplaceid;
	}
	public String getReturnplaceid() {
		return returnplaceid;
	}
	public void setReturnplaceid(String returnplaceid) {
		this.returnplaceid = returnplaceid;
	}
	public String getDrivername() {
		return drivername;
	}
	public void setDrivername(String drivername) {
		this.drivername = drivername;
	}
	public String getContactperson() {
		return contactperson;
	}
	public void setContactperson(String contactperson) {
		this.contactperson = contactperson;
	}
	public String getDriverid() {
		return driverid;
	}
	public void setDriverid(String driverid) {
		this.driverid = driverid;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getGetcity() {
		return getcity;
	}
	public void setGetcity(String getcity) {
		this.getcity = getcity;
	}
	public String getGetplace() {
		return getplace;
	}
	public void setGetplace(String getplace) {
		this.getplace = getplace;
	}
	public String getReturncity() {
		return returncity;
	}
	public void setReturncity(String returncity) {
		this.returncity = returncity;
	}
	public String getReturnplace() {
		return returnplace;
	}
	public void setReturnplace(String returnplace) {
		this.returnplace = returnplace;
	}
	/**
	 * Returns the stored Date itself, not a copy, so changing the returned object also alters this
	 * order.
	 */
	public Date getStartdate() {
		return startdate;
	}
	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}
	public Date getEnddate() {
		return enddate;
	}
	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}
	public int getRentdays() {
		return rentdays;
	}
	public void setRentdays(int rentdays) {
		this.rentdays = rentdays;
	}
	public int getOverhours() {
		return overhours;
	}
	public void setOverhours(int overhours) {
		this.overhours = overhours;
	}
	/**
	 * Always returns a number; an order whose total was never set reports 0.0.
	 */
	public double getTotal() {
		return total;
	}
	public void setTotal(double total) {
		this.total = total;
	}
	/**
	 * May return null, and auto-unboxing the result into a double throws when no value was set.
	 */
	public Double getTotalorigin() {
		return totalorigin;
	}
	public void setTotalorigin(Double totalorigin) {
		this.totalorigin = totalorigin;
	}
	public double getPointdis() {
		return pointdis;
	}
	public void setPointdis(double pointdis) {
		this.pointdis = pointdis;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public String getSellerticket() {
		return sellerticket;
	}
	public void setSellerticket(String sellerticket) {
		this.sellerticket = sellerticket;
	}
	public String getGetplacecontactperson() {
		return getplacecontactperson;
	}
	public void setGetplacecontactperson(String getplacecontactperson) {
		this.getplacecontactperson = getplacecontactperson;
	}
	public String getGetplacemobile() {
		return getplacemobile;
	}
	public void setGetplacemobile(String getplacemobile) {
		this.getplacemobile = getplacemobile;
	}
	public String getGetplaceaddress() {
		return getplaceaddress;
	}
	public void setGetplaceaddress(String getplaceaddress) {
		this.getplaceaddress = getplaceaddress;
	}
	public String getGetplacestoretype() {
		return getplacestoretype;
	}
	public void setGetplacestoretype(String getplacestoretype) {
		this.getplacestoretype = getplacestoretype;
	}
	public String getGetplacestoreprop() {
		return getplacestoreprop;
	}
	public void setGetplacestoreprop(String getplacestoreprop) {
		this.getplacestoreprop = getplacestoreprop;
	}
	public Double getGethlongitude() {
		return gethlongitude;
	}
	public void setGethlongitude(Double gethlongitude) {
		this.gethlongitude = gethlongitude;
	}
	public Double getGethlatitude() {
		return gethlatitude;
	}
	public void setGethlatitude(Double gethlatitude) {
		this.gethlatitude = gethlatitude;
	}
	public String getReturnplacecontactperson() {
		return returnplacecontactperson;
	}
	public void setReturnplacecontactperson(String returnplacecontactperson) {
		this.returnplacecontactperson = returnplacecontactperson;
	}
	public String getReturnplacemobile() {
		return returnplacemobile;
	}
	public void setReturnplacemobile(String returnplacemobile) {
		this.returnplacemobile = returnplacemobile;
	}
	public String getReturnplaceaddress() {
		return returnplaceaddress;
	}
	public void setReturnplaceaddress(String returnplaceaddress) {
		this.returnplaceaddress = returnplaceaddress;
	}
	public Double getReturnhlongitude() {
		return returnhlongitude;
	}
	public void setReturnhlongitude(Double returnhlongitude) {
		this.returnhlongitude = returnhlongitude;
	}
	public Double getReturnhlatitude() {
		return returnhlatitude;
	}
	public void setReturnhlatitude(Double returnhlatitude) {
		this.returnhlatitude = returnhlatitude;
	}
	public String getCartypeinfo() {
		return cartypeinfo;
	}
	public void setCartypeinfo(String cartypeinfo) {
		this.cartypeinfo = cartypeinfo;
	}
	public Date getCreated() {
		return created;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public String getPayflag() {
		return payflag;
	}
	public void setPayflag(String payflag) {
		this.payflag = payflag;
	}
	public Double getPayfee() {
		return payfee;
	}
	public void setPayfee(Double payfee) {
		this.payfee = payfee;
	}
	public String getVip() {
		return vip;
	}
	public void setVip(String vip) {
		this.vip = vip;
	}
	public String getCartypeid() {
		return cartypeid;
	}
	public void setCartypeid(String cartypeid) {
		this.cartypeid = cartypeid;
	}
	public String getCartype() {
		return cartype;
	}
	public void setCartype(String cartype) {
		this.cartype = cartype;
	}
	public String getCarbrand() {
		return carbrand;
	}
	public void setCarbrand(String carbrand) {
		this.carbrand = carbrand;
	}
	public String getAutotype() {
		return autotype;
	}
	public void setAutotype(String autotype) {
		this.autotype = autotype;
	}
	public int getMaxpeople() {
		return maxpeople;
	}
	public void setMaxpeople(int maxpeople) {
		this.maxpeople = maxpeople;
	}
	public String getCartypephoto() {
		return cartypephoto;
	}
	public void setCartypephoto(String cartypephoto) {
		this.cartypephoto = cartypephoto;
	}
	public Double getLimitmiles() {
		return limitmiles;
	}
	public void setLimitmiles(Double limitmiles) {
		this.limitmiles = limitmiles;
	}
	public String getFreedeposit() {
		return freedeposit;
	}
	public void setFreedeposit(String freedeposit) {
		this.freedeposit = freedeposit;
	}
	public String getFreecardeposit() {
		return freecardeposit;
	}
	public void setFreecardeposit(String freecardeposit) {
		this.freecardeposit = freecardeposit;
	}
	public Double getDeposit() {
		return deposit;
	}
	public void setDeposit(Double deposit) {
		this.deposit = deposit;
	}
	public Double getBreakrulecreditfee() {
		return breakrulecreditfee;
	}
	public void setBreakrulecreditfee(Double breakrulecreditfee) {
		this.breakrulecreditfee = breakrulecreditfee;
	}
	public String getInvoiceflag() {
		return invoiceflag;
	}
	public void setInvoiceflag(String invoiceflag) {
		this.invoiceflag = invoiceflag;
	}
	/**
	 * Returns the stored array itself, so replacing an element through the result changes this
	 * order's fee list; returns null if no list was set.
	 */
	public FeeDTO[] getFeelist() {
		return feelist;
	}
	/**
	 * Keeps the caller's array reference without copying it, so later changes to that array show
	 * up here; passing null clears the list.
	 */
	public void setFeelist(FeeDTO[] feelist) {
		this.feelist = feelist;
	}
	
}

/*
 * Serializable model of a rentable car type: identity, brand and body details, seat count,
 * deposits, cancellation rule and a list of add-on services. Besides plain accessors, it offers
 * two display strings, getBrandType and getCarInfo, built by joining fields.
 */
package com.zenrofen.carrental.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CarInfo implements Serializable {

    private String cartypeid;
    private String cartype;
    private String autotype;
    private String emission;
    private String carbrand;
    private String carriage;
    private String cartypephoto;// 车辆类型图片
    /**
     * Numbers are boxed, so a value that was never set reads as null rather than 0.
     */
    private Integer paymode;
    private Integer maxpeople;
    private String cancelrule;
    private Double deposit;
    private Double etcdeposit;
    private Double breakrulecreditfee;
    /**
     * Starts as an empty list, so getAddservices returns non-null unless the setter has stored
     * null.
     */
    private List<AddserviceDTO> addservices = new ArrayList<>();

    public Integer getPaymode() {
        return paymode;
    }

    public void setPaymode(Integer paymode) {
        this.paymode = paymode;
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

    public String getAutotype() {
        return autotype;
    }

    public String getCarbrand() {
        return carbrand;
    }

    public void setCarbrand(String carbrand) {
        this.carbrand = carbrand;
    }

    public void setAutotype(String autotype) {
        this.autotype = autotype;
    }

    public String getCarriage() {
        return carriage;
    }

    public void setCarriage(String carriage) {
        this.carriage = carriage;
    }

    public Integer getMaxpeople() {
        return maxpeople;
    }

    public void setMaxpeople(Integer maxpeople) {
        this.maxpeople = maxpeople;
    }

    public String getEmission() {
        return emission;
    }

    public void setEmission(String emission) {
        this.emission = emission;
    }

    public String getCartypephoto() {
        return cartypephoto;
    }

    public void setCartypephoto(String cartypephoto) {
        this.cartypephoto = cartypephoto;
    }

    public String getBrandType() {
        // Brand and type are joined with no separator; a null field appears as the text "null".
        return carbrand + cartype;
    }

    public String getCancelrule() {
        return cancelrule;
    }

    public void setCancelrule(String cancelrule) {
        this.cancelrule = cancelrule;
    }

    public Double getDeposit() {
        return deposit;
    }

    public void setDeposit(Double deposit) {
        this.deposit = deposit;
    }

    public Double getEtcdeposit() {
        return etcdeposit;
    }

    public void setEtcdeposit(Double etcdeposit) {
        this.etcdeposit = etcdeposit;
    }

    public Double getBreakrulecreditfee() {
        return breakrulecreditfee;
    }

    public void setBreakrulecreditfee(Double breakrulecreditfee) {
        this.breakrulecreditfee = breakrulecreditfee;
    }

    public List<AddserviceDTO> getAddservices() {
        return addservices;
    }

    public void setAddservices(List<AddserviceDTO> addservices) {
        this.addservices = addservices;
    }

    public String getCarInfo(){
        // Builds a one-line summary: emission and autotype, a "|" separator, carriage, seat count
        // and the seat character. Example: emission "A", autotype "B", carriage "C", maxpeople 5
        // gives "AB|C5座". Any null part is printed as "null".
        return getEmission() + getAutotype() + "|" + getCarriage() + getMaxpeople() + "座";
    }

}

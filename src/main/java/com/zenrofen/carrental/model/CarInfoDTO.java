/*
 * Extends the car-type model with what a rental quote carries: car group, pickup and return city,
 * station and station id, pickup and return times, and a breakdown of daily, overtime, insurance
 * and service fees with several totals. Every member is a plain field with a getter and setter, so
 * nothing is computed here. The object holds only what its caller stores, and totals are never
 * checked against the individual fees. Unlike the other fields, limitmiles has a default.
 */
package com.zenrofen.carrental.model;

import java.io.Serializable;
import java.util.Date;

// 车型-实体
public class CarInfoDTO extends CarInfo implements Serializable {

    /**
     * The group name and its id are stored independently; nothing here keeps them in step.
     */
    private String cargroup;    // 车组
    private String groupid;

    /**
     * Pickup city, station name and station id are three separate fields, with no check that the
     * id matches the name.
     */
    private String getcity;     // 取车城市
    private String getplace;    // 取车站点
    private String getplaceid;

    /**
     * The return fields follow the same pattern as pickup, each set on its own.
     */
    private String returncity;  // 还车城市
    private String returnplace; // 还车站点
    private String returnplaceid;

    /**
     * Dates are stored and returned as the same mutable Date instances, so changing a Date
     * obtained from a getter also changes this object.
     */
    private Date begindate;     // 取车时间
    private Date enddate;       // 还车时间
    private String tag;         // 备注

    // 汇总费用
    private Integer rentdays;        // 租期
    /**
     * This is the only field with a default value: a quote that never sets it reports 0 rather
     * than null.
     */
    private Integer limitmiles = 0;  // 限制里程
    private Double overtimefee;      //(平日,周末)超时费
    private Double overtimefeeTotal; //超时费
    private Double overmilefee;      //(平日,周末)续租按实际发生
    private Double insurancefeeperday;  // 每日基础险
    private Double servicefee;         // 每日服务费
    private Double nightfee;           // 每日夜间服务费
    private Double differstorefee;     // 每日异店费
    private Double differcityfee;      // 每日异地费
    private Double insurancefee2perday;   // 每日不计免赔

    /**
     * Every other count and amount is boxed and stays null until set, so callers must check it
     * before unboxing it in arithmetic.
     */
    private Double priceperday;   // 每天价格
    /**
     * Stored separately from rentdays; setting one does not update the other.
     */
    private Integer days;
    private Double dayfeetotal;   // 每日费用合计

    private Integer overhours;          // 包含的超时小时数
    private Double firstdayfee;         // 首日费用
    private Double lastdayfee;          // 尾日费用

    private Double prepayfeeneed;//  预付款，押金

    /**
     * total, totalold and totalfordiscountold are separate stored values; none of them is
     * recalculated when a fee changes.
     */
    private Double total;   // 估算总价
    private Double totalold;
    private Double carfee;//基础价格
    private Double couponcode;//优惠券编码
    private Double activitybonus;//活动奖励

    private String pricetype;   // 价格模式
    /**
     * As a Boolean this has three states: true, false, or null when it was never set.
     */
    private Boolean ins2forbid; // 不计免赔禁售，true被禁售，false未被禁售。

    private Double totalfordiscountold; // 折前总价,无优惠券
    private String msg;                 // 车价汇总描述

    public String getGetcity() {
        return getcity;
    }

    public void setGetcity(String getcity) {
        this.getcity = getcity;
    }

    public String getReturncity() {
        return returncity;
    }

    public void setReturncity(String returncity) {
        this.returncity = returncity;
    }

    public String getGetplace() {
        return getplace;
    }

    public void setGetplace(String getplace) {
        this.getplace = getplace;
    }

    public String getReturnplace() {
        return returnplace;
    }

    public void setReturnplace(String returnplace) {
        this.returnplace = returnplace;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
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

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getCargroup() {
        return cargroup;
    }

    public void setCargroup(String carGroup) {
        this.cargroup = carGroup;
    }

    public Date getBegindate() {
        return begindate;
    }

    public void setBegindate(Date begindate) {
        this.begindate = begindate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public Integer getRentdays() {
        return rentdays;
    }

    public void setRentdays(Integer rentdays) {
        this.rentdays = rentdays;
    }

    /**
     * Returns null only if setLimitmiles(null) was called, because the field starts at 0.
     */
    public Integer getLimitmiles() {
        return limitmiles;
    }

    public void setLimitmiles(Integer limitmiles) {
        this.limitmiles = limitmiles;
    }

    public Double getOvertimefee() {
        return overtimefee;
    }

    public void setOvertimefee(Double overtimefee) {
        this.overtimefee = overtimefee;
    }

    public Double getOvertimefeeTotal() {
        return overtimefeeTotal;
    }

    public void setOvertimefeeTotal(Double overtimefeeTotal) {
        this.overtimefeeTotal = overtimefeeTotal;
    }

    public Double getOvermilefee() {
        return overmilefee;
    }

    public void setOvermilefee(Double overmilefee) {
        this.overmilefee = overmilefee;
    }

    public Double getInsurancefeeperday() {
        return insurancefeeperday;
    }

    public void setInsurancefeeperday(Double insurancefeeperday) {
        this.insurancefeeperday = insurancefeeperday;
    }

    public Double getServicefee() {
        return servicefee;
    }

    public void setServicefee(Double servicefee) {
        this.servicefee = servicefee;
    }

    public Double getNightfee() {
        return nightfee;
    }

    public void setNightfee(Double nightfee) {
        this.nightfee = nightfee;
    }

    public Double getDifferstorefee() {
        return differstorefee;
    }

    public void setDifferstorefee(Double differstorefee) {
        this.differstorefee = differstorefee;
    }

    public Double getDiffercityfee() {
        return differcityfee;
    }

    public void setDiffercityfee(Double differcityfee) {
        this.differcityfee = differcityfee;
    }

    public Double getInsurancefee2perday() {
        return insurancefee2perday;
    }

    public void setInsurancefee2perday(Double insurancefee2perday) {
        this.insurancefee2perday = insurancefee2perday;
    }

    public Double getPriceperday() {
        return priceperday;
    }

    public void setPriceperday(Double priceperday) {
        this.priceperday = priceperday;
    }

    public Integer getDays() {
        return days;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public Double getDayfeetotal() {
        return dayfeetotal;
    }

    public void setDayfeetotal(Double dayfeetotal) {
        this.dayfeetotal = dayfeetotal;
    }

    public Integer getOverhours() {
        return overhours;
    }

    public void setOverhours(Integer overhours) {
        this.overhours = overhours;
    }

    public Double getFirstdayfee() {
        return firstdayfee;
    }

    public void setFirstdayfee(Double firstdayfee) {
        this.firstdayfee = firstdayfee;
    }

    public Double getLastdayfee() {
        return lastdayfee;
    }

    public void setLastdayfee(Double lastdayfee) {
        this.lastdayfee = lastdayfee;
    }

    public Double getPrepayfeeneed() {
        return prepayfeeneed;
    }

    public void setPrepayfeeneed(Double prepayfeeneed) {
        this.prepayfeeneed = prepayfeeneed;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getTotalold() {
        return totalold;
    }

    public void setTotalold(Double totalold) {
        this.totalold = totalold;
    }

    public Double getCarfee() {
        return carfee;
    }

    public void setCarfee(Double carfee) {
        this.carfee = carfee;
    }

    public Double getCouponcode() {
        return couponcode;
    }

    public void setCouponcode(Double couponcode) {
        this.couponcode = couponcode;
    }

    public Double getActivitybonus() {
        return activitybonus;
    }

    public void setActivitybonus(Double activitybonus) {
        this.activitybonus = activitybonus;
    }

    public String getPricetype() {
        return pricetype;
    }

    public void setPricetype(String pricetype) {
        this.pricetype = pricetype;
    }

    /**
     * Unboxing this in a condition throws NullPointerException while it is still null.
     */
    public Boolean getIns2forbid() {
        return ins2forbid;
    }

    public void setIns2forbid(Boolean ins2forbid) {
        this.ins2forbid = ins2forbid;
    }

    public Double getTotalfordiscountold() {
        return totalfordiscountold;
    }

    public void setTotalfordiscountold(Double totalfordiscountold) {
        this.totalfordiscountold = totalfordiscountold;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

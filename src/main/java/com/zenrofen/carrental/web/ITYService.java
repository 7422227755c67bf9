/*
 * Declares the Retrofit endpoints of the member API. Each method POSTs the given request body to
 * index.php with m=memberapi and an f value naming the server function. It returns an unexecuted
 * Call whose body is converted to BaseResponse. The relative paths resolve against the base URL
 * that RetrofitUtil gives Retrofit. Every call is a POST, so RequestInterceptor adds ts and sign
 * query parameters to each one before it is sent. Callers build the body themselves.
 */
package com.zenrofen.carrental.web;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ITYService {

    /**
     * Only the f value differs between endpoints. Because the query string is part of the relative
     * path, m and f stay in the URL and the interceptor adds ts and sign beside them.
     */
    @POST("index.php?m=memberapi&f=loginkey")
    Call<BaseResponse> getVerifyCode(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=validatekey")
    Call<BaseResponse> validateKey(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=login")
    Call<BaseResponse> login(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=carPage")
    Call<BaseResponse> carPage(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=carPics")
    Call<BaseResponse> carPics(@Body okhttp3.RequestBody jsonstr);

    /**
     * The Java name differs from the server function here: carSearch calls f=search, so look up
     * endpoints by the f value, not the method name.
     */
    @POST("index.php?m=memberapi&f=search")
    Call<BaseResponse> carSearch(@Body okhttp3.RequestBody jsonstr);

    /**
     * getShopList and getCityList add a get prefix that f=shopList and f=cityList do not have.
     */
    @POST("index.php?m=memberapi&f=shopList")
    Call<BaseResponse> getShopList(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=booking")
    Call<BaseResponse> booking(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=updateUser")
    Call<BaseResponse> updateUser(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=orderlist")
    Call<BaseResponse> orderlist(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=orderfee")
    Call<BaseResponse> orderfee(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=orderCancel")
    Call<BaseResponse> orderCancel(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=pointrec")
    Call<BaseResponse> pointrec(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=couponList")
    Call<BaseResponse> couponList(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=exchange")
    Call<BaseResponse> exchange(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=closeaccount")
    Call<BaseResponse> closeaccount(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=activity")
    Call<BaseResponse> activity(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=articleList")
    Call<BaseResponse> articleList(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=cityList")
    Call<BaseResponse> getCityList(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=driverList")
    Call<BaseResponse> driverList(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=updateDriver")
    Call<BaseResponse> updateDriver(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=deleteDriver")
    Call<BaseResponse> deleteDriver(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=orderView")
    Call<BaseResponse> orderView(@Body okhttp3.RequestBody jsonstr);

    /**
     * orderDelayCheck and orderDelay are separate server functions, and both are declared with the
     * generic BaseResponse type.
     */
    @POST("index.php?m=memberapi&f=orderDelayCheck")
    Call<BaseResponse> orderDelayCheck(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=orderDelay")
    Call<BaseResponse> orderDelay(@Body okhttp3.RequestBody jsonstr);

    /**
     * These method names drop the Sign suffix: they call wxpayTradeOrderSign and
     * alipayTradeOrderSign.
     */
    @POST("index.php?m=memberapi&f=wxpayTradeOrderSign")
    Call<BaseResponse> wxpayTradeOrder(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=alipayTradeOrderSign")
    Call<BaseResponse> alipayTradeOrder(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=applyList")
    Call<BaseResponse> applyList(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=updateApply")
    Call<BaseResponse> updateApply(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=invoiceList")
    Call<BaseResponse> invoiceList(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=updateInvoice")
    Call<BaseResponse> updateInvoice(@Body okhttp3.RequestBody jsonstr);

    /**
     * Unlike getShopList, getTickets keeps its get prefix in the f value.
     */
    @POST("index.php?m=memberapi&f=getTickets")
    Call<BaseResponse> getTickets(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=ticketList")
    Call<BaseResponse> ticketList(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=cartypeCommend")
    Call<BaseResponse> cartypeCommend(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=breakruleList")
    Call<BaseResponse> breakruleList(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=freerideSearch")
    Call<BaseResponse> freerideSearch(@Body okhttp3.RequestBody jsonstr);

    @POST("index.php?m=memberapi&f=freerideBooking")
    Call<BaseResponse> freerideBooking(@Body okhttp3.RequestBody jsonstr);
}

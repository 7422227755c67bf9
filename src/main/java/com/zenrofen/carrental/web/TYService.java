/*
 * Builds JSON request bodies for a car-rental backend and sends each one asynchronously through
 * the Retrofit interface returned by RetrofitUtil. Many methods start from getBaseArgs, which
 * reads the current user from CoreHandler and adds account, smskey, userid, memberid and the fixed
 * channel id. The others build their own maps with only the keys their endpoint takes. Every
 * request map is serialized with fastjson, wrapped as an application/json RequestBody, and sent as
 * a cloned call whose result goes to a caller-supplied callback. isResSuccess interprets a parsed
 * result code, and getOrderView parses its reply itself before handing one order to a narrower
 * callback.
 */
package com.zenrofen.carrental.web;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zenrofen.carrental.model.DriverDTO;
import com.zenrofen.carrental.model.InvoiceDTO;
import com.zenrofen.carrental.model.OrderFreeDTO;
import com.zenrofen.carrental.model.OrderShortDTO;
import com.zenrofen.carrental.model.SearchInfo;
import com.zenrofen.carrental.model.UserDTO;
import com.zenrofen.carrental.model.ViewOrderDTO;
import com.zenrofen.carrental.model.WelfareDTO;
import com.zenrofen.carrental.util.CoreHandler;
import com.zenrofen.carrental.util.ZenrofenDatas;
import com.zenrofen.carrental.util.ZenrofenUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static helpers; the one field is a constant, so calls share no mutable state and may
 * be made in any order.
 */
public class TYService {

    /**
     * Sent as "sellerchannelid" by getBaseArgs and getShopList, and as "channelid" by
     * getVerifyCode.
     */
    static final int _sellerchannelid = 1003;


    /**
     * 是否返回成功
     */
    public static boolean isResSuccess(Activity activity, TYBaseResponse res) {
        // Returns true only for result code "0". A null response and any code other than "0" or
        // "3" return false with no side effects.
        boolean ret = false;
        if (res != null) {
            switch (res.getResultCode()) {
                case "0":
                    ret = true;
                    break;
                case "3":
                    // The message is replaced before the logout steps, so a caller that shows
                    // res.getResultMsg() after a false return shows the expiry text instead of the
                    // server's own.
                    res.setResultMsg("登录已过期，请重新登录！");
                    CoreHandler.exitLogin(activity);
                    CoreHandler.toLoginActivity(activity);
                    // Finishing the activity after starting the login screen closes the screen
                    // that made the expired request, so activity must be non-null whenever code
                    // "3" can arrive.
                    activity.finish();
                    break;
            }
        }
        return ret;
    }

    /**
     * 订单续租
     */
    public static void orderDelay(String oid, Date rdt, Callback<BaseResponse> cb) {
        CoreHandler.getUserInfo();
        Map<String, Object> map = getBaseArgs();

        map.put("orderid", oid);
        // orderDelayCheck builds the same body from the same two arguments, so a fee check and the
        // renewal that follows it differ only in the endpoint called.
        map.put("returndate", ZenrofenUtils.formatDatetime(rdt));

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().orderDelay(body);
        // The clone is what gets enqueued, so the method returns at once and cb later receives
        // either onResponse or onFailure from Retrofit.
        call.clone().enqueue(cb);
    }

    /**
     * 订单续租费用查询
     */
    public static void orderDelayCheck(String oid, Date rdt, Callback<BaseResponse> cb) {
        CoreHandler.getUserInfo();
        Map<String, Object> map = getBaseArgs();

        map.put("orderid", oid);
        map.put("returndate", ZenrofenUtils.formatDatetime(rdt));

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().orderDelayCheck(body);
        // Same payload as orderDelay; only the Retrofit endpoint differs.
        call.clone().enqueue(cb);
    }

    /**
     * 删除司机
     */
    public static void deleteDriver(int did, Callback<BaseResponse> cb) {
        // The user is dereferenced directly, so a logged-in user is a precondition here, unlike
        // getBaseArgs, which tolerates a null user.
        UserDTO usr = CoreHandler.getUserInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("account", usr.getAccount());
        map.put("smskey", usr.getSmskey());
        // The body carries only account, smskey and the driver id: no userid, memberid or channel
        // id.
        map.put("id", did);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().deleteDriver(body);
        call.clone().enqueue(cb);
    }

    /**
     * 司机更新
     */
    public static void updateDriver(DriverDTO cd, Callback<BaseResponse> cb) {
        UserDTO usr = CoreHandler.getUserInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("account", usr.getAccount());
        map.put("smskey", usr.getSmskey());
        // The current user's id goes under "memberid" only; no "userid" key is sent for this
        // endpoint.
        map.put("memberid", usr.getUserid());
        // The id is sent only when positive: a driver with id 12 sends "id":12, while a new
        // DriverDTO with id 0 sends no id key at all.
        if (cd.getId() > 0)
            map.put("id", cd.getId());
        map.put("driver", cd.getDriver());
        map.put("idno", cd.getIdno());
        map.put("mobile", cd.getMobile());

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().updateDriver(body);
        call.clone().enqueue(cb);
    }

    /**
     * 违章信息列表
     */
    public static void breakruleList(int pid, Callback<BaseResponse> cb) {
        Map<String, Object> map = getBaseArgs();
        // Base arguments plus the page number are the whole request.
        map.put("pageID", pid);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().breakruleList(body);
        call.clone().enqueue(cb);
    }

    /**
     * 司机列表
     */
    public static void driverList(int pid, Callback<BaseResponse> cb) {
        UserDTO usr = CoreHandler.getUserInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("account", usr.getAccount());
        map.put("smskey", usr.getSmskey());
        // Sends "userid" but not "memberid" or a channel id, since this map is built by hand
        // instead of by getBaseArgs.
        map.put("userid", usr.getUserid());
        map.put("pageID", pid);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().driverList(body);
        call.clone().enqueue(cb);
    }

    /**
     * 更新发票信息
     */
    public static void updateInvoice(InvoiceDTO inv, Callback<BaseResponse> cb) {
        Map<String, Object> map = getBaseArgs();

        // Invoice fields are copied as they are. With fastjson's default settings, null map values
        // are not written, so unset fields are simply absent from the JSON.
        map.put("orderid", inv.getOrderid());
        map.put("invoicetype", inv.getInvoicetype());
        map.put("title", inv.getTitle());
        map.put("amount", inv.getAmount());
        map.put("mobile", inv.getMobile());
        map.put("taxno", inv.getTaxno());
        map.put("email", inv.getEmail());
        map.put("recipient", inv.getRecipient());
        map.put("toaddress", inv.getToaddress());

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().updateInvoice(body);
        call.clone().enqueue(cb);
    }

    /**
     * 积分列表
     */
    public static void pointrec(int pid, Callback<BaseResponse> cb) {
        Map<String, Object> map = getBaseArgs();
        // Same shape as breakruleList and invoiceList: base arguments plus pageID.
        map.put("pageID", pid);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().pointrec(body);
        call.clone().enqueue(cb);
    }

    /**
     * 发票列表
     */
    public static void invoiceList(int pid, Callback<BaseResponse> cb) {
        Map<String, Object> map = getBaseArgs();
        map.put("pageID", pid);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().invoiceList(body);
        call.clone().enqueue(cb);
    }

    /**
     * 兑换优惠券
     */
    public static void exchange(String ticketId, Callback<BaseResponse> cb) {
        UserDTO usr = CoreHandler.getUserInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("account", usr.getAccount());
        map.put("smskey", usr.getSmskey());
        map.put("userid", usr.getUserid());
        map.put("ticketid", ticketId);
        // The count is fixed at 1, so each call asks to exchange a single ticket.
        map.put("count", 1);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().exchange(body);
        call.clone().enqueue(cb);
    }

    /**
     * 兑换券选择列表
     */
    public static void getTickets(Callback<BaseResponse> cb) {
        UserDTO usr = CoreHandler.getUserInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("account", usr.getAccount());
        map.put("smskey", usr.getSmskey());
        map.put("userid", usr.getUserid());
        // State is fixed at 1 here, whereas ticketList takes the state from its caller.
        map.put("state", 1);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().getTickets(body);
        call.clone().enqueue(cb);
    }

    /**
     * 优惠券列表
     */
    public static void couponList(int pid, Callback<BaseResponse> cb) {
        UserDTO usr = CoreHandler.getUserInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("account", usr.getAccount());
        map.put("smskey", usr.getSmskey());
        // The pid argument is the page number, and no userid is sent.
        map.put("pageID", pid);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().couponList(body);
        call.clone().enqueue(cb);
    }

    /**
     * 修改用户信息
     */
    public static void updateUser(UserDTO usr, Callback<BaseResponse> cb) {
        // Credentials come from the passed DTO, not from CoreHandler, so the DTO must already
        // carry account and smskey.
        Map<String, Object> map = new HashMap<>();
        map.put("account", usr.getAccount());
        map.put("smskey", usr.getSmskey());
        map.put("name", usr.getName());
        map.put("mobile", usr.getMobile());
        map.put("mobile2", usr.getMobile2());
        map.put("idno", usr.getIdno());
        map.put("email", usr.getEmail());
        map.put("gender", usr.getGender());
        map.put("address", usr.getAddress());

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().updateUser(body);
        call.clone().enqueue(cb);
    }

    /**
     * 根据订单号获取详情
     *
     * @param orderId 订单号
     */
    public static void getOrderView(String orderId, ZenrofenDatas.CallBack<ViewOrderDTO> callBack) {
        Map<String, Object> paramsMap = getBaseArgs();
        paramsMap.put("orderid", orderId);
        // Only the order id is added to the base arguments.
        String paramsJson = JSON.toJSONString(paramsMap);
        RequestBody body = RequestBody.create(paramsJson, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().orderView(body);
        call.clone().enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // The envelope's data field is parsed a second time as a TYResponse of
                // ViewOrderDTO. A null body passes null to fastjson, which returns null, and that
                // leads to the toast branch.
                TYResponse<ViewOrderDTO> order = JSON.parseObject(response.body() != null ? response.body().getData() : null, new TypeReference<TYResponse<ViewOrderDTO>>() {
                });
                // Success here means a parsed envelope whose own result code is "0". isResSuccess
                // is not used, so code "3" only shows its message and does not log the user out.
                if (order != null && Objects.equals(order.getResultCode(), "0")) {
                    // On code "0" with an empty or missing list, callBack is never called, so
                    // callers should not wait on it.
                    if (order.getDatas() != null && order.getDatas().size() > 0) {
                        // Only the first order in the list is delivered, and always with true.
                        // Failures never reach callBack; they end in a toast instead.
                        callBack.onResponse(true, order.getDatas().get(0));
                    }
                } else {
                    // Shows the server's message, or passes null when the body could not be
                    // parsed.
                    CoreHandler.toast(order != null ? order.getResultMsg() : null);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Network or conversion failures are only shown as a toast; callBack is not
                // invoked.
                CoreHandler.toast(t.getLocalizedMessage());
            }
        });
    }

    /**
     * 调用支付宝支付
     *
     * @param orderId 订单号
     */
    public static void alipayTradeOrder(String orderId, Callback<BaseResponse> callback) {
        // The payment request carries only the order id beyond the base arguments. Reading the
        // payment parameters from the reply is left to the callback.
        Map<String, Object> paramsMap = getBaseArgs();
        paramsMap.put("orderid", orderId);
        String paramsJson = JSON.toJSONString(paramsMap);
        RequestBody body = RequestBody.create(paramsJson, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().alipayTradeOrder(body);
        call.clone().enqueue(callback);
    }

    /**
     * 调用微信支付
     *
     * @param orderId 订单号
     */
    public static void wxpayTradeOrder(String orderId, Callback<BaseResponse> callback) {
        // Same payload as alipayTradeOrder; only the endpoint differs.
        Map<String, Object> paramsMap = getBaseArgs();
        paramsMap.put("orderid", orderId);
        String paramsJson = JSON.toJSONString(paramsMap);
        RequestBody body = RequestBody.create(paramsJson, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().wxpayTradeOrder(body);
        call.clone().enqueue(callback);
    }

    /**
     * 取消订单
     *
     * @param orderId 订单号
     */
    public static void orderCancel(String orderId, Callback<BaseResponse> callback) {
        // Same order-id payload as the payment calls, sent to the cancel endpoint.
        Map<String, Object> paramsMap = getBaseArgs();
        paramsMap.put("orderid", orderId);
        String paramsJson = JSON.toJSONString(paramsMap);
        RequestBody body = RequestBody.create(paramsJson, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().orderCancel(body);
        call.clone().enqueue(callback);
    }

    /**
     * 订单列表
     */
    public static void orderlist(String sts, String inv, int pid, Callback<BaseResponse> cb) {
        Map<String, Object> map = getBaseArgs();
        // StringUtils.isEmpty is true for both null and "", so either value omits the filter key,
        // while a string of spaces is still sent.
        if (!StringUtils.isEmpty(sts))
            map.put("instates", sts);
        if (!StringUtils.isEmpty(inv))
            map.put("invoiceflag", inv);
        // pageID is always sent, even when both filters are omitted.
        map.put("pageID", pid);


        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().orderlist(body);
        call.clone().enqueue(cb);
    }

    /**
     * 公益保险列表
     */
    public static void applyList(int uid, int id, String state, int pid, Callback<BaseResponse> cb) {
        // Built by hand: a null user is tolerated, as in getBaseArgs, but neither sellerchannelid
        // nor memberid is ever added.
        Map<String, Object> map = new HashMap<>();
        UserDTO usr = CoreHandler.getUserInfo();
        if (usr != null) {
            map.put("account", usr.getAccount());
            map.put("smskey", usr.getSmskey());
            // uid only decides whether "userid" is sent; the value sent is the current user's id,
            // so uid 5 sends the logged-in user's id rather than 5.
            if (uid > 0)
                map.put("userid", usr.getUserid());

        }
        // A non-positive id omits the key, and an empty state omits the state filter.
        if (id > 0)
            map.put("id", id);
        if (!StringUtils.isEmpty(state))
            map.put("state", state);
        map.put("pageID", pid);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().applyList(body);
        call.clone().enqueue(cb);
    }

    /**
     * 保存公益保险数据
     */
    public static void updateApply(WelfareDTO dto, Callback<BaseResponse> cb) {
        Map<String, Object> map = getBaseArgs();
        // A positive id is sent to mark an existing record; an id of 0 sends no id key.
        if (dto.getId() > 0)
            map.put("id", dto.getId());
        map.put("unitname", dto.getUnitname());
        map.put("role", dto.getRole());
        map.put("name", dto.getName());
        map.put("idno", dto.getIdno());
        map.put("mobile", dto.getMobile());
        // Dates are passed in whatever type the DTO getters return, and fastjson writes that type
        // as it is.
        map.put("begindate", dto.getBegindate());
        map.put("enddate", dto.getEnddate());

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().updateApply(body);
        call.clone().enqueue(cb);
    }



    /**
     * Returns a new HashMap on each call, so callers can add keys without affecting other
     * requests. The same user id goes under both "userid" and "memberid". With no user, the map
     * holds only "sellerchannelid".
     */
    static Map<String, Object> getBaseArgs(){
        Map<String, Object> map = new HashMap<>();
        UserDTO usr = CoreHandler.getUserInfo();
        if(usr != null){
            map.put("account", usr.getAccount());
            map.put("smskey", usr.getSmskey());
            map.put("userid", usr.getUserid());
            map.put("memberid", usr.getUserid());
        }
        map.put("sellerchannelid", _sellerchannelid);
        return map;
    }

    /**
     * 下单
     */
    public static void booking(OrderShortDTO order, Callback<BaseResponse> cb) {
        Map<String, Object> map = getBaseArgs();
        // Times and place ids are passed in whatever form OrderShortDTO holds them; no formatting
        // is done here, unlike orderDelay.
        map.put("gettime", order.getGettime());
        map.put("returntime", order.getReturntime());


        map.put("getplaceid", order.getGetplaceid());
        map.put("returnplaceid", order.getReturnplaceid());
        map.put("cartypeid", order.getCartypeid());
        map.put("drivername", order.getDrivername());
        map.put("mobile", order.getMobile());
        map.put("driverid", order.getDriverid());
        map.put("paytype", order.getPaytype());
        map.put("couponcode", order.getCouponcode());
        map.put("pointdis", order.getPointdis());
        map.put("ticketlist", order.getTicketlist());
        map.put("addservicelist", order.getAddservicelist());
        map.put("sellerticket", order.getSellerticket());
        // The two deposit flags are copied as is; a null wrapper value would be dropped from the
        // JSON under fastjson's defaults.
        map.put("freedeposit", order.getFreedeposit());
        map.put("freecardeposit", order.getFreecardeposit());
        // vip is sent only when non-empty, matching carSearch, so a booking made from a VIP search
        // can carry the same value.
        if (!StringUtils.isEmpty(order.getVip()))
            map.put("vip", order.getVip());

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().booking(body);
        call.clone().enqueue(cb);
    }

    /**
     * 查询优惠活动信息
     */
    public static void activityInfo(String gpid, String rpid, String gtime, String rtime, String ctid, Callback<BaseResponse> cb) {
        // Uses the same place, time and car-type keys as booking, so a booking request repeats the
        // keys used here.
        Map<String, Object> map = getBaseArgs();
        map.put("gettime", gtime);
        map.put("returntime", rtime);
        map.put("getplaceid", gpid);
        map.put("returnplaceid", rpid);
        map.put("cartypeid", ctid);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().activity(body);
        call.clone().enqueue(cb);
    }

    /**
     * 获取费用明细
     */
    public static void activityFee(String gpid, String rpid, String gt, String rt, String ctid, String cps, String ader, Double pd, Callback<BaseResponse> cb) {
        // Same keys as activityInfo plus coupon, added services and points discount. A null pd is
        // omitted from the JSON rather than sent as null.
        Map<String, Object> map = getBaseArgs();
        map.put("gettime", gt);
        map.put("returntime", rt);
        map.put("getplaceid", gpid);
        map.put("returnplaceid", rpid);
        map.put("cartypeid", ctid);
        map.put("couponcode", cps);
        map.put("addservicelist", ader);
        map.put("pointdis", pd);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().orderfee(body);
        call.clone().enqueue(cb);
    }

    /**
     * 查询拼车信息
     */
    public static void freerideSearch(String gct, String rct, String gt, boolean iscommend, Callback<BaseResponse> cb) {

        // City and time filters are optional and omitted when empty.
        Map<String, Object> map = getBaseArgs();
        if (!StringUtils.isEmpty(gct))
            map.put("getcity", gct);
        if (!StringUtils.isEmpty(rct))
            map.put("returncity", rct);
        if (!StringUtils.isEmpty(gt))
            map.put("gettime", gt);
        // recommend is a primitive boolean, so it is always sent, even when all filters are
        // omitted.
        map.put("recommend", iscommend);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().freerideSearch(body);
        call.clone().enqueue(cb);
    }

    /**
     * 拼车下单
     */
    public static void freerideBooking(OrderFreeDTO order, Callback<BaseResponse> cb) {
        // Same fields as booking except sellerticket, the two deposit flags and vip, none of which
        // this request sends.
        Map<String, Object> map = getBaseArgs();
        map.put("gettime", order.getGettime());
        map.put("returntime", order.getReturntime());

        map.put("getplaceid", order.getGetplaceid());
        map.put("returnplaceid", order.getReturnplaceid());
        map.put("cartypeid", order.getCartypeid());
        map.put("drivername", order.getDrivername());
        map.put("mobile", order.getMobile());
        map.put("driverid", order.getDriverid());
        map.put("paytype", order.getPaytype());
        map.put("couponcode", order.getCouponcode());
        map.put("pointdis", order.getPointdis());
        map.put("ticketlist", order.getTicketlist());
        map.put("addservicelist", order.getAddservicelist());

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().freerideBooking(body);
        call.clone().enqueue(cb);
    }

    /**
     * 推荐车型
     */
    public static void cartypeCommend(String city, Callback<BaseResponse> cb) {
        // No user or channel keys: the request carries the city alone.
        Map<String, Object> map = new HashMap<>();
        map.put("city", city);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().cartypeCommend(body);
        call.clone().enqueue(cb);
    }

    /**
     * 查询车型和门店
     */
    public static void carSearch(SearchInfo si, Callback<BaseResponse> cb) {
        Map<String, Object> map = getBaseArgs();
        map.put("getplaceid", si.getGetplaceid());
        map.put("returnplaceid", si.getReturnplaceid());
        map.put("gettime", si.getGettime());
        map.put("returntime", si.getReturntime());
        // vip is sent only when present; everything else is copied from SearchInfo unchanged.
        if (!StringUtils.isEmpty(si.getVip()))
            map.put("vip", si.getVip());

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().carSearch(body);
        call.clone().enqueue(cb);
    }

    /**
     * 城市列表
     */
    public static void getCityList(Callback<BaseResponse> cb) {
        // An empty string with the JSON media type is sent, so the endpoint gets no parameters at
        // all.
        RequestBody body = RequestBody.create("", MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().getCityList(body);
        call.clone().enqueue(cb);
    }

    /**
     * 门店列表
     */
    public static void getShopList(String city, Callback<BaseResponse> cb) {
        Map<String, Object> map = new HashMap<>();
        // Sends the channel id and city without any user credentials.
        map.put("sellerchannelid", _sellerchannelid);
        map.put("city", city);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().getShopList(body);
        call.clone().enqueue(cb);
    }

    /**
     * 文章列表
     */
    public static void articleList(String type, Integer pID, Callback<BaseResponse> cb) {
        CoreHandler.getUserInfo();
        Map<String, Object> map = new HashMap<>();
        // type is optional. A null pID, which the Integer type allows, is dropped from the JSON.
        if (!StringUtils.isEmpty(type))
            map.put("type", type);
        map.put("pageID", pID);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().articleList(body);
        call.clone().enqueue(cb);
    }

    /**
     * 兑换券列表
     */
    public static void ticketList(String state, Integer pID, Callback<BaseResponse> cb) {
        UserDTO usr = CoreHandler.getUserInfo();
        Map<String, Object> map = new HashMap<>();
        // Like closeAccount, this dereferences the user directly, so it must only be called while
        // logged in.
        map.put("account", usr.getAccount());
        map.put("smskey", usr.getSmskey());
        map.put("userid", usr.getUserid());
        map.put("state", state);
        map.put("pageID", pID);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().ticketList(body);
        call.clone().enqueue(cb);
    }

    /**
     * 获取广告ID和标题
     */
    public static void carPage(Callback<BaseResponse> cb) {
        RequestBody body = RequestBody.create("", MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().carPage(body);
        call.clone().enqueue(cb);
    }

    /**
     * 客户端获取广告图片
     */
    public static void getBanners(Callback<BaseResponse> cb) {
        RequestBody body = RequestBody.create("", MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().carPics(body);
        call.clone().enqueue(cb);
    }

    /***************************************** Account *************************************/

    /**
     * 获取手机验证码
     */
    public static void getVerifyCode(String mobile, Callback<BaseResponse> cb) {
        Map<String, Object> map = new HashMap<>();
        // The mobile number is sent as the account, and the channel id goes under "channelid", not
        // "sellerchannelid". adduser is always true.
        map.put("account", mobile);
        map.put("channelid", _sellerchannelid);
        map.put("adduser", true);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().getVerifyCode(body);
        call.clone().enqueue(cb);
    }

    /**
     * 验证SMSKey
     */
    public static void validateKey(String mobile, String key, Callback<BaseResponse> cb) {
        Map<String, Object> map = new HashMap<>();
        map.put("account", mobile);
        // Sends the same two keys as login; the two differ only in the endpoint.
        map.put("smskey", key);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().validateKey(body);
        call.clone().enqueue(cb);
    }

    /**
     * 登录
     */
    public static void login(String mobile, String pwd, Callback<BaseResponse> cb) {
        Map<String, Object> map = new HashMap<>();
        map.put("account", mobile);
        // The pwd argument is sent under "smskey", the same key validateKey uses for the SMS code.
        map.put("smskey", pwd);

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().login(body);
        call.clone().enqueue(cb);
    }

    /**
     * 注销
     */
    public static void closeAccount(Callback<BaseResponse> cb) {
        // Requires a logged-in user; the request sends the current user's own credentials and id.
        UserDTO usr = CoreHandler.getUserInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("account", usr.getAccount());
        map.put("smskey", usr.getSmskey());
        map.put("userid", usr.getUserid());

        String json = JSON.toJSONString(map);
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Call<BaseResponse> call = RetrofitUtil.getInstance().getTYService().closeaccount(body);
        call.clone().enqueue(cb);
    }

}

/*
 * Runs the booking form for one rental car. It reads a search and a car from the launching intent,
 * asks the server for a promotion, fills in price, place, time and driver fields, and keeps the
 * shown total in step with the chosen add-on services and coupons. Control runs initData, then
 * prepareOrder, loadOrder, updateOrder and recalcOrder; updateOrder runs again whenever a coupon
 * is added or removed. It also overrides the AddServiceAdapter.UpdateServiceHolder callback, and
 * the adapter is given this activity. Submitting builds an OrderShortDTO from the form, checks it,
 * may write profile changes back, then books and opens payment or order details.
 */
package com.zenrofen.carrental.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.zenrofen.carrental.R
import com.zenrofen.carrental.adapter.AddServiceAdapter
import com.zenrofen.carrental.adapter.TicketAdapter
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.ActivityDTO
import com.zenrofen.carrental.model.CarInfoDTO
import com.zenrofen.carrental.model.DriverDTO
import com.zenrofen.carrental.model.OrderResult
import com.zenrofen.carrental.model.OrderShortDTO
import com.zenrofen.carrental.model.OrderfeeDTO
import com.zenrofen.carrental.model.SearchInfo
import com.zenrofen.carrental.model.TicketDTO
import com.zenrofen.carrental.util.BroadcastHandler
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.RecyclerItemClickListener
import com.zenrofen.carrental.util.TYImageLoader
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService

import kotlinx.android.synthetic.main.activity_create_order_short.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 下单界面
 */

class CreateOrderShortActivity : BaseAppCompatActivity(), AddServiceAdapter.UpdateServiceHolder {

    /**
     * Replaced in initData from the "search" extra; the default instance only covers the time
     * before that.
     */
    private var searchInfo = SearchInfo()
    /**
     * Replaced in initData from the "car" extra; its addservices feed both the service list and
     * the local total.
     */
    private var carInfo = CarInfoDTO()
    /**
     * Lazy, so it is first built in initData, and it receives this activity as its
     * UpdateServiceHolder.
     */
    private val addServiceAdapter by lazy {
        AddServiceAdapter(this)
    }

    /**
     * Set only when the promotion lookup returns data with a non-empty couponcode; null means no
     * promotion, which hides the promotion row and makes updateOrder skip the fee request.
     */
    private var activityInfo : ActivityDTO? = null

    /**
     * Coupon deduction actually applied, capped by recalcOrder at the pre-coupon total; buildOrder
     * sends it as pointdis.
     */
    private var ticketMoney = 0.0
    /**
     * Its ticketList holds the chosen coupons: it is passed to ChooseTicketActivity as "selected",
     * grows from that screen's result and shrinks on long press.
     */
    internal val ticketAdapter by lazy { TicketAdapter() }
    override fun getContentViewId(): Int {
        return R.layout.activity_create_order_short
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ticketAdapter.setNothingText("未使用优惠券", 30)
        recycler_coupon.layoutManager = LinearLayoutManager(this)
        recycler_coupon.adapter = ticketAdapter

        // A long press offers to remove the pressed coupon, and a plain tap does nothing.
        recycler_coupon.addOnItemTouchListener(RecyclerItemClickListener(this, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onLongClick(view: View, position: Int) {
                // With an empty list the placeholder row can still be pressed, so no dialog opens
                // then.
                if (ticketAdapter.ticketList.size> 0) {
                    //pop confirm window
                    val builder = AlertDialog.Builder(this@CreateOrderShortActivity)
                    builder.setTitle("")
                    builder.setMessage("是否删除当前优惠券?")
                    builder.setPositiveButton("确定", { dialogInterface, i ->
                        ticketAdapter.ticketList.removeAt(position)
                        // Reassigning the same adapter redraws the list from the changed
                        // ticketList, and updateOrder then recomputes the total without the
                        // removed coupon.
                        recycler_coupon.adapter = ticketAdapter
                        updateOrder()
                    })
                    builder.setNegativeButton("取消", null)
                    builder.show()
                }
            }

            override fun onItemClick(view: View, position: Int) {

            }
        }))
        tv_get_order.clickWithTrigger {
            // The pickup notice page gets the cancel rule and three deposit amounts as query
            // parameters, each rounded to whole yuan by "%.0f元", so 2000.4 becomes 2000元.
            val url = StringBuilder("http://www.rental.example/index.php?m=carorder&f=booknotice&publick=tyapp")
            url.append("&cancelrule=${carInfo.cancelrule}")
            url.append("&deposit=${String.format("%.0f元", carInfo.deposit)}")
            url.append("&etcdeposit=${String.format("%.0f元", carInfo.etcdeposit)}")
            url.append("&breakrulecreditfee=${String.format("%.0f元", carInfo.breakrulecreditfee)}")
            // Any non-empty vip value adds rentcartype=W.
            if (!StringUtils.isEmpty(searchInfo.vip)) {
                url.append("&rentcartype=W")
            }
            val intent = Intent(this, WebPageActivity::class.java)
            intent.putExtra("title", "取车须知")
            intent.putExtra("url", url.toString())
            startActivity(intent)
        }

        tv_rant_order.clickWithTrigger {
            val intent = Intent(this, WebPageActivity::class.java)
            intent.putExtra("title", "预订条款")
            intent.putExtra("url", "http://www.rental.example/index.php?m=carorder&f=bookterms&publick=tyapp")
            startActivity(intent)
        }

        bt_pay.clickWithTrigger {
            applyOrder()
        }


        // The current coupons go along so the chooser can see what is already picked; the result
        // comes back under _RequestCode_Ticket.
        bt_ticket.clickWithTrigger {
            val intent =Intent(this, ChooseTicketActivity::class.java)
            intent.putExtra("selected", ticketAdapter.ticketList)
            startActivityForResult(intent, _RequestCode_Ticket)
        }

        //选择驾驶人
        tv_driver.clickWithTrigger {
            // The "choose" extra goes to DriverActivity; onActivityResult fills the driver fields
            // when it answers with code 100.
            startActivityForResult<DriverActivity>(_RequestCode_Driver, "choose" to "choose")
        }


        // Here the pay options only change the button label; buildOrder and applyOrder read which
        // one is checked.
        rd_linepay.clickWithTrigger {
            bt_pay.text = "立即支付"
        }

        rd_shoppay.clickWithTrigger {
            bt_pay.text = "确认订单"
        }
    }

    override fun initData() {
        super.initData()
        // Both casts throw if an extra is missing or of another type, so the launching screen must
        // supply "search" and "car".
        searchInfo = intent.getSerializableExtra("search") as SearchInfo
        carInfo = intent.getSerializableExtra("car") as CarInfoDTO
        addServiceAdapter.setServices(carInfo.addservices)
        recycler_addservices.layoutManager = LinearLayoutManager(this)
        recycler_addservices.adapter = addServiceAdapter

        // Must come after the two extras are read, because the request sends their place, time and
        // car type ids.
        prepareOrder()
    }


    /**
     * Asks for a promotion matching the places, times and car type. On success loadOrder runs
     * whether or not a promotion came back, but a failed call or an error result only shows a
     * toast and leaves the form unfilled.
     */
    fun prepareOrder() {
        TYService.activityInfo(searchInfo.getplaceid, searchInfo.returnplaceid, searchInfo.gettime, searchInfo.returntime, carInfo.cartypeid, object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                Toast.makeText(this@CreateOrderShortActivity, t.localizedMessage ?: "未知错误", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                // The body's data field is a JSON string that is parsed into the typed TYResponse
                // wrapper.
                val res = JSON.parseObject<TYResponse<ActivityDTO>>(response.body()?.data, object :TypeReference<TYResponse<ActivityDTO>>() {})
                if (TYService.isResSuccess(this@CreateOrderShortActivity, res)) {
                    // A response whose coupon code is empty counts as no promotion.
                    if (res.data != null && !StringUtils.isEmpty(res.data.couponcode)) {
                        activityInfo = res.data
                    }
                    loadOrder()
                } else {
                    Toast.makeText(this@CreateOrderShortActivity, res?.resultMsg ?: "未知错误", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Fills the fixed parts of the form once per screen, then hands off to updateOrder for the
     * money figures.
     */
    fun loadOrder() {
        TYImageLoader.displayImageByNet(carInfo.cartypephoto, tv_cartypephoto)
        tv_cartype.text = carInfo.brandType
        tv_carinfo.text = carInfo.carInfo

        tv_getplace.text = searchInfo.getCityName + "-" + searchInfo.getShopName
        tv_gettime.text = ZenrofenUtils.formatDateWeekTimeCN(searchInfo.getDatetime)
        tv_returnplace.text = searchInfo.returnCityName + "-" + searchInfo.returnShopName
        tv_returntime.text = ZenrofenUtils.formatDateWeekTimeCN(searchInfo.returnDatetime)

        // With overtime, e.g. days 3 and overhours 2, the label reads "3天2小时" and the overtime fee
        // is shown; otherwise the overtime row is hidden.
        if (carInfo.overhours > 0) {
            tv_days.text = "${carInfo.days}天${carInfo.overhours}小时"
            tv_overfee.text = String.format("%.0f元", carInfo.overtimefeeTotal)

        } else {
            tv_days.text = "${carInfo.days}天"
            ll_overfee.visibility = View.GONE
        }

        // Rent reads e.g. "150 x 3 = 450元", with dayfeetotal taken from the car data; the
        // insurance line instead multiplies insurancefeeperday by days here.
        tv_rentmoney.text = String.format("%.0f x %d = %.0f元", carInfo.priceperday, carInfo.days, carInfo.dayfeetotal)
        tv_basemoney.text = String.format("%.0f x %d = %.0f元", carInfo.insurancefeeperday, carInfo.days, carInfo.insurancefeeperday * carInfo.days)
        tv_servicemoney.text = String.format("%.0f元", carInfo.servicefee)

        if (activityInfo != null) {
            //活动
            tv_activity_name.text = activityInfo?.name
            tv_activity_money.text = String.format("-%.0f元", activityInfo?.activitybonus)
        } else {
            //无活动
            ll_activity.visibility = View.GONE
        }


        // Prefilled from the stored profile; the user may edit these fields, and applyOrder may
        // write the edits back.
        val userInfo = CoreHandler.getUserInfo()
        etDriver.setText(ZenrofenUtils.setEditable(userInfo.name))
        etMobile.setText(ZenrofenUtils.setEditable(userInfo.mobile))
        etPersonNo.setText(ZenrofenUtils.setEditable(userInfo.idno))

        //检查需要补充手机
        if (userInfo.point == 0 && userInfo.refereeid == 0) {
            ll_mobile2.visibility = View.VISIBLE
        } else {
            ll_mobile2.visibility = View.GONE
        }

        //付款条件
        rd_shoppay.visibility = View.GONE
        // Both pay options start hidden and are shown only for paymode 0 or 1; with any other
        // value neither is checked, so buildOrder falls back to paytype 1.
        rd_linepay.visibility = View.GONE
        if (carInfo.paymode == 0) {
            rd_shoppay.visibility = View.VISIBLE
        } else if (carInfo.paymode == 1) {
            rd_shoppay.visibility = View.VISIBLE
        }

        if (carInfo.paymode == 0) {
            rd_linepay.visibility = View.VISIBLE
        } else if (carInfo.paymode == 1) {
            rd_linepay.visibility = View.VISIBLE
        }


        //费用信息
        updateOrder()
    }

    /**
     * Joins the selected service ids with commas, e.g. insurancefee2 and oilfee2 give
     * "insurancefee2,oilfee2"; an empty selection gives an empty string.
     */
    fun getAddServiceList() : String {
        return StringUtils.join(addServiceAdapter.selecteds, ",")
    }

    /**
     * Raw sum of coupon amounts with no cap, sent to the fee request; recalcOrder applies the cap
     * on its own.
     */
    fun getPointdis() : Double {
        var points = 0.0
        for (ticket in ticketAdapter.ticketList) {
            points += ticket.amount
        }
        return points
    }

    /**
     * Computes the shown total locally: it starts from carInfo.total, adds the fees of optional
     * selected services, takes off the promotion bonus, and then takes off the coupons, capped so
     * the result never drops below zero because of them.
     */
    fun recalcOrder() {
        var totalmoney = carInfo.total
        //附加服务
        for (service in carInfo.addservices) {

            // For vip "W", the insurancefee2 service is marked required and forced into the
            // selection, so the order always sends it.
            if (searchInfo.vip == "W") {
                if (service.id == _service_insurancefee2) {
                    service.required = 1
                    if (!addServiceAdapter.selecteds.contains(_service_insurancefee2)) {
                        addServiceAdapter.selecteds.add(_service_insurancefee2)
                    }
                }
            }

            // Services with required set to a value other than 0, including one just forced, add
            // nothing to the total here.
            if (service.required == 0 && addServiceAdapter.selecteds.contains(service.id)){
                totalmoney += service.fee
            }
        }

        if (activityInfo != null) {
            totalmoney -= activityInfo!!.activitybonus
        }

        //计算虚拟币
        ticketMoney= 0.0
        for (ticket in ticketAdapter.ticketList) {
            ticketMoney += ticket.amount
        }
        // Cap example: total 80 with coupons of 50 and 50 gives ticketMoney 80 and a final total
        // of 0.
        if (ticketMoney> totalmoney) {
            ticketMoney= totalmoney
        }

        totalmoney -= ticketMoney

        tv_activity_money.text = String.format("-%.0f元", activityInfo?.activitybonus)
        // Shown rounded to whole units, so 449.6 displays as "450".
        tv_totalmoney.text = String.format("%.0f", totalmoney)
    }

    /**
     * With a promotion, the server recomputes fees from the coupon code, the selected services and
     * the raw coupon sum. Its total, totalold and activitybonus are copied into activityInfo
     * before recalcOrder runs; if the call fails, the shown total is not refreshed. Without a
     * promotion the total is only recomputed locally.
     */
    override fun updateOrder() {
        if (activityInfo != null) {
            //活动费用
            TYService.activityFee(searchInfo.getplaceid, searchInfo.returnplaceid, searchInfo.gettime, searchInfo.returntime,
                    carInfo.cartypeid, activityInfo?.couponcode, getAddServiceList(), getPointdis(), object : Callback<BaseResponse> {
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    Toast.makeText(this@CreateOrderShortActivity, t.localizedMessage ?: "未知错误", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    val res = JSON.parseObject<TYResponse<OrderfeeDTO>>(response.body()?.data, object :TypeReference<TYResponse<OrderfeeDTO>>() {})
                    if (TYService.isResSuccess(this@CreateOrderShortActivity, res)) {
                        activityInfo?.total = res.data.total
                        activityInfo?.totalold = res.data.totalold
                        activityInfo?.activitybonus = res.data.activitybonus
                        recalcOrder()
                    } else {
                        Toast.makeText(this@CreateOrderShortActivity, res?.resultMsg ?: "未知错误", Toast.LENGTH_SHORT).show()
                    }
                }
            })

        } else {
            recalcOrder()
        }
    }


    fun buildOrder() : OrderShortDTO {
        val order = OrderShortDTO()

        // Shop pay maps to paytype 0, and anything else, including nothing checked, maps to 1.
        if (rd_shoppay.isChecked) {
            order.paytype = 0
        } else {
            order.paytype = 1
        }
        order.getplaceid = searchInfo.getplaceid
        order.gettime = ZenrofenUtils.formatDatetime(searchInfo.getDatetime)
        order.returnplaceid = searchInfo.returnplaceid
        order.returntime = ZenrofenUtils.formatDatetime(searchInfo.returnDatetime)

        order.vip = searchInfo.vip

        order.cartypeid = carInfo.cartypeid
        order.addservicelist = getAddServiceList()

        //免押
        order.freedeposit = "N"
        // Both deposit-free flags are always sent as "N".
        order.freecardeposit = "N"

        //活动
        if (activityInfo != null) {
            order.couponcode = activityInfo?.couponcode
        } else {
            // An empty coupon code is sent when there is no promotion.
            order.couponcode = ""
        }

        order.drivername = etDriver.text.toString()
        order.driverid = etPersonNo.text.toString()
        order.mobile = etMobile.text.toString()
        order.sellerticket = etPlanNo.text.toString()

        //虚拟币
        val sb = StringBuilder()
        // Coupon ids are joined with commas and the trailing comma is cut off, so ids 7 and 9 give
        // "7,9"; with no coupons ticketlist keeps its default.
        for (ticket in ticketAdapter.ticketList) {
            sb.append(ticket.id).append(",")
        }
        if (sb.isNotEmpty()) {
            order.ticketlist = sb.substring(0, sb.length -1)
        }
        // Uses the capped amount from the latest recalcOrder, converted to Float.
        order.pointdis = ticketMoney.toFloat()

        return order
    }

    /**
     * Needs a non-empty driver name, id number and mobile, plus the agreement box checked; the
     * first failing check shows its toast and returns false. The plan number field is optional.
     */
    fun verifyOrder(order: OrderShortDTO) : Boolean {
        if (StringUtils.isEmpty(order.drivername) || StringUtils.isEmpty(order.driverid) || StringUtils.isEmpty(order.mobile)) {
            Toast.makeText(this, "请填写完整驾驶人信息！", Toast.LENGTH_SHORT).show()
            return false
        }

        if (!ckbAgree.isChecked) {
            Toast.makeText(this, "请先仔细阅读《预订条款》内容！", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    fun applyOrder() {
        val order = buildOrder()
        if (verifyOrder(order)) {
            val thisActivity = this
            //保存更新个人信息
            val userInfo = CoreHandler.getUserInfo()
            // The profile is written back only when the driver name equals the stored name and the
            // mobile or id number differs.
            if (userInfo.name == order.drivername) {
                if (userInfo.mobile != order.mobile || userInfo.idno != order.driverid) {
                    userInfo.mobile = order.mobile
                    userInfo.idno = order.driverid

                    CoreHandler.updateUserInfo(userInfo, null)
                }
            }


            // Booking runs right after the profile update is started and does not wait for it.
            TYService.booking(order, object : Callback<BaseResponse> {
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    Toast.makeText(this@CreateOrderShortActivity, t.localizedMessage ?: "未知错误", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    val res = JSON.parseObject<OrderResult>(response.body()?.data, object :TypeReference<OrderResult>() {})
                    if (TYService.isResSuccess(this@CreateOrderShortActivity, res)) {
                        // Sends the success notice before leaving, whichever pay option was
                        // chosen.
                        BroadcastHandler.sendNotify("com.zenrofen.type.order", "success", null)
                        // Online pay opens PaymentActivity with the parsed result and CLEAR_TOP,
                        // and this screen is not finished in that branch; shop pay shows a toast,
                        // opens ViewOrderActivity with the orderId and finishes.
                        if (rd_linepay.isChecked) {
                            //预订成功后直接跳转到支付界面
                            val intent = Intent(thisActivity, PaymentActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.putExtra("result", res)
                            thisActivity.startActivity(intent)
                        } else {
                            Toast.makeText(this@CreateOrderShortActivity, "预订成功，祝您用车愉快！", Toast.LENGTH_SHORT).show()
                            //预订成功后跳到订单详情页
                            startActivity<ViewOrderActivity>("orderId" to res?.orderId)
                            finish()
                        }
                    } else {
                        Toast.makeText(this@CreateOrderShortActivity, res?.resultMsg ?: "未知错误", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            _RequestCode_Driver -> {
                // Result code 100 means a driver was picked; any other code, such as backing out,
                // leaves the fields alone.
                if (resultCode == 100) {
                    // The cast throws if a code-100 result carries no "driver" extra.
                    val driver = data?.getSerializableExtra("driver") as DriverDTO
                    etDriver.setText(ZenrofenUtils.setEditable(driver.driver))
                    etMobile.setText(ZenrofenUtils.setEditable(driver.mobile))
                    etPersonNo.setText(ZenrofenUtils.setEditable(driver.idno))
                }
            }
            _RequestCode_Ticket -> {
                if (resultCode == 100) {
                    val ticket = data?.getSerializableExtra("ticket") as TicketDTO
                    // Each returned coupon is appended, the list is redrawn, and updateOrder
                    // recomputes the total with it included.
                    ticketAdapter.ticketList.add(ticket)
                    recycler_coupon.adapter = ticketAdapter

                    updateOrder()
                }
            }
        }
        // Called after the custom handling so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data)
    }
    companion object {

        /**
         * These request codes let onActivityResult tell the driver picker from the coupon picker.
         */
        const val _RequestCode_Driver = 1000
        const val _RequestCode_Ticket = 1001


        /**
         * Service id that recalcOrder forces on for vip "W".
         */
        const val _service_insurancefee2 = "insurancefee2"
        const val _service_oilfee2 = "oilfee2"
    }
}

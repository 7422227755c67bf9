/*
 * Builds and submits a long-rental booking from a search and a chosen car passed in the launching
 * intent. initData reads both extras and fills the add-service list, then loadOrder shows car,
 * place, time and fee details, prefills the driver fields from the stored user and ends in
 * updateOrder, which recomputes the shown total. Coupons and driver details return from
 * ChooseTicketActivity and DriverActivity through onActivityResult, and each coupon change re-runs
 * updateOrder so ticketMoney matches the list. Pressing pay runs buildOrder, verifyOrder and then
 * the booking call, opening the payment screen when the result code is "0".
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
import com.zenrofen.carrental.model.CarInfoDTO
import com.zenrofen.carrental.model.DriverDTO
import com.zenrofen.carrental.model.OrderResult
import com.zenrofen.carrental.model.OrderShortDTO
import com.zenrofen.carrental.model.SearchInfo
import com.zenrofen.carrental.model.TicketDTO
import com.zenrofen.carrental.util.BroadcastHandler
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.RecyclerItemClickListener
import com.zenrofen.carrental.util.TYImageLoader
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYService

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_create_order_long.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.startActivityForResult

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateOrderLongActivity : BaseAppCompatActivity(), AddServiceAdapter.UpdateServiceHolder {

    companion object {
        /**
         * Request codes for the two picker screens; onActivityResult acts on a reply only when its
         * result code is 100.
         */
        const val _RequestCode_Driver = 1000
        const val _RequestCode_Ticket = 1001
    }

    /**
     * Coupon discount, written only by updateOrder and read by buildOrder as pointdis. buildOrder
     * therefore relies on updateOrder having run after the last coupon change.
     */
    private var ticketMoney = 0.0
    private var searchInfo = SearchInfo()
    private var carInfo = CarInfoDTO()

    /**
     * Taken once, on first use, from the adapter's selecteds. Reading it first forces the lazy
     * feeItemAdapter to be created.
     */
    private val addServices: ArrayList<String> by lazy { feeItemAdapter.selecteds }
    private val feeItemAdapter: AddServiceAdapter by lazy { AddServiceAdapter(this) }

    internal val ticketAdapter: TicketAdapter by lazy { TicketAdapter() }

    override fun getContentViewId() = R.layout.activity_create_order_long

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Text shown in the coupon list while it has no entries.
        ticketAdapter.setNothingText("未使用优惠券", 30)
        recycler_coupon.layoutManager = LinearLayoutManager(this)
        recycler_coupon.adapter = ticketAdapter

        recycler_coupon.addOnItemTouchListener(RecyclerItemClickListener(this, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
            }

            // Long press asks for confirmation and then removes the coupon at the pressed
            // position. Assigning the adapter again rebinds the list, and updateOrder recomputes
            // the discount.
            override fun onLongClick(view: View, position: Int) {
                if (ticketAdapter.ticketList.size > 0) {
                    val builder = AlertDialog.Builder(this@CreateOrderLongActivity)
                    builder.setTitle("")
                    builder.setMessage("是否删除当前优惠券?")
                    builder.setPositiveButton("确定") { dialog, which ->
                        ticketAdapter.ticketList.removeAt(position)
                        recycler_coupon.adapter = ticketAdapter
                        updateOrder()
                    }
                    builder.setNegativeButton("取消", null)
                    builder.show()
                }
            }
        }))
        bt_pay.clickWithTrigger {
            applyOrder()
        }
        bt_ticket.clickWithTrigger {
            val intent = Intent(this@CreateOrderLongActivity, ChooseTicketActivity::class.java)
            // Sends the coupons already chosen under "selected" to the picker.
            intent.putExtra("selected", ticketAdapter.ticketList)
            startActivityForResult(intent, _RequestCode_Ticket)
        }
        tv_driver.clickWithTrigger {
            // Passes the extra "choose" to the driver list; its reply arrives under
            // _RequestCode_Driver.
            startActivityForResult<DriverActivity>(_RequestCode_Driver, "choose" to "choose")
        }
    }

    override fun initData() {
        super.initData()

        // Both casts are non-null, so the launching intent must carry "search" and "car", or the
        // cast throws.
        searchInfo = intent.getSerializableExtra("search") as SearchInfo
        carInfo = intent.getSerializableExtra("car") as CarInfoDTO

        // The services are set before the adapter is attached. loadOrder comes last because it
        // reads carInfo and searchInfo.
        feeItemAdapter.setServices(carInfo.addservices)
        recycler_addservices.layoutManager = LinearLayoutManager(this)
        recycler_addservices.adapter = feeItemAdapter
        loadOrder()
    }

    fun loadOrder() {
        TYImageLoader.displayImageByNet(carInfo.cartypephoto, tv_cartypephoto)
        tv_cartype.text = carInfo.brandType
        tv_carinfo.text = carInfo.carInfo
        tv_getplace.text = "${searchInfo.getCityName}-${searchInfo.getShopName}"
        tv_gettime.text = ZenrofenUtils.formatDateWeekTimeCN(searchInfo.getDatetime)
        tv_returnplace.text = "${searchInfo.returnCityName}-${searchInfo.returnShopName}"
        tv_returntime.text = ZenrofenUtils.formatDateWeekTimeCN(searchInfo.returnDatetime)
        tv_days.text = carInfo.days.toInt().toString()
        // The day total is shown as given, not computed: priceperday 200, days 3 and dayfeetotal
        // 600 display "200.0 x 3 = 600.0元".
        tv_rentmoney.text = "${carInfo.priceperday.toDouble()} x ${carInfo.days.toInt()} = ${carInfo.dayfeetotal.toDouble()}元"
        // The insurance total is computed here: 50 per day over 3 days shows "50.0 x 3 = 150.0元".
        tv_basemoney.text = "${carInfo.insurancefeeperday.toDouble()} x ${carInfo.days.toInt()} = ${(carInfo.insurancefeeperday * carInfo.days.toInt()).toString()}元"
        tv_servicemoney.text = "${carInfo.servicefee.toDouble()}元"

        val userInfo = CoreHandler.getUserInfo()
        etDriver.text = ZenrofenUtils.setEditable(userInfo.name)
        etMobile.text = ZenrofenUtils.setEditable(userInfo.mobile)
        etPersonNo.text = ZenrofenUtils.setEditable(userInfo.idno)

        updateOrder()
    }

    /**
     * Starts from carInfo.total, adds the fee of each service with required 0 whose id is
     * selected, then subtracts the coupon sum capped at that total. Example: total 700 plus a
     * selected optional 30 gives 730. Coupons of 50 and 800 sum to 850, which is capped at 730, so
     * 0.0 is shown.
     */
    override fun updateOrder() {
        ticketMoney = 0.0
        var total = carInfo.total
        carInfo.addservices.forEach {
            if (it.required == 0 && addServices.contains(it.id)) total += it.fee
        }
        ticketAdapter.ticketList.forEach {
            ticketMoney += it.amount.toInt()
        }
        if (ticketMoney > total) ticketMoney = total
        val money = total - ticketMoney
        tv_totalmoney.text = "$money"
    }

    fun buildOrder(): OrderShortDTO {
        // paytype 1 and the two "N" deposit flags are fixed; every other field comes from the
        // screen or the intent extras.
        val o = OrderShortDTO()
        // 请求参数
        o.paytype = 1
        o.getplaceid = searchInfo.getplaceid
        o.gettime = ZenrofenUtils.formatDatetime(searchInfo.getDatetime)
        o.returnplaceid = searchInfo.returnplaceid
        o.returntime = ZenrofenUtils.formatDatetime(searchInfo.returnDatetime)
        o.cartypeid = carInfo.cartypeid
        // Selected service ids joined with commas: ids 3 and 7 give "3,7", and no selection gives
        // an empty string.
        o.addservicelist = StringUtils.join(addServices, ",")
        o.freedeposit = "N"
        o.freecardeposit = "N"
        o.drivername = etDriver.text.toString()
        o.driverid = etPersonNo.text.toString()
        o.mobile = etMobile.text.toString()
        // 使用的优惠券列表,用逗号分隔
        val sb = StringBuilder()
        // Builds "id," per coupon, then drops the final comma. With no coupons, ticketlist is left
        // unset.
        for (dto: TicketDTO in ticketAdapter.ticketList) {
            sb.append(dto.id).append(",")
        }
        if (sb.isNotEmpty()) o.ticketlist = sb.substring(0, sb.length - 1)
        o.pointdis = ticketMoney.toFloat()
        return o
    }

    /**
     * Checks only that the three driver fields are non-empty and that the terms box is ticked. The
     * first failing check shows its toast and returns false.
     */
    fun verifyOrder(order: OrderShortDTO): Boolean {
        if (StringUtils.isEmpty(order.drivername) || StringUtils.isEmpty(order.driverid)
                || StringUtils.isEmpty(order.mobile)) {
            Toast.makeText(this@CreateOrderLongActivity, "请填写完整驾驶人信息！", Toast.LENGTH_SHORT).show()
            return false
        }
        if (!ckbAgree.isChecked) {
            Toast.makeText(this@CreateOrderLongActivity, "请先仔细阅读《预订条款》内容！", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    fun applyOrder() {
        val o = buildOrder()
        if (!verifyOrder(o)) return
        val userInfo = CoreHandler.getUserInfo()
        // When the driver name equals the stored user's name, a changed mobile or id number is
        // saved to the user profile. This happens before booking, whatever the booking outcome.
        if (userInfo.name == o.drivername) {
            if (userInfo.mobile != o.mobile || userInfo.idno != o.driverid) {
                userInfo.mobile = o.mobile
                userInfo.idno = o.driverid
                CoreHandler.updateUserInfo(userInfo, null)
            }
        }
        TYService.booking(o, object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                val resp = response.body()
                // With safe calls, a null parse result goes to the else branch, which shows
                // resultMsg or the fallback text.
                val payResult = JSON.parseObject(resp?.data, object : TypeReference<OrderResult>() {})
                if (payResult?.resultCode == "0") {
                    // Opens payment with the parsed result and broadcasts an order-success notice.
                    startActivity(Intent(this@CreateOrderLongActivity, PaymentActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("result", payResult))
                    BroadcastHandler.sendNotify("com.zenrofen.type.order", "success", null)
                } else
                    Toast.makeText(this@CreateOrderLongActivity, payResult?.resultMsg ?: "未知错误", Toast.LENGTH_SHORT).show()
            }

            // Network or conversion failure: shows the throwable's message or the fallback text.
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                Toast.makeText(this@CreateOrderLongActivity, t.localizedMessage ?: "未知错误", Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == _RequestCode_Driver && resultCode == 100) {
            // A reply with code 100 must carry "driver"; its name, mobile and id number overwrite
            // the three fields.
            val driver = data?.getSerializableExtra("driver") as DriverDTO
            etDriver.text = ZenrofenUtils.setEditable(driver.driver)
            etMobile.text = ZenrofenUtils.setEditable(driver.mobile)
            etPersonNo.text = ZenrofenUtils.setEditable(driver.idno)
        } else if (requestCode == _RequestCode_Ticket && resultCode == 100) {
            // Each returned coupon is appended to the list, and the discount is recomputed through
            // updateOrder.
            val ticketDto = data?.getSerializableExtra("ticket") as TicketDTO
            ticketAdapter.ticketList.add(ticketDto)
            recycler_coupon.adapter = ticketAdapter
            updateOrder()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}

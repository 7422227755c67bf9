/*
 * A screen that books a car for a ride-share listing, taking the search and car passed in as
 * intent extras. initData fixes the pickup and return times, fills the driver fields from the
 * stored user and calls loadOrder. loadOrder draws the car, place and date details and ends in
 * updateOrder, which shows the price from the car total plus the chosen optional services. A new
 * pickup time from the picker reruns loadOrder. The pay button builds an OrderFreeDTO, checks it,
 * may save the driver to the user profile, then posts the booking and opens payment on success.
 */
package com.zenrofen.carrental.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.zenrofen.carrental.R
import com.zenrofen.carrental.adapter.AddServiceAdapter
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.DriverDTO
import com.zenrofen.carrental.model.FCarInfoDTO
import com.zenrofen.carrental.model.OrderFreeDTO
import com.zenrofen.carrental.model.OrderResult
import com.zenrofen.carrental.model.SearchInfo
import com.zenrofen.carrental.model.TicketDTO
import com.zenrofen.carrental.util.BroadcastHandler
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.OptionsPickerHelper
import com.zenrofen.carrental.util.TYImageLoader
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYService
import kotlinx.android.synthetic.main.activity_create_order_free.*
import org.apache.commons.lang3.StringUtils
import org.apache.commons.lang3.time.DateUtils
import org.jetbrains.anko.startActivityForResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date

/**
 * 顺风车创建订单
 */
class CreateOrderFreeActivity : BaseAppCompatActivity(), AddServiceAdapter.UpdateServiceHolder {

    /**
     * Amount taken off the total in updateOrder and sent as pointdis; updateOrder resets it to
     * zero and caps it at the total, so the shown price never goes below zero.
     */
    private var ticketMoney: Double = 0.0
    /**
     * Replaced in initData by the intent extra; its two datetimes are then rewritten there and by
     * the pickup-time picker.
     */
    private var searchInfo = SearchInfo()
    private var carInfo = FCarInfoDTO()
    /**
     * Gets this activity as its UpdateServiceHolder; its selecteds set is read by both updateOrder
     * and buildOrder.
     */
    private val addServiceAdapter : AddServiceAdapter by lazy {
        AddServiceAdapter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.bt_pay.clickWithTrigger {
            applyOrder()
        }

        this.tv_driver.clickWithTrigger {
            // The chosen driver comes back through onActivityResult under _RequestCode_Driver with
            // result code 100.
            startActivityForResult<DriverActivity>(_RequestCode_Driver, Pair("choose", "choose"))
        }

        this.ll_gettime.clickWithTrigger {
            // The picker opens at the current pickup time. The chosen date is force-unwrapped, and
            // the return time stays as it was, so loadOrder recounts the days against the old
            // return time.
            OptionsPickerHelper.chooseDateTime(this, "取车时间", searchInfo.getDatetime, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    searchInfo.getDatetime = date!!
                    loadOrder()
                }
            })
        }

        this.tv_get_order.clickWithTrigger {
            // The notice URL carries this car's rules. Amounts use zero decimals plus 元, so a
            // deposit of 3000.0 becomes "3000元".
            val builder = StringBuilder()
            builder.append("http://wx.rental-service.example/index.php?m=carorder&f=booknotice&publick=tyapp")
            builder.append("&cancelrule=" + this.carInfo.cancelrule)
            builder.append("&deposit=" + String.format("%.0f元", this.carInfo.deposit))
            builder.append("&etcdeposit=" + String.format("%.0f元", this.carInfo.etcdeposit))
            builder.append("&breakrulecreditfee=" + String.format("%.0f元", this.carInfo.breakrulecreditfee))
            // rentcartype=W is added only when the search has a non-empty vip value.
            if (!StringUtils.isEmpty(this.searchInfo.vip)) {
                builder.append("&rentcartype=W")
            }
            val intent = Intent(this@CreateOrderFreeActivity, WebPageActivity::class.java)
            intent.putExtra("title", "取车须知")
            intent.putExtra("url", builder.toString())
            startActivity(intent)
        }

        this.tv_rant_order.clickWithTrigger {
            val intent = Intent(this@CreateOrderFreeActivity, WebPageActivity::class.java)
            intent.putExtra("title", "预订条款")
            intent.putExtra("url", "http://wx.rental-service.example/index.php?m=carorder&f=bookterms&publick=tyapp")
            startActivity(intent)
        }

        this.tv_free_rule.clickWithTrigger {
            val intent = Intent(this@CreateOrderFreeActivity, WebPageActivity::class.java)
            intent.putExtra("title", "顺风车规则")
            intent.putExtra("url", "http://wx.rental-service.example/index.php?m=zuche&f=rule&id=3")
            startActivity(intent)
        }
    }

    override fun initData() {
        super.initData()

        // Both extras are required: the non-null casts throw if either one is missing or has
        // another type.
        this.searchInfo = intent.getSerializableExtra("search") as SearchInfo

        val car = intent.getSerializableExtra("car") as FCarInfoDTO
        this.carInfo = car

        // Pickup is never earlier than this moment tomorrow. For example, now Monday 15:00 and
        // begindate Monday 08:00 give a pickup of Tuesday 15:00. A begindate of Friday 08:00 is
        // kept as is.
        val tomorrow = DateUtils.addDays(Date(), 1)
        if (this.carInfo.begindate < tomorrow) {
            this.searchInfo.getDatetime = tomorrow
        } else {
            this.searchInfo.getDatetime = car.begindate
        }
        // The return time always comes from the car's enddate and is not clamped.
        this.searchInfo.returnDatetime = car.enddate

        // setHours changes only the hour, so Tuesday 15:00 becomes Tuesday 10:00 with minutes and
        // seconds kept. It returns a new Date, so the result must be assigned back.
        this.searchInfo.getDatetime = DateUtils.setHours(this.searchInfo.getDatetime, 10)
        this.searchInfo.returnDatetime = DateUtils.setHours(this.searchInfo.returnDatetime, 10)

        this.addServiceAdapter.setServices(car.addservices)
        this.recycler_addservices.layoutManager = LinearLayoutManager(this)
        this.recycler_addservices.adapter = addServiceAdapter

        // The driver fields are filled once here, as loadOrder also runs after every pickup-time
        // change.
        val userInfo = CoreHandler.getUserInfo()
        this.etDriver.setText(ZenrofenUtils.setEditable(userInfo.name))
        this.etMobile.setText(ZenrofenUtils.setEditable(userInfo.mobile))
        this.etPersonNo.setText(ZenrofenUtils.setEditable(userInfo.idno))

        loadOrder()
    }

    /**
     * Redraws every field that depends on the car or the two datetimes, then recomputes the price,
     * so it is safe to call again after a time change.
     */
    fun loadOrder() {
        TYImageLoader.displayImageByNet(this.carInfo.cartypephoto, this.tv_cartypephoto)
        this.tv_cartype.text = this.carInfo.brandType
        this.tv_carinfo.text = this.carInfo.carInfo
        this.tv_days.text = ZenrofenUtils.getCarDays(this.searchInfo.getDatetime, this.searchInfo.returnDatetime)

        this.tv_miles.text = "限" + this.carInfo.miles + "公里"

        this.tv_getplace.text = this.carInfo.getcity + "-" + this.carInfo.getplace
        this.tv_getdate.text = ZenrofenUtils.formatMonthDayCN(this.searchInfo.getDatetime)
        this.tv_getweektime.text = ZenrofenUtils.formatWeekTime(this.searchInfo.getDatetime)

        this.tv_returnplace.text = this.carInfo.returncity + "-" + this.carInfo.returnplace
        this.tv_returndate.text = ZenrofenUtils.formatMonthDayCN(this.searchInfo.returnDatetime)
        this.tv_returnweektime.text = ZenrofenUtils.formatWeekTime(this.searchInfo.returnDatetime)

        // The services section is only hidden here and nothing shown makes it visible again.
        if (this.carInfo.addservices.size == 0) {
            this.ll_services.visibility = View.GONE
        }

        updateOrder()
    }

    /**
     * Starts from carInfo.total and adds the fee of each service that has required == 0 and whose
     * id is selected. For example, a total of 300 with a selected optional service at 50 and an
     * unselected one at 20 gives 350. It is shown rounded with no decimals.
     */
    override fun updateOrder() {
        ticketMoney = 0.0

        var total = this.carInfo.total
        for (item in this.carInfo.addservices) {
            if (item.required == 0 && this.addServiceAdapter.selecteds.contains(item.id)) {
                total += item.fee
            }
        }

        if (ticketMoney > total) {
            ticketMoney = total
        }

        val money = total - ticketMoney
        this.tv_total.text = String.format("%.0f", money)
    }

    fun buildOrder(): OrderFreeDTO {
        val data = OrderFreeDTO()

        // The pay type is always 1 for this booking.
        data.paytype = 1
        data.getplaceid = this.carInfo.getplaceid
        data.gettime = ZenrofenUtils.formatDatetime(this.searchInfo.getDatetime)
        data.returnplaceid = this.carInfo.returnplaceid
        data.returntime = ZenrofenUtils.formatDatetime(this.searchInfo.returnDatetime)
        data.cartypeid = this.carInfo.cartypeid

        // The selected service ids are joined by commas, so ids 3 and 7 give "3,7".
        data.addservicelist = StringUtils.join(addServiceAdapter.selecteds, ",")

        // Driver fields are taken as typed, not trimmed, so blank spaces pass the emptiness check
        // in verifyOrder.
        data.drivername = this.etDriver.text.toString()
        data.driverid = this.etPersonNo.text.toString()
        data.mobile = this.etMobile.text.toString()

        val builder = StringBuilder()
        if (builder.length > 0) {
            data.ticketlist = builder.substring(0, builder.length - 1)
        }
        // Uses the ticketMoney left by the last updateOrder.
        data.pointdis = ticketMoney.toFloat()
        return data
    }

    /**
     * Checks run in order and stop at the first failure with a toast: first the three driver
     * fields, then the terms checkbox.
     */
    fun verifyOrder(order: OrderFreeDTO): Boolean {
        if (StringUtils.isEmpty(order.drivername) || StringUtils.isEmpty(order.driverid) || StringUtils.isEmpty(order.mobile)) {
            Toast.makeText(this, "请填写完整驾驶人信息！", Toast.LENGTH_SHORT).show()
            return false
        }

        if (!this.ckbAgree.isChecked) {
            Toast.makeText(this, "请先仔细阅读《预订条款》内容！", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    fun applyOrder() {
        val order = buildOrder()
        if (!verifyOrder(order)) {
            return
        }

        // 保存默认驾驶人
        val user = CoreHandler.getUserInfo()
        // The profile is updated only when the driver name equals the stored name and the mobile
        // or ID number differs. Another name leaves the profile untouched.
        if (user.name == order.drivername) {
            if (user.mobile != order.mobile || user.idno != order.driverid) {
                user.mobile = order.mobile
                user.idno = order.driverid
                CoreHandler.updateUserInfo(user, null)
            }
        }

        // The request runs asynchronously, and its result is handled only in the callbacks below.
        TYService.freerideBooking(order, object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                Toast.makeText(this@CreateOrderFreeActivity, t.localizedMessage ?: "未知错误", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                val res = response.body()
                // The body's data string is parsed into an OrderResult, and TYService.isResSuccess
                // decides success. On failure its resultMsg, or a fallback text, is shown.
                val result = JSON.parseObject<OrderResult>(res?.data, object: TypeReference<OrderResult>() {})
                if (TYService.isResSuccess(this@CreateOrderFreeActivity, result)) {
                    // Other screens are notified of the new order before the payment screen opens.
                    BroadcastHandler.sendNotify("com.zenrofen.type.order", "success", null)

                    val intent = Intent(this@CreateOrderFreeActivity, PaymentActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.putExtra("result", result)
                    startActivity(intent)
                } else {
                    Toast.makeText(this@CreateOrderFreeActivity, result?.resultMsg ?: "未知错误", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only result code 100 counts as a selection; any other code leaves the fields as they
        // are. A selection overwrites all three driver fields.
        if (requestCode == _RequestCode_Driver && resultCode == 100) {
            val driver = data?.getSerializableExtra("driver") as DriverDTO
            this.etDriver.setText(ZenrofenUtils.setEditable(driver.driver))
            this.etMobile.setText(ZenrofenUtils.setEditable(driver.mobile))
            this.etPersonNo.setText(ZenrofenUtils.setEditable(driver.idno))
        } else if (requestCode == _RequestCode_Ticket && resultCode == 100) {
            val ticket = data?.getSerializableExtra("ticket") as TicketDTO

            // Recomputes the displayed price after returning from the ticket screen.
            updateOrder()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getContentViewId(): Int = R.layout.activity_create_order_free



    /**
     * Request codes that tell the two screens apart when their results come back in
     * onActivityResult.
     */
    companion object {
        const val _RequestCode_Driver = 1000
        const val _RequestCode_Ticket = 1001
    }
}

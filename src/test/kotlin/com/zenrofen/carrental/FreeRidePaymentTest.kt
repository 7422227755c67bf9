/*
 * Drives the free-ride flow against the test server through the TestApp helpers: the ride list
 * filtered by cities and date, booking a ride, then paying by WeChat or Alipay. The private
 * helpers chain the screens. openRide goes from home to the list, through both city choosers and
 * onto the first ride. book adds the ID number and the terms tick and presses pay. The order
 * handed to PaymentActivity is then traced into the Service tab's list. Each step fetches the
 * screen its caller started last, so the helpers must be called in the order the app opens
 * screens. WeChat answers travel through the SDK's own message intent rather than being set on the
 * entry activity directly.
 */
package com.zenrofen.carrental

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelpay.PayResp
import com.zenrofen.carrental.TestApp.click
import com.zenrofen.carrental.TestApp.failing
import com.zenrofen.carrental.TestApp.next
import com.zenrofen.carrental.TestApp.pick
import com.zenrofen.carrental.TestApp.returnResult
import com.zenrofen.carrental.TestApp.row
import com.zenrofen.carrental.TestApp.server
import com.zenrofen.carrental.TestApp.settle
import com.zenrofen.carrental.TestApp.tab
import com.zenrofen.carrental.TestApp.text
import com.zenrofen.carrental.TestApp.toast
import com.zenrofen.carrental.TestApp.type
import com.zenrofen.carrental.activity.ChooseCartypeFreeActivity
import com.zenrofen.carrental.activity.ChooseCityActivity
import com.zenrofen.carrental.activity.CreateOrderFreeActivity
import com.zenrofen.carrental.activity.LoginActivity
import com.zenrofen.carrental.activity.PaymentActivity
import com.zenrofen.carrental.activity.ViewOrderActivity
import com.zenrofen.carrental.activity.WebPageActivity
import com.zenrofen.carrental.model.OrderResult
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.wxapi.WXPayEntryActivity
import com.zenrofen.carrental.wxapi.WxpayHandler
import java.time.Duration
import java.util.Date
import org.apache.commons.lang3.time.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class FreeRidePaymentTest {

    // hot cities in ChooseCityActivity, in the server's order
    private val sanya = 0
    private val haikou = 1
    private val guangzhou = 2
    private val shenzhen = 3

    /**
     * Today plus `days` calendar days, at the current time of day. The picker's first option
     * counts days the same way: options1 5 is shown as formatDate(day(5)).
     */
    private fun day(days: Int): Date = DateUtils.addDays(Date(), days)

    /**
     * The row `city` of the hot list is tapped, and returnResult carries the chooser's answer back
     * to the list screen, which then shows and filters by that city.
     */
    private fun chooseCity(list: ChooseCartypeFreeActivity, field: Int, city: Int) {
        click(list, field)
        val cities = next(list, ChooseCityActivity::class.java)
        TestApp.tapRow(cities.findViewById(R.id.recycler_hotcity), city)
        returnResult(cities, list)
    }

    /** Home's free-ride entry, the two cities, then the first ride of the list. */
    private fun openRide(main: MainActivity, from: Int, to: Int): CreateOrderFreeActivity {
        click(main, R.id.bt_free)
        val list = next(main, ChooseCartypeFreeActivity::class.java)
        chooseCity(list, R.id.ll_getcity, from)
        chooseCity(list, R.id.ll_returncity, to)
        // Tapping a ride starts a request, so settle lets it finish before the booking screen is
        // looked up.
        row(list.findViewById(R.id.recycler_cartype), 0).performClick()
        settle()
        return next(list, CreateOrderFreeActivity::class.java)
    }

    /** A member signed in who has looked at the Service tab's orders once. */
    private fun signedInWithOrderList(): MainActivity {
        val main = TestApp.launchSignedIn()
        tab(main, R.id.tab_service)
        tab(main, R.id.tab_home)
        return main
    }

    /** Payment has opened the order view for the order and closed. */
    private fun assertOpensOrder(payment: PaymentActivity, order: OrderResult) {
        // The order view must get the same orderId as the payment result. isFinishing shows that
        // payment closed itself rather than staying under the order view.
        assertEquals(order.orderId, next(payment, ViewOrderActivity::class.java).intent.getStringExtra("orderId"))
        assertTrue(payment.isFinishing)
    }

    /** Books the first ride between the cities with the member as the driver. */
    private fun book(main: MainActivity, from: Int, to: Int): PaymentActivity {
        val booking = openRide(main, from, to)
        type(booking, R.id.etPersonNo, "460200199001011234")
        booking.findViewById<CheckBox>(R.id.ckbAgree).isChecked = true
        click(booking, R.id.bt_pay)
        return next(booking, PaymentActivity::class.java)
    }

    /**
     * The booking screen hands the created order over as a serializable extra. A missing or
     * differently typed extra makes this cast throw.
     */
    private fun orderOf(payment: PaymentActivity) = payment.intent.getSerializableExtra(PaymentActivity._Key_Result) as OrderResult

    /** The status the Service tab's new-orders list shows for the order, the newest one. */
    private fun listedState(main: MainActivity, order: OrderResult): String {
        // The list is read by position, so the order number is checked first to prove that row 0
        // is this order before its status is trusted.
        tab(main, R.id.tab_service)
        val newest = row(main.findViewById(R.id.recycler_service), 0)
        assertEquals(order.orderNo, text(newest, R.id.tv_orderNo))
        return text(newest, R.id.tv_status)
    }

    /** WeChat's pay answer as it reaches the app: the SDK's own message intent for the entry screen. */
    private fun wechatAnswers(errCode: Int): WXPayEntryActivity {
        val app = RuntimeEnvironment.getApplication()
        // The WeChat SDK uses errCode 0 for success and -2 for a user cancel. The tests send both.
        val resp = PayResp()
        resp.errCode = errCode
        val args = MMessageActV2.Args()
        args.targetPkgName = app.packageName
        args.targetClassName = WXPayEntryActivity::class.java.name
        args.bundle = Bundle().also { resp.toBundle(it) }
        // send only starts an activity. Under Robolectric that start is recorded rather than run,
        // so the intent is taken back from the application's shadow.
        assertTrue(MMessageActV2.send(app, args))
        val intent = shadowOf(app).nextStartedActivity
            .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        // The entry screen is built straight from that intent. setup runs it through create, start
        // and resume, and settle lets its handling finish.
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get()
        settle()
        return entry
    }

    @Test
    fun freeRideListFiltersByCitiesAndDateAndSignsInBeforeBooking() {
        val main = TestApp.launch()
        click(main, R.id.bt_free)
        val list = next(main, ChooseCartypeFreeActivity::class.java)
        assertEquals("取车城市", text(list, R.id.tv_filter_getcity))
        assertEquals("取车时间", text(list, R.id.tv_filter_gettime))
        val rides = list.findViewById<RecyclerView>(R.id.recycler_cartype)
        // With no filter set, the search returns more than three rides.
        assertTrue(rides.adapter!!.itemCount > 3)

        chooseCity(list, R.id.ll_getcity, sanya)
        chooseCity(list, R.id.ll_returncity, haikou)
        click(list, R.id.ll_gettime)
        // options1 is days ahead and options2 a half-hour slot. Only the day appears in the filter
        // field.
        pick(mapOf("options1" to 5, "options2" to 20))
        assertEquals("三亚", text(list, R.id.tv_filter_getcity))
        assertEquals("海口", text(list, R.id.tv_filter_returncity))
        assertEquals(ZenrofenUtils.formatDate(day(5)), text(list, R.id.tv_filter_gettime))
        // Only one ride matches Sanya to Haikou on that day, so row 0 is that ride.
        assertEquals(1, rides.adapter!!.itemCount)
        val ride = row(rides, 0)
        assertEquals("大众朗逸1.5L自动|三厢5座", text(ride, R.id.tv_carinfo))
        assertEquals("三亚", text(ride, R.id.tv_getcity))
        assertEquals("海口", text(ride, R.id.tv_returncity))
        assertEquals("限租3天", text(ride, R.id.tv_limit))
        assertEquals("31元", text(ride, R.id.tv_money))

        // The member is not signed in, so the tap opens login first. After signing in, the booking
        // screen is started by the list, not by the login screen.
        ride.performClick()
        settle()
        TestApp.signIn(next(list, LoginActivity::class.java))
        val booking = next(list, CreateOrderFreeActivity::class.java)
        assertEquals("三亚-三亚火车站店", text(booking, R.id.tv_getplace))

        // A date 20 days ahead matches no ride. The adapter then holds one placeholder row with
        // the empty message, which is why the count is still one.
        click(list, R.id.ll_gettime)
        pick(mapOf("options1" to 20, "options2" to 20))
        assertEquals(1, rides.adapter!!.itemCount)
        assertEquals("暂无符合条件的顺风车，请换个城市或日期试试~", text(row(rides, 0), R.id.tv_nothing))
    }

    @Test
    fun moreOnHomeFreeRideCardOpensTheList() {
        val main = TestApp.launch()
        click(main, R.id.bt_freemore)
        // the search's reply is awaited before the list is read
        val list = next(main, ChooseCartypeFreeActivity::class.java).also { TestApp.settle() }
        assertTrue(list.findViewById<RecyclerView>(R.id.recycler_cartype).adapter!!.itemCount > 3)
    }

    @Test
    fun bookingAFreeRideWithServicesAndADriverOpensPayment() {
        val main = signedInWithOrderList()
        val booking = openRide(main, haikou, sanya)
        assertEquals("本田雅阁", text(booking, R.id.tv_cartype))
        assertEquals("1.5T自动|三厢5座", text(booking, R.id.tv_carinfo))
        assertEquals("限500公里", text(booking, R.id.tv_miles))
        assertEquals("海口-海口美兰机场店", text(booking, R.id.tv_getplace))
        assertEquals("三亚-三亚凤凰机场店", text(booking, R.id.tv_returnplace))
        // Slot 20 is 20 × 30 minutes = 10:00. The return date is not picked here: the screen sets
        // it to day 5, four days after a day-1 pick-up.
        click(booking, R.id.ll_gettime)
        pick(mapOf("options1" to 1, "options2" to 20))
        assertEquals(ZenrofenUtils.formatMonthDayCN(day(1)), text(booking, R.id.tv_getdate))
        assertTrue(text(booking, R.id.tv_getweektime).endsWith("10:00"))
        assertEquals(ZenrofenUtils.formatMonthDayCN(day(5)), text(booking, R.id.tv_returndate))
        assertEquals("4天", text(booking, R.id.tv_days))

        // the required cleaning fee is in the total and stays; the fuel package adds 150
        val services = booking.findViewById<RecyclerView>(R.id.recycler_addservices)
        assertEquals("整备清洁费（必选）", text(row(services, 0), R.id.tv_feename))
        assertEquals("40", text(booking, R.id.tv_total))
        row(services, 0).performClick()
        assertEquals("40", text(booking, R.id.tv_total))
        assertEquals("油费套餐", text(row(services, 3), R.id.tv_feename))
        row(services, 3).performClick()
        assertEquals("190", text(booking, R.id.tv_total))

        TestApp.chooseNewDriver(booking, "王小明", "13900001111")
        assertEquals("王小明", text(booking, R.id.etDriver))
        assertEquals("13900001111", text(booking, R.id.etMobile))
        assertEquals("460200199001011234", text(booking, R.id.etPersonNo))

        booking.findViewById<CheckBox>(R.id.ckbAgree).isChecked = true
        // The pay-by time is 30 minutes after booking, shown to the minute. The expected text is
        // therefore built from the times before and after the click, so crossing a minute boundary
        // during the request still matches one of them.
        val booked = Date()
        click(booking, R.id.bt_pay)
        val payment = next(booking, PaymentActivity::class.java)
        assertTrue(booking.isFinishing)
        val order = orderOf(payment)
        assertEquals("订单编号：" + order.orderNo, text(payment, R.id.tv_orderNo))
        assertEquals("190元", text(payment, R.id.tv_orderMoney))
        val payBy = listOf(booked, Date()).map { "请在" + ZenrofenUtils.formatTime(DateUtils.addMinutes(it, 30)) + "分前完成支付确保订单成功" }
        assertTrue(text(payment, R.id.tv_lastInfo) in payBy)
        // The Service tab lists the new order as awaiting payment.
        assertEquals("待支付", listedState(main, order))
    }

    @Test
    fun bookingPagesAndChecks() {
        val main = TestApp.launchSignedIn()
        val booking = openRide(main, haikou, sanya)
        // Each link opens a web page whose toolbar title matches the link. Only the pick-up
        // notice's URL is checked, and it carries the ride's deposit as a query value.
        for ((id, title) in listOf(R.id.tv_get_order to "取车须知", R.id.tv_rant_order to "预订条款", R.id.tv_free_rule to "顺风车规则")) {
            click(booking, id)
            val page = next(booking, WebPageActivity::class.java)
            assertEquals(title, page.findViewById<Toolbar>(R.id.toolbar).title)
            val url = shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl
            if (id == R.id.tv_get_order) assertTrue(url, url.contains("f=booknotice") && url.contains("&deposit=5000元"))
        }

        TestApp.chooseSelfAsDriverThenPayRefused(booking)
        booking.findViewById<CheckBox>(R.id.ckbAgree).isChecked = true

        // a pick-up after the ride's return is refused by the server
        click(booking, R.id.ll_gettime)
        pick(mapOf("options1" to 20, "options2" to 20))
        click(booking, R.id.bt_pay)
        // The server's refusal only shows a toast, and the booking screen stays open.
        assertEquals("请选择正确的取车和还车时间", toast())
        assertFalse(booking.isFinishing)
        // the member's own ID number was kept as the default driver's
        assertEquals("460200199001011234", server.profile(CoreHandler.getUserInfo().mobile)!!["idno"])
    }

    @Test
    fun payingWithoutAPaymentAppLeavesTheOrderUnpaid() {
        val main = signedInWithOrderList()
        val payment = book(main, guangzhou, sanya)
        val order = orderOf(payment)

        // With no usable WeChat client, the pay button ends in a toast asking to update it.
        click(payment, R.id.tv_payment)
        assertEquals("请更新微信客户端", toast())
        assertEquals("wx0000000000000000", WxpayHandler.APP_ID)   // the sign string's app id, for WXPayEntryActivity

        click(payment, R.id.rb_alipay)
        // the SDK answers a call within 3 s of its last one (by the clock) as a repeated request
        ShadowSystemClock.advanceBy(Duration.ofDays(1))
        click(payment, R.id.tv_payment)
        // Alipay's answer comes after the click returns, so the toast is polled until it differs
        // from the earlier WeChat message.
        TestApp.waitFor("Alipay's answer") { toast() != "请更新微信客户端" }
        assertEquals("系统繁忙，请稍后再试", toast())
        // A busy answer leaves payment open and the order still unpaid in the list.
        assertFalse(payment.isFinishing)
        assertEquals("待支付", listedState(main, order))

        // The order button leaves payment for the order view without paying.
        click(payment, R.id.tv_order)
        assertOpensOrder(payment, order)
    }

    @Test
    fun wechatAnswerReachesPayment() {
        val main = signedInWithOrderList()
        val payment = book(main, shenzhen, guangzhou)
        val order = orderOf(payment)

        // A cancel closes the entry screen with an error toast, while the payment screen stays
        // open for another try.
        val cancelled = wechatAnswers(-2)
        assertTrue(cancelled.isFinishing)
        assertEquals("支付错误!", toast())
        assertFalse(payment.isFinishing)

        server.setOrderState(order.orderId, "N")   // the provider told the server it was paid
        // With errCode 0, payment opens the order view and closes. The list then shows the state
        // set on the server just above.
        wechatAnswers(0)
        assertOpensOrder(payment, order)
        assertEquals("新订单", listedState(main, order))
    }

    @Test
    fun failedPaySignBookingAndSearchShowAMessage() {
        val main = TestApp.launchSignedIn()
        val payment = book(main, guangzhou, sanya)
        // The sign request fails for WeChat first, then again after switching the method to
        // Alipay.
        failing("wxpayTradeOrderSign") { click(payment, R.id.tv_payment) }
        click(payment, R.id.rb_alipay)
        failing("alipayTradeOrderSign") { click(payment, R.id.tv_payment) }

        val booking = openRide(main, haikou, sanya)
        type(booking, R.id.etPersonNo, "460200199001011234")
        booking.findViewById<CheckBox>(R.id.ckbAgree).isChecked = true
        // Booking and the ride search fail too. The search runs from home, so the list screen's
        // first request is the one that fails.
        failing("freerideBooking") { click(booking, R.id.bt_pay) }
        failing("freerideSearch") { click(main, R.id.bt_free); next(main, ChooseCartypeFreeActivity::class.java); settle() }
    }
}

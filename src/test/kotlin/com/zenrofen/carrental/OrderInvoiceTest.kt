/*
 * Robolectric tests for orders and invoices: booking through Home's short-rental screens, the 服务
 * tab's new and old order lists, the order view's actions in each state, cancelling, extending,
 * and applying for invoices. book() drives the booking screens and returns the order id taken from
 * the intent that the pay button starts. The tests then move that order through states with
 * server.setOrderState and reopen it with open(), which reloads the list first. shown() reduces
 * the visible action views to one list, so each state's buttons are checked in a single assertion.
 * Expected dates come from day(), which formats the default rental time with the pattern the order
 * view is expected to print.
 */
package com.zenrofen.carrental

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zenrofen.carrental.TestApp.click
import com.zenrofen.carrental.TestApp.failing
import com.zenrofen.carrental.TestApp.confirm
import com.zenrofen.carrental.TestApp.dialog
import com.zenrofen.carrental.TestApp.next
import com.zenrofen.carrental.TestApp.rows
import com.zenrofen.carrental.TestApp.server
import com.zenrofen.carrental.TestApp.settle
import com.zenrofen.carrental.TestApp.tab
import com.zenrofen.carrental.TestApp.tap
import com.zenrofen.carrental.TestApp.text
import com.zenrofen.carrental.TestApp.toast
import com.zenrofen.carrental.TestApp.type
import com.zenrofen.carrental.activity.ChooseCartypeShortActivity
import com.zenrofen.carrental.activity.ChooseTicketActivity
import com.zenrofen.carrental.activity.CreateOrderShortActivity
import com.zenrofen.carrental.activity.InvoiceApplyActivity
import com.zenrofen.carrental.activity.InvoiceHistoryActivity
import com.zenrofen.carrental.activity.LoginActivity
import com.zenrofen.carrental.activity.OrderInvoiceActivity
import com.zenrofen.carrental.activity.PaymentActivity
import com.zenrofen.carrental.activity.ViewOrderActivity
import com.zenrofen.carrental.fragment.ServiceFragment
import com.zenrofen.carrental.fragment.ServiceListFragment
import com.zenrofen.carrental.model.OrderResult
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock

// a screen taller than the default, so that TestApp.pullUp's drag (from y = 450) starts on the order lists
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner::class)
class OrderInvoiceTest {

    /** Books the first car of Home's short-rental search through the app's screens; the order's id. */
    private fun book(main: MainActivity, online: Boolean = false, coupon: Boolean = false): String {
        // Home is selected first so that its rent button can be found on the main screen.
        tab(main, R.id.tab_home)
        tap(main.findViewById(R.id.bt_rent))
        val choose = next(main, ChooseCartypeShortActivity::class.java)
        settle()
        // Picks the first car type in the results.
        choose.findViewById<RecyclerView>(R.id.recycler_cartype).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val create = next(choose, CreateOrderShortActivity::class.java)
        settle()
        type(create, R.id.etPersonNo, "460200199001011234")
        if (coupon) {
            click(create, R.id.bt_ticket)
            val tickets = next(create, ChooseTicketActivity::class.java)
            settle()
            // Takes the first coupon and hands it back to the booking form.
            TestApp.tapRow(tickets.findViewById(R.id.recycler_coupon), 0)
            TestApp.returnResult(tickets, create)
        }
        create.findViewById<CheckBox>(R.id.ckbAgree).isChecked = true
        // Chooses online or in-shop payment, which decides where the id is read below.
        tap(create.findViewById(if (online) R.id.rd_linepay else R.id.rd_shoppay))
        click(create, R.id.bt_pay)
        val started = shadowOf(create).nextStartedActivity
        // Online payment starts a screen that carries an OrderResult under "result", while in-shop
        // payment passes the id as the "orderId" string. A missing extra fails the test.
        return if (online) (started.getSerializableExtra("result") as OrderResult).orderId else started.getStringExtra("orderId")!!
    }

    /** The 服务 tab's list of new (W,N,P,G,R) or old (O,A) orders. */
    private fun orders(main: MainActivity, old: Boolean = false): View =
        (tab(main, R.id.tab_service) as ServiceFragment).childFragmentManager.fragments.filterIsInstance<ServiceListFragment>()
            .first { it.instates == if (old) ServiceListFragment._States_Old else ServiceListFragment._States_New }.requireView()

    /** Opens the order in the first row of the 服务 tab's new (or old) orders, as reloaded now. */
    private fun open(main: MainActivity, old: Boolean = false): ViewOrderActivity {
        val list = orders(main, old)
        // The reload puts the newest order in the first row, so row 0 is the order just booked.
        TestApp.pullDown(list.findViewById(R.id.refresh_service))
        // The click goes to the row's order-number view, not the row itself.
        list.findViewById<RecyclerView>(R.id.recycler_service).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_order).performClick()
        return next(main, ViewOrderActivity::class.java).also { settle() }
    }

    /**
     * Lists the visible action views in a fixed order, so a new order gives [ll_cancel,
     * tv_get_order].
     */
    private fun shown(activity: ViewOrderActivity) =
        listOf(R.id.ll_cancel, R.id.bt_payment, R.id.bt_apply, R.id.bt_update, R.id.tv_get_order)
            .filter { activity.findViewById<View>(it).visibility == View.VISIBLE }

    /**
     * Inside this class this member is called instead of the imported TestApp.dialog. It casts the
     * latest dialog to AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * The pattern includes the weekday (E) and uses the default locale.
     */
    private val cn = SimpleDateFormat("yyyy年MM月dd日 E HH:mm")

    /** Home's default rental: tomorrow 10:00, plus the given days and hours. */
    private fun day(days: Int, hour: Int = 10) = cn.format(Calendar.getInstance().apply {
        // day(0) is tomorrow at 10:00, day(2) is three days from today at 10:00, and day(2, 15) is
        // the same day at 15:00.
        add(Calendar.DATE, 1 + days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0)
    }.time)

    @Test
    fun serviceTabAsksToSignInThenListsOrdersPageByPage() {
        val main = TestApp.launch()
        // Choosing 服务 while signed out starts the login screen.
        tab(main, R.id.tab_service)
        // Drains every started activity and keeps the last one. last() throws if nothing was
        // started.
        val login = generateSequence { shadowOf(main).nextStartedActivity }.last()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        TestApp.signIn(Robolectric.buildActivity(LoginActivity::class.java, login).setup().get())

        // each booking reloads the list; the shop has them back (R), which frees the cars
        val ids = (1..6).map { book(main).also { id -> server.setOrderState(id, "R") } }
        val new = orders(main)
        val newRows = new.findViewById<RecyclerView>(R.id.recycler_service)
        // The first page holds the five newest orders, and each order number ends in its id.
        assertEquals(ids.reversed().take(5), rows(newRows, R.id.tv_orderNo).map { it.takeLast(4) })
        TestApp.pullUp(new.findViewById(R.id.refresh_service))
        // Pulling up adds the oldest order, for all six.
        assertEquals(ids.reversed(), rows(newRows, R.id.tv_orderNo).map { it.takeLast(4) })

        server.setOrderState(ids[0], "O")
        TestApp.pullDown(new.findViewById(R.id.refresh_service))
        // The order set to O leaves the new list on reload, and the other five show as returned.
        assertEquals(List(5) { "已还车" }, rows(newRows, R.id.tv_status))
        val oldRows = orders(main, old = true).findViewById<RecyclerView>(R.id.recycler_service)
        // The old list has not been reloaded, so it is still empty.
        assertEquals(0, oldRows.adapter!!.itemCount)
        server.setOrderState(ids[1], "O")
        // The refresh button reloads both lists: the two O orders show as 已结算 and four orders stay
        // new.
        tap(main.findViewById(R.id.bt_refresh))
        assertEquals(listOf("已结算", "已结算"), rows(oldRows, R.id.tv_status))
        assertEquals(4, newRows.adapter!!.itemCount)
    }

    @Test
    fun orderListShowsServerErrorsAndPullsUpAgain() {
        val list = orders(TestApp.launchSignedIn()).findViewById<SmartRefreshLayout>(R.id.refresh_service)
        server.failWith500("orderlist")
        // The list request fails with 500 from here on.
        TestApp.failingListPullsAgain(list)
    }

    @Test
    fun orderViewShowsTheOrderFeesNoticeAndNavigation() {
        val main = TestApp.launchSignedIn()
        val id = book(main, coupon = true)
        val view = open(main)
        assertEquals("新订单", text(view, R.id.tv_status))
        val rows = orders(main).findViewById<RecyclerView>(R.id.recycler_service)
        assertEquals(rows(rows, R.id.tv_orderNo)[0], text(view, R.id.tv_orderNo))
        assertEquals(rows(rows, R.id.tv_carinfo)[0], text(view, R.id.tv_carinfo))
        assertEquals("三亚三亚凤凰机场店", text(view, R.id.tv_getplace))
        assertEquals(day(0), text(view, R.id.tv_gettime))
        assertEquals(day(2), text(view, R.id.tv_returntime))
        assertEquals("2天", text(view, R.id.tv_days))
        assertTrue(text(view, R.id.tv_cancelRule).isNotEmpty())
        // A new order offers cancel and the pick-up notice only.
        assertEquals(listOf(R.id.ll_cancel, R.id.tv_get_order), shown(view))

        // the fee lines, the coupon's among them, add up to the total shown
        val fees = view.findViewById<RecyclerView>(R.id.recycler_feeitems)
        val names = rows(fees, R.id.tv_feename)
        assertEquals("优惠券抵扣", names.last())
        // The total equals the sum of every fee row's amount, the coupon row included. Each amount
        // is read by dropping 元 and parsing an Int.
        assertEquals("共" + rows(fees, R.id.tv_feemoney).sumOf { it.removeSuffix("元").toInt() } + "元", text(view, R.id.tv_totalmoney))
        val row = TestApp.row(fees, 0)
        // The help button toggles the fee's detail: a first tap shows it and a second tap hides
        // it.
        tap(row.findViewById(R.id.bt_help))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tv_feedetail).visibility)
        assertTrue(text(row, R.id.tv_feedetail).isNotEmpty())
        tap(row.findViewById(R.id.bt_help))
        assertEquals(View.GONE, row.findViewById<View>(R.id.tv_feedetail).visibility)

        click(view, R.id.tv_get_order)
        val notice = shadowOf(view).nextStartedActivity
        assertEquals("取车须知", notice.getStringExtra("title"))
        // The notice page's URL carries the cancel rule shown on the order view.
        assertTrue(notice.getStringExtra("url")!!.contains("cancelrule=" + text(view, R.id.tv_cancelRule)))

        // pick-up shop in the installed map app, return shop: no such app, its store page
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        // Opens the shop's map popup and returns the choice at index in its first child group.
        fun mapChoice(shop: Int, index: Int): TextView {
            click(view, shop)
            val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            return ((popup.contentView as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(index) as TextView
        }
        mapChoice(R.id.bt_togetshop, 1).also { assertEquals("高德地图", it.text) }.performClick()
        // The installed app gets a route intent to the shop's coordinates.
        assertEquals("amapuri://route/plan/?dlat=18.3029&dlon=109.4122&d&dev=0&t=0", shadowOf(view).nextStartedActivity.dataString)
        mapChoice(R.id.bt_toreturnshop, 0).also { assertEquals("百度地图", it.text) }.performClick()
        assertEquals("您尚未安装百度地图", toast())
        // The app that is not installed shows a toast, and its store page opens instead.
        assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(view).nextStartedActivity.dataString)
    }

    @Test
    fun orderViewOffersPayWhileUnpaidAndInvoiceOnceSettled() {
        val main = TestApp.launchSignedIn()
        val id = book(main, online = true, coupon = true)
        var view = open(main)
        assertEquals("待支付", text(view, R.id.tv_status))
        // An unpaid online order also offers payment.
        assertEquals(listOf(R.id.ll_cancel, R.id.bt_payment, R.id.tv_get_order), shown(view))
        click(view, R.id.bt_payment)
        // what is left to pay: the total less the coupon
        val pay = next(view, PaymentActivity::class.java)
        assertEquals("订单编号：" + text(view, R.id.tv_orderNo), text(pay, R.id.tv_orderNo))
        // The payment screen's amount is the total without its 共 prefix.
        assertEquals(text(view, R.id.tv_totalmoney).removePrefix("共"), text(pay, R.id.tv_orderMoney))

        server.setOrderState(id, "O")
        view = open(main, old = true)
        // A settled order, now in the old list, offers only the invoice action.
        assertEquals(listOf(R.id.bt_apply), shown(view))
        click(view, R.id.bt_apply)
        assertEquals(OrderInvoiceActivity::class.java.name, shadowOf(view).nextStartedActivity.component!!.className)
        // The invoice action opens the invoice list and closes the order view.
        assertTrue(view.isFinishing)
    }

    @Test
    fun cancelAsksThenCancelsAndReloadsTheLists() {
        val main = TestApp.launchSignedIn()
        book(main)
        val view = open(main)
        click(view, R.id.bt_cancel)
        assertEquals("真的要取消当前订单吗?", shadowOf(dialog()).message)
        confirm()
        assertEquals("订单取消成功!", toast())
        assertTrue(view.isFinishing)
        // The new list was reloaded after the cancel and is now empty.
        assertEquals(0, orders(main).findViewById<RecyclerView>(R.id.recycler_service).adapter!!.itemCount)
    }

    @Test
    fun cancelAfterPickUpIsRefused() {
        val main = TestApp.launchSignedIn()
        val id = book(main)
        var view = open(main)
        // The order is picked up after its view opened, so the view still offers cancel and the
        // server refuses it.
        server.setOrderState(id, "G")
        click(view, R.id.bt_cancel)
        confirm()
        assertEquals("对不起，只有在新订单取车前才可以取消！", toast())
        assertFalse(view.isFinishing)

        // reopened, the picked-up order offers no cancel; the app's own rule explains why
        view = open(main)
        assertEquals(listOf(R.id.bt_update), shown(view))
        // bt_cancel is hidden but still takes a click, and the app's own check shows the refusal
        // in a dialog.
        tap(view.findViewById(R.id.bt_cancel))
        assertEquals("对不起，只有在新订单取车前才可以取消！", shadowOf(dialog()).message)
        assertEquals("已取车", text(open(main), R.id.tv_status))
    }

    @Test
    fun pickedUpOrderIsExtendedWithTheQuotedFee() {
        val main = TestApp.launchSignedIn()
        val id = book(main)
        server.setOrderState(id, "G")
        val view = open(main)
        assertEquals(listOf(R.id.bt_update), shown(view))
        // The total as a number, for example "共600元" gives 600.
        val total = text(view, R.id.tv_totalmoney).removePrefix("共").removeSuffix("元").toInt()

        click(view, R.id.bt_update)
        TestApp.pick(mapOf("hour" to 9))
        // 9:00 on the original return day is before 10:00, so the extension is refused.
        assertEquals("续租还车时间必须晚于原还车时间", toast())

        click(view, R.id.bt_update)
        TestApp.pick(mapOf("hour" to 15))
        val quote = dialog()
        assertEquals(day(2, 15), text(quote.window!!.decorView, R.id.tv_updateend))
        val fee = text(quote.window!!.decorView, R.id.tv_updatemoney).removeSuffix("元").toInt()
        assertTrue(fee > 0)
        confirm()
        assertEquals("续租成功，可以继续您的旅程了!", toast())
        assertEquals(day(2, 15), text(view, R.id.tv_returntime))
        // From tomorrow 10:00 to day(2, 15) is two days and five hours, which shows as 3天.
        assertEquals("3天", text(view, R.id.tv_days))
        // The new total is the old one plus the quoted fee, and the fee appears as the last fee
        // row.
        assertEquals("共" + (total + fee) + "元", text(view, R.id.tv_totalmoney))
        assertEquals("续租费", rows(view.findViewById(R.id.recycler_feeitems), R.id.tv_feename).last())
    }

    private fun invoiceRows(list: OrderInvoiceActivity) = list.findViewById<RecyclerView>(R.id.recycler_order)

    @Test
    fun invoicesForSettledOrdersPageByPageThenHistory() {
        val main = TestApp.launchSignedIn()
        val ids = (1..6).map { book(main).also { id -> server.setOrderState(id, "O") } }
        // The cancelled (C) order does not appear among the invoiceable orders.
        book(main).also { server.setOrderState(it, "C") }
        val me = tab(main, R.id.tab_me).requireView()
        tap(me.findViewById(R.id.bt_orderinvoice))
        val list = next(main, OrderInvoiceActivity::class.java)
        settle()
        // The first page holds the five newest settled orders.
        assertEquals(ids.reversed().take(5), rows(invoiceRows(list), R.id.tv_orderNo).map { it.takeLast(4) })
        TestApp.pullUp(list.findViewById(R.id.smart_refresh))
        assertEquals(6, invoiceRows(list).adapter!!.itemCount)

        // the first is filled in; the later ones come filled with the last values
        for (left in 5 downTo 0) {
            invoiceRows(list).scrollToPosition(0)
            settle()
            invoiceRows(list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val apply = next(list, InvoiceApplyActivity::class.java)
            if (left == 5) {
                type(apply, R.id.tv_invname, "海南某某有限公司")
                type(apply, R.id.tv_taxno, "91460000MA5T000001")
                type(apply, R.id.tv_email, "a@b.cn")
            }
            assertEquals("海南某某有限公司", text(apply, R.id.tv_invname))
            click(apply, R.id.bt_apply)
            TestApp.returnResult(apply, list)
            // After each application one order fewer is listed. At zero the check is skipped,
            // since the list then holds a placeholder row.
            if (left > 0) assertEquals(left, invoiceRows(list).adapter!!.itemCount)
        }
        assertEquals("没有找到可开发票的订单!", rows(invoiceRows(list), R.id.tv_nothing)[0])

        tap(me.findViewById(R.id.bt_invoicehistory))
        val history = next(main, InvoiceHistoryActivity::class.java)
        settle()
        val rows = history.findViewById<RecyclerView>(R.id.recycler_invoice)
        // The history's first page shows five pending invoices.
        assertEquals(ids.take(5).map { "待开票" }, rows(rows, R.id.tv_status))
        // a load-more that failed asks for the same page again
        failing("invoiceList") { TestApp.pullUp(history.findViewById(R.id.smart_refresh)) }
        // The retry after the failed load-more asks for the same page and brings in the sixth
        // invoice.
        TestApp.pullUp(history.findViewById(R.id.smart_refresh))
        assertEquals(ids.map { "海南某某有限公司" }, rows(rows, R.id.tv_invname))
        assertEquals("电子发票", rows(rows, R.id.tv_invtype)[0])
        TestApp.pullUp(history.findViewById(R.id.smart_refresh))
        // A pull past the end keeps six rows.
        assertEquals(6, rows.adapter!!.itemCount)
    }

    @Test
    fun invoiceApplyChecksFieldsInOrderAndPaperAsksForAddress() {
        val main = TestApp.launchSignedIn()
        book(main).also { server.setOrderState(it, "O") }
        tap(tab(main, R.id.tab_me).requireView().findViewById(R.id.bt_orderinvoice))
        val list = next(main, OrderInvoiceActivity::class.java)
        settle()
        invoiceRows(list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val apply = next(list, InvoiceApplyActivity::class.java)
        // Clears the phone that came filled in, so that its empty check is reached.
        type(apply, R.id.tv_phone, "")
        val checks = listOf(R.id.tv_invname to "抬头不能为空!", R.id.tv_email to "邮件不能为空!",
            R.id.tv_phone to "电话不能为空!", R.id.tv_taxno to "税号不能为空!")
        // Each click shows the first empty field's message, so the fields are checked in this
        // order: title, email, phone, tax number.
        for ((field, message) in checks) {
            click(apply, R.id.bt_apply)
            assertEquals(message, toast())
            type(apply, field, "x1")
        }
        // The address fields are hidden for an electronic invoice.
        assertEquals(View.GONE, apply.findViewById<View>(R.id.ll_addr).visibility)
        click(apply, R.id.bt_invtype)
        TestApp.pick(mapOf("options1" to 1))
        assertEquals("纸制发票", text(apply, R.id.tv_invtype))
        assertEquals(View.VISIBLE, apply.findViewById<View>(R.id.ll_addr).visibility)
        // Clears the recipient that came filled in, so that the paper invoice's checks run:
        // recipient, then address.
        type(apply, R.id.tv_getuser, "")
        for ((field, message) in listOf(R.id.tv_getuser to "收件人不能为空!", R.id.tv_getaddr to "收件地址不能为空!")) {
            click(apply, R.id.bt_apply)
            assertEquals(message, toast())
            type(apply, field, "x2")
        }
        click(apply, R.id.bt_apply)
        // With every field filled, the form closes.
        assertTrue(apply.isFinishing)
        TestApp.returnResult(apply, list)
        tap(tab(main, R.id.tab_me).requireView().findViewById(R.id.bt_invoicehistory))
        val history = next(main, InvoiceHistoryActivity::class.java)
        settle()
        assertEquals(listOf("纸质发票"), rows(history.findViewById(R.id.recycler_invoice), R.id.tv_invtype))
    }

    @Test
    fun failedOrderRequestsShowAMessage() {
        val main = TestApp.launchSignedIn()
        val id = book(main)
        var view = open(main)
        // A failed cancel keeps the order view open.
        failing("orderCancel") { click(view, R.id.bt_cancel); confirm() }
        assertFalse(view.isFinishing)

        server.setOrderState(id, "G")
        view = open(main)
        // The extension request fails after the quote is confirmed.
        failing("orderDelay") { click(view, R.id.bt_update); TestApp.pick(mapOf("hour" to 15)); confirm() }
        // The check request fails as soon as a new hour is picked, before any quote dialog.
        failing("orderDelayCheck") { click(view, R.id.bt_update); TestApp.pick(mapOf("hour" to 16)) }
        failing("orderView") { open(main) }
    }

    @Test
    fun emptyInvoiceHistoryLoadsMoreAndFailedInvoiceRequestsShowAMessage() {
        val main = TestApp.launchSignedIn()
        // One settled order with no invoice yet leaves the history empty.
        book(main).also { server.setOrderState(it, "O") }
        val me = tab(main, R.id.tab_me).requireView()
        tap(me.findViewById(R.id.bt_invoicehistory))
        val history = next(main, InvoiceHistoryActivity::class.java).also { settle() }
        // A pull up on the empty history, then a failing one.
        TestApp.pullUp(history.findViewById(R.id.smart_refresh))
        failing("invoiceList") { TestApp.pullUp(history.findViewById(R.id.smart_refresh)) }

        tap(me.findViewById(R.id.bt_orderinvoice))
        val list = next(main, OrderInvoiceActivity::class.java).also { settle() }
        invoiceRows(list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val apply = next(list, InvoiceApplyActivity::class.java)
        type(apply, R.id.tv_invname, "海南某某有限公司")
        type(apply, R.id.tv_taxno, "91460000MA5T000001")
        type(apply, R.id.tv_email, "a@b.cn")
        // A failed invoice request keeps the form open.
        failing("updateInvoice") { click(apply, R.id.bt_apply) }
        assertFalse(apply.isFinishing)
        failing("orderlist") { TestApp.pullDown(list.findViewById(R.id.smart_refresh)) }
    }
}

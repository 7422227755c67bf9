/*
 * Robolectric tests that drive the signed-in member screens against the shared test server:
 * drivers, point history, the point shop, coupons, welfare applications, discover lists, traffic
 * violations, and list fragments that survive recreation. Each test starts the app through
 * TestApp, opens a screen from a tab, and checks the rows it shows with the shared helpers. A step
 * wrapped in failing(name) is made to fail on that named request, and the test then checks that
 * the screen is unchanged and that a plain retry works. The paging checks rely on a first page of
 * five rows and pull-ups that add the rest. Server state builds up within a test, so the order of
 * its steps matters.
 */
package com.zenrofen.carrental

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zenrofen.carrental.TestApp.click
import com.zenrofen.carrental.TestApp.failing
import com.zenrofen.carrental.TestApp.confirm
import com.zenrofen.carrental.TestApp.meOpens
import com.zenrofen.carrental.TestApp.dialog
import com.zenrofen.carrental.TestApp.next
import com.zenrofen.carrental.TestApp.row
import com.zenrofen.carrental.TestApp.rows
import com.zenrofen.carrental.TestApp.server
import com.zenrofen.carrental.TestApp.settle
import com.zenrofen.carrental.TestApp.tab
import com.zenrofen.carrental.TestApp.text
import com.zenrofen.carrental.TestApp.toast
import com.zenrofen.carrental.TestApp.type
import com.zenrofen.carrental.activity.BreakruleListActivity
import com.zenrofen.carrental.activity.BreakruleViewActivity
import com.zenrofen.carrental.activity.CreateDriverActivity
import com.zenrofen.carrental.activity.DriverActivity
import com.zenrofen.carrental.activity.PointHistoryActivity
import com.zenrofen.carrental.activity.PointShopActivity
import com.zenrofen.carrental.activity.TicketListActivity
import com.zenrofen.carrental.activity.WebPageActivity
import com.zenrofen.carrental.activity.WelfareApplyActivity
import com.zenrofen.carrental.fragment.DiscoverListFragment
import com.zenrofen.carrental.fragment.ServiceListFragment
import com.zenrofen.carrental.fragment.TicketListFragment
import com.zenrofen.carrental.fragment.WelfareListFragment
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.ZenrofenUtils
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The Robolectric runner gives each test its own simulated Android environment, so a test starts
 * from a fresh app.
 */
@RunWith(RobolectricTestRunner::class)
class MemberExtrasTest {

    /**
     * Fills the driver form, saves it and hands the result back to the list, whose row assertions
     * after each save depend on that hand-back.
     */
    private fun saveDriver(drivers: DriverActivity, create: CreateDriverActivity, name: String) {
        type(create, R.id.tv_drivername, name)
        // The id number is a fixed 17-digit prefix plus the name's length, giving 18 characters:
        // "司机1" has length 3, so it ends in "0013", and "王五" ends in "0012".
        type(create, R.id.tv_psersonid, "46020019900101001" + name.length)
        type(create, R.id.tv_mobile, "13900000001")
        click(create, R.id.bt_save)
        TestApp.returnResult(create, drivers)
    }

    @Test
    fun driversAddEditDeletePageByPage() {
        val main = TestApp.launchSignedIn()
        val drivers = meOpens(main, R.id.bt_otherperson, DriverActivity::class.java)
        val list = drivers.findViewById<RecyclerView>(R.id.recycler_driver)
        // A new account has no other drivers, so the list holds a single placeholder row.
        assertEquals(listOf("暂时还没有定义其它驾驶人噢!"), rows(list, R.id.tv_nothing))
        TestApp.pullUp(drivers.findViewById(R.id.smart_refresh))
        // Pulling up on the empty list adds nothing, and the placeholder is still the only row.
        assertEquals(listOf("暂时还没有定义其它驾驶人噢!"), rows(list, R.id.tv_nothing))

        click(drivers, R.id.toolbar_add)
        val empty = next(drivers, CreateDriverActivity::class.java)
        // Saving an empty form shows the incomplete-information toast and keeps the form open. The
        // same screen is then filled and saved as the first driver.
        click(empty, R.id.bt_save)
        assertEquals("请填写完整的驾驶人信息", toast())
        assertFalse(empty.isFinishing)
        saveDriver(drivers, empty, "司机1")
        // Five more saves, for six drivers in all.
        for (i in 2..6) {
            click(drivers, R.id.toolbar_add)
            saveDriver(drivers, next(drivers, CreateDriverActivity::class.java), "司机$i")
        }
        // Only five of the six show, oldest first, because the first page holds five rows.
        assertEquals((1..5).map { "司机$it" }, rows(list, R.id.tv_drivername))
        // a failed load-more leaves the list, and the next one asks for the same page
        failing("driverList") { TestApp.pullUp(drivers.findViewById(R.id.smart_refresh)) }
        assertEquals((1..5).map { "司机$it" }, rows(list, R.id.tv_drivername))
        TestApp.pullUp(drivers.findViewById(R.id.smart_refresh))
        assertEquals((1..6).map { "司机$it" }, rows(list, R.id.tv_drivername))

        // a tap edits the driver, even after the list was pulled to page 2
        row(list, 0).performClick()
        settle()
        val edit = next(drivers, CreateDriverActivity::class.java)
        assertEquals("司机1", text(edit, R.id.tv_drivername))
        // A failed update keeps the edit screen open, so the same screen can be saved again below.
        failing("updateDriver") { click(edit, R.id.bt_save) }
        assertFalse(edit.isFinishing)
        saveDriver(drivers, edit, "王五")
        // The reload after a save starts again from page one, so 司机6 drops out of view and the
        // edited row keeps its place.
        assertEquals(listOf("王五") + (2..5).map { "司机$it" }, rows(list, R.id.tv_drivername))

        // a long press deletes it after confirming, unless the server fails
        failing("deleteDriver") { row(list, 1).performLongClick(); confirm() }
        row(list, 1).performLongClick()
        assertEquals("是否删除当前驾驶人?", shadowOf(dialog()).message.toString())
        confirm()
        // The deleted row is taken out of the shown list without a reload, so four rows remain
        // even though 司机6 is still on the server.
        assertEquals(listOf("王五", "司机3", "司机4", "司机5"), rows(list, R.id.tv_drivername))
        TestApp.pullDown(drivers.findViewById(R.id.smart_refresh))
        // Pulling down reloads page one, which now reaches 司机6.
        assertEquals(listOf("王五", "司机3", "司机4", "司机5", "司机6"), rows(list, R.id.tv_drivername))
    }

    @Test
    fun driverDeletedOnAnotherScreenLeavesOnRefresh() {
        val main = TestApp.launchSignedIn()
        val drivers = meOpens(main, R.id.bt_otherperson, DriverActivity::class.java)
        click(drivers, R.id.toolbar_add)
        saveDriver(drivers, next(drivers, CreateDriverActivity::class.java), "司机1")
        // A second driver screen deletes the only driver, while the first screen still shows it.
        val other = meOpens(main, R.id.bt_otherperson, DriverActivity::class.java)
        row(other.findViewById(R.id.recycler_driver), 0).performLongClick()
        confirm()
        TestApp.pullDown(drivers.findViewById(R.id.smart_refresh))
        // the list as shown, not laid out again
        assertEquals("暂时还没有定义其它驾驶人噢!", text(drivers.findViewById<RecyclerView>(R.id.recycler_driver).getChildAt(0), R.id.tv_nothing))
    }

    @Test
    fun pointHistoryPageByPage() {
        val main = TestApp.launchSignedIn()
        val history = meOpens(main, R.id.ll_pointrec, PointHistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.recycler_invoice)
        val refresh = history.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
        // The first page holds five entries, newest first.
        assertEquals(listOf("每日签到", "分享活动", "兑换优惠券", "租车消费", "每日签到"), rows(list, R.id.tv_srctypename))
        // Deductions show a minus sign and the 积分 unit.
        assertEquals("-200积分", text(row(list, 2), R.id.tv_point))
        failing("pointrec") { TestApp.pullUp(refresh) }
        // A failed load-more keeps the five rows.
        assertEquals(5, list.adapter!!.itemCount)
        TestApp.pullUp(refresh)
        // Page two adds three entries: 5 + 3 = 8.
        assertEquals(8, list.adapter!!.itemCount)
        assertEquals("+300积分", text(row(list, 7), R.id.tv_point))
        assertEquals("新用户注册赠送积分", text(row(list, 7), R.id.tv_detail))
        // past the end nothing is added, and the next pull up asks for the same page again
        TestApp.pullUp(refresh)
        TestApp.pullUp(refresh)
        // Two pulls past the end leave eight rows.
        assertEquals(8, list.adapter!!.itemCount)
        TestApp.pullDown(refresh)
        // Pulling down goes back to page one, so the list shrinks to five rows.
        assertEquals(5, list.adapter!!.itemCount)
    }

    @Test
    fun pointShopExchangesAndBalanceFollows() {
        val main = TestApp.launchSignedIn()
        val shop = meOpens(main, R.id.bt_pointshop, PointShopActivity::class.java)
        val list = shop.findViewById<RecyclerView>(R.id.recycler_coupon)
        // The signed-in account starts with 438 points.
        assertEquals("438", text(shop, R.id.tv_point))
        assertEquals(listOf("100", "200", "450", "900", "1800", "150"), rows(list, R.id.tv_coupon_point))
        // each row shows its own state, whichever row's view it was given
        val labels = listOf("兑换", "兑换", "积分不足", "积分不足", "积分不足", "兑换")
        assertEquals(labels, rows(list, R.id.bt_pay))
        assertEquals(labels.map { it == "兑换" }, (0..5).map { row(list, it).findViewById<View>(R.id.bt_pay).isEnabled })

        // Row 1 costs 200, so 438 − 200 = 238.
        row(list, 1).findViewById<View>(R.id.bt_pay).performClick()
        assertEquals("您将使用200积分兑换20元租车券", shadowOf(dialog()).message.toString())
        confirm()
        assertEquals("兑换成功, 请在您的优惠券中查看!", toast())
        assertEquals("238", text(shop, R.id.tv_point))
        // The server's profile holds the new balance as well, not just the label.
        assertEquals(238, server.profile(CoreHandler.getUserInfo().account)!!["point"])
        // The labels are unchanged at 238, since 100, 200 and 150 still fit and 450 still does
        // not.
        assertEquals(labels, rows(list, R.id.bt_pay))
        // A failed exchange of the 100-point coupon leaves the balance at 238.
        failing("exchange") { TestApp.tap(row(list, 0).findViewById(R.id.bt_pay)); confirm() }
        assertEquals("238", text(shop, R.id.tv_point))

        // Going back hands the shop's result to the main screen, whose Me tab then shows the new
        // balance and a coupon count of 4.
        shop.onBackPressed()
        TestApp.returnResult(shop, main)
        val me = tab(main, R.id.tab_me).requireView()
        assertEquals("238", text(me, R.id.tv_point))
        assertEquals("4", text(me, R.id.tv_ticket))
        // Opening the shop while its coupon list request fails must not throw out of the test.
        failing("couponList") { meOpens(main, R.id.bt_pointshop, PointShopActivity::class.java) }
    }

    @Test
    fun myCouponsInFourTabs() {
        val main = TestApp.launchSignedIn()
        val coupons = meOpens(main, R.id.ll_coupon, TicketListActivity::class.java)
        val pager = coupons.findViewById<ViewPager>(R.id.vp_coupon)
        // Pages 0 to 2 hold the coupon states 1 to 3, and page 3 (全部) holds state "0". For
        // example, position 2 gives "3" (已过期) and position 3 gives "0".
        fun shown(position: Int): List<String> {
            pager.currentItem = position
            settle()
            val page = coupons.supportFragmentManager.fragments.filterIsInstance<TicketListFragment>()
                .first { it.state == (if (position < 3) position + 1 else 0).toString() }
            return rows(page.requireView().findViewById(R.id.recycler_coupon), R.id.tv_coupon_name)
        }
        assertEquals(listOf("未使用", "已使用", "已过期", "全部"), (0..3).map { pager.adapter!!.getPageTitle(it).toString() })
        assertEquals(listOf("100元周租优惠券", "20元租车券", "50元新人租车券"), shown(0))
        assertEquals(listOf("30元节日券"), shown(1))
        assertEquals(listOf("20元租车券", "10元体验券"), shown(2))
        // 全部 holds every coupon: 3 + 1 + 2 = 6.
        assertEquals(6, shown(3).size)

        pager.currentItem = 0
        settle()
        val page = coupons.supportFragmentManager.fragments.filterIsInstance<TicketListFragment>().first { it.state == "1" }
        val first = row(page.requireView().findViewById(R.id.recycler_coupon), 0)
        assertEquals("100", text(first, R.id.tv_coupon_money))
        first.findViewById<View>(R.id.tv_coupon_detail).performClick()
        // The detail dialog's message is trimmed before it is compared.
        assertEquals("租期满3天可用。", shadowOf(dialog()).message.toString().trim())
    }

    @Test
    fun welfareApplicationChecksSubmitsAndAppearsOnceApproved() {
        val main = TestApp.launchSignedIn()
        tab(main, R.id.tab_home).requireView().findViewById<View>(R.id.ll_welfare).performClick()
        settle()
        val apply = next(main, WelfareApplyActivity::class.java)
        // Each click before a field is filled shows that field's message, so the fields are
        // checked in this order: name, unit, phone, id number.
        for ((id, value, message) in listOf(
            Triple(R.id.tv_name, "张医生", "姓名不能为空!"),
            Triple(R.id.tv_unitname, "三亚市人民医院", "用车单位不能为空!"),
            Triple(R.id.tv_mobile, "13907551234", "联系电话不能为空!"),
            Triple(R.id.tv_idno, "460200198801010011", "身份证号不能为空!"))) {
            click(apply, R.id.bt_apply)
            assertEquals(message, toast())
            type(apply, id, value)
        }
        click(apply, R.id.bt_apply)
        // With every field filled, the agreement checkbox is checked last.
        assertEquals("请先仔细阅读《公益用车说明》内容！", toast())
        apply.findViewById<CheckBox>(R.id.ckbAgree).isChecked = true

        click(apply, R.id.bt_invtype)
        TestApp.pick(mapOf("options1" to 1))
        assertEquals("护士", text(apply, R.id.tv_role))
        click(apply, R.id.tv_begindate)
        // The begin date shows today plus three days, and the end date follows two days after it:
        // today plus five.
        TestApp.pick(mapOf("options1" to 3, "options2" to 18))
        val begin = ZenrofenUtils.formatDate(DateUtils.addDays(Date(), 3))
        assertEquals(begin, text(apply, R.id.tv_begindate))
        assertEquals(ZenrofenUtils.formatDate(DateUtils.addDays(Date(), 5)), text(apply, R.id.tv_enddate))
        // A failed submit keeps the form open; the next click submits the same values.
        failing("updateApply") { click(apply, R.id.bt_apply) }
        assertFalse(apply.isFinishing)
        click(apply, R.id.bt_apply)
        assertEquals("申请已提交，请在[订单-公益用车]中查看结果！", toast())
        assertTrue(apply.isFinishing)

        // 服务 → 公益用车 lists it; leaving the page and 刷新 must not break the list
        val service = tab(main, R.id.tab_service).requireView()
        val pager = service.findViewById<ViewPager>(R.id.vp_service)
        pager.currentItem = 2
        settle()
        // The welfare list is a child of a top-level fragment, and single() asserts that there is
        // exactly one.
        val welfare = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<WelfareListFragment>().single()
        fun mine() = welfare.requireView().findViewById<RecyclerView>(R.id.recycler_welfare).let {
            listOf(text(row(it, 0), R.id.tv_unitname), text(row(it, 0), R.id.tv_begindate), text(row(it, 0), R.id.tv_state))
        }
        assertEquals(listOf("三亚市人民医院", begin, "待审核"), mine())
        // The approval is made while another page is showing. The 刷新 button reloads the list, and
        // returning to page 2 shows the new state.
        pager.currentItem = 0
        settle()
        server.approveApplies()
        click(main, R.id.bt_refresh)
        pager.currentItem = 2
        settle()
        assertEquals(listOf("三亚市人民医院", begin, "已通过"), mine())

        // Home's public list shows it (its name masked) from the app's next start
        val home = tab(TestApp.launch(), R.id.tab_home).requireView()
        val public = home.findViewById<RecyclerView>(R.id.recycler_welfare)
        // The public list masks the name to its first character followed by two stars.
        assertEquals("张**", text(row(public, 0), R.id.tv_name))
        assertEquals("三亚市人民医院", text(row(public, 0), R.id.tv_unitname))
    }

    @Test
    fun discoverListsPageByPageAndOpensLinkOrContent() {
        // Launched without signing in: the discover lists load for a signed-out user.
        val main = TestApp.launch()
        val discover = tab(main, R.id.tab_discover)
        fun list(type: String) = discover.childFragmentManager.fragments.filterIsInstance<DiscoverListFragment>()
            .first { it.type == type }.requireView()
        val notes = list("article").findViewById<RecyclerView>(R.id.recycler_discover)
        assertEquals(5, notes.adapter!!.itemCount)
        assertEquals("环岛自驾七日游：从三亚到海口的东线攻略", text(row(notes, 0), R.id.tv_title))
        TestApp.pullUp(list("article").findViewById(R.id.smart_refresh))
        assertEquals(7, notes.adapter!!.itemCount)
        TestApp.pullUp(list("article").findViewById(R.id.smart_refresh))
        // A pull past the end keeps the seven rows of two pages (5 + 2).
        assertEquals(7, notes.adapter!!.itemCount)

        // Row 6 carries a link, so the web page loads that URL, while row 0 carries content that
        // is loaded as data.
        row(notes, 6).performClick()
        val linked = next(main, WebPageActivity::class.java)
        assertEquals("广州出发，跨海去海南要准备什么", linked.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("http://wx.rental-service.example/index.php?m=article&id=7",
            shadowOf(linked.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        row(notes, 0).performClick()
        val content = next(main, WebPageActivity::class.java)
        assertTrue(shadowOf(content.findViewById<WebView>(R.id.webView)).lastLoadData.data.contains("第一天 三亚"))

        discover.requireView().findViewById<ViewPager>(R.id.vp_discover).currentItem = 1
        settle()
        val events = list("activity").findViewById<RecyclerView>(R.id.recycler_discover)
        assertEquals("海岛自驾季：短租每日立减20元", text(row(events, 0), R.id.tv_title))
        assertEquals(5, events.adapter!!.itemCount)
        TestApp.pullUp(list("activity").findViewById(R.id.smart_refresh))
        assertTrue(events.adapter!!.itemCount > 5)
    }

    @Test
    fun trafficViolationsPageByPageWithDetail() {
        val main = TestApp.launchSignedIn()
        val violations = meOpens(main, R.id.bt_breakrules, BreakruleListActivity::class.java)
        val list = violations.findViewById<RecyclerView>(R.id.recycler_breakrules)
        // The first page shows five violations, one in each of these states.
        assertEquals(listOf("待处理", "待准备材料", "待审核", "我司已处理", "已处理"), rows(list, R.id.tv_state))
        failing("breakruleList") { TestApp.pullUp(violations.findViewById(R.id.smart_refresh)) }
        assertEquals(5, list.adapter!!.itemCount)
        TestApp.pullUp(violations.findViewById(R.id.smart_refresh))
        // The retry after the failed load-more adds page two's two rows.
        assertEquals(7, list.adapter!!.itemCount)
        assertEquals("已发商贩", text(row(list, 6), R.id.tv_state))

        row(list, 1).performClick()
        val detail = next(violations, BreakruleViewActivity::class.java)
        // Row 1's detail shows its state, notice type, process step, place, fine and points.
        assertEquals(listOf("待准备材料", "二次通知", "待上传凭证", "三亚市迎宾路（凤凰机场方向）", "200元", "3分"),
            listOf(R.id.tv_state, R.id.tv_type, R.id.tv_process, R.id.tv_happenplace, R.id.tv_penaltyfee, R.id.tv_penaltypoint)
                .map { text(detail, it) })
        // The violation happened twelve days before now, and only the first 11 characters of the
        // formatted time are compared.
        assertEquals(ZenrofenUtils.formatDateTimeCN(DateUtils.addDays(Date(), -12)).substring(0, 11),
            text(detail, R.id.tv_happentime).substring(0, 11))
    }

    @Test
    fun discoverAndWelfareListsShowServerErrors() {
        val main = TestApp.launchSignedIn()
        // Both list requests fail with 500 from the start, before either list is shown.
        server.failWith500("articleList")
        server.failWith500("applyList")
        val discover = tab(main, R.id.tab_discover).childFragmentManager.fragments.filterIsInstance<DiscoverListFragment>()
        TestApp.failingListPullsAgain(discover.first { it.type == "article" }.requireView().findViewById(R.id.smart_refresh))

        // Clearing earlier toasts makes the toast read next belong to the welfare page's own
        // failed load.
        ShadowToast.reset()
        tab(main, R.id.tab_service).requireView().findViewById<ViewPager>(R.id.vp_service).currentItem = 2
        settle()
        // A 500 reply shows the generic 未知错误 message.
        assertEquals("未知错误", toast())
        val welfare = main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<WelfareListFragment>().single()
        TestApp.failingListPullsAgain(welfare.requireView().findViewById(R.id.refresh_service))
    }

    @Test
    fun mainListsKeepTheirKindWhenRecreatedWhileLoading() {
        // This signs in. The main screen is then built through a controller so that it can be
        // recreated.
        TestApp.launchSignedIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        tab(main.get(), R.id.tab_service).requireView().findViewById<ViewPager>(R.id.vp_service).currentItem = 2
        settle()
        val notes = tab(main.get(), R.id.tab_discover).childFragmentManager.fragments.filterIsInstance<DiscoverListFragment>().first()
        // turned while a refresh is loading: the reply comes after the list's view is gone
        TestApp.pullDown(notes.requireView().findViewById(R.id.smart_refresh), wait = false)
        main.recreate()
        settle()
        val restored = main.get().supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
        // After recreation, each discover list keeps its type in order, the two service lists keep
        // new and old, and there is still exactly one welfare list.
        assertEquals(listOf("article", "activity"), restored.filterIsInstance<DiscoverListFragment>().map { it.type })
        assertEquals(listOf(ServiceListFragment._States_New, ServiceListFragment._States_Old),
            restored.filterIsInstance<ServiceListFragment>().map { it.instates })
        assertEquals(1, restored.filterIsInstance<WelfareListFragment>().size)
    }

    @Test
    fun couponPagesOutliveTheirViewsAndRecreationAndShowServerErrors() {
        TestApp.launchSignedIn()
        val coupons = Robolectric.buildActivity(TicketListActivity::class.java).setup()
        settle()
        fun page(state: String) = coupons.get().supportFragmentManager.fragments.filterIsInstance<TicketListFragment>()
            .first { it.state == state }.requireView()
        // 全部 and back to 未使用 before the pages between have their lists
        coupons.get().findViewById<ViewPager>(R.id.vp_coupon).currentItem = 3
        coupons.get().findViewById<ViewPager>(R.id.vp_coupon).currentItem = 0
        settle()
        coupons.recreate()
        settle()
        // After recreation, the 未使用 page still lists its three coupons.
        assertEquals(listOf("100元周租优惠券", "20元租车券", "50元新人租车券"), rows(page("1").findViewById(R.id.recycler_coupon), R.id.tv_coupon_name))

        server.failWith500("ticketList")
        // A failed pull-down on the restored page still shows the error message.
        TestApp.pullDown(page("1").findViewById(R.id.refresh_coupon))
        assertEquals("未知错误", toast())
    }
}

/*
 * Covers short-term rental from the home tab: server banners, and the pick-up and return form with
 * its city, shop and time choosers. It also covers home recommendations, shop browsing and
 * navigation, car search by group, and booking with fees, services, coupons and a driver, paid at
 * the shop or online. The helpers compose the flow. open waits for a started screen and settles
 * its requests. chooseShop passes a shop back through both choosers, innermost first. pageList
 * switches the group pager and reads the resumed page's list, and book runs the form through the
 * cars into a booking. The times are picked as days ahead and half-hour slots, slot n being n × 30
 * minutes after midnight, so 19 is 09:30 and 24 is 12:00. Counts and totals follow the test
 * server's data.
 */
package com.zenrofen.carrental

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.bgabanner.BGABanner
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.zenrofen.carrental.TestApp.click
import com.zenrofen.carrental.TestApp.failing
import com.zenrofen.carrental.TestApp.pick
import com.zenrofen.carrental.TestApp.returnResult
import com.zenrofen.carrental.TestApp.row
import com.zenrofen.carrental.TestApp.server
import com.zenrofen.carrental.TestApp.settle
import com.zenrofen.carrental.TestApp.tab
import com.zenrofen.carrental.TestApp.tap
import com.zenrofen.carrental.TestApp.tapRow
import com.zenrofen.carrental.TestApp.text
import com.zenrofen.carrental.TestApp.toast
import com.zenrofen.carrental.TestApp.type
import com.zenrofen.carrental.activity.ChooseCartypeShortActivity
import com.zenrofen.carrental.activity.ChooseCityActivity
import com.zenrofen.carrental.activity.ChooseShopActivity
import com.zenrofen.carrental.activity.ChooseTicketActivity
import com.zenrofen.carrental.activity.CreateOrderShortActivity
import com.zenrofen.carrental.activity.LoginActivity
import com.zenrofen.carrental.activity.PaymentActivity
import com.zenrofen.carrental.activity.ViewOrderActivity
import com.zenrofen.carrental.activity.WebPageActivity
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.ZenrofenUtils
import java.lang.ref.WeakReference
import java.time.Duration
import java.util.Date
import org.apache.commons.lang3.time.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class HomeRentalTest {

    /** The screen `from` started last, once its requests are answered. */
    private fun <T : Activity> open(from: Activity, cls: Class<T>): T = TestApp.next(from, cls).also { settle() }

    /**
     * Goes through the app's own formatDate, so the expected text and the form always use the same
     * format.
     */
    private fun day(n: Int) = ZenrofenUtils.formatDate(DateUtils.addDays(Date(), n))
    /**
     * Switches to Home and reads its fragment's view afresh. requireView throws if that view is
     * not created.
     */
    private fun home(main: MainActivity) = tab(main, R.id.tab_home).requireView()
    private fun list(root: View, id: Int) = root.findViewById<RecyclerView>(id)
    /**
     * Searches the window's decor view, so a screen's lists are counted the same way as a
     * fragment's.
     */
    private fun list(a: Activity, id: Int) = list(a.window.decorView, id)
    /**
     * The !! throws if the list has no adapter yet.
     */
    private fun count(root: View, id: Int) = list(root, id).adapter!!.itemCount

    /** Picks row `shop` of the shop chooser and hands the shop back through the city chooser. */
    private fun chooseShop(shops: ChooseShopActivity, shop: Int, cities: ChooseCityActivity, main: Activity) {
        // The tap goes to the row's ll_shop area. Other parts of the row, such as bt_location, do
        // other things.
        tap(row(list(shops, R.id.recycler_shops), shop).findViewById(R.id.ll_shop))
        // The results go back innermost first. The shop reaches the city chooser, which then
        // passes city and shop to the screen that opened it.
        returnResult(shops, cities)
        returnResult(cities, main)
    }

    private fun pageList(cars: ChooseCartypeShortActivity, page: Int): RecyclerView {
        cars.findViewById<ViewPager>(R.id.vp_group).currentItem = page
        settle()
        // The visible page is taken as the first resumed fragment. first throws if, after settle,
        // no fragment is resumed.
        return list(cars.supportFragmentManager.fragments.first { it.isResumed }.requireView(), R.id.recycler_cartype)
    }

    /**
     * Signed in, the pickers set pick-up and return (days after today, half-hour slot); the return
     * time opens the cars, and the car in row `car` opens its booking.
     */
    private fun book(main: MainActivity, getDay: Int, getSlot: Int, returnDay: Int, returnSlot: Int, car: Int): CreateOrderShortActivity {
        tap(home(main).findViewById(R.id.ll_gettime))
        pick(mapOf("options1" to getDay, "options2" to getSlot))
        tap(home(main).findViewById(R.id.ll_returntime))
        pick(mapOf("options1" to returnDay, "options2" to returnSlot))
        val cars = open(main, ChooseCartypeShortActivity::class.java)
        // Page 0 is the All group, so `car` indexes every car.
        row(pageList(cars, 0), car).performClick()
        return open(cars, CreateOrderShortActivity::class.java)
    }

    private fun addCoupon(order: CreateOrderShortActivity) {
        click(order, R.id.bt_ticket)
        val tickets = open(order, ChooseTicketActivity::class.java)
        tapRow(list(tickets, R.id.recycler_coupon), 0)
        returnResult(tickets, order)
    }

    private fun title(page: Activity) = page.findViewById<Toolbar>(R.id.toolbar).title.toString()
    @Test
    fun bannersFromServerOpenTheirPage() {
        val main = TestApp.launch()
        val banner = home(main).findViewById<BGABanner>(R.id.banner_reserve)
        // The server sends three banners. The first links to a page that uses the banner's title
        // and URL.
        assertEquals(3, banner.itemCount)
        banner.getItemView<View>(0).performClick()
        val page = open(main, WebPageActivity::class.java)
        assertEquals("海岛自驾季", title(page))
        assertEquals("http://wx.rental-service.example/index.php?m=zuche&f=activity&id=1", page.intent.getStringExtra("url"))
        // Clicking the third banner starts nothing.
        banner.currentItem = 2
        banner.getItemView<View>(2).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun formDefaultsToLocatedCityThenChoosesCityShopAndTimes() {
        // the first start asks for the permissions; the location comes once they are granted
        val main = TestApp.launch(grant = false, city = "海口市")
        val perms = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET)
        // Granting both permissions and answering request 10001 with two results of 0
        // (PERMISSION_GRANTED) acts as the user's consent. The main looper then runs two seconds
        // so the location can arrive.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        main.onRequestPermissionsResult(10001, perms, intArrayOf(0, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        settle()
        val form = home(main)
        // The located "海口市" is shown as the listed city "海口", and its first shop fills both the
        // pick-up and the return side.
        assertEquals(listOf("海口", "海口美兰机场店", "海口", "海口美兰机场店"),
            listOf(R.id.tv_city1, R.id.tv_shop1, R.id.tv_city2, R.id.tv_shop2).map { text(form, it) })
        // The default pick-up is tomorrow at 10:00 and the return two days later at the same time,
        // so the length reads two days.
        assertEquals(listOf(day(1), day(3), "2天"), listOf(R.id.tv_date1, R.id.tv_date2, R.id.tv_days).map { text(form, it) })
        assertTrue(text(form, R.id.tv_time1).endsWith(" 10:00") && text(form, R.id.tv_time2).endsWith(" 10:00"))
        // The VIP rent button shows for Haikou and hides once Sanya is chosen.
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.bt_rent_vip).visibility)

        tap(form.findViewById(R.id.tv_city1))
        val cities = open(main, ChooseCityActivity::class.java)
        assertEquals("海口", text(cities, R.id.tv_loclCity))
        assertEquals(5, count(cities.window.decorView, R.id.recycler_hotcity))
        assertEquals(3, count(cities.window.decorView, R.id.recycler_othcity))
        tapRow(list(cities, R.id.recycler_hotcity), 0)
        val shops = open(cities, ChooseShopActivity::class.java)
        assertEquals("三亚", text(shops, R.id.tv_city))
        assertEquals(4, count(shops.window.decorView, R.id.recycler_shops))
        // The shop search filters as the text changes. Out of four shops, the first word matches
        // one and the district name matches three.
        type(shops, R.id.et_search, "亚龙湾")
        assertEquals(1, count(shops.window.decorView, R.id.recycler_shops))
        type(shops, R.id.et_search, "天涯区")
        assertEquals(3, count(shops.window.decorView, R.id.recycler_shops))
        // Choosing the pick-up city and shop sets the return side to the same.
        chooseShop(shops, 1, cities, main)
        assertEquals(listOf("三亚", "三亚湾店", "三亚", "三亚湾店"),
            listOf(R.id.tv_city1, R.id.tv_shop1, R.id.tv_city2, R.id.tv_shop2).map { text(form, it) })
        assertEquals(View.GONE, form.findViewById<View>(R.id.bt_rent_vip).visibility)

        tap(form.findViewById(R.id.tv_city2))
        val returnCities = open(main, ChooseCityActivity::class.java)
        // Tapping the located-city row picks Haikou for the return side only, while pick-up stays
        // on Sanya.
        tap(returnCities.findViewById(R.id.tv_loclCity))
        chooseShop(open(returnCities, ChooseShopActivity::class.java), 1, returnCities, main)
        assertEquals(listOf("三亚", "三亚湾店", "海口", "海口东站店"),
            listOf(R.id.tv_city1, R.id.tv_shop1, R.id.tv_city2, R.id.tv_shop2).map { text(form, it) })

        tap(form.findViewById(R.id.ll_gettime))
        // Day 3 at slot 19 gives 09:30. The return moves with the pick-up to keep the two-day
        // length.
        pick(mapOf("options1" to 3, "options2" to 19))
        assertEquals(listOf(day(3), day(5), "2天"), listOf(R.id.tv_date1, R.id.tv_date2, R.id.tv_days).map { text(form, it) })
        assertTrue(text(form, R.id.tv_time1).endsWith(" 09:30") && text(form, R.id.tv_time2).endsWith(" 09:30"))
        tap(form.findViewById(R.id.ll_returntime))
        // A return on day 6 at slot 21 (10:30), after a day-3 pick-up at 09:30, is three days and
        // one hour.
        pick(mapOf("options1" to 6, "options2" to 21))
        assertEquals(listOf(day(6), "3天1小时"), listOf(R.id.tv_date2, R.id.tv_days).map { text(form, it) })
        assertTrue(text(form, R.id.tv_time2).endsWith(" 10:30"))
    }

    @Test
    fun allCitiesKeepsTheForm() {
        val main = TestApp.launch()
        tap(home(main).findViewById(R.id.tv_city1))
        val cities = open(main, ChooseCityActivity::class.java)
        // The all-cities button returns, and the form keeps its defaults.
        click(cities, R.id.bt_all)
        returnResult(cities, main)
        assertEquals(listOf("三亚", "三亚凤凰机场店", "三亚", "三亚凤凰机场店"),
            listOf(R.id.tv_city1, R.id.tv_shop1, R.id.tv_city2, R.id.tv_shop2).map { text(home(main), it) })
    }

    @Test
    fun recommendationsFollowTheFormCity() {
        val main = TestApp.launch()
        val view = home(main)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.cv_hitch).visibility)
        assertEquals(2, count(view, R.id.recycler_hitch))
        val ride = row(list(view, R.id.recycler_hitch), 0)
        assertEquals(listOf("三亚", "海口"), listOf(R.id.tv_getplace, R.id.tv_returnplace).map { text(ride, it) })
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.cv_carType).visibility)
        assertEquals(5, count(view, R.id.recycler_carType))
        assertEquals(4, count(view, R.id.recycler_welfare))
        val welfare = row(list(view, R.id.recycler_welfare), 0)
        assertEquals(listOf("海口市人民医院", "符**", "已通过"), listOf(R.id.tv_unitname, R.id.tv_name, R.id.tv_state).map { text(welfare, it) })

        tap(view.findViewById(R.id.tv_city1))
        val cities = open(main, ChooseCityActivity::class.java)
        // Hot row 4 is Beijing. The cards follow the form's city, so the hitch card hides and four
        // car types remain.
        tapRow(list(cities, R.id.recycler_hotcity), 4)
        chooseShop(open(cities, ChooseShopActivity::class.java), 0, cities, main)
        assertEquals("北京", text(view, R.id.tv_city1))
        assertEquals(View.GONE, view.findViewById<View>(R.id.cv_hitch).visibility)
        assertEquals(4, count(view, R.id.recycler_carType))
    }

    @Test
    fun shopsBrowseWithNavigationAndPhoneCallsServiceCentre() {
        val main = TestApp.launch()
        tap(home(main).findViewById(R.id.bt_shop))
        val shops = open(main, ChooseShopActivity::class.java)
        assertEquals("三亚", text(shops, R.id.tv_city))
        assertEquals(4, count(shops.window.decorView, R.id.recycler_shops))
        // Opened from home, tapping a shop leaves the chooser open.
        tap(row(list(shops, R.id.recycler_shops), 0).findViewById(R.id.ll_shop))
        assertFalse(shops.isFinishing)

        // The location button opens a popup of map choices. Picking a map app that is not
        // installed shows a toast, opens its store listing and closes the popup.
        tap(row(list(shops, R.id.recycler_shops), 0).findViewById(R.id.bt_location))
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        val buttons = (popup.contentView as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals(listOf("百度地图", "高德地图", "取消"), (0..2).map { (buttons.getChildAt(it) as TextView).text.toString() })
        tap(buttons.getChildAt(1))
        assertEquals("您尚未安装高德地图", toast())
        assertEquals("market://details?id=com.autonavi.minimap", shadowOf(shops).nextStartedActivity.dataString)
        assertFalse(popup.isShowing)

        click(shops, R.id.ll_city)
        val cities = open(shops, ChooseCityActivity::class.java)
        // The second other city has two shops. The second shop has no coordinates, so navigation
        // is refused with a toast.
        tapRow(list(cities, R.id.recycler_othcity), 1)
        returnResult(cities, shops)
        assertEquals("万宁", text(shops, R.id.tv_city))
        assertEquals(2, count(shops.window.decorView, R.id.recycler_shops))
        tap(row(list(shops, R.id.recycler_shops), 1).findViewById(R.id.bt_location))
        assertEquals("对不起，没有找到当前门店的位置坐标!", toast())

        // The phone button asks first with a dialog whose message begins with the service number.
        tap(home(main).findViewById(R.id.bt_phone))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(shadowOf(dialog).message.toString().startsWith("我们的客服电话为：4001234567"))
    }

    @Test
    fun searchSignsInFirstThenListsCarsByGroupOrServerMessage() {
        val main = TestApp.launch()
        tap(home(main).findViewById(R.id.ll_gettime))
        // Day 41 at slot 24 (12:00) has cars. Searching while signed out goes through login first,
        // then the car list opens.
        pick(mapOf("options1" to 41, "options2" to 24))
        tap(home(main).findViewById(R.id.bt_rent))
        TestApp.signIn(open(main, LoginActivity::class.java))
        val cars = open(main, ChooseCartypeShortActivity::class.java)
        val tabs = cars.findViewById<TabLayout>(R.id.tab_group)
        assertEquals(View.VISIBLE, tabs.visibility)
        // The tabs are the server's groups, with All first. All holds nine cars and the first
        // group three.
        assertEquals(listOf("全部", "经济型", "舒适型", "SUV", "商务型", "新能源"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val all = pageList(cars, 0)
        assertEquals(9, all.adapter!!.itemCount)
        assertEquals(listOf("大众朗逸", "158元/日均"), listOf(R.id.tv_cartype, R.id.tv_fee).map { text(row(all, 0), it) })
        assertEquals(3, pageList(cars, 1).adapter!!.itemCount)

        tap(home(main).findViewById(R.id.ll_gettime))
        // Slot 12 is 06:00, outside the shop's hours. The server's message fills one placeholder
        // row, and the group tabs hide.
        pick(mapOf("options1" to 41, "options2" to 12))
        tap(home(main).findViewById(R.id.bt_shortmore))
        val none = open(main, ChooseCartypeShortActivity::class.java)
        assertEquals(View.GONE, none.findViewById<View>(R.id.tab_group).visibility)
        assertEquals("取车时间不在门店营业时间内（07:00-23:30）", text(row(pageList(none, 0), 0), R.id.tv_nothing))
    }

    @Test
    fun bookingShowsFeesPromotionServicesCouponsDriverAndPaysAtShop() {
        val main = TestApp.launchSignedIn()
        // Pick-up day 30 at 10:00 and return day 32 at 12:00 make two days and two hours. The
        // promotion's 20 off per day over two days gives -40.
        val order = book(main, 30, 20, 32, 24, 0)
        assertEquals("三亚-三亚凤凰机场店", text(order, R.id.tv_getplace))
        assertEquals(listOf("2天2小时", "60元", "158 x 2 = 316元", "40 x 2 = 80元", "20元", "海岛自驾季 每日立减20元", "-40元", "466"),
            listOf(R.id.tv_days, R.id.tv_overfee, R.id.tv_rentmoney, R.id.tv_basemoney, R.id.tv_servicemoney,
                R.id.tv_activity_name, R.id.tv_activity_money, R.id.tv_totalmoney).map { text(order, it) })

        val services = list(order, R.id.recycler_addservices)
        assertEquals("整备清洁费（必选）", text(row(services, 0), R.id.tv_feename))
        // Adding service row 1 raises the total by 100, to 566. Tapping the required row 0 leaves
        // it checked and the total unchanged.
        row(services, 1).findViewById<View>(R.id.ll_item).performClick()
        settle()
        assertEquals("566", text(order, R.id.tv_totalmoney))
        row(services, 0).findViewById<View>(R.id.ll_item).performClick()
        settle()
        assertTrue(row(services, 0).findViewById<CheckBox>(R.id.tv_feename).isChecked)
        assertEquals("566", text(order, R.id.tv_totalmoney))

        // The coupon takes 100 off. A long press on the applied coupon asks to remove it, and
        // confirming restores 566, after which the same coupon can be added again.
        addCoupon(order)
        assertEquals("466", text(order, R.id.tv_totalmoney))
        tapRow(list(order, R.id.recycler_coupon), 0, long = true)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("566", text(order, R.id.tv_totalmoney))
        addCoupon(order)
        assertEquals("466", text(order, R.id.tv_totalmoney))

        TestApp.chooseNewDriver(order, "王五", "13912345678")
        assertEquals(listOf("王五", "13912345678", "460200199001011234"),
            listOf(R.id.etDriver, R.id.etMobile, R.id.etPersonNo).map { text(order, it) })

        type(order, R.id.etPlanNo, "PLAN-88")
        order.findViewById<CheckBox>(R.id.ckbAgree).isChecked = true
        // Paying at the shop books without the payment screen: a toast appears, then the order
        // view shows the new status, the total and the typed plan number.
        click(order, R.id.rd_shoppay)
        click(order, R.id.bt_pay)
        assertEquals("预订成功，祝您用车愉快！", toast())
        val view = open(order, ViewOrderActivity::class.java)
        assertEquals(listOf("新订单", "2天2小时", "共466元", "PLAN-88"),
            listOf(R.id.tv_status, R.id.tv_days, R.id.tv_totalmoney, R.id.tv_PlanNo).map { text(view, it) })
    }

    @Test
    fun bookingChecksDriverAndTermsAndPaysOnline() {
        val main = TestApp.launchSignedIn()
        val phone = CoreHandler.getUserInfo().account
        // Car row 2 from day 50 to day 52 at the same slot is exactly two days, and this booking
        // has no promotion section.
        val order = book(main, 50, 20, 52, 20, 2)
        assertEquals(View.GONE, order.findViewById<View>(R.id.ll_activity).visibility)
        assertEquals("426", text(order, R.id.tv_totalmoney))
        // Three coupons take 426 down to 256, 170 in all. A fourth chooser then offers only the
        // empty row, and tapping that row does not close it.
        repeat(3) { addCoupon(order) }
        assertEquals("256", text(order, R.id.tv_totalmoney))
        click(order, R.id.bt_ticket)
        val none = open(order, ChooseTicketActivity::class.java)
        assertEquals("暂无优惠券可用噢~", text(row(list(none, R.id.recycler_coupon), 0), R.id.tv_nothing))
        tapRow(list(none, R.id.recycler_coupon), 0)
        assertFalse(none.isFinishing)

        TestApp.chooseSelfAsDriverThenPayRefused(order)

        click(order, R.id.tv_get_order)
        val notice = open(order, WebPageActivity::class.java)
        assertEquals("取车须知", title(notice))
        // The notice URL carries this car's deposits.
        assertTrue(notice.intent.getStringExtra("url")!!.contains("&deposit=3000元&etcdeposit=500元&breakrulecreditfee=2000元"))
        click(order, R.id.tv_rant_order)
        assertEquals("预订条款", title(open(order, WebPageActivity::class.java)))

        order.findViewById<CheckBox>(R.id.ckbAgree).isChecked = true
        // Paying online opens payment with the discounted total. The member's ID number is saved
        // in the server profile.
        click(order, R.id.bt_pay)
        val pay = open(order, PaymentActivity::class.java)
        assertEquals("256元", text(pay, R.id.tv_orderMoney))
        assertEquals("460200199001011234", server.profile(phone)!!["idno"])
    }

    @Test
    fun serverErrorsOnStartAndHomeShowTheFallbackText() {
        TestApp.reset()
        // The failures are set before launch, so the start's own requests already fail.
        for (f in listOf("carPage", "carPics", "cityList", "shopList", "freerideSearch", "cartypeCommend")) server.failWith500(f)
        val main = TestApp.launch()
        val form = home(main)
        // The start shows one error toast and leaves the banner empty.
        assertEquals("未知错误", toast())
        assertEquals(0, form.findViewById<BGABanner>(R.id.banner_reserve).itemCount)
        // no city came, and a chosen time still updates the form and asks for recommendations
        tap(form.findViewById(R.id.ll_gettime))
        pick(mapOf("options1" to 3, "options2" to 19))
        // No city arrives, yet the dates still move: pick-up on day 3 and return on day 5.
        assertEquals(listOf("", day(3), day(5)), listOf(R.id.tv_city1, R.id.tv_date1, R.id.tv_date2).map { text(form, it) })
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.cv_hitch, R.id.cv_carType).map { form.findViewById<View>(it).visibility })
        tap(form.findViewById(R.id.bt_shop))
        val shops = open(main, ChooseShopActivity::class.java)
        // The shop chooser opens with an empty list and the same toast.
        assertEquals(0, count(shops.window.decorView, R.id.recycler_shops))
        assertEquals("未知错误", toast())
    }

    @Test
    fun carsOutliveRecreationFollowBookingsOnRefreshAndFailuresShowAMessage() {
        val main = TestApp.launchSignedIn()
        tap(home(main).findViewById(R.id.bt_rent))
        // The car screen is built from the intent home started, so its controller can recreate it.
        // The list must outlive that recreation.
        val screen = Robolectric.buildActivity(ChooseCartypeShortActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        settle()
        screen.recreate()
        settle()
        val cars = screen.get()
        // After the only business car is booked, page 4 is expected to show this car from page 5.
        // This records its name first.
        val newEnergy = text(row(pageList(cars, 5), 0), R.id.tv_cartype)
        // the only business car (stock 1) is booked
        row(pageList(cars, 4), 0).performClick()
        var order = open(cars, CreateOrderShortActivity::class.java)
        type(order, R.id.etPersonNo, "460200199001011234")
        order.findViewById<CheckBox>(R.id.ckbAgree).isChecked = true
        click(order, R.id.rd_shoppay)
        click(order, R.id.bt_pay)
        assertEquals("预订成功，祝您用车愉快！", toast())
        // Pulling to refresh reloads the cars, and All drops to eight.
        TestApp.pullDown(cars.findViewById(R.id.refresh_cartype))
        assertEquals(8, pageList(cars, 0).adapter!!.itemCount)
        assertEquals(newEnergy, text(row(pageList(cars, 4), 0), R.id.tv_cartype))

        row(pageList(cars, 0), 0).performClick()
        order = open(cars, CreateOrderShortActivity::class.java)
        // Each failing step targets one request: the coupon list, the booking, the promotion fetch
        // behind opening a car, and the refreshed search. A failed booking keeps the form open.
        failing("ticketList") { click(order, R.id.bt_ticket); open(order, ChooseTicketActivity::class.java) }
        order.findViewById<CheckBox>(R.id.ckbAgree).isChecked = true
        failing("booking") { click(order, R.id.bt_pay) }
        assertFalse(order.isFinishing)
        failing("activity") { row(pageList(cars, 0), 1).performClick(); open(cars, CreateOrderShortActivity::class.java) }
        failing("search") { TestApp.pullDown(cars.findViewById(R.id.refresh_cartype)) }
    }
}

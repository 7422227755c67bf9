/*
 * Gives the job tests one shared harness. reset starts a fresh StubServer for each Robolectric
 * application, points the app's API root at it and empties the app's static state by reflection.
 * Most actions end in settle, which idles the main looper until the OkHttp dispatcher behind
 * RetrofitUtil's Retrofit has stayed quiet, so replies are on screen before the next assertion.
 * Screens are chained by hand: next builds the activity the previous one started, and returnResult
 * delivers a finished screen's result to the screen that asked for it.
 */
package com.zenrofen.carrental

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.contrarywind.view.WheelView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zenrofen.carrental.activity.CreateDriverActivity
import com.zenrofen.carrental.activity.DriverActivity
import com.zenrofen.carrental.activity.LoginActivity
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.PreferenceManager
import com.zenrofen.carrental.util.ZenrofenDatas
import com.zenrofen.carrental.web.RetrofitUtil
import java.time.Duration
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import stubserver.StubServer

/**
 * Shared by the job tests: a stub server for each test, the app started from its launcher,
 * and a member signed in through the app's own login screen.
 */
object TestApp {

    /** A fresh server for each test (see reset); the app's root URL points at it. */
    lateinit var server: StubServer
    /**
     * Holds the application the current server was started for. It is compared by identity, so a
     * second reset within the same test keeps the server.
     */
    private var serverApp: Any? = null

    private val dalvikPlatform by lazy {
        // Retrofit posts its callbacks to the main looper only on a Dalvik VM, as on a device; it
        // decides once, on its first use.
        okhttp3.internal.platform.Platform.get()
        // Platform.get() has already run on the line above, so OkHttp picks its platform under the
        // real VM name before the property is swapped.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        RetrofitUtil.getInstance()
        System.setProperty("java.vm.name", vm)
    }

    /**
     * newPhone adds this counter to the clock in microseconds and keeps the last eight digits with
     * the modulo. For example, 123456789012 µs plus 0 gives 56789012 and so "13956789012". The
     * counter separates two calls made in the same microsecond.
     */
    private var phoneSeq = 0

    /** A phone number no other test of this run has used. */
    fun newPhone(): String = String.format("139%08d", (System.nanoTime() / 1000 + phoneSeq++) % 100000000)

    /** The app keeps state in statics, which outlive Robolectric's per-test application. */
    fun reset() {
        // Robolectric gives each test its own application: a new test gets a new server
        if (serverApp !== RuntimeEnvironment.getApplication()) {
            // On the first test the lateinit server is still unset, so there is nothing to stop.
            if (::server.isInitialized) server.stop()
            server = StubServer.start(0)
            serverApp = RuntimeEnvironment.getApplication()
            System.setProperty("carrental.api.root", server.rootUrl())
        }
        // Reading the lazy value runs the VM-name swap once; later resets only read the stored
        // result.
        dalvikPlatform
        // Reflection is called with a null receiver, so every field named below must be static.
        fun clear(cls: Class<*>, name: String, value: Any?) {
            val f = cls.getDeclaredField(name)
            f.isAccessible = true
            f.set(null, value)
        }
        fun <T> get(cls: Class<*>, name: String): T {
            val f = cls.getDeclaredField(name)
            f.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            return f.get(null) as T
        }
        clear(CoreHandler::class.java, "userInfo", null)
        clear(CoreHandler::class.java, "loginHandler", null)
        clear(CoreHandler::class.java, "loginReceiver", null)
        // The object in activities is emptied through the list its getActivities returns. That
        // list is cleared in place, not replaced.
        get<Any>(CoreHandler::class.java, "activities").let { (it.javaClass.getMethod("getActivities").invoke(it) as MutableList<*>).clear() }
        // These collections are cleared in place, so any reference the app keeps still points at
        // the same, now empty, object.
        get<MutableMap<*, *>>(PreferenceManager::class.java, "fPreferences").clear()
        get<MutableList<*>>(ZenrofenDatas::class.java, "cityList").clear()
        get<MutableMap<*, *>>(ZenrofenDatas::class.java, "storeLists").clear()
        get<MutableMap<*, *>>(ZenrofenDatas::class.java, "lastUpdates").clear()
        clear(ZenrofenDatas::class.java, "locationCity", null)
        // With sInstance null, the next RetrofitUtil.getInstance builds a new instance, and
        // dispatcher then reads from that one.
        clear(RetrofitUtil::class.java, "sInstance", null)
    }

    val dispatcher
        get() = RetrofitUtil::class.java.getDeclaredField("mRetrofit").let {
            it.isAccessible = true
            ((it.get(RetrofitUtil.getInstance()) as Retrofit).callFactory() as OkHttpClient).dispatcher
        }

    /** Runs the main looper until no request is in flight and nothing is queued. */
    fun settle() {
        // Fails the test if requests are still running after 15 seconds of wall-clock time.
        val end = System.currentTimeMillis() + 15000
        var quiet = 0
        // An idle pass can run a callback that starts a new request, so settling needs three quiet
        // checks in a row, 20 ms apart. Any busy check starts the count again from zero.
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle()
            if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0) quiet++ else quiet = 0
            if (System.currentTimeMillis() > end) fail("requests still running")
            Thread.sleep(20)
        }
        // One last idle runs whatever the final callbacks posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits (running the main looper) until the condition holds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        // The condition is checked before each idle, so one that already holds returns at once
        // without touching the looper.
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Starts the screen the activity started last, as the system would. */
    fun <T : Activity> next(from: Activity, expected: Class<T>): T {
        // nextStartedActivity takes the intent off Robolectric's list, so each started screen can
        // be picked up only once.
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started from ${from.javaClass.simpleName}")
        assertEquals(expected.name, intent.component!!.className)
        // setup takes the new activity through create, start and resume, with the very intent it
        // was started with.
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    /**
     * Hands a finished screen's result to the screen that started it for a result, matched by the
     * finished screen's own intent (the latest start may be a later screen of a chain).
     */
    fun returnResult(from: Activity, to: Activity) {
        assertTrue(from.isFinishing)
        // The finished screen's own intent is passed as the request, which is what lets the shadow
        // match it to the startActivityForResult call.
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        settle()
    }

    /**
     * Launches the app from its launcher: the splash, then its skip button into the main screen.
     * The permissions are held and the agreement was accepted unless the test says otherwise.
     */
    fun launch(firstRun: Boolean = false, grant: Boolean = true, city: String = "三亚市"): MainActivity {
        reset()
        System.setProperty("carrental.location.city", city)
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE)
        // Marks the app as past its first run, so the splash goes straight on.
        if (!firstRun) PreferenceManager.setFirstTimes(false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<View>(R.id.bt_skip).performClick()
        val main = next(splash, MainActivity::class.java)
        settle()
        // the location stand-in reports its fix a second later, as a device does
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        settle()
        return main
    }

    fun tab(main: MainActivity, id: Int): Fragment {
        // Setting selectedItemId goes through the bottom bar's listener just as a tap would. first
        // throws if no fragment is visible.
        main.findViewById<BottomNavigationView>(R.id.bottom_tabBar).selectedItemId = id
        settle()
        return main.supportFragmentManager.fragments.first { it.isVisible }
    }

    /** A finger drag over the view from y to y + dy; with wait, until its replies are shown. */
    private fun drag(view: View, y: Float, dy: Float, wait: Boolean = true) {
        // Each event is stamped 50 ms after the one before it, starting from the current uptime.
        var t = android.os.SystemClock.uptimeMillis()
        fun send(action: Int, at: Float) {
            // The x coordinate is fixed at 50 for every event of the drag.
            val e = MotionEvent.obtain(t, t, action, 50f, at, 0)
            view.dispatchTouchEvent(e)
            e.recycle()
            t += 50
        }
        send(MotionEvent.ACTION_DOWN, y)
        // Four moves go in quarter steps, and the end point is then sent again before the lift.
        // For y 50 and dy 400 the moves are 150, 250, 350, 450 and 450, and the up comes at 450.
        for (step in 1..4) send(MotionEvent.ACTION_MOVE, y + dy * step / 4)
        send(MotionEvent.ACTION_MOVE, y + dy)
        send(MotionEvent.ACTION_UP, y + dy)
        if (wait) settle()
    }

    /** A finger tap (or a long press) on a list row, for lists that find their rows by touch. */
    fun tapRow(list: RecyclerView, position: Int, long: Boolean = false) {
        // Scrolling, then settling, lays out the row, so its view holder exists. The !! fails if
        // it still doesn't.
        list.scrollToPosition(position)
        settle()
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val t = android.os.SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // For a long press, one second of looper time passes between down and up, so the
        // long-press timeout can fire. The up event is also stamped 1000 ms after the down.
        if (long) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + if (long) 1000 else 50, MotionEvent.ACTION_UP, x, y, 0))
        settle()
    }

    /**
     * Scrolls the layout's list to its top and pulls down: it refreshes. Without wait, the refresh
     * is still loading when this returns, as for a user who then leaves.
     */
    fun pullDown(layout: SmartRefreshLayout, wait: Boolean = true) {
        (layout.getChildAt(0) as? RecyclerView)?.scrollToPosition(0)
        settle()
        // Pulls from y 50 down to 450.
        drag(layout, 50f, 400f, wait)
    }

    /** Scrolls the layout's list to its end and pulls up: it loads the next page. */
    fun pullUp(layout: SmartRefreshLayout) {
        (layout.getChildAt(0) as? RecyclerView)?.let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
        settle()
        // Pushes from y 450 up to 50.
        drag(layout, 450f, -400f)
    }

    /** Sets the columns (by tag) of the picker dialog on screen and confirms it. */
    fun pick(columns: Map<String, Int>) {
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // Each WheelView is found by its tag in the dialog's decor view and set to that item
        // index.
        for ((tag, index) in columns) dialog.window!!.decorView.findViewWithTag<WheelView>(tag).currentItem = index
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** A tap on a view, past the app's guard against a second click within 600 ms. */
    fun tap(view: View) {
        // 700 ms is past the 600 ms guard, so repeated taps each count.
        ShadowSystemClock.advanceBy(Duration.ofMillis(700))
        view.performClick()
        settle()
    }

    fun click(activity: Activity, id: Int) {
        // Checks for a listener first, so a view with none fails here instead of the tap doing
        // nothing.
        assertTrue(activity.findViewById<View>(id).hasOnClickListeners())
        tap(activity.findViewById(id))
    }

    /** Row `position` of a list, scrolled into sight. */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        settle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The text of the view with this id in every row of the list. */
    fun rows(list: RecyclerView, id: Int): List<String> = (0 until list.adapter!!.itemCount).map { text(row(list, it), id) }

    /**
     * The cast fails if the latest dialog is not a framework AlertDialog.
     */
    fun dialog() = ShadowDialog.getLatestDialog() as android.app.AlertDialog

    /** Presses the positive button of the dialog on screen. */
    fun confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()
    fun text(activity: Activity, id: Int): String = text(activity.window.decorView, id)

    /** The latest toast's text, also of ToastUtils' toasts, which carry their own view. */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
        ?: ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Runs the step while the server answers f with HTTP 500: the screen says so; then f answers again. */
    fun failing(f: String, step: () -> Unit) {
        // The toast is reset before the step, so an older toast can't satisfy the check.
        server.failWith500(f)
        ShadowToast.reset()
        step()
        assertEquals("未知错误", toast())
        server.answerAgain(f)
    }

    /**
     * With the list's endpoint failing: a refresh shows the error, and so does each pull up after
     * it, which asks for the first page again.
     */
    fun failingListPullsAgain(layout: SmartRefreshLayout) {
        pullDown(layout)
        assertEquals("未知错误", toast())
        // The first pull up after the failed refresh isn't checked. The toast is reset, so only
        // the second pull up can give the expected text.
        pullUp(layout)
        ShadowToast.reset()
        pullUp(layout)
        assertEquals("未知错误", toast())
    }

    /** Taps an entry of the Me tab and returns the screen it opens, loaded. */
    fun <T : Activity> meOpens(main: MainActivity, id: Int, screen: Class<T>): T {
        // Uses performClick without tap's clock advance.
        tab(main, R.id.tab_me).requireView().findViewById<View>(id).performClick()
        settle()
        // The extra settle lets the opened screen's loads finish before it is returned.
        return next(main, screen).also { settle() }
    }

    /** From a booking screen: adds a driver in DriverActivity and chooses it. */
    fun chooseNewDriver(booking: Activity, name: String, mobile: String) {
        click(booking, R.id.tv_driver)
        val drivers = next(booking, DriverActivity::class.java).also { settle() }
        click(drivers, R.id.toolbar_add)
        val driver = next(drivers, CreateDriverActivity::class.java)
        type(driver, R.id.tv_drivername, name)
        // A fixed ID number, typed the same for every driver.
        type(driver, R.id.tv_psersonid, "460200199001011234")
        type(driver, R.id.tv_mobile, mobile)
        click(driver, R.id.bt_save)
        // Saving must finish CreateDriverActivity; its result is handed back to the driver list.
        returnResult(driver, drivers)
        // Picks row 0 of the refreshed list. The next returnResult asserts that this pick finished
        // DriverActivity.
        row(drivers.findViewById(R.id.recycler_driver), 0).performClick()
        returnResult(drivers, booking)
    }

    /**
     * From a booking screen: chooses the member as driver, who has no ID number yet, so paying
     * asks for it; with it typed, paying asks to read the booking terms first.
     */
    fun chooseSelfAsDriverThenPayRefused(booking: Activity) {
        click(booking, R.id.tv_driver)
        val drivers = next(booking, DriverActivity::class.java).also { settle() }
        // bt_current chooses the signed-in member in place of a new driver.
        click(drivers, R.id.bt_current)
        returnResult(drivers, booking)
        click(booking, R.id.bt_pay)
        // Toasts are compared by their exact text.
        assertEquals("请填写完整驾驶人信息！", toast())
        type(booking, R.id.etPersonNo, "460200199001011234")
        click(booking, R.id.bt_pay)
        assertEquals("请先仔细阅读《预订条款》内容！", toast())
    }

    /** Signs in on the app's login screen with the code the SMS stand-in issued. */
    fun signIn(login: LoginActivity, phone: String = newPhone()): String {
        type(login, R.id.et_phone, phone)
        // Asks the server to issue a code; smsCode then reads back the code issued for this phone.
        click(login, R.id.bt_getCode)
        type(login, R.id.et_code, server.smsCode(phone))
        // The agreement box is checked directly, not by a click.
        login.findViewById<android.widget.CheckBox>(R.id.ckbAgree).isChecked = true
        click(login, R.id.bt_login)
        // A successful login must finish the login screen.
        assertTrue(login.isFinishing)
        settle()
        return phone
    }

    /** The main screen with a member signed in through the Me tab. */
    fun launchSignedIn(): MainActivity {
        val main = launch()
        // Opening the Me tab while signed out starts LoginActivity, which next then picks up.
        tab(main, R.id.tab_me)
        signIn(next(main, LoginActivity::class.java))
        tab(main, R.id.tab_home)
        return main
    }
}

package com.zenrofen.carrental

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenrofen.carrental.activity.LoginActivity
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.PreferenceManager
import com.zenrofen.carrental.util.ZenrofenDatas
import com.zenrofen.carrental.web.RetrofitUtil
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import java.time.Duration
import stubserver.StubServer

/**
 * Shared by the job tests: one stub server for the whole run, the app started from its launcher,
 * and a member signed in through the app's own login screen.
 */
object TestApp {

    /** Started once; the app's root URL and Retrofit point at it. */
    val server: StubServer by lazy {
        val s = StubServer.start(0)
        System.setProperty("carrental.api.root", s.rootUrl())
        // Retrofit posts its callbacks to the main looper only on a Dalvik VM, as on a device.
        okhttp3.internal.platform.Platform.get()
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        RetrofitUtil.getInstance()
        System.setProperty("java.vm.name", vm)
        s
    }

    private var phoneSeq = 0

    /** A phone number no other test of this run has used. */
    fun newPhone(): String = String.format("139%08d", (System.nanoTime() / 1000 + phoneSeq++) % 100000000)

    /** The app keeps state in statics, which outlive Robolectric's per-test application. */
    fun reset() {
        server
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
        get<Any>(CoreHandler::class.java, "activities").let { (it.javaClass.getMethod("getActivities").invoke(it) as MutableList<*>).clear() }
        get<MutableMap<*, *>>(PreferenceManager::class.java, "fPreferences").clear()
        get<MutableList<*>>(ZenrofenDatas::class.java, "cityList").clear()
        get<MutableMap<*, *>>(ZenrofenDatas::class.java, "storeLists").clear()
        get<MutableMap<*, *>>(ZenrofenDatas::class.java, "lastUpdates").clear()
        clear(ZenrofenDatas::class.java, "locationCity", null)
    }

    private val dispatcher by lazy {
        val f = RetrofitUtil::class.java.getDeclaredField("mRetrofit")
        f.isAccessible = true
        ((f.get(RetrofitUtil.getInstance()) as Retrofit).callFactory() as OkHttpClient).dispatcher
    }

    /** Runs the main looper until no request is in flight and nothing is queued. */
    fun settle() {
        val end = System.currentTimeMillis() + 15000
        var quiet = 0
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle()
            if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0) quiet++ else quiet = 0
            if (System.currentTimeMillis() > end) fail("requests still running")
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits (running the main looper) until the condition holds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Starts the screen the activity started last, as the system would. */
    fun <T : Activity> next(from: Activity, expected: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started from ${from.javaClass.simpleName}")
        assertEquals(expected.name, intent.component!!.className)
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    fun returnResult(from: Activity, to: Activity) {
        assertTrue(from.isFinishing)
        val started = shadowOf(to).peekNextStartedActivityForResult()
        shadowOf(to).receiveResult(started.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        settle()
    }

    /**
     * Launches the app from its launcher: the splash, then its skip button into the main screen.
     * The permissions are held and the agreement was accepted unless the test says otherwise.
     */
    fun launch(firstRun: Boolean = false, grant: Boolean = true): MainActivity {
        reset()
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET, Manifest.permission.CALL_PHONE)
        if (!firstRun) PreferenceManager.setFirstTimes(false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<View>(R.id.bt_skip).performClick()
        val main = next(splash, MainActivity::class.java)
        // the location stand-in reports its fix a second later, as a device does
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        settle()
        return main
    }

    fun tab(main: MainActivity, id: Int): Fragment {
        main.findViewById<BottomNavigationView>(R.id.bottom_tabBar).selectedItemId = id
        settle()
        return main.supportFragmentManager.fragments.first { it.isVisible }
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun click(activity: Activity, id: Int) {
        assertTrue(activity.findViewById<View>(id).performClick())
        settle()
    }

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()
    fun text(activity: Activity, id: Int): String = text(activity.window.decorView, id)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Signs in on the app's login screen with the code the SMS stand-in issued. */
    fun signIn(login: LoginActivity, phone: String = newPhone()): String {
        type(login, R.id.et_phone, phone)
        click(login, R.id.bt_getCode)
        type(login, R.id.et_code, server.smsCode(phone))
        login.findViewById<android.widget.CheckBox>(R.id.ckbAgree).isChecked = true
        click(login, R.id.bt_login)
        assertTrue(login.isFinishing)
        settle()
        return phone
    }

    /** The main screen with a member signed in through the Me tab. */
    fun launchSignedIn(): MainActivity {
        val main = launch()
        tab(main, R.id.tab_me)
        signIn(next(main, LoginActivity::class.java))
        tab(main, R.id.tab_home)
        return main
    }
}

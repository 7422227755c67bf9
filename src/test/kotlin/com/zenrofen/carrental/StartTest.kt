/*
 * Drives the app end to end under Robolectric against the stub server that TestApp sets up. One
 * test checks that a launch lands on a main screen with a fragment behind each of the four bottom
 * tabs. The other test destroys the main screen after its requests are answered but before their
 * callbacks run, and does this twice, the second time after a sign-in and more taps. It then
 * launches again and checks that the home form, the about screen and the sign-out still work on
 * the new screen.
 */
package com.zenrofen.carrental

import android.Manifest
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import com.zenrofen.carrental.TestApp.click
import com.zenrofen.carrental.TestApp.next
import com.zenrofen.carrental.TestApp.settle
import com.zenrofen.carrental.TestApp.tab
import com.zenrofen.carrental.TestApp.text
import com.zenrofen.carrental.activity.AboutActivity
import com.zenrofen.carrental.activity.ChooseCartypeShortActivity
import com.zenrofen.carrental.activity.LoginActivity
import com.zenrofen.carrental.fragment.DiscoverFragment
import com.zenrofen.carrental.fragment.HomeFragment
import com.zenrofen.carrental.fragment.MeFragment
import com.zenrofen.carrental.fragment.ServiceFragment
import com.zenrofen.carrental.util.PreferenceManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherOpensMainScreenWithFourTabs() {
        val main = TestApp.launch()
        assertTrue(TestApp.tab(main, R.id.tab_home) is HomeFragment)
        assertTrue(TestApp.tab(main, R.id.tab_service) is ServiceFragment)
        assertTrue(TestApp.tab(main, R.id.tab_discover) is DiscoverFragment)
        assertTrue(TestApp.tab(main, R.id.tab_me) is MeFragment)
    }

    /**
     * Sums the calls the OkHttp dispatcher is running and the calls it holds in its queue. Zero
     * means every reply has come back, though a reply's callback may still be waiting on the main
     * looper.
     */
    private fun inFlight() = TestApp.dispatcher.let { it.runningCallsCount() + it.queuedCallsCount() }

    /** The user leaves the main screen once its requests are answered, before the replies are shown. */
    private fun leave(main: ActivityController<MainActivity>) {
        // Sleeps instead of idling the looper, so the callbacks of finished replies stay queued
        // until after destroy.
        while (inFlight() > 0) Thread.sleep(20)
        main.destroy()
        // Only now are those queued callbacks run, against the destroyed activity.
        settle()
    }

    @Test
    fun leavingBeforeRepliesThenComingBackRunsOn() {
        // This screen is built without launch, so reset is called by hand here.
        TestApp.reset()
        PreferenceManager.setFirstTimes(false)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET)
        // Built straight from MainActivity, skipping the splash and the two-second location wait
        // that launch adds.
        leave(Robolectric.buildActivity(MainActivity::class.java).setup())

        // back again: signs in, picks a pick-up time and taps the point shop, and leaves before
        // the recommendations and the balance come
        val again = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Lets the new main screen's own start-up loads finish before the Me tab is read.
        settle()
        val me = tab(again.get(), R.id.tab_me).requireView()
        TestApp.signIn(next(again.get(), LoginActivity::class.java))
        TestApp.tap(again.get().findViewById(R.id.ll_gettime))
        TestApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val looper = shadowOf(Looper.getMainLooper())
        // Runs main-looper tasks one by one, only until a request is in flight. The confirmed
        // dialog's load has then started, and nothing after it has been processed.
        while (inFlight() == 0 && !looper.isIdle) looper.runOneTask()
        // Moves the clock past the app's 600 ms double-click guard, so the point shop click is not
        // swallowed.
        ShadowSystemClock.advanceBy(Duration.ofMillis(700))
        me.findViewById<View>(R.id.bt_pointshop).performClick()
        leave(again)

        // and once more: the home form and the sign-out reach only the screen on show
        val main = TestApp.launch()
        TestApp.tap(main.findViewById(R.id.bt_shortmore))
        next(main, ChooseCartypeShortActivity::class.java)
        val about = TestApp.meOpens(main, R.id.lv_about, AboutActivity::class.java)
        click(about, R.id.bt_exit)
        // The exit on the about screen must bring the Me tab on show back to its signed-out name
        // text.
        assertEquals("立即登录", text(tab(main, R.id.tab_me).requireView(), R.id.tv_name))
    }
}

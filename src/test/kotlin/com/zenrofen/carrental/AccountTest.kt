/*
 * Robolectric tests that drive the account screens end to end against the server held by TestApp.
 * They cover the splash, first-run permissions and agreement, SMS sign-in, profile editing,
 * sign-out, account closing, server failures and the double-back exit. The screens are real
 * activities: next reads the activity the current one started, returnResult carries a result back,
 * and settle is called after actions before the screen is read. The server's smsCode and profile
 * let a test read what the app sent or stored. failing and failWith500 make chosen calls answer
 * HTTP 500.
 */
package com.zenrofen.carrental

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zenrofen.carrental.TestApp.click
import com.zenrofen.carrental.TestApp.next
import com.zenrofen.carrental.TestApp.server
import com.zenrofen.carrental.TestApp.settle
import com.zenrofen.carrental.TestApp.tab
import com.zenrofen.carrental.TestApp.text
import com.zenrofen.carrental.TestApp.toast
import com.zenrofen.carrental.TestApp.type
import com.zenrofen.carrental.activity.AboutActivity
import com.zenrofen.carrental.activity.LoginActivity
import com.zenrofen.carrental.activity.MobileVerifyActivity
import com.zenrofen.carrental.activity.UserInfoActivity
import com.zenrofen.carrental.activity.WebPageActivity
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.PreferenceManager
import java.time.Duration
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

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Test
    fun splashShowsServerImageCountsDownAndOpensMainOnce() {
        // The splash is built directly rather than through launch, so shared state is reset by
        // hand first.
        TestApp.reset()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Waits on the image itself instead of a fixed idle, because the image arrives from the
        // server asynchronously.
        TestApp.waitFor("splash image") { splash.findViewById<ImageView>(R.id.iv_splash).drawable != null }
        // 1.5 s into the countdown the skip button reads 3; the next 3 s take it past its end, 4.5
        // s in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals("3 跳过", text(splash, R.id.bt_skip))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // By 4.5 s MainActivity has been started and the splash is finishing.
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // A second read finding nothing proves Main was started exactly once.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun firstRunAsksPermissionsThenShowsAgreementAndLocatesHomeCity() {
        // With grant = false no permission is held yet, and no agreement dialog may show before
        // the permission answer arrives.
        val main = TestApp.launch(firstRun = true, grant = false, city = "海口市")
        assertNull(ShadowDialog.getLatestDialog())
        val perms = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET)
        // Grants go into the shadow application before the callback, so any permission check the
        // screen repeats sees them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        // Both results are 0, which is PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(10001, perms, intArrayOf(0, 0))
        // Two seconds on the idled looper let the location request complete before settle runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        settle()
        // The located "海口市" is shown without its trailing 市.
        assertEquals("海口", text(main, R.id.tv_city1))

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val rules = dialog.findViewById<TextView>(R.id.tv_text)
        assertEquals(main.getString(R.string.user_rules), rules.text.toString())
        // The first clickable span of the agreement text opens the policy page.
        val link = (rules.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java)[0] }
        link.onClick(rules)
        val page = next(main, WebPageActivity::class.java)
        assertEquals("用户协议及隐私政策", page.findViewById<Toolbar>(R.id.toolbar).title)

        // Accepting the agreement clears the first-run flag.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertFalse(PreferenceManager.isFirstTimes())
    }

    @Test
    fun laterStartLocatesWithHeldPermissions() {
        // Without firstRun the agreement dialog must not show, and the held permissions let the
        // city be located at once.
        val main = TestApp.launch(city = "海口市")
        assertEquals("海口", text(main, R.id.tv_city1))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun disagreeingClosesTheApp() {
        val main = TestApp.launch(firstRun = true)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        // Refusing the agreement finishes Main and leaves the first-run flag set.
        assertTrue(main.isFinishing)
        assertTrue(PreferenceManager.isFirstTimes())
    }

    @Test
    fun deniedPhonePermissionKeepsTheAppOpen() {
        val main = TestApp.launch(grant = false)
        // -1 is PERMISSION_DENIED; refusing the phone permission must leave Main open, unlike
        // refusing the agreement.
        main.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(-1))
        settle()
        assertFalse(main.isFinishing)
    }

    @Test
    fun signInShowsMemberOnMeTab() {
        val main = TestApp.launch()
        val me = tab(main, R.id.tab_me).requireView()
        // Signed out, opening the Me tab starts LoginActivity, which next picks up.
        val login = next(main, LoginActivity::class.java)
        val phone = TestApp.newPhone()

        // Seven digits is refused with a toast.
        type(login, R.id.et_phone, "1380000")
        click(login, R.id.bt_getCode)
        assertEquals("请输入正确的电话号码", toast())
        type(login, R.id.et_phone, phone)
        click(login, R.id.bt_getCode)
        // A sent code starts a 60 s countdown on the button, which stays disabled meanwhile.
        assertEquals("60秒后获取", text(login, R.id.bt_getCode))
        assertFalse(login.findViewById<TextView>(R.id.bt_getCode).isEnabled)
        // The checks run in this order: code present, then agreement ticked, then code correct.
        click(login, R.id.bt_login)
        assertEquals("请输入验证码", toast())
        // Picks a code that is surely wrong: 000000, or 111111 if the server's code happens to be
        // 000000.
        type(login, R.id.et_code, "000000".takeIf { it != server.smsCode(phone) } ?: "111111")
        click(login, R.id.bt_login)
        assertEquals("请先阅读并同意《用户协议及隐私政策》", toast())
        login.findViewById<CheckBox>(R.id.ckbAgree).isChecked = true
        click(login, R.id.bt_login)
        assertFalse(login.isFinishing)
        // A wrong code keeps the login screen open and shows an error toast.
        assertEquals("验证码错误", toast())

        type(login, R.id.et_code, server.smsCode(phone))
        click(login, R.id.bt_login)
        // The right code finishes login, and the Me tab then shows the new member's data.
        assertTrue(login.isFinishing)
        settle()
        // A new member is named 用户 plus the last four digits of the phone, so a phone ending 1234
        // gives 用户1234.
        assertEquals("用户" + phone.takeLast(4), text(me, R.id.tv_name))
        assertEquals("438", text(me, R.id.tv_point))
        assertEquals("3", text(me, R.id.tv_ticket))

        // Blanking the points first proves the pull-down refresh writes them again rather than
        // leaving the old text.
        me.findViewById<TextView>(R.id.tv_point).text = ""
        TestApp.pullDown(me.findViewById<SmartRefreshLayout>(R.id.rl_refresh))
        assertEquals("438", text(me, R.id.tv_point))
    }

    @Test
    fun signedOutRefreshAsksToSignIn() {
        val main = TestApp.launch()
        val me = tab(main, R.id.tab_me).requireView()
        next(main, LoginActivity::class.java)
        // Signed out, a pull-down refresh opens LoginActivity again instead of loading data.
        TestApp.pullDown(me.findViewById<SmartRefreshLayout>(R.id.rl_refresh))
        next(main, LoginActivity::class.java)
    }

    @Test
    fun editProfileSavesOnServerAndMeTab() {
        val main = TestApp.launchSignedIn()
        // meOpens taps the Me tab entry and returns the screen it starts.
        val info = TestApp.meOpens(main, R.id.bt_userinfo, UserInfoActivity::class.java)
        val me = tab(main, R.id.tab_me).requireView()
        type(info, R.id.etUserName, "张三")
        info.findViewById<TextView>(R.id.tv_Sex).performClick()
        // Index 1 of the first picker column is 女, which is saved as gender F.
        TestApp.pick(mapOf("options1" to 1))
        assertEquals("女", text(info, R.id.tv_Sex))
        click(info, R.id.tv_save)
        assertTrue(info.isFinishing)
        // Hands UserInfo's result to Main so the Me tab can show the new name.
        TestApp.returnResult(info, main)
        assertEquals("张三", text(me, R.id.tv_name))
        assertEquals("F", CoreHandler.getUserInfo().gender)
        // The new name has also reached the server's stored profile for this account.
        assertEquals("张三", server.profile(CoreHandler.getUserInfo().account)!!["name"])
    }

    @Test
    fun aboutShowsVersionAndSignsOut() {
        val main = TestApp.launchSignedIn()
        val about = TestApp.meOpens(main, R.id.lv_about, AboutActivity::class.java)
        val me = tab(main, R.id.tab_me).requireView()
        assertEquals("1.0.9 [正式版]", text(about, R.id.tv_version))
        click(about, R.id.tv_user_rule)
        assertEquals("用户协议及隐私政策", next(about, WebPageActivity::class.java).findViewById<Toolbar>(R.id.toolbar).title)
        // Signing out finishes About, clears the session and resets the Me tab to its sign-in
        // prompt.
        click(about, R.id.bt_exit)
        assertTrue(about.isFinishing)
        assertFalse(CoreHandler.isLoginIn())
        assertEquals("立即登录", text(me, R.id.tv_name))
    }

    /** From the Me tab: About, 注销账户, and the SMS check passed; the confirm dialog is up. */
    private fun aboutAfterSmsCheck(main: MainActivity, phone: String): AboutActivity {
        val about = TestApp.meOpens(main, R.id.lv_about, AboutActivity::class.java)
        click(about, R.id.tv_remove_user)
        val verify = next(about, MobileVerifyActivity::class.java)
        type(verify, R.id.et_phone, phone)
        click(verify, R.id.bt_getCode)
        // Uses the code the server sent for this phone, so the check passes.
        type(verify, R.id.et_password, server.smsCode(phone))
        click(verify, R.id.tv_next)
        // About receives the verify result and shows the close-account confirmation.
        TestApp.returnResult(verify, about)
        return about
    }

    @Test
    fun closeAccountAfterSmsCheck() {
        val main = TestApp.launchSignedIn()
        val phone = CoreHandler.getUserInfo().account
        val about = aboutAfterSmsCheck(main, phone)
        val me = tab(main, R.id.tab_me).requireView()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(about.isFinishing)
        assertFalse(CoreHandler.isLoginIn())
        assertEquals("立即登录", text(me, R.id.tv_name))
        // Closing the account removes the profile on the server, so profile returns null.
        assertNull(server.profile(phone))
    }

    /** Runs the action while the server answers f with HTTP 500: the screen says so and stays open. */
    private fun fails(screen: Activity, f: String, action: () -> Unit) {
        TestApp.failing(f, action)
        // Checked after the failing call: an HTTP 500 must not close the screen.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun serverErrorsShowAMessageAndKeepTheScreen() {
        val main = TestApp.launchSignedIn()
        val phone = CoreHandler.getUserInfo().account
        val about = aboutAfterSmsCheck(main, phone)
        // A failed close keeps the member signed in.
        fails(about, "closeaccount") { TestApp.confirm() }
        assertTrue(CoreHandler.isLoginIn())

        click(about, R.id.tv_remove_user)
        val again = next(about, MobileVerifyActivity::class.java)
        type(again, R.id.et_phone, phone)
        // The code is typed before sending, so tv_next has input when validatekey fails.
        type(again, R.id.et_password, "123456")
        fails(again, "loginkey") { click(again, R.id.bt_getCode) }
        fails(again, "validatekey") { click(again, R.id.tv_next) }

        // LoginActivity is built directly while signed in, only to check its own failure handling.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.et_phone, phone)
        fails(login, "loginkey") { click(login, R.id.bt_getCode) }
        type(login, R.id.et_code, "123456")
        login.findViewById<CheckBox>(R.id.ckbAgree).isChecked = true
        // With a phone, a code and a ticked agreement, only the failing login call stops the
        // sign-in.
        fails(login, "login") { click(login, R.id.bt_login) }
    }

    @Test
    fun memberCharterAndDoubleBackExit() {
        val main = TestApp.launch()
        val me = tab(main, R.id.tab_me).requireView()
        next(main, LoginActivity::class.java)
        me.findViewById<TextView>(R.id.bt_memberbook).performClick()
        assertEquals("会员章程", next(main, WebPageActivity::class.java).findViewById<Toolbar>(R.id.toolbar).title)
        // The first back press only shows a toast; a second press right after finishes Main.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", toast())
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }

    @Test
    fun serverErrorsOnMeTabAndProfileShowTheFallbackText() {
        val main = TestApp.launchSignedIn()
        // Both failures are set up front with failWith500 rather than scoped by fails, so both
        // later calls fail.
        server.failWith500("getTickets")
        server.failWith500("updateUser")
        val me = tab(main, R.id.tab_me).requireView()
        TestApp.pullDown(me.findViewById<SmartRefreshLayout>(R.id.rl_refresh))
        // The fallback text shows instead of the points when getTickets fails.
        assertEquals("未知错误", toast())
        val info = TestApp.meOpens(main, R.id.bt_userinfo, UserInfoActivity::class.java)
        type(info, R.id.etUserName, "张三")
        click(info, R.id.tv_save)
        assertEquals("未知错误", toast())
        // A failed save keeps the profile screen open for another try.
        assertFalse(info.isFinishing)
    }
}

/*
 * Base activity that makes the status bar translucent, inflates the subclass layout, and styles an
 * optional toolbar so it extends under the status bar. onCreate runs in a fixed order: window
 * flags, setContentView(getContentViewId()), toolbar setup, hud creation, then the initData hook.
 * Subclasses supply the layout id and can override initData. Permission results are forwarded to
 * EasyPermissions. The protected helpers that look up the root view must run after setContentView,
 * because they read the first child of the content frame and cache it.
 */
package com.zenrofen.carrental.base

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.blankj.utilcode.util.BarUtils
import com.github.zlprogresshud.ZLProgressHUD
import com.zenrofen.carrental.R

import pub.devrel.easypermissions.EasyPermissions

/**
 * BaseActivity
 *
 * 1.设置沉浸式状态栏 \ 都封装
 *
 */
abstract class BaseAppCompatActivity : AppCompatActivity() {
    /**
     * Cached root view of the inflated layout (first child of android.R.id.content), filled lazily
     * by the fit-system-window helpers.
     */
    private var contentViewGroup: View? = null
    var toolbar: Toolbar? = null
    /**
     * Created in onCreate just before initData, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var hud: ZLProgressHUD

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window flags are set before the layout is inflated, so content is laid out behind the
        // status bar from the start.
        setHalfTransparent()
        setContentView(getContentViewId())
        // Optional: layouts without R.id.toolbar leave this null and skip all toolbar styling.
        toolbar = findViewById(R.id.toolbar)
        toolbar?.let {
            setSupportActionBar(it)
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(true)

            it.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            it.setTitleTextColor(Color.WHITE)
            it.setContentInsetsAbsolute(0, 0)
            it.setContentInsetStartWithNavigation(0)
            val params = it.layoutParams
            // 工具栏高度至少 56dp，再加上状态栏高度
            if (params.height < dp2px(56)) {
                params.height = dp2px(56)
            }
            // Example: at density 3, 56dp is 168px; with a 72px status bar the height becomes
            // 240px and the top padding 72px, leaving 168px for the toolbar content.
            params.height += BarUtils.getStatusBarHeight()
            it.layoutParams = params
            it.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        }

        hud = ZLProgressHUD(this)

        initData()
    }

    abstract fun getContentViewId(): Int

    protected open fun initData() {

    }

    /**
     * Up navigation closes the activity; super is still called for every item, including home.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            when (it.itemId) {
                android.R.id.home -> {
                    finish()
                }
            }
        }



        return super.onOptionsItemSelected(item)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing this lets EasyPermissions deliver results to callbacks or annotated methods
        // declared on the subclass.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    /**
     * Converts with the current display density and truncates toward zero, e.g. 56dp at density
     * 2.75 gives 154px, and at density 1.5 gives 84px.
     */
    fun dp2px(dp: Int): Int {
        val metrics = resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), metrics).toInt()
    }


    /**
     * Hides a visible progress hud before toasting; a null message falls back to the built-in
     * text.
     */
    fun onShowError(message: String?) {
        if (hud.isShowing) {
            hud.dismiss()
        }

        Toast.makeText(this, message ?: "未知错误", Toast.LENGTH_SHORT).show()
    }

    /**
     * 设置状态栏完全透明
     *
     */
    open fun setStatusBarFullTransparent() {
        // 5.0 以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the translucent flag is cleared and the bar is painted
            // transparent instead, while the layout flags keep content drawn behind it; KitKat
            // only has the translucent flag.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // 需要同时添加 SYSTEM_UI_FLAG_LAYOUT_STABLE|SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * 半透明状态栏
     */
    protected fun setHalfTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // Content is laid out behind the status bar; the translucent flag below gives the bar
            // a dimmed background over it.
            val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

    }

    /**
     * Must be called after setContentView; if the content frame has no child yet, nothing changes
     * and the lookup repeats on the next call.
     */
    protected fun setFitSystemWindow(fitSystemWindow: Boolean) {
        if (contentViewGroup == null) {
            val content = findViewById<ViewGroup>(android.R.id.content)
            contentViewGroup = content.getChildAt(0)
        }
        if (contentViewGroup != null)
            contentViewGroup!!.fitsSystemWindows = fitSystemWindow
    }


    protected fun setDrawerLayoutFitSystemWindow() {
        // Runs only on exactly KitKat; every other API level returns immediately.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            return
        }
        val statusBarHeight = BarUtils.getStatusBarHeight()
        if (contentViewGroup == null) {
            val content = findViewById<ViewGroup>(android.R.id.content)
            contentViewGroup = content.getChildAt(0)
        }
        if (contentViewGroup is DrawerLayout) {
            val drawerLayout = contentViewGroup as DrawerLayout
            drawerLayout.clipToPadding = true
            drawerLayout.fitsSystemWindows = false

            val drawerChildCount = drawerLayout.childCount
            var i = 0
            // Each drawer child gets the status bar height as top padding, so its content starts
            // below the translucent bar; any existing padding on the child is replaced with zeros.
            while (i < drawerChildCount) {
                val child = drawerLayout.getChildAt(i)
                child.fitsSystemWindows = false
                child.setPadding(0, statusBarHeight, 0, 0)
                i++
            }
        }
    }

}

/*
 * Base fragment that builds its view through initView and, when that view has a toolbar, installs
 * it as the host activity's action bar. The toolbar is styled, and its height is increased by the
 * status bar height. After the activity is created, it builds the progress hud, then calls
 * initData and then initListener. Permission results go to EasyPermissions, and errors are shown
 * as toasts.
 */
package com.zenrofen.carrental.base

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.BarUtils
import com.github.zlprogresshud.ZLProgressHUD
import com.zenrofen.carrental.R

import pub.devrel.easypermissions.EasyPermissions

abstract class BaseFragment : Fragment() {

    protected lateinit var hud: ZLProgressHUD

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = initView()
        // The cast requires the host to be a BaseAppCompatActivity; any other host throws
        // ClassCastException here.
        rootView?.findViewById<Toolbar>(R.id.toolbar)?.let {

            (activity as BaseAppCompatActivity).setSupportActionBar(it)
            (activity as BaseAppCompatActivity).supportActionBar?.setHomeButtonEnabled(true)

            it.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            it.setTitleTextColor(Color.WHITE)

            // Unlike the activity, no 56dp minimum is applied; the existing height simply grows by
            // the status bar height.
            val params = it.layoutParams
            params.height += BarUtils.getStatusBarHeight()
            it.layoutParams = params
            it.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        }

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The hud exists only from here on, so onShowError before this point fails on the
        // uninitialized lateinit field.
        hud = ZLProgressHUD(context)
        // Data hook runs before the listener hook, so listeners can rely on data already being set
        // up.
        initData()
        initListener()
    }




    protected open fun initData() {

    }

    protected open fun initListener() {

    }

    abstract fun initView(): View?


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    fun onShowError(message: String?) {
        if (hud.isShowing) {
            hud.dismiss()
        }

        // requireActivity throws IllegalStateException if the fragment is not attached.
        Toast.makeText(requireActivity(), message ?: "未知错误", Toast.LENGTH_SHORT).show()
    }
}

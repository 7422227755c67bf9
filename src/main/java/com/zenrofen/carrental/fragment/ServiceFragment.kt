/*
 * Shows the order screen as three tabbed pages backed by child fragments, plus a button to call
 * the service centre and a refresh button. The tab titles array sets both the page count and the
 * titles, and the adapter picks a fragment type by position. The refresh button updates no page
 * directly; it broadcasts a forced order refresh instead.
 */
package com.zenrofen.carrental.fragment

import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.blankj.utilcode.util.ToastUtils
import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseFragment
import com.zenrofen.carrental.util.BroadcastHandler
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger
import kotlinx.android.synthetic.main.fragment_service.*

import java.util.HashMap

class ServiceFragment : BaseFragment() {

    /**
     * The order here fixes both the number of pages and which title each position gets.
     */
    private val tabs = arrayOf("最新订单", "历史订单", "公益用车")

    /**
     * Built on childFragmentManager so the pages belong to this fragment, not the activity.
     */
    private val adapterService by lazy { ServiceViewPagerAdapter(childFragmentManager) }

    override fun initView(): View {
        return View.inflate(context, R.layout.fragment_service, null)
    }

    override fun initListener() {
        super.initListener()
        bt_phone.clickWithTrigger {
            ZenrofenUtils.phoneServiceCenter(activity)
        }
        bt_refresh.clickWithTrigger {
            doRefreshFragment()
        }
    }

    override fun initData() {
        vp_service.adapter = adapterService
        // Called after the adapter is set, so the tabs take their titles from getPageTitle.
        tab_service.setupWithViewPager(vp_service)
    }

    private fun doRefreshFragment() {
        ToastUtils.showShort("正在刷新订单...")
        val map = HashMap<String, String>()
        map["force"] = "true"
        // force=true is sent along with the order notification.
        BroadcastHandler.sendNotify("com.zenrofen.type.order", "success", map)   // 通知订单页面刷新
    }

    inner class ServiceViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                // Positions 0 and 1 get order lists, and any later position gets the welfare list.
                0, 1 -> ServiceListFragment(position)
                else -> WelfareListFragment(position)
            }
        }

        override fun getCount(): Int {
            return tabs.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return tabs[position]
        }
    }
}

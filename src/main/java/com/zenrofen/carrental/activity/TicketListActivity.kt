/*
 * Shows the user's tickets as four swipeable pages under a tab strip. Each page is a
 * TicketListFragment filtered by a status string. The tabs array sets both the page count and the
 * page labels, and the adapter turns a page position into the status handed to that page's
 * fragment.
 */
package com.zenrofen.carrental.activity

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.fragment.TicketListFragment

import kotlinx.android.synthetic.main.activity_ticket_list.*

class TicketListActivity : BaseAppCompatActivity() {

    override fun getContentViewId() = R.layout.activity_ticket_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The adapter is attached first so that setupWithViewPager can build one tab per page
        // title right away.
        vp_coupon.adapter = viewPagerAdapter
        tab_coupon.setupWithViewPager(vp_coupon)
    }

    private val viewPagerAdapter by lazy { TicketViewPagerAdapter(supportFragmentManager) }
    private val tabs = arrayOf("未使用","已使用","已过期","全部")
    inner class TicketViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(
        fm,
        FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
        override fun getPageTitle(position: Int): CharSequence? {
            return tabs[position]
        }
        // The first three tabs map to status "1".."3", the last one ("all") to "0"
        override fun getItem(position: Int): Fragment {
            return TicketListFragment((if(position < 3) (position+1) else 0).toString())
        }

        // The page count follows tabs, so adding a title adds a page, and getItem then needs a
        // status for that position.
        override fun getCount(): Int {
            return tabs.size
        }
    }
}

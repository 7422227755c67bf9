/*
 * Shows a car list split into tabs by car group for one search, with pull-to-refresh and no
 * load-more. initData reads the search from the intent and then calls loadCarsData. Subclasses
 * supply loadCarsData and getType. refreshTabs rebuilds the tabs from allDatas and tells the pager
 * to drop its pages. Each page is then rebuilt with getdatas for its tab's group id and the
 * current nothingText.
 */
package com.zenrofen.carrental.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.blankj.utilcode.util.StringUtils
import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.fragment.CartypeListFragment
import com.zenrofen.carrental.model.CarGroup
import com.zenrofen.carrental.model.CarInfoDTO
import com.zenrofen.carrental.model.SearchInfo
import kotlinx.android.synthetic.main.activity_choose_cartype.*

abstract class _ChooseCartypeActivity : BaseAppCompatActivity() {

    // Set in initData and read with !! in getItem, so pages must not be built before initData
    // runs.
    var searchInfo: SearchInfo? = null
    // Source for both refreshTabs and getdatas; changes show only after refreshTabs is called.
    val allDatas = ArrayList<CarInfoDTO>()

    private val tabs = ArrayList<CarGroup>()
    private val tabsViewAdapter: CarTabsViewPagerAdapter by lazy {
        CarTabsViewPagerAdapter(supportFragmentManager)
    }

    // Kept so that every page built later by getItem gets the same text, not only the first page.
    private var nothingText: String = ""
    fun setNothingText(text: String) {
        nothingText = text
        if (tabsViewAdapter.count > 0) (tabsViewAdapter.getItem(0) as CartypeListFragment).setNothingText(text)
    }

    override fun getContentViewId(): Int = R.layout.activity_choose_cartype

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refresh_cartype.setOnRefreshListener {
            loadCarsData()
        }
        refresh_cartype.setEnableLoadMore(false)

        vp_group.adapter = tabsViewAdapter
        tab_group.setupWithViewPager(vp_group)
    }


    override fun initData() {
        super.initData()
        // The cast is to a non-null type, so a missing "search" extra makes this line throw.
        searchInfo = intent.getSerializableExtra("search") as SearchInfo
        loadCarsData()
    }

    abstract fun loadCarsData()

    abstract fun getType(): Int

    // Builds the "all" tab plus one tab per distinct car group
    fun refreshTabs() {
        tabs.clear()
        tabs.add(CarGroup("0", "全部"))
        val ids = ArrayList<String>()
        for (d in allDatas) {
            // Cars with an empty group id appear only under the "all" tab.
            if (StringUtils.isEmpty(d.groupid)) continue
            // For group ids A, B, A the tabs are all, A, B, and each tab is named by the first car
            // of its group.
            if (!ids.contains(d.groupid)) {
                tabs.add(CarGroup(d.groupid, d.cargroup))
                ids.add(d.groupid)
            }
        }
        // A single tab means only "all" exists, so the tab bar is hidden.
        if (tabs.size > 1) tab_group.visibility = View.VISIBLE
        else tab_group.visibility = View.GONE
        tabsViewAdapter.notifyDataSetChanged()
    }


    // Group id "0" selects all cars
    fun getdatas(groupid: String): MutableList<CarInfoDTO> {
        val newlist = ArrayList<CarInfoDTO>()
        for (d in allDatas) {
            if (groupid != "0") {
                if (d.groupid != groupid) continue
            }
            newlist.add(d)
        }
        return newlist
    }


    inner class CarTabsViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        // A reload rebuilds the tabs, so no page made from the old cars is kept.
        override fun getItemPosition(`object`: Any): Int = POSITION_NONE

        override fun getPageTitle(position: Int): CharSequence? {
            return tabs[position].groupName
        }

        override fun getItem(position: Int): Fragment {
            val id = tabs[position].groupId
            // Each call creates a new fragment holding its own filtered copy of the cars.
            return CartypeListFragment(getType(), searchInfo!!, getdatas(id)).apply { setNothingText(nothingText) }
        }

        override fun getCount(): Int {
            return tabs.size
        }
    }

}

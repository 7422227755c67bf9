/*
 * Sets up a long-term rental search form: city, store, pick-up time and return time, all kept in
 * one SearchInfo that refreshUI copies into the labels. On start, initData sets default dates and
 * looks up a fixed city, then its stores, and fills in the first store. Tapping a row either opens
 * a date picker, whose callback updates searchInfo and redraws, or starts a chooser activity for a
 * result. onActivityResult writes the returned city or shop back into searchInfo before redrawing,
 * so refreshUI must run after every change.
 */
package com.zenrofen.carrental.fragment

import android.app.Activity
import android.content.Intent
import android.view.View

import com.zenrofen.carrental.R
import com.zenrofen.carrental.activity.ChooseCityActivity
import com.zenrofen.carrental.activity.ChooseShopActivity
import com.zenrofen.carrental.base.BaseFragment
import com.zenrofen.carrental.model.CityDTO
import com.zenrofen.carrental.model.SearchInfo
import com.zenrofen.carrental.model.StoreDTO
import com.zenrofen.carrental.util.ZenrofenDatas
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.util.OptionsPickerHelper

import java.util.ArrayList
import java.util.Date

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import kotlinx.android.synthetic.main.fragment_order_long.*
import org.apache.commons.lang3.time.DateUtils
import org.jetbrains.anko.internals.AnkoInternals

class OrderLongFragment : BaseFragment() {
    /**
     * Single source of truth for the form; every handler writes here and refreshUI only reads it.
     */
    private val searchInfo: SearchInfo by lazy { SearchInfo() }
    /**
     * Stores of the located city; addAll appends, so each store response adds to the list, and
     * only the first entry is used by setLocationShop.
     */
    private val arrayStore: ArrayList<StoreDTO> by lazy { ArrayList<StoreDTO>() }

    /**
     * Request codes that onActivityResult compares against to tell a city result from a shop
     * result.
     */
    companion object {
        val ChooseCity = 1
        val ChooseShop = 2
    }

    override fun initView(): View {
        return View.inflate(context, R.layout.fragment_order_long, null)
    }

    override fun initListener() {
        super.initListener()
        ll_getcity.clickWithTrigger {
            onChooseCity(0)
        }
        ll_getstore.clickWithTrigger {
            onChooseShop(0)
        }
        ll_gettime.clickWithTrigger {
            // Choosing a pick-up time also resets the return time to two days later, e.g. 10 June
            // 09:00 gives 12 June 09:00, discarding any return time picked before.
            OptionsPickerHelper.chooseDateTime(context, "取车时间", searchInfo.getDatetime, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    searchInfo.getDatetime = date!!
                    searchInfo.returnDatetime = DateUtils.addDays(searchInfo.getDatetime, 2)

                    refreshUI()
                }
            })
        }
        ll_returntime.clickWithTrigger {
            OptionsPickerHelper.chooseDateTime(context, "还车时间", searchInfo.returnDatetime, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    // Only the return time changes here; it is not compared with the pick-up time.
                    searchInfo.returnDatetime = date!!

                    refreshUI()
                }
            })
        }
    }

    override fun initData() {
        super.initData()
        // 初始化租期
        searchInfo.getDatetime = ZenrofenUtils.getDefaultGetDate(1)
        // Default lease is two days from the default pick-up date.
        searchInfo.returnDatetime = DateUtils.addDays(searchInfo.getDatetime, 2)

        setLocationCity("三亚")
    }

    /**
     * Both row listeners pass type 0; the value travels to the chooser as an extra.
     */
    private fun onChooseCity(type: Int) {
        // request code is taken from OrderShortFragment
        startActivityForResult(
            AnkoInternals.createIntent(requireActivity(), ChooseCityActivity::class.java,
                arrayOf("type" to type, "choose" to ChooseCityActivity._Choose_CityShop)),
            OrderShortFragment.chooseCity)
    }

    private fun onChooseShop(type: Int) {
        val city = CityDTO()
        // Type 0 sends the pick-up city name, any other value the return city name.
        city.city = if (type == 0) searchInfo.getCityName else searchInfo.returnCityName
        startActivityForResult(
            AnkoInternals.createIntent(requireActivity(), ChooseShopActivity::class.java,
                arrayOf("type" to type, "city" to city)),
            OrderShortFragment.chooseShop)
    }

    /**
     * Runs two asynchronous lookups in a chain: the city first, then its stores, then fills in the
     * first store.
     */
    private fun setLocationCity(cityName: String) {
        ZenrofenDatas.getCity(cityName, object : ZenrofenDatas.CallBack<CityDTO?> {
            override fun onResponse(success: Boolean, city: CityDTO?) {
                // An unknown city leaves searchInfo untouched and loads no stores, so the labels
                // are never filled from this path.
                if (city == null) return

                searchInfo.getplaceid = city.id
                searchInfo.getCityName = city.city
                // The return side gets the city id as its place id; setLocationShop later replaces
                // only the pick-up place id.
                searchInfo.returnplaceid = city.id
                searchInfo.returnCityName = city.city

                ZenrofenDatas.getStores(city.city, object : ZenrofenDatas.CallBack<List<StoreDTO>> {
                    override fun onResponse(success: Boolean, data: List<StoreDTO>) {
                        arrayStore.addAll(data)

                        setLocationShop()
                    }
                })
            }
        })
    }

    // 地址栏上返回数据，并立即显示上面
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK is ignored here but still passed to super below.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == ChooseCity) {
                // If data or an extra is missing the cast yields null, which then clears the
                // matching names and ids.
                val city = data?.getSerializableExtra("city") as CityDTO?
                val shop = data?.getSerializableExtra("shop") as StoreDTO?

                searchInfo.getCityName = city?.city
                // A city result sets pick-up and return to the same city and shop.
                searchInfo.getShopName = shop?.name
                searchInfo.getplaceid = shop?.id
                searchInfo.returnCityName = city?.city
                searchInfo.returnShopName = shop?.name
                searchInfo.returnplaceid = shop?.id

                refreshUI()
            } else if (requestCode == ChooseShop) {
                // A shop result keeps both city names and changes only the shop for both sides.
                val shop = data?.getSerializableExtra("shop") as StoreDTO?

                searchInfo.getShopName = shop?.name
                searchInfo.getplaceid = shop?.id
                searchInfo.returnShopName = shop?.name
                searchInfo.returnplaceid = shop?.id

                refreshUI()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun setLocationShop() {
        // With no stores, the shop name stays unset, but the labels are still refreshed below.
        if (arrayStore.size > 0) {
            searchInfo.getShopName = arrayStore.get(0).name
            searchInfo.getplaceid = arrayStore.get(0).id
        }

        refreshUI()
    }

    fun refreshUI() {
        tv_getcity.text = searchInfo.getCityName
        tv_getstore.text = searchInfo.getShopName
        // The duration label is always this fixed text, whatever dates are chosen.
        tv_years.text = "1年"
        tv_getdate.text = ZenrofenUtils.formatDate(searchInfo.getDatetime)
        tv_gettime.text = ZenrofenUtils.formatWeekTime(searchInfo.getDatetime)
        tv_returndate.text = ZenrofenUtils.formatDate(searchInfo.returnDatetime)
        tv_returntime.text = ZenrofenUtils.formatWeekTime(searchInfo.returnDatetime)
    }
}

/*
 * Holds the short-term rental search form: pickup and return city, store and times live in one
 * SearchInfo, refreshUI draws them, and toChooseCarType passes the whole object to
 * ChooseCartypeShortActivity. initData sets default times and looks up a default city, and that
 * lookup chains into a store lookup whose first store becomes the default for both sides. Taps
 * open ChooseCityActivity or ChooseShopActivity for a result, and onActivityResult writes the
 * choice back into searchInfo. The two broadcast receivers are registered in initListener and
 * removed in onDestroyView.
 */
package com.zenrofen.carrental.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.zenrofen.carrental.R
import com.zenrofen.carrental.activity.ChooseCartypeShortActivity
import com.zenrofen.carrental.activity.ChooseCityActivity
import com.zenrofen.carrental.activity.ChooseShopActivity
import com.zenrofen.carrental.base.BaseFragment
import com.zenrofen.carrental.model.CityDTO
import com.zenrofen.carrental.model.SearchInfo
import com.zenrofen.carrental.model.StoreDTO
import com.zenrofen.carrental.util.BroadcastHandler
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.OptionsPickerHelper
import com.zenrofen.carrental.util.ZenrofenDatas
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger
import java.util.HashMap
import org.apache.commons.lang3.time.DateUtils
import org.jetbrains.anko.internals.AnkoInternals

class OrderShortFragment : BaseFragment() {

    /** 搜索参数 */
    private val searchInfo by lazy { SearchInfo() }
    /**
     * Pickup stores; arrayStore2 holds the return stores. setLocationCity fills both with the same
     * list, and setLocationShop reads only the first element of each.
     */
    private val arrayStore1 by lazy { ArrayList<StoreDTO>() }
    private val arrayStore2 by lazy { ArrayList<StoreDTO>() }
    /**
     * The receivers are kept in fields so onDestroyView can remove the same instances it
     * registered.
     */
    private var placeReceiver: BroadcastReceiver? = null
    private var shortmoreReceiver: BroadcastReceiver? = null

    override fun initView() = View.inflate(context, R.layout.fragment_order_short, null)

    override fun initListener() {
        // 定位城市监听
        placeReceiver = BroadcastHandler.registerReceiver("com.zenrofen.type.place", object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // The city extra is passed on unchanged, and a successful lookup resets both the
                // pickup side and the return side to that city.
                val city = intent?.getStringExtra("city")
                setLocationCity(city)
            }
        })
        shortmoreReceiver = BroadcastHandler.registerReceiver("com.zenrofen.type.shortmore", object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // This starts the same car type step as the rent buttons, but vip keeps whatever
                // value was last set.
                toChooseCarType()
            }
        })

        // 选择城市
        requireView().findViewById<TextView>(R.id.tv_city1).clickWithTrigger {
            onChooseCity(0)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_shop1).clickWithTrigger {
            // Without a pickup city, the store picker has no city to list stores for, so the city
            // picker opens instead.
            if (searchInfo.getCityName == null) onChooseCity(0) else onChooseShop(0)
        }

        requireView().findViewById<TextView>(R.id.tv_city2).clickWithTrigger {
            onChooseCity(1)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_shop2).clickWithTrigger {
            if (searchInfo.returnCityName == null) onChooseCity(1) else onChooseShop(1)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_gettime).clickWithTrigger {
            // 取车时间选择
            OptionsPickerHelper.chooseDateTime(context, "取车时间", searchInfo.getDatetime, OnTimeSelectListener { date, v ->
                searchInfo.getDatetime = date!!
                // Choosing a pickup time always moves the return time to two days later and drops
                // any earlier return choice: a pickup at day D 10:00 gives a return at day D+2
                // 10:00.
                searchInfo.returnDatetime = DateUtils.addDays(searchInfo.getDatetime, 2)
                refreshUI()
            })
        }

        requireView().findViewById<LinearLayout>(R.id.ll_returntime).clickWithTrigger {
            OptionsPickerHelper.chooseDateTime(context, "还车时间", searchInfo.returnDatetime, OnTimeSelectListener { date, v ->
                searchInfo.returnDatetime = date!!
                refreshUI()

                // After a return time is picked, a logged-in user goes straight on to car type
                // selection as a normal search with an empty vip.
                if (CoreHandler.isLoginIn()) {
                    searchInfo.vip = ""
                    toChooseCarType()
                }
            })
        }

        requireView().findViewById<Button>(R.id.bt_rent).clickWithTrigger {
            searchInfo.vip = ""
            toChooseCarType()
        }

        requireView().findViewById<Button>(R.id.bt_rent_vip).clickWithTrigger {
            // "W" marks the VIP search. refreshUI shows this button only when the pickup store's
            // wystore is "Y".
            searchInfo.vip = "W"
            toChooseCarType()
        }
    }

    override fun onDestroyView() {
        // initListener registers both receivers again for the next view
        BroadcastHandler.removeReceiver(placeReceiver)
        BroadcastHandler.removeReceiver(shortmoreReceiver)
        super.onDestroyView()
    }

    override fun initData() {
        super.initData()

        searchInfo.getDatetime = ZenrofenUtils.getDefaultGetDate(1)
        // The default return time is two days after pickup, matching the rule in the pickup time
        // picker.
        searchInfo.returnDatetime = DateUtils.addDays(searchInfo.getDatetime, 2)

        // "三亚" is used until a "com.zenrofen.type.place" broadcast supplies another city.
        setLocationCity("三亚")
    }

    private fun setLocationCity(cityName: String?) {
        ZenrofenDatas.getCity(cityName, object : ZenrofenDatas.CallBack<CityDTO> {
            override fun onResponse(success: Boolean, city: CityDTO?) {
                // A null city leaves the form unchanged. The success flag is not checked, only
                // whether a city came back.
                city?.run {
                    // The place ids hold the city id until the store reply replaces them with a
                    // store id. If the store list is empty, the city id stays.
                    searchInfo.getplaceid = city.id
                    searchInfo.getCityName = city.city

                    searchInfo.returnplaceid = city.id
                    searchInfo.returnCityName = city.city

                    ZenrofenDatas.getStores(city.city, object : ZenrofenDatas.CallBack<List<StoreDTO>> {
                        override fun onResponse(success: Boolean, data: List<StoreDTO>) {
                            // Each city lookup replaces the stores of the one before.
                            arrayStore1.clear()
                            arrayStore1.addAll(data)
                            arrayStore2.clear()
                            arrayStore2.addAll(data)

                            // A reply after the view is gone updates no form.
                            if (view != null) setLocationShop()
                        }
                    })
                }
            }
        })
    }

    /**
     * Request codes 1 and 2 are used for startActivityForResult and matched again in
     * onActivityResult.
     */
    companion object {
        // 选择城市
        private var ChooseCity = 1;

        val chooseCity: Int
            get() = ChooseCity

        // 选择门店
        private var ChooseShop = 2;

        val chooseShop: Int
            get() = ChooseShop
    }

    private fun onChooseCity(type: Int) {
        val pairs = arrayOf<Pair<String, Any?>>(
                "type" to type,
                "choose" to ChooseCityActivity._Choose_CityShop)
        // "type" is 0 for the pickup side and 1 for the return side. onActivityResult reads it
        // back from the result to decide which side to update.
        startActivityForResult(AnkoInternals.createIntent(requireActivity(), ChooseCityActivity::class.java, pairs), chooseCity)
    }

    private fun onChooseShop(type: Int) {

        val city = CityDTO()
        // Only the name is set on this CityDTO, so the store picker receives nothing else about
        // the city.
        city.city = if (type == 0) searchInfo.getCityName else searchInfo.returnCityName

        val pairs = arrayOf<Pair<String, Any?>>(
                "type" to type,
                "city" to city)
        startActivityForResult(AnkoInternals.createIntent(requireActivity(), ChooseShopActivity::class.java, pairs), chooseShop)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // A result without a city (全部城市) leaves the form as it was.
        if (resultCode == Activity.RESULT_OK && (requestCode == chooseCity || requestCode == chooseShop) && data?.getSerializableExtra("city") != null) {
            // A result without a type extra counts as 0 and updates the pickup side.
            val type = data?.getIntExtra("type", 0)
            val city = data?.getSerializableExtra("city") as CityDTO?
            val shop = data?.getSerializableExtra("shop") as StoreDTO?

            type?.apply {
                // A pickup choice also copies the same city and store to the return side, so a
                // different return store must be picked after the pickup store. wystore follows
                // only the pickup store.
                if (type == 0) {
                    searchInfo.getCityName = city?.city
                    searchInfo.getShopName = shop?.name
                    // From here the place id is the store id, not the city id that setLocationCity
                    // stored.
                    searchInfo.getplaceid = shop?.id
                    searchInfo.wystore = shop?.wystore

                    searchInfo.returnCityName = city?.city
                    searchInfo.returnShopName = shop?.name
                    searchInfo.returnplaceid = shop?.id

                    refreshUI()
                } else if (type == 1) {
                    // A return choice leaves the pickup fields and wystore untouched.
                    searchInfo.returnCityName = city?.city
                    searchInfo.returnShopName = shop?.name
                    searchInfo.returnplaceid = shop?.id

                    refreshUI()
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    // 设置门店默认值
    fun setLocationShop() {
        // Only the first store of each list becomes the default. An empty list keeps the previous
        // name and id.
        arrayStore1.run {
            if (this.size > 0) {
                searchInfo.getShopName = this[0].name
                searchInfo.getplaceid = this[0].id
                searchInfo.wystore = this[0].wystore
            }
        }

        arrayStore2.run {
            if (this.size > 0) {
                searchInfo.returnShopName = this[0].name
                searchInfo.returnplaceid = this[0].id
            }
        }

        refreshUI()
    }

    fun refreshUI() {

        // 通知推荐模块
        val map = HashMap<String, String>()
        // These values can be null before any city lookup has succeeded.
        map.put("getcity", searchInfo.getCityName)
        map.put("returncity", searchInfo.returnCityName)
        map.put("gettime", ZenrofenUtils.formatDate(searchInfo.getDatetime))
        // Every refresh sends this broadcast, whether or not the city or time changed.
        BroadcastHandler.sendNotify("com.zenrofen.type.recomm", "success", map)

        // requireView is used throughout, which is why setLocationCity calls setLocationShop only
        // while a view exists.
        requireView().findViewById<TextView>(R.id.tv_city1).text = searchInfo.getCityName
        requireView().findViewById<TextView>(R.id.tv_city2).text = searchInfo.returnCityName

        requireView().findViewById<TextView>(R.id.tv_date1).text = ZenrofenUtils.formatDate(searchInfo.getDatetime)
        requireView().findViewById<TextView>(R.id.tv_time1).text = ZenrofenUtils.formatWeekTime(searchInfo.getDatetime)

        requireView().findViewById<TextView>(R.id.tv_shop1).text = searchInfo.getShopName
        requireView().findViewById<TextView>(R.id.tv_shop2).text = searchInfo.returnShopName

        requireView().findViewById<TextView>(R.id.tv_date2).text = ZenrofenUtils.formatDate(searchInfo.returnDatetime)
        requireView().findViewById<TextView>(R.id.tv_time2).text = ZenrofenUtils.formatWeekTime(searchInfo.returnDatetime)

        // The rental days text comes from getCarDays, which is given both datetimes.
        requireView().findViewById<TextView>(R.id.tv_days).text = ZenrofenUtils.getCarDays(searchInfo.getDatetime, searchInfo.returnDatetime)

        // The VIP button is hidden again as soon as the pickup store's wystore is not "Y".
        requireView().findViewById<Button>(R.id.bt_rent_vip).visibility = if (searchInfo.wystore == "Y") View.VISIBLE else View.GONE
    }

    /** 去下一页选择车型 */
    private fun toChooseCarType() {
        // The launch runs inside CoreHandler.loginRunner, and the current searchInfo object is
        // passed whole under the "search" extra.
        CoreHandler.loginRunner(context) {
            val pairs = arrayOf<Pair<String, Any?>>(
                    "search" to searchInfo)
            AnkoInternals.internalStartActivity(requireActivity(), ChooseCartypeShortActivity::class.java, pairs)
        }
    }
}

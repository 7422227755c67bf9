/*
 * Collects a rental search, made of pick-up and return city and pick-up time, into one SearchInfo
 * and hands it to ChooseCartypeFreeActivity once the user is logged in. initData fills defaults: a
 * pick-up time, a return time two days later, and one city looked up by name for both ends. The
 * city fields open ChooseCityActivity for a result tagged 0 for pick-up or 1 for return, and the
 * time field opens a picker that answers through onTimeSelect. Each change goes into searchInfo
 * first, then refreshUI copies it to the three text views, which needs the view to exist.
 */
package com.zenrofen.carrental.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.zenrofen.carrental.R
import com.zenrofen.carrental.activity.ChooseCartypeFreeActivity
import com.zenrofen.carrental.activity.ChooseCityActivity
import com.zenrofen.carrental.base.BaseFragment
import com.zenrofen.carrental.model.CityDTO
import com.zenrofen.carrental.model.SearchInfo
import com.zenrofen.carrental.util.BroadcastHandler
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.OptionsPickerHelper
import com.zenrofen.carrental.util.ZenrofenDatas
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger
import org.apache.commons.lang3.time.DateUtils
import org.jetbrains.anko.internals.AnkoInternals
import java.util.Date

class OrderFreeFragment : BaseFragment(), OnTimeSelectListener {
    companion object {
        //request代号
        private var _RequestCode_ChooseCity: Int = 1000
        /**
         * Exposes the request code, 1000, used when starting ChooseCityActivity; onActivityResult
         * acts only on results under that code.
         */
        fun get_RequestCode_ChooseCity(): Int {
            return _RequestCode_ChooseCity
        }
    }

    /**
     * The single search state shared by the fields, the picker and the car-type screen.
     */
    private val searchInfo: SearchInfo by lazy { SearchInfo() }
    override fun initView(): View {
        return View.inflate(context, R.layout.fragment_order_free, null)
    }

    override fun initListener() {
        super.initListener()
        // Lets a broadcast with this action start the same login-checked car-type step as the rent
        // button.
        BroadcastHandler.registerReceiver("com.zenrofen.type.freemore", object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                toChooseCarType()
            }
        })
        view!!.findViewById<TextView>(R.id.tv_getcity).clickWithTrigger {
            onChooseCity(0)
        }
        view!!.findViewById<TextView>(R.id.tv_returncity).clickWithTrigger {
            onChooseCity(1)
        }
        view!!.findViewById<TextView>(R.id.tv_gettime).clickWithTrigger {
            OptionsPickerHelper.chooseDateTime(this@OrderFreeFragment.context, "出发时间", searchInfo.getDatetime, this@OrderFreeFragment)
        }
        view!!.findViewById<Button>(R.id.bt_rent).clickWithTrigger {
            toChooseCarType()
        }
    }

    private fun toChooseCarType() {
        // searchInfo is read inside the Runnable given to CoreHandler.loginRunner, so the car-type
        // screen gets its state as of when that Runnable runs.
        CoreHandler.loginRunner(context, Runnable {
            AnkoInternals.internalStartActivity(requireActivity(), ChooseCartypeFreeActivity::class.java, arrayOf("search" to searchInfo))
        })
    }

    override fun onTimeSelect(date: Date?, v: View?) {
        // Only the pick-up time changes; returnDatetime keeps the value set in initData.
        searchInfo.also { it.getDatetime = date!! }
        refreshUI()
    }

    override fun initData() {
        super.initData()
        searchInfo.getDatetime = ZenrofenUtils.getDefaultGetDate(1)
        searchInfo.returnDatetime = DateUtils.addDays(searchInfo.getDatetime, 2)
        setLocationCity("三亚")
    }

    private fun setLocationCity(cityName: String) {
        ZenrofenDatas.getCity(cityName, object : ZenrofenDatas.CallBack<CityDTO> {
            // The success flag is not read, and a null city leaves searchInfo and the fields
            // unchanged.
            override fun onResponse(success: Boolean, t: CityDTO?) {
                t?.also {
                    searchInfo.getplaceid = t.id
                    searchInfo.getCityName = t.city
                    searchInfo.returnplaceid = t.id
                    searchInfo.returnCityName = t.city
                    refreshUI()
                }
            }
        })
    }


    private fun onChooseCity(type: Int) {
        // The 0 or 1 tag travels to ChooseCityActivity and is read back from the result to tell
        // which field the pick was for.
        val intent = AnkoInternals.createIntent(requireActivity(), ChooseCityActivity::class.java,
                arrayOf("type" to type, "choose" to ChooseCityActivity._Choose_City))
        startActivityForResult(intent, _RequestCode_ChooseCity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == _RequestCode_ChooseCity) {
                // Without data the type is null and neither branch runs.
                val type = data?.getIntExtra("type", 0)
                val city: CityDTO? = data?.getSerializableExtra("city") as CityDTO?
                when (type) {
                    //0-取车地，点修改-城市
                    0 -> {
                        // Choosing a pick-up city also sets the return city. Only the names change
                        // here; the place ids keep the values from setLocationCity.
                        searchInfo.getCityName = city?.city
                        searchInfo.returnCityName = city?.city
                        refreshUI()
                    }
                    1 -> {
                        view!!.findViewById<TextView>(R.id.tv_returncity).text = city?.city
                        // A return pick changes only the return city name.
                        searchInfo.returnCityName = city?.city
                        refreshUI()
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun refreshUI() {
        view!!.findViewById<TextView>(R.id.tv_getcity).text = searchInfo.getCityName
        view!!.findViewById<TextView>(R.id.tv_returncity).text = searchInfo.returnCityName
        view!!.findViewById<TextView>(R.id.tv_gettime).text = ZenrofenUtils.formatDateWeekTimeCN(searchInfo.getDatetime)
    }
}

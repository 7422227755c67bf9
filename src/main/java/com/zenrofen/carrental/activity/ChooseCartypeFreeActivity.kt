/*
 * Shows the free-ride cars that match a pick-up city, a return city and a pick-up time, and lets
 * the user change each filter. All three filters live in the shared searchInfo. Every change goes
 * through loadCarsData, which refreshes the filter labels, calls TYService.freerideSearch and
 * replaces the adapter's list. These changes are a returned city choice, a picked time, a
 * pull-to-refresh or the initial load. The adapter shows either car rows or one placeholder row.
 * Tapping a car passes through CoreHandler.loginRunner before the order screen opens with the same
 * searchInfo and that car.
 */
package com.zenrofen.carrental.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.StringUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.CityDTO
import com.zenrofen.carrental.model.FCarInfoDTO
import com.zenrofen.carrental.model.SearchInfo
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.OptionsPickerHelper
import com.zenrofen.carrental.util.TYImageLoader
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService

import kotlinx.android.synthetic.main.activity_choose_free.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChooseCartypeFreeActivity : BaseAppCompatActivity() {
    companion object {
        /**
         * Placeholder text shown when there are no cars. The adapter also falls back to it
         * whenever its own message is null or empty.
         */
        const val _default_nothingText = "当前时间暂无可用车辆，请换其它时间试试~"

        /**
         * Both city buttons use this one request code. onActivityResult tells pick-up from return
         * by the "type" extra in the returned Intent.
         */
        @get:JvmName("get_RequestCode_ChooseCity")
        val _RequestCode_ChooseCity = 1000
    }

    /**
     * Current filters, read on every search and passed whole to CreateOrderFreeActivity as the
     * "search" extra.
     */
    val searchInfo = SearchInfo()

    private val cartypeAdapter by lazy { CartypeAdapter() }

    override fun getContentViewId(): Int = R.layout.activity_choose_free

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Pull-to-refresh repeats the search with the current filters.
        refresh_cartype.setOnRefreshListener {
            loadCarsData()
        }
        // Load-more is off because each search replaces the whole list.
        refresh_cartype.setEnableLoadMore(false)
        recycler_cartype.layoutManager = LinearLayoutManager(this)
        recycler_cartype.adapter = cartypeAdapter

        ll_getcity.clickWithTrigger {
            // Type 0 means the pick-up city. The picker is expected to return the same "type" so
            // the result lands in the right field.
            startActivityForResult<ChooseCityActivity>(_RequestCode_ChooseCity, "type" to 0, "choose" to ChooseCityActivity._Choose_City)
        }

        ll_returncity.clickWithTrigger {
            startActivityForResult<ChooseCityActivity>(_RequestCode_ChooseCity, "type" to 1, "choose" to ChooseCityActivity._Choose_City)
        }

        ll_gettime.clickWithTrigger {
            // The picker opens at the current time filter. A chosen date is stored and searched at
            // once.
            OptionsPickerHelper.chooseDateTime(this, "出发时间", searchInfo.getDatetime, OnTimeSelectListener { date, v ->
                searchInfo.getDatetime = date!!
                loadCarsData()
            })
        }
    }

    override fun initData() {
        super.initData()
        // Clears the time filter so the first search runs without one and the label shows its
        // placeholder.
        searchInfo.getDatetime = null
        loadCarsData()
    }

    fun loadCarsData() {
        // Labels are set before the request, so they match the filters even if the request fails.
        if (StringUtils.isEmpty(searchInfo.getCityName)) tv_filter_getcity.text = "取车城市" else tv_filter_getcity.text = searchInfo.getCityName

        if (StringUtils.isEmpty(searchInfo.returnCityName)) tv_filter_returncity.text = "还车城市" else tv_filter_returncity.text = searchInfo.returnCityName

        if (searchInfo.getDatetime == null) tv_filter_gettime.text = "取车时间" else tv_filter_gettime.text = ZenrofenUtils.formatDate(searchInfo.getDatetime)

        TYService.freerideSearch(searchInfo.getCityName, searchInfo.returnCityName, searchInfo.gettime, false, object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                // The refresh spinner is stopped in both callbacks, so it never stays spinning
                // after a reply or an error.
                refresh_cartype.finishRefresh()
                toast(t.localizedMessage ?: "未知错误")
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                refresh_cartype.finishRefresh()
                val body = response.body()
                // The body's data field is a JSON string parsed into TYResponse. A missing body
                // gives a null carsResponse, which falls into the else branch and shows "未知错误".
                val carsResponse: TYResponse<FCarInfoDTO>? = JSON.parseObject(body?.data, object : TypeReference<TYResponse<FCarInfoDTO>>() {})
                // Only resultCode "0" counts as success. On any other code the current list is
                // left unchanged.
                if (carsResponse?.resultCode == "0") {
                    // The server message becomes the placeholder text. An empty message is stored
                    // as "", which the adapter maps back to _default_nothingText.
                    cartypeAdapter.setNothingText(if (StringUtils.isEmpty(carsResponse.resultMsg)) "" else carsResponse.resultMsg ?: "")
                    cartypeAdapter.datas.run {
                        clear()
                        // If datas is null, the list stays cleared and the single placeholder row
                        // appears.
                        carsResponse.datas?.let {
                            addAll(it)
                        }
                    }
                    cartypeAdapter.notifyDataSetChanged()
                } else {
                    toast(carsResponse?.resultMsg ?: "未知错误")
                }
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == _RequestCode_ChooseCity) {
            // If data is null, type is null, neither branch matches, and no field changes.
            val type = data?.getIntExtra("type", 0)
            // A result without "city" clears the matching field, so its label shows the
            // placeholder again.
            if (data != null && data.hasExtra("city")) {
                val city = data.getSerializableExtra("city") as CityDTO?
                when (type) {
                    0 -> {
                        searchInfo.getCityName = city?.city
                    }
                    1 -> {
                        searchInfo.returnCityName = city?.city
                    }
                }
            } else {
                when (type) {
                    0 -> {
                        searchInfo.getCityName = ""
                    }
                    1 -> {
                        searchInfo.returnCityName = ""
                    }
                }
            }
            // Runs for every OK result with this request code, even when no field changed.
            loadCarsData()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    inner class CartypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val datas = ArrayList<FCarInfoDTO>()
        private var nothingText = _default_nothingText

        inner class CarsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        }

        fun setNothingText(text: String) {
            nothingText = text
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View type 0 is the placeholder layout and gets no click listener.
            if (viewType != 0) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_freecar, parent, false)
                val holder = CarsViewHolder(view)
                holder.itemView.setOnClickListener {
                    // The car is read from the row's tag at click time. Holders are reused, so the
                    // tag always holds the last bound car.
                    val dto = it?.tag as FCarInfoDTO
                    CoreHandler.loginRunner(this@ChooseCartypeFreeActivity, Runnable {
                        //跳到下单界面
                        startActivity<CreateOrderFreeActivity>("search" to searchInfo, "car" to dto)
                    })
                }
                return holder
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_nothing, parent, false)
                return CarsViewHolder(view)
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Every row shares one view type, decided by whether the list is empty.
            return if (datas.size > 0) {
                1
            } else {
                0
            }
        }

        override fun getItemCount(): Int {
            // For example, 0 cars gives 1 placeholder row, and 3 cars give 3 rows.
            return if (datas.size > 0) {
                datas.size
            } else {
                1
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (datas.size > 0) {
                val dto = datas[position]
                //bind data
                TYImageLoader.displayImageByNet(dto.cartypephoto, holder.itemView.findViewById<ImageView>(R.id.tv_cartypephoto))
                holder.itemView.findViewById<TextView>(R.id.tv_carinfo).text = "${dto.carbrand}${dto.cartype}${dto.carInfo}"
                holder.itemView.findViewById<TextView>(R.id.tv_getcity).text = dto.getcity
                holder.itemView.findViewById<TextView>(R.id.tv_gettime).text = ZenrofenUtils.formatDate(dto.begindate)
                holder.itemView.findViewById<TextView>(R.id.tv_returncity).text = dto.returncity
                holder.itemView.findViewById<TextView>(R.id.tv_returntime).text = ZenrofenUtils.formatDate(dto.enddate)
                holder.itemView.findViewById<TextView>(R.id.tv_limit).text = "限租${dto.rentdays.toInt()}天"
                // Rounds the total to whole yuan, for example 128.6 shows as "129元".
                holder.itemView.findViewById<TextView>(R.id.tv_money).text = "%.0f元".format(dto.total)
                // The click listener in onCreateViewHolder reads this tag.
                holder.itemView.tag = dto
            } else {
                // Only the placeholder row reaches this branch, so tv_nothing exists in its
                // layout.
                holder.itemView.findViewById<TextView>(R.id.tv_nothing).text = if (nothingText.isNullOrEmpty()) _default_nothingText else nothingText
            }
        }
    }
}

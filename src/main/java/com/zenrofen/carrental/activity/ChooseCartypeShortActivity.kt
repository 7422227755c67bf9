/*
 * Fills the car type chooser with short-rental results from a car search request. loadCarsData
 * sends searchInfo through TYService.carSearch. Each callback first ends the refresh on
 * refresh_cartype. On success it replaces allDatas and calls refreshTabs.
 */
package com.zenrofen.carrental.activity

import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.StringUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zenrofen.carrental.R
import com.zenrofen.carrental.fragment.CartypeListFragment
import com.zenrofen.carrental.model.CarInfoDTO
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChooseCartypeShortActivity : _ChooseCartypeActivity() {
    override fun getType(): Int = CartypeListFragment._Type_Short

    override fun loadCarsData() {
        TYService.carSearch(searchInfo, object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                findViewById<SmartRefreshLayout>(R.id.refresh_cartype).finishRefresh()
                Toast.makeText(this@ChooseCartypeShortActivity, t.localizedMessage?:"未知错误", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                findViewById<SmartRefreshLayout>(R.id.refresh_cartype).finishRefresh()
                // A failed HTTP status leaves the body null, which parses to null.
                val body = response.body()
                // The anonymous TypeReference keeps the CarInfoDTO type argument, so fastjson
                // builds the datas list with that element type.
                val carInfoDTOTYResponse = JSON.parseObject<TYResponse<CarInfoDTO>>(
                    body?.data,
                    object : TypeReference<TYResponse<CarInfoDTO>>() {})
                // Only resultCode "0" counts as success. A null result or any other code shows
                // resultMsg, or the fallback text when that is null.
                if (carInfoDTOTYResponse?.resultCode == "0") {
                    setNothingText(
                        if (StringUtils.isEmpty(carInfoDTOTYResponse.resultMsg)) "" else carInfoDTOTYResponse.resultMsg
                    )
                    // Clearing first makes each search replace the earlier results, and a null
                    // datas leaves the list empty.
                    allDatas.clear()
                    if (carInfoDTOTYResponse.datas != null) allDatas.addAll(carInfoDTOTYResponse.datas)
                    refreshTabs()
                } else {
                    Toast.makeText(this@ChooseCartypeShortActivity, carInfoDTOTYResponse?.resultMsg?:"未知错误", Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

}

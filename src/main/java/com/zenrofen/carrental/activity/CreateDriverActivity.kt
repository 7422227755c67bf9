/*
 * Edits a driver's name, ID number and mobile and sends them to TYService.updateDriver. initData
 * takes the DriverDTO passed under _Key_Driver, or keeps a blank one, and fills the three fields;
 * saveData copies the fields back into that object before the request. A reply whose resultCode is
 * "0" returns RESULT_OK and closes the screen; any other reply or a network failure shows a toast
 * and leaves the screen open.
 */
package com.zenrofen.carrental.activity

import android.app.Activity
import android.os.Bundle
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ToastUtils
import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.DriverDTO
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYBaseResponse
import com.zenrofen.carrental.web.TYService
import kotlinx.android.synthetic.main.activity_create_driver.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateDriverActivity : BaseAppCompatActivity() {

    /**
     * Shared by initData, loadData and saveData; without the extra it stays a fresh DriverDTO that
     * is sent with only the typed fields set.
     */
    var driver: DriverDTO = DriverDTO()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bt_save.clickWithTrigger {
            saveData()
        }
    }

    override fun initData() {
        super.initData()

        // Read before loadData so the fields show the passed driver rather than empty values.
        if (intent.hasExtra(_Key_Driver)) {
            driver = intent.getSerializableExtra(_Key_Driver) as DriverDTO
        }
        loadData()
    }

    fun loadData() {
        tv_drivername.setText(ZenrofenUtils.setEditable(driver.driver))
        tv_psersonid.setText(ZenrofenUtils.setEditable(driver.idno))
        tv_mobile.setText(ZenrofenUtils.setEditable(driver.mobile))
    }

    fun saveData() {
        // The object is changed before the request, so after a failed save it already holds the
        // typed values.
        driver.driver = tv_drivername.text.toString()
        driver.idno = tv_psersonid.text.toString()
        driver.mobile = tv_mobile.text.toString()

        TYService.updateDriver(
            driver,
            object: Callback<BaseResponse> {
                override fun onFailure(
                    call: Call<BaseResponse>,
                    t: Throwable
                ) {
                    ToastUtils.showLong( t.localizedMessage ?: "未知错误")
                }

                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    val resp = response.body()
                    val result = JSON.parseObject<TYBaseResponse>(
                        resp?.data,
                        object :
                            TypeReference<TYBaseResponse>() {
                        }
                    )
                    // A null body leaves result null, which fails this check and shows the
                    // fallback message.
                    if (result?.resultCode == "0") {
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        ToastUtils.showLong(result?.resultMsg ?: "未知错误")
                    }
                }

            }
        )
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_create_driver
    }

    companion object {
        const val _Key_Driver = "driver"
    }
}

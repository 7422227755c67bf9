/*
 * Lets the user request an SMS code for a phone number and submit it for validation. getCode
 * checks the number and asks the server to send a code. On success, startTimer locks the request
 * button for a 60-second countdown held in count. The next button validates the phone and code
 * pair. On success it stores the code as smskey in the user info, sets result 100 and closes the
 * screen.
 */
package com.zenrofen.carrental.activity

import android.os.Bundle
import android.text.format.DateUtils
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.ruffian.library.widget.RTextView
import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MobileVerifyActivity : BaseAppCompatActivity() {

    /**
     * Seconds left in the countdown. startTimer resets it to 60 on each successful code request,
     * and the posted runnable decrements it.
     */
    private var count = 60

    companion object{
        /**
         * Result code handed back to the launching screen only after the server accepts the code.
         */
        val _ResultCode_Success = 100
        /**
         * Intent extra key whose string is shown in tv_detail.
         */
        val _Key_Detail:String = "detail"
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_mobile_verify
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<RTextView>(R.id.bt_getCode).clickWithTrigger {
            getCode()
        }

        findViewById<RTextView>(R.id.tv_next).clickWithTrigger {
            // The code is read at tap time, so the value saved as smskey is exactly the one sent
            // for validation.
            val verifyCode = findViewById<EditText>(R.id.et_password).text.toString()
            TYService.validateKey(findViewById<EditText>(R.id.et_phone).text.toString(),
                verifyCode,
                object :Callback<BaseResponse>{
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    Toast.makeText(this@MobileVerifyActivity, t.localizedMessage ?: "未知错误", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    // The response's data string is parsed as a TYResponse, and model?. also
                    // covers a missing body.
                    val model = JSON.parseObject(response.body()?.data, TYResponse::class.java)
                    // Only resultCode "0" counts as success. Any other code, or no model, shows
                    // resultMsg or the fallback text.
                    if (model?.resultCode == "0") {
                        // Read, modify and write back the user info so smskey is stored before the
                        // screen closes.
                        val userModel = CoreHandler.getUserInfo()
                        userModel.smskey = verifyCode
                        CoreHandler.setUserInfo(userModel)
                        // setResult must come before finish so the caller receives 100.
                        this@MobileVerifyActivity.setResult(_ResultCode_Success)
                        this@MobileVerifyActivity.finish()
                    } else {
                        Toast.makeText(this@MobileVerifyActivity, model?.resultMsg ?: "未知错误", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }

        // Shows the detail extra passed in by the launching screen.
        findViewById<TextView>(R.id.tv_detail).text = intent.getStringExtra(_Key_Detail)
    }

    private fun getCode() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        // Only the length is checked. Any 11-character input is sent to the server as is.
        if (phone.length != 11) {
            Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show()
            return
        }

        TYService.getVerifyCode(phone, object : Callback<BaseResponse>{
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                Toast.makeText(this@MobileVerifyActivity, t.localizedMessage ?: "未知错误", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                val model = JSON.parseObject(response.body()?.data, TYResponse::class.java)
                if (model?.resultCode == "0") {
                    // The countdown starts only after the server accepts the request. On failure
                    // the button stays enabled for a retry.
                    startTimer()
                } else {
                    Toast.makeText(this@MobileVerifyActivity, model?.resultMsg ?: "未知错误", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    // Counts down once per second on the button, then re-enables it
    private fun startTimer() {
        // Disabled so no second code can be requested during the countdown.
        findViewById<RTextView>(R.id.bt_getCode).isEnabled = false
        count = 60
        findViewById<RTextView>(R.id.bt_getCode).text = String.format("%s秒后获取", count.toString())
        findViewById<RTextView>(R.id.bt_getCode).postDelayed(object : Runnable {
            override fun run() {
                // Trace: the first run comes after 1 s with count 59, and each run re-posts itself
                // while count stays above 0. The 60th run, after 60 s, reaches 0, restores the
                // label and re-enables the button.
                count--
                if (count > 0) {
                    findViewById<RTextView>(R.id.bt_getCode).postDelayed(this, DateUtils.SECOND_IN_MILLIS)
                    findViewById<RTextView>(R.id.bt_getCode).text = String.format("%s秒后获取", count.toString())
                } else {
                    findViewById<RTextView>(R.id.bt_getCode).text = "重新获取"
                    findViewById<RTextView>(R.id.bt_getCode).isEnabled = true
                }
            }
        }, DateUtils.SECOND_IN_MILLIS)
    }


}

/*
 * Signs the user in with a phone number and an SMS code. getCode checks the number and asks the
 * server for a code; on success, startTimer disables the request button and a self-reposting
 * runnable counts down 60 seconds before enabling it again. onLogin checks the number, the code
 * and the agreement box, then sends the login. On result code "0", it stores the returned user
 * together with the entered account and code, broadcasts a login notification, returns RESULT_OK
 * and closes.
 */
package com.zenrofen.carrental.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.UserDTO
import com.zenrofen.carrental.util.BroadcastHandler
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bt_close.clickWithTrigger {
            finish()
        }
        bt_getCode.clickWithTrigger {
            getCode()
        }
        bt_login.clickWithTrigger {
            onLogin()
        }
        tv_user_rule.clickWithTrigger {
            val intent = Intent(this, WebPageActivity::class.java)
            intent.putExtra("title", "用户协议及隐私政策")
            intent.putExtra("url", "http://wx.carrental.example/index.php?m=zuche&f=privacy&publick=tyapp")
            startActivity(intent)
        }
    }

    private fun getCode() {
        // Only the length is checked, so any 11 characters pass, digits or not.
        if (et_phone.text.toString().length != 11) {
            Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show()
            return
        }
        TYService.getVerifyCode(et_phone.text.toString(), object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                Toast.makeText(this@LoginActivity, t.localizedMessage ?: "未知错误", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                // The result is parsed without a data type, because only the result code and
                // message are read.
                val resp = JSON.parseObject(response.body()?.data, TYResponse::class.java)
                if (resp?.resultCode == "0") {
                    startTimer()
                } else {
                    Toast.makeText(this@LoginActivity, resp?.resultMsg ?: "未知错误", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun onLogin() {
        if (et_phone.text.toString().length != 11) {
            Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_SHORT).show()
            return
        }
        if (et_code.text.toString().isEmpty()) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
            return
        }
        if (!ckbAgree.isChecked) {
            Toast.makeText(this, "请先阅读并同意《用户协议及隐私政策》", Toast.LENGTH_SHORT).show()
            return
        }
        // The progress display is dismissed in both callbacks, so it never stays up after the call
        // ends.
        hud.showWithStatus("登录中...")
        // The values are read before the request, so the stored account and code are the ones that
        // were sent, even if the fields change while waiting.
        val account = et_phone.text.toString()
        val smskey = et_code.text.toString()
        TYService.login(account, smskey, object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                hud.dismiss()
                Toast.makeText(this@LoginActivity, t.localizedMessage ?: "未知错误", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                hud.dismiss()
                val resp = JSON.parseObject(
                    response.body()?.data,
                    object : TypeReference<TYResponse<UserDTO>>() {
                    })
                if (resp?.resultCode == "0") {
                    // The account and code are copied into the returned user before it is stored,
                    // so they are saved along with the server's data.
                    resp.data.account = account
                    resp.data.smskey = smskey
                    CoreHandler.setUserInfo(resp.data)
                    BroadcastHandler.sendNotify("com.zenrofen.type.login", "login", null)
                    // The result lets the activity that started this one see that login succeeded.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    Toast.makeText(this@LoginActivity, resp?.resultMsg ?: "未知错误", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun startTimer() {
        bt_getCode.isEnabled = false
        // The count is reset on every start; the button first shows 60, and each tick lowers it by
        // one.
        count = 60
        bt_getCode.text = String.format("%s秒后获取", count.toString())
        // The first tick runs one second later; a second request cannot start a parallel countdown
        // because the button stays disabled.
        bt_getCode.postDelayed(timerTick, DateUtils.SECOND_IN_MILLIS)
    }

    /**
     * Shared by startTimer and timerTick and only changed on the main thread through the view's
     * post queue.
     */
    private var count = 60

    // Counts down once per second until the code can be requested again
    private val timerTick: Runnable = object : Runnable {
        override fun run() {
            // Counting from 60, the 60th tick brings count to 0, which re-enables the button after
            // about 60 seconds.
            count--
            if (count > 0) {
                // The runnable reposts itself rather than looping, so each second is a separate
                // message on the view's queue.
                bt_getCode.postDelayed(this, DateUtils.SECOND_IN_MILLIS)
                bt_getCode.text = String.format("%s秒后获取", count.toString())
            } else {
                // No repost happens here, which ends the countdown until startTimer runs again.
                bt_getCode.text = "重新获取"
                bt_getCode.isEnabled = true
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_login
    }
}

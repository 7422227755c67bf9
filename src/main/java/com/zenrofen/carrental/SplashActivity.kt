/*
 * Shows a full-screen splash with a remote image and a four-second countdown, then opens
 * MainActivity. Each onStart requests the image and starts the timer together. The timer's ticks
 * relabel bt_skip, and its finish and the skip button both go through skipToHome. skipToHome
 * cancels the timer first, so the main screen opens only once.
 */
package com.zenrofen.carrental

import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.zenrofen.carrental.model.PicDTO
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.TYImageLoader
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService

import kotlinx.android.synthetic.main.activity_splash.*

import org.jetbrains.anko.startActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // IMMERSIVE together with FULLSCREEN and HIDE_NAVIGATION keeps both bars hidden while the
        // user touches the splash.
        window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide status and nav bars
        setContentView(R.layout.activity_splash)
        bt_skip.clickWithTrigger {
            skipToHome()
        }
    }

    override fun onStart() {
        super.onStart()
        loadPic()
        countDownTimer.start()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes Back, so the splash can only be left through the skip button or
        // the countdown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Ticks come every 1000 ms over _DelayTime. Integer division rounds down, so 3,400 ms left
     * gives 3 + 1 = 4 on the label.
     */
    var countDownTimer = object : CountDownTimer(_DelayTime, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            bt_skip.text = "${(millisUntilFinished / 1000 + 1)} 跳过"
        }

        override fun onFinish() {
            skipToHome()
        }
    }

    private fun loadPic() {
        TYService.carPage(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                CoreHandler.toast(t.localizedMessage ?: "未知错误")
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                val body = response.body()
                // The TypeReference keeps the generic argument, so data comes back as a PicDTO
                // rather than a raw JSON object.
                val picResponse: TYResponse<PicDTO>? = JSON.parseObject(body?.data, object : TypeReference<TYResponse<PicDTO>>() {})
                // Only a resultCode of "0" counts as success; any other value, or no parsed
                // response, ends in a toast.
                if (picResponse?.resultCode == "0") {
                    if (picResponse?.data != null) {
                        // With success but no data, nothing is drawn and iv_splash keeps its
                        // layout image.
                        TYImageLoader.displayImageByByte(picResponse?.data!!.img, iv_splash)
                    }
                } else {
                    CoreHandler.toast(picResponse?.resultMsg ?: "未知错误")
                }
            }
        })
    }

    private fun skipToHome() {
        // Cancelling first stops a pending onFinish from calling this again after a button press.
        countDownTimer.cancel()
        startActivity<MainActivity>()
        finish()
    }

    companion object {
        const val _DelayTime = 4000L
    }
}

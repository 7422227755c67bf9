/*
 * Shows the app version and offers three account actions: opening the user terms page, signing out
 * and closing the account. Closing takes three steps. tv_remove_user opens MobileVerifyActivity
 * with request code 2000. When that screen returns _ResultCode_Success, onActivityResult asks for
 * confirmation. The positive button then calls doCloseAccount, which signs out and finishes only
 * when the server answers "0". The base class takes the layout from getContentViewId and fills the
 * version label through initData.
 */
package com.zenrofen.carrental.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.RetrofitUtil
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService

import kotlinx.android.synthetic.main.activity_about.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AboutActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tv_user_rule.clickWithTrigger {
            val intent = Intent(this@AboutActivity, WebPageActivity::class.java)
            // The page title and address travel to WebPageActivity as the extras "title" and
            // "url".
            intent.putExtra("title", "用户协议及隐私政策")
            intent.putExtra("url", "http://wx.rental.example/index.php?m=zuche&f=privacy&publick=tyapp")
            startActivity(intent)
        }
        tv_remove_user.clickWithTrigger {
            val intent = Intent(this@AboutActivity, MobileVerifyActivity::class.java)
            // The warning text goes under MobileVerifyActivity's _Key_Detail key. Request code
            // 2000 is the one matched in onActivityResult.
            intent.putExtra(MobileVerifyActivity._Key_Detail, "请再次确认是否需要注销的的帐号，注销后数据不可恢复")
            startActivityForResult(intent, 2000)
        }

        // Plain assignment makes underline the only paint flag set on the exit button's text.
        bt_exit.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        bt_exit.clickWithTrigger {
            // Signing out happens before finish(), while this activity can still serve as the
            // context.
            CoreHandler.exitLogin(this@AboutActivity)
            finish()
        }
    }

    override fun initData() {
        super.initData()
        // The suffix follows RetrofitUtil.isDebug(): a test-build marker when true, a release
        // marker otherwise.
        tv_version.text = "1.0.9" + if (RetrofitUtil.isDebug()) " [测试版]" else " [正式版]"
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_about
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 2000 is handled here; every other request code falls through to the base
        // class.
        when (requestCode) {
            2000 -> {
                // Any result other than _ResultCode_Success, such as a cancelled verification,
                // closes nothing and shows no dialog.
                if (resultCode == MobileVerifyActivity._ResultCode_Success) {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("注销确认")
                    builder.setMessage("注销后不可恢复，真的要注销当前帐号吗？")
                    // The negative button's listener is empty, so choosing it just dismisses the
                    // dialog.
                    builder.setNegativeButton("取消", object : DialogInterface.OnClickListener {
                        override fun onClick(arg0: DialogInterface, arg1: Int) {
                        }
                    })
                    builder.setPositiveButton("确定", object : DialogInterface.OnClickListener {
                        override fun onClick(arg0: DialogInterface, arg1: Int) {
                            doCloseAccount()
                        }
                    })
                    builder.create().show()
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun doCloseAccount() {
        TYService.closeAccount(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                Toast.makeText(this@AboutActivity, t.localizedMessage ?: "未知错误", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                val body = response.body()
                // Parsing into the raw TYResponse class is enough because only resultCode and
                // resultMsg are read.
                val cancelAccountResponse: TYResponse<*>? = JSON.parseObject(body?.data, TYResponse::class.java)
                if (cancelAccountResponse?.resultCode == "0") {
                    // The closed account is signed out here as well.
                    CoreHandler.exitLogin(this@AboutActivity)
                    finish()
                } else {
                    // The server's resultMsg is shown when present, with the fixed fallback text
                    // otherwise; the screen stays open for another try.
                    Toast.makeText(this@AboutActivity, cancelAccountResponse?.resultMsg ?: "未知错误", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}

/*
 * Shows a created order's number, total and payment deadline, and lets the user pay it through one
 * of two payment channels. initData reads the order and its creation time from the launching
 * intent. The pay button asks TYService for a signed order on the chosen channel and passes its
 * orderSign to AlipayHandler or WxpayHandler. The outcome arrives later as a broadcast on
 * "com.zenrofen.type.Payment". The receiver for it is registered in onCreate and removed in
 * onDestroy, so it lives only as long as the activity. On success it notifies the order channel,
 * opens ViewOrderActivity and closes this screen.
 */
package com.zenrofen.carrental.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ToastUtils
import com.zenrofen.carrental.MainActivity
import com.zenrofen.carrental.R
import com.zenrofen.carrental.aliapi.AlipayHandler
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.OrderResult
import com.zenrofen.carrental.util.BroadcastHandler
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYPayResponse
import com.zenrofen.carrental.web.TYService
import com.zenrofen.carrental.wxapi.WxpayHandler
import kotlinx.android.synthetic.main.activity_payment.*
import org.apache.commons.lang3.StringUtils
import org.apache.commons.lang3.time.DateUtils
import org.jetbrains.anko.startActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date

class PaymentActivity : BaseAppCompatActivity() {

    /**
     * Set in initData. Its orderId is sent with each payment request and passed on to
     * ViewOrderActivity.
     */
    private var orderResult: OrderResult? = null
    private var paymentReceiver: BroadcastReceiver? = null
    /**
     * Defaults to the time the activity object is built. It is replaced by the intent's "created"
     * extra when that is present, so the 30-minute deadline counts from order creation rather than
     * from when this screen opened.
     */
    private var created: Date = Date()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //微信支付，支付宝支付
        paymentReceiver = BroadcastHandler.registerReceiver("com.zenrofen.type.Payment", object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Only the "success" and "fail" actions are handled; any other or missing action
                // is ignored.
                when (intent?.getStringExtra("action")) {
                    _Result_Success -> {
                        // Success is re-sent on "com.zenrofen.type.order" before leaving, so
                        // receivers listening there can react to the paid order.
                        BroadcastHandler.sendNotify("com.zenrofen.type.order", _Result_Success, null)
                        gotoOrderView()
                    }
                    _Result_Fail -> {
                        val message = intent?.getStringExtra(_Key_Message)
                        // Falls back to a generic "payment error, please try again later" text
                        // when the sender supplied no message.
                        ToastUtils.showLong(if (StringUtils.isEmpty(message)) "支付错误,请稍后再试" else message)
                    }
                }
            }
        })
        //点击微信选项
        rb_wxpay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                //将支付宝选项设为未选中
                rb_alipay.isChecked = false
            }
        })
        //点击支付宝选项
        rb_alipay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                //将微信选项设为未选中
                rb_wxpay.isChecked = false
            }

        })
        //点击查看订单
        tv_order.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                gotoOrderView()
            }
        })
        // Only rb_alipay is tested here: whenever it is unchecked, the else branch pays by WeChat,
        // even if rb_wxpay is unchecked too.
        tv_payment.clickWithTrigger {
            //支付宝
            if (rb_alipay.isChecked) {
                TYService.alipayTradeOrder(orderResult?.orderId, object : Callback<BaseResponse> {
                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        ToastUtils.showLong(t.localizedMessage ?: "未知错误")
                    }

                    override fun onResponse(
                            call: Call<BaseResponse>,
                            response: Response<BaseResponse>
                    ) {
                        // The body's data field is a JSON string parsed into TYPayResponse. Result
                        // is nullable, and a null result falls into the else branch with the
                        // "unknown error" toast.
                        val baseResponse = response.body() as BaseResponse?;
                        val result: TYPayResponse? = JSON.parseObject<TYPayResponse>(
                                baseResponse?.data,
                                object : TypeReference<TYPayResponse>() {})
                        // Only resultCode "0" carries a usable orderSign. Any other code shows the
                        // server's resultMsg instead.
                        if (result?.resultCode == "0") {
                            //执行支付，获取orderSign
                            AlipayHandler.payV2(this@PaymentActivity, result?.orderSign)
                        } else {
                            ToastUtils.showLong(result?.resultMsg ?: "未知错误")
                        }
                    }
                })
            }
            //微信支付
            else {
                // Same request, parse and dispatch flow as the branch above, but on the WeChat
                // endpoint and handler.
                TYService.wxpayTradeOrder(orderResult?.orderId, object : Callback<BaseResponse> {
                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        ToastUtils.showLong(t.localizedMessage ?: "未知错误")
                    }

                    override fun onResponse(
                            call: Call<BaseResponse>,
                            response: Response<BaseResponse>
                    ) {
                        val baseResponse = response.body() as BaseResponse?;
                        val result: TYPayResponse? = JSON.parseObject<TYPayResponse>(
                                baseResponse?.data,
                                object : TypeReference<TYPayResponse>() {})
                        if (result?.resultCode == "0") {
                            //执行支付，获取orderSign
                            WxpayHandler.payV2(this@PaymentActivity, result?.orderSign)
                        } else {
                            ToastUtils.showLong(result?.resultMsg ?: "未知错误")
                        }
                    }
                })
            }
        }
    }

    override fun onDestroy() {
        // Removing the receiver before super.onDestroy stops payment broadcasts from reaching a
        // finished activity.
        BroadcastHandler.removeReceiver(paymentReceiver)
        super.onDestroy()
    }

    override fun initData() {
        super.initData()

        // The creation time is optional; without it, created keeps its construction-time default.
        if (intent.getSerializableExtra(_Key_Created) != null) {
            created = intent.getSerializableExtra(_Key_Created) as Date
        }
        // Unlike created, this extra is cast as non-null, so every caller must put an OrderResult
        // under _Key_Result.
        orderResult = intent.getSerializableExtra(_Key_Result) as OrderResult

        //订单创建后30分钟内需完成支付
        tv_lastInfo.text =
            "请在" + ZenrofenUtils.formatTime(DateUtils.addMinutes(created, 30)) + "分前完成支付确保订单成功"
        tv_orderNo.text = "订单编号：" + orderResult?.orderNo
        tv_orderMoney.text = "" + orderResult?.orderTotal.toString() + "元"

        CoreHandler.releaseBeforeActivity(this, MainActivity::class.java)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_payment
    }

    private fun gotoOrderView() {
        // The order is opened by its orderId under the "orderId" key. finish() keeps Back from
        // returning to a payment screen for an order already handled.
        startActivity<ViewOrderActivity>("orderId" to orderResult?.orderId)
        finish()
    }


    companion object {

        /**
         * Shared keys and action values: intent extras from whoever starts this screen, and
         * broadcast extras from the payment senders.
         */
        const val _Key_Result = "result"
        const val _Key_Message = "message"
        const val _Key_Created = "created"
        const val _Result_Success = "success"
        const val _Result_Fail = "fail"
    }

}

/*
 * Shows one rental order, fetched by the id in the starting intent, and offers only the actions
 * that fit its state. initData stores the id and calls loadOrder, which hides every
 * state-dependent action, requests the order, keeps it in orderInfo, fills the screen and shows
 * the matching buttons again. Button handlers read orderInfo, so it must have been loaded first.
 * Extending a rental takes three steps: pick a date, run a server check that returns the extra fee
 * in a confirmation dialog, then commit with doOrderUpdate, which calls loadOrder again.
 */
package com.zenrofen.carrental.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.baoyz.actionsheet.ActionSheet
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.ToastUtils
import com.ruffian.library.widget.RCheckBox
import com.ruffian.library.widget.RTextView
import com.zenrofen.carrental.R
import com.zenrofen.carrental.adapter.RecyclerItemAdapter
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.FeeDTO
import com.zenrofen.carrental.model.OrderResult
import com.zenrofen.carrental.model.ViewOrderDTO
import com.zenrofen.carrental.util.BaiduHandler
import com.zenrofen.carrental.util.BroadcastHandler
import com.zenrofen.carrental.util.TYImageLoader
import com.zenrofen.carrental.util.ZenrofenDatas
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.DelayCheckResponse
import com.zenrofen.carrental.web.TYBaseResponse
import com.zenrofen.carrental.web.TYService

import java.io.Serializable
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_view_order.*

import org.apache.commons.lang3.StringUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also serves as an ActionSheet listener: onOtherButtonClick maps sheet index 0 to cancelling and
 * index 1 to the booking terms page.
 */
class ViewOrderActivity : BaseAppCompatActivity(), ActionSheet.ActionSheetListener {
    companion object {
        /**
         * Extra key under which the starting intent passes the order id; initData reads it with
         * this key.
         */
        const val _Key_OrderId = "orderId"
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_view_order
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The back button closes the screen with no result.
        findViewById<ImageButton>(R.id.bt_back).clickWithTrigger {
            finish()
        }

        // Rental extension starts here. The button is visible only for state "G". loadOrder hides
        // it first and shows it only after orderInfo has been set, which is why orderInfo is not
        // null here.
        findViewById<RTextView>(R.id.bt_update).clickWithTrigger {
            val enddate = orderInfo!!.enddate
            chooseDateTime(enddate,object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?) {
                    // The picked date is stored before the check because the confirm button in
                    // doUpdateEnd commits updateEndDate, not the date passed as its parameter.
                    updateEndDate = date
                    doUpdateEnd(updateEndDate!!)
                }
            })
        }

        findViewById<RTextView>(R.id.bt_apply).clickWithTrigger {
            //申请发票
            val intent = Intent(this, OrderInvoiceActivity::class.java)
            // No extras are passed to the invoice screen. Finishing here means going back from the
            // invoice screen does not return to this order.
            startActivity(intent)
            finish()
        }

        // Payment is only shown for state "W". It packs the order id, order number and the amount
        // due into an OrderResult for PaymentActivity.
        findViewById<RTextView>(R.id.bt_payment).clickWithTrigger {
            if (orderInfo != null) {
                var result = OrderResult()
                result.orderId = orderInfo?.id
                result.orderNo = orderInfo?.orderid
                // The amount due is the total minus the points discount, converted with toInt,
                // which truncates any fraction; for example 350.5 - 20.0 = 330.5 is sent as 330.
                // The same difference is what tv_totalmoney shows.
                result.orderTotal = (orderInfo?.total!! - orderInfo?.pointdis!!).toInt()
                // With CLEAR_TOP, if a PaymentActivity is already in the task, the activities
                // above it are closed instead of stacking a second one.
                var intent = Intent(this, PaymentActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The order creation time goes along as a separate Serializable extra next to the
                // OrderResult.
                intent.putExtra("created", orderInfo?.created as Serializable?)
                intent.putExtra("result", result as Serializable)
                startActivity(intent)
            }
        }

        // Tapping cancel goes through the same state check and confirmation as the action sheet's
        // index 0.
        findViewById<TextView>(R.id.bt_cancel).clickWithTrigger {
            cancelOrder()
        }

        findViewById<CardView>(R.id.tv_get_order).clickWithTrigger {
            // Builds the pickup notice page query from the order. The deposit and break-rule
            // credit fee are formatted with no decimals plus a unit, so 3000.0 becomes "3000元".
            // The extra rentcartype=W parameter is added only when vip is non-empty.
            val builder = StringBuilder()
            with(builder) {
                append("http://wx.carrental.example/index.php?m=carorder&f=booknotice&publick=tyapp")
                append("&cancelrule=" + orderInfo?.cancelrule)
                append("&deposit=" + String.format("%.0f元", orderInfo?.deposit))
                append("&breakrulecreditfee=" + String.format("%.0f元", orderInfo?.breakrulecreditfee))
                if (!StringUtils.isEmpty(orderInfo?.vip)) {
                    append("&rentcartype=W")
                }
            }
            val intent = Intent(this, WebPageActivity::class.java)
            intent.putExtra("title","取车须知")
            intent.putExtra("url",builder.toString())
            startActivity(intent)
        }

        // Navigation to the pickup store needs both coordinates. If either is missing, only a
        // toast is shown. Longitude is passed before latitude.
        findViewById<LinearLayout>(R.id.bt_togetshop).clickWithTrigger {
            if (orderInfo?.gethlongitude == null || orderInfo?.gethlatitude == null) {
                ToastUtils.showShort("对不起，没有找到当前门店的位置坐标!")
                return@clickWithTrigger
            }
            BaiduHandler.dhPopupView(this, BaiduHandler._LocType_Gaode, orderInfo?.gethlongitude!!, orderInfo?.gethlatitude!!)
        }

        // The same as the pickup store, using the return store's coordinates.
        findViewById<LinearLayout>(R.id.bt_toreturnshop).clickWithTrigger {
            if (orderInfo?.returnhlongitude == null || orderInfo?.returnhlatitude == null) {
                ToastUtils.showShort("对不起，没有找到当前门店的位置坐标!")
                return@clickWithTrigger
            }
            BaiduHandler.dhPopupView(this, BaiduHandler._LocType_Gaode, orderInfo?.returnhlongitude!!, orderInfo?.returnhlatitude!!)
        }

    }

    /**
     * Opens a date-time picker at initDatetime. The six flags follow the picker's year, month, day,
     * hour, minute, second order, so every field except seconds is shown.
     */
    fun chooseDateTime(initDatetime: Date, listener: OnTimeSelectListener) {
        val type = BooleanArray(6)
        for (i in 0..4) {
            type[i] = true
        }
        type[5] = false
        val pvTime = TimePickerBuilder(this, listener)
            .setType(type)
            .build()
        // The picker takes a Calendar, so the initial Date is wrapped in one before it is shown.
        val cal = Calendar.getInstance()
        cal.setTime(initDatetime)
        pvTime!!.setDate(cal)
        pvTime.show()
    }

    /**
     * Index 0 cancels the order and index 1 opens the booking terms page. Any other index is
     * ignored.
     */
    override fun onOtherButtonClick(actionSheet: ActionSheet, index: Int) {
        when (index) {
            0 -> cancelOrder()
            1 -> run {
                val intent = Intent(this, WebPageActivity::class.java)
                intent.putExtra("title","预订条款")
                intent.putExtra("url","http://wx.carrental.example/index.php?m=carorder&f=bookterms&publick=tyapp")
                startActivity(intent)
            }
        }
    }

    /**
     * Dismissal needs no action, whether or not it was cancelled.
     */
    override fun onDismiss(actionSheet: ActionSheet?, isCancel: Boolean) {

    }

    /**
     * Stays null until the first successful load and is replaced on each later reload. Button
     * handlers and cancelOrder read it.
     */
    var orderInfo: ViewOrderDTO? = null
    /**
     * The end date last picked in the extension picker. The confirm button of the fee dialog
     * commits this value.
     */
    var updateEndDate: Date? = null

    /**
     * Set once in initData. Every server call on this screen (load, cancel, delay check, delay)
     * uses this id.
     */
    private var orderId = ""
    override fun initData() {
        super.initData()
        orderId = intent.getStringExtra(_Key_OrderId)
        loadOrder()
    }

    /**
     * Hiding every action view before the request means a reload, for example after an extension,
     * leaves no button from the old state showing. If the request fails or returns no order, the
     * callback returns early: the views stay hidden and orderInfo keeps its old value.
     */
    fun loadOrder(){
        bt_apply.visibility = View.GONE
        bt_payment.visibility = View.GONE
        bt_update.visibility = View.GONE
        tv_get_order.visibility = View.GONE
        ll_cancel.visibility = View.GONE

        TYService.getOrderView(orderId, object : ZenrofenDatas.CallBack<ViewOrderDTO?> {
            override fun onResponse(success: Boolean, order: ViewOrderDTO?) {
                if (!success || order == null) return
                orderInfo = order
                tv_orderNo.text = order.orderid
                tv_status.text = order.statename
                tv_carinfo.text = order.cartypeinfo
                TYImageLoader.displayImageByNet(order.cartypephoto, tv_cartypephoto)
                // City and place are joined with no separator. The same applies to the return
                // location.
                tv_getplace.text = order.getcity + order.getplace
                tv_gettime.text = ZenrofenUtils.formatDateWeekTimeCN(order.startdate)
                tv_returnplace.text = order.returncity + order.returnplace
                tv_returntime.text = ZenrofenUtils.formatDateWeekTimeCN(order.enddate)
                // The day count is shown alone, with any extra hours appended; for example
                // rentdays 3 and overhours 5 show "3天5小时".
                tv_days.text = String.format("%d天", order.rentdays)
                if (order.overhours > 0) {
                    tv_days.text = String.format("%d天", order.rentdays) + order.overhours + "小时"
                }
                tv_ordertype.text = ZenrofenDatas.getOrderType(order.ordertype)
                tv_totalmoney.text = ZenrofenUtils.formatMoney(order.total - order.pointdis, "共0元")
                tv_PlanNo.text = order.sellerticket
                tv_cancelRule.text = order.cancelrule

                // The fee list is replaced as a whole and not merged, so reloading does not
                // duplicate rows. The first access here creates the lazy adapter.
                feeItemAdapter.datas.clear()
                feeItemAdapter.datas.addAll(order.feelist)
                feeItemAdapter.notifyDataSetChanged()

                bt_update.visibility = View.GONE
                bt_payment.visibility = View.GONE

                // "N" and "W" show the pickup notice, and "W" also offers payment. Cancel appears
                // only while the start date is still in the future. A completed "O" order offers
                // an invoice only when invoiceflag is "N". "G" offers the rental extension.
                when (order.state) {
                    "N" -> {
                        tv_get_order.visibility = View.VISIBLE
                        // The start date is compared with the current time only when the order is
                        // rendered. Cancel stays visible or hidden until the next load, even if
                        // the start time passes meanwhile.
                        if (order.startdate!! > Date()) {
                            ll_cancel.visibility = View.VISIBLE
                        }
                    }
                    "W" -> {
                        bt_payment.visibility = View.VISIBLE
                        tv_get_order.visibility = View.VISIBLE
                        if (order.startdate!! > Date()) {
                            ll_cancel.visibility = View.VISIBLE
                        }
                    }
                    "O" -> {
                        // orderInfo was just set to this same order, so this tests the freshly
                        // loaded invoice flag.
                        if (orderInfo?.invoiceflag == "N") {
                            bt_apply.visibility = View.VISIBLE
                        }
                    }
                    "G" -> {
                        bt_update.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * The client-side check allows only "W" and "N"; any other state gets an info dialog and
     * returns. Unlike loadOrder, it does not look at the start date, so the action sheet path can
     * reach the confirmation for an order whose start date has passed.
     */
    private fun cancelOrder() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("")

        if (this.orderInfo?.state != "W"
            && this.orderInfo?.state != "N"
        ) {
            builder.setMessage("对不起，只有在新订单取车前才可以取消！")
            builder.setPositiveButton("确定", null)
            builder.show()

            return
        }

        builder.setMessage("真的要取消当前订单吗?")
        builder.setPositiveButton("确定"
        ) { _, _ ->
            TYService.orderCancel(orderId, object : Callback<BaseResponse> {
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    Toast.makeText(this@ViewOrderActivity, t.localizedMessage?:"未知错误", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    var body = response.body()
                    var result = JSON.parseObject(body?.data, object : TypeReference<TYBaseResponse>() {})
                    if (result?.resultCode == "0") {
                        Toast.makeText(this@ViewOrderActivity, "订单取消成功!", Toast.LENGTH_SHORT).show()
                        // The cancellation is announced through BroadcastHandler before the screen
                        // closes. Any other result shows the server message, or the generic
                        // fallback when there is none.
                        BroadcastHandler.sendNotify("com.zenrofen.type.order", "canceled", null)
                        finish()
                    } else {
                        Toast.makeText(this@ViewOrderActivity, result?.resultMsg?:"未知错误", Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
        builder.setNegativeButton("取消", null)
        builder.show()
    }

    /**
     * Check step of the extension: it changes nothing, asks the server whether the new end date is
     * allowed and what it costs, and shows the date and delay fee for confirmation. The negative
     * button only dismisses. The positive button commits updateEndDate, which the picker set to
     * the same date as enddate.
     */
    fun doUpdateEnd(enddate: Date) {
        TYService.orderDelayCheck(orderId,enddate, object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                Toast.makeText(this@ViewOrderActivity, t.localizedMessage?:"未知错误", Toast.LENGTH_SHORT).show()
            }
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                var body = response.body()
                var result = JSON.parseObject(body?.data, object : TypeReference<DelayCheckResponse>() {})
                if (result?.resultCode == "0") {
                    val myLayout = View.inflate(
                        this@ViewOrderActivity,
                        R.layout.activity_update_order,
                        null
                    );
                    var tvEnd = myLayout.findViewById<TextView>(R.id.tv_updateend)
                    var tvDelayFee = myLayout.findViewById<TextView>(R.id.tv_updatemoney)
                    tvEnd.text = ZenrofenUtils.formatDateWeekTimeCN(enddate)
                    // The delay fee is shown as the raw delayAmount string followed by the unit.
                    tvDelayFee.text = result.delayAmount.toString()+"元"

                    val dialog = AlertDialog.Builder(this@ViewOrderActivity)
                        .setView(myLayout)
                        .setNegativeButton("取消"
                            , object : DialogInterface.OnClickListener {
                                override fun onClick(di: DialogInterface?, which: Int) {
                                }
                            })
                        .setPositiveButton("确定"
                            , object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    doOrderUpdate(updateEndDate!!)
                                }
                            })
                        .show()
                    // getButton returns a button only once the dialog has been shown, which is why
                    // the colours are set after show().
                    dialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(Color.parseColor("#8C8C8C"))
                    dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(Color.parseColor("#1DA6DD"))
                } else {
                    Toast.makeText(this@ViewOrderActivity, result?.resultMsg?:"未知错误", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Commit step of the extension. On resultCode "0" it reloads the order, so the end date, fees,
     * total and buttons reflect the extended rental. Otherwise it shows the server message.
     */
    fun doOrderUpdate(enddate: Date) {
        TYService.orderDelay(orderId,enddate, object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                Toast.makeText(this@ViewOrderActivity, t.localizedMessage?:"未知错误", Toast.LENGTH_SHORT).show()
            }
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                var body = response.body()
                var result = JSON.parseObject(body?.data, object : TypeReference<DelayCheckResponse>() {})
                if (result?.resultCode == "0") {
                    Toast.makeText(this@ViewOrderActivity, "续租成功，可以继续您的旅程了!", Toast.LENGTH_SHORT).show()
                    loadOrder()
                } else {
                    Toast.makeText(this@ViewOrderActivity, result?.resultMsg?:"未知错误", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Created lazily on first use inside loadOrder's callback, by which point the content view and
     * its RecyclerView exist.
     */
    private val feeItemAdapter: RecyclerItemAdapter<FeeDTO> by lazy {
        object :
            RecyclerItemAdapter<FeeDTO>(findViewById<RecyclerView>(R.id.recycler_feeitems)) {
            override fun getItemViewId(): Int {
                return R.layout.item_feeitem
            }

            override fun bindViewHolder(itemView: View, itemData: FeeDTO) {
                // The checkbox works only as a label here: it is always checked and not clickable,
                // so users cannot deselect fees.
                itemView.findViewById<RCheckBox>(R.id.tv_feename).text = itemData?.name
                itemView.findViewById<RCheckBox>(R.id.tv_feename).isChecked = true
                itemView.findViewById<RCheckBox>(R.id.tv_feename).isClickable = false
                itemView.findViewById<TextView>(R.id.tv_feemoney).text = ZenrofenUtils.formatMoney(itemData?.amount, "0元")
                itemView.findViewById<TextView>(R.id.tv_feedetail).text = itemData?.detail
                // With no detail text, the help button is made INVISIBLE rather than GONE, so it
                // keeps its space and rows stay aligned.
                if (com.blankj.utilcode.util.StringUtils.isEmpty(itemView.findViewById<TextView>(R.id.tv_feedetail).text)) {
                    itemView.findViewById<LinearLayout>(R.id.bt_help).visibility = View.INVISIBLE
                } else {
                    itemView.findViewById<LinearLayout>(R.id.bt_help).visibility = View.VISIBLE
                }

                // Toggle the fee detail text
                itemView.findViewById<LinearLayout>(R.id.bt_help).clickWithTrigger {
                    if (itemView.findViewById<TextView>(R.id.tv_feedetail).visibility == View.GONE) {
                        itemView.findViewById<TextView>(R.id.tv_feedetail).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_feedetail).visibility = View.GONE
                    }
                }
            }
        }
    }
}

/*
 * Lets a user request an invoice for a rental order. initData fills the screen from the order
 * passed in the intent, then pre-fills the contact fields from the last saved invoice or, failing
 * that, from the current user. Every method shares one InvoiceDTO, _invoice: loadData sets its
 * order fields and type, the type picker switches invoicetype between "E" and "P", and
 * buildInvoice copies the text fields into it when apply is tapped. checkInvoice then validates
 * it, and only on success is it saved to preferences and sent through TYService.updateInvoice.
 */
package com.zenrofen.carrental.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.ToastUtils
import com.ruffian.library.widget.RTextView
import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.InvoiceDTO
import com.zenrofen.carrental.model.ListOrderDTO
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.PreferenceManager
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYBaseResponse
import com.zenrofen.carrental.web.TYService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InvoiceApplyActivity : BaseAppCompatActivity() {

    /**
     * One mutable invoice reused across taps. buildInvoice returns this same instance, so the
     * fields set by loadData and by the picker carry into every submission.
     */
    var _invoice = InvoiceDTO()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<RTextView>(R.id.bt_apply).clickWithTrigger{
            val invoice = buildInvoice()
            if(checkInvoice(invoice)) {
                // Saved before the request is sent, so the form is pre-filled next time even if
                // the call fails or the server rejects it.
                PreferenceManager.setLastObject("invoice",invoice)
                TYService.updateInvoice(invoice, object : Callback<BaseResponse> {

                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        ToastUtils.showLong(t.localizedMessage ?: "未知错误")
                    }

                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {

                        // The body's data field is itself a JSON string, parsed here into
                        // TYBaseResponse. A null body gives a null result, which falls through to
                        // the generic error toast.
                        val result = JSON.parseObject(
                            response.body()?.data,
                            object : TypeReference<TYBaseResponse?>() {})

                        // Only resultCode "0" counts as success. Result code 1000 tells the
                        // calling screen the invoice was applied before this one closes.
                        if(result?.resultCode == "0") {
                            setResult(1000)
                            finish()
                        }else {
                            ToastUtils.showLong(result?.resultMsg ?: "未知错误")
                        }

                    }
                })
            }

        }

        findViewById<LinearLayout>(R.id.bt_invtype).clickWithTrigger {
            val invtype = findViewById<TextView>(R.id.tv_invtype).text.toString()

            // Picker row 0 is the electronic type and any other row is paper. Paper shows the
            // address block because checkInvoice then requires a recipient and an address.
            chooseInvType(invtype) { options1: Int, options2: Int, options3: Int, v: View? ->

                if(options1 == 0) {
                    findViewById<TextView>(R.id.tv_invtype).text = "电子发票"
                    findViewById<LinearLayout>(R.id.ll_addr).visibility = View.GONE
                    _invoice.invoicetype = "E"
                }
                else {
                    findViewById<TextView>(R.id.tv_invtype).text = "纸制发票"
                    findViewById<LinearLayout>(R.id.ll_addr).visibility = View.VISIBLE
                    _invoice.invoicetype = "P"
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        val order = intent.getSerializableExtra("order") as ListOrderDTO

        order?.let {
            loadData(it)
        }


    }

    override fun getContentViewId(): Int {
        return R.layout.activity_invoice_apply
    }

    private fun loadData(order: ListOrderDTO) {
        _invoice.orderid = order.id
        _invoice.ordersn = order.orderid
        // The amount is stored as an Int converted from total, while the labels below show total
        // as it is.
        _invoice.amount = order.total.toInt()
        // Defaults to electronic, so recipient and address are not required unless the user
        // switches to paper.
        _invoice.invoicetype = "E"


        findViewById<TextView>(R.id.tv_money).text = order.total.toString() + "元"

        findViewById<TextView>(R.id.tv_ordersn).text = "订单：" + order.orderid
        findViewById<TextView>(R.id.tv_times).text = "${ZenrofenUtils.formatMonthDayCN(order.startdate)}-${ZenrofenUtils.formatMonthDayCN(order.enddate)}"
        findViewById<TextView>(R.id.tv_carinfo).text = "用车：" + order.cartype

        findViewById<TextView>(R.id.tv_orderMoney).text = "金额：" + order.total + "元"

        // Values from the last submitted invoice take priority. Title and tax number are filled
        // only from that invoice; the user-info branch leaves them for the user to type.
        val lastInvoice = PreferenceManager.getLastObject("invoice",InvoiceDTO::class.java)

        if(lastInvoice != null) {
            findViewById<EditText>(R.id.tv_invname).setText(ZenrofenUtils.setEditable(lastInvoice.title))
            findViewById<EditText>(R.id.tv_taxno).setText(ZenrofenUtils.setEditable(lastInvoice.taxno))
            findViewById<EditText>(R.id.tv_email).setText(ZenrofenUtils.setEditable(lastInvoice.email))
            findViewById<EditText>(R.id.tv_phone).setText(ZenrofenUtils.setEditable(lastInvoice.mobile))

            findViewById<EditText>(R.id.tv_getuser).setText(ZenrofenUtils.setEditable(lastInvoice.recipient))
            findViewById<EditText>(R.id.tv_getaddr).setText(ZenrofenUtils.setEditable(lastInvoice.toaddress))
        } else {
            val user = CoreHandler.getUserInfo()
            findViewById<EditText>(R.id.tv_email).setText(ZenrofenUtils.setEditable(user?.email))
            findViewById<EditText>(R.id.tv_phone).setText(ZenrofenUtils.setEditable(user?.mobile))
            findViewById<EditText>(R.id.tv_getuser).setText(ZenrofenUtils.setEditable(user?.name))
            findViewById<EditText>(R.id.tv_getaddr).setText(ZenrofenUtils.setEditable(user?.address))
        }



    }

    //选择发票类型
    fun chooseInvType(invtype: String, listener: OnOptionsSelectListener?) {
        // A fresh picker is built on each tap. The current label text decides the preselected row,
        // so the picker opens on the current choice.
        val view = OptionsPickerBuilder(this, listener).build<String>()
        view.setPicker(listOf("电子发票","纸制发票"))
        if(invtype == "电子发票") {
            view.setSelectOptions(0)
        }else {
            view.setSelectOptions(1)
        }
        view.show()
    }

    /**
     * Each verifyNotEmpty call is relied on to throw with its message when the field is empty. The
     * first failure skips the remaining checks, and its message is toasted before returning false.
     * The type test reads _invoice, which is the same object buildInvoice returns.
     */
    fun checkInvoice(invoice: InvoiceDTO):Boolean {
        return try {
            ZenrofenUtils.verifyNotEmpty(invoice.title, "抬头不能为空!")
            ZenrofenUtils.verifyNotEmpty(invoice.email, "邮件不能为空!")
            ZenrofenUtils.verifyNotEmpty(invoice.mobile, "电话不能为空!")
            ZenrofenUtils.verifyNotEmpty(invoice.taxno, "税号不能为空!")

            if (_invoice.invoicetype == "P") {
                ZenrofenUtils.verifyNotEmpty(invoice.recipient, "收件人不能为空!")
                ZenrofenUtils.verifyNotEmpty(invoice.toaddress, "收件地址不能为空!")
            }
            true
        } catch (e: Exception) {
            ToastUtils.showShort(e.message)
            false
        }


    }

    /**
     * All six fields are read whatever the type, so recipient and address are also sent for
     * electronic invoices, just not validated.
     */
    fun buildInvoice() : InvoiceDTO {
        _invoice.title = findViewById<EditText>(R.id.tv_invname).text.toString()
        _invoice.email = findViewById<EditText>(R.id.tv_email).text.toString()
        _invoice.mobile = findViewById<EditText>(R.id.tv_phone).text.toString()
        _invoice.taxno = findViewById<EditText>(R.id.tv_taxno).text.toString()
        _invoice.recipient = findViewById<EditText>(R.id.tv_getuser).text.toString()
        _invoice.toaddress = findViewById<EditText>(R.id.tv_getaddr).text.toString()

        return _invoice
    }

}

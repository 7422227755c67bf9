/*
 * Shows the user's point balance and a list of coupons that can be bought with points, and lets
 * the user exchange points for one. loadData requests a page of the coupon list, parses the
 * response's data string into a CouponResponse, then gives the balance and the coupons to the
 * adapter and refreshes it. The adapter shows a single placeholder row when it has no coupons, and
 * otherwise one row per coupon. Each row's buttons read their coupon or detail text from the view
 * tag set during binding. After a confirmed exchange succeeds, the list is loaded again so the
 * balance and button states update.
 */
package com.zenrofen.carrental.activity

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ConvertUtils
import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.CouponDTO
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYBaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService
import kotlinx.android.synthetic.main.activity_point_shop.*
import kotlinx.android.synthetic.main.item_nothing.view.*
import kotlinx.android.synthetic.main.item_ticket_point.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 积分商城
 */
class PointShopActivity : BaseAppCompatActivity() {

    /**
     * Lazy, so the adapter is first built when onCreate attaches it to the list.
     */
    private val ticketAdapter by lazy { TicketAdapter() }

    /**
     * Nothing here changes this value, so every load requests page 1 and replaces the whole list.
     */
    private var pageID = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recycler_coupon.layoutManager = LinearLayoutManager(this)
        recycler_coupon.adapter = ticketAdapter
    }

    /**
     * The first load happens in this base-class hook, not in onCreate.
     */
    override fun initData() {
        super.initData()
        loadData()
    }

    /**
     * Also called after a successful exchange. Each successful response replaces the adapter's
     * coupons and balance rather than appending to them.
     */
    fun loadData() {
        TYService.couponList(this.pageID, object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                CoreHandler.toast(t.localizedMessage ?: "未知错误")
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                val base = response.body();
                // When there is no body, the data string passed in is null. The else branch uses
                // safe calls, so a null couponResponse falls back to the generic error message.
                val couponResponse = JSON.parseObject<CouponResponse>(base?.data, object:TypeReference<CouponResponse>(){})
                if (TYService.isResSuccess(this@PointShopActivity, couponResponse)) {
                    tv_point.text = couponResponse.point.toString()
                    // The balance is set before notifyDataSetChanged so that every row, when it
                    // rebinds, compares its price against the new value.
                    ticketAdapter.mypoint = couponResponse.point
                    ticketAdapter.datas.clear()
                    ticketAdapter.datas.addAll(couponResponse.datas)
                    ticketAdapter.notifyDataSetChanged()
                } else {
                    val msg = couponResponse?.resultMsg ?: "未知错误"
                    CoreHandler.toast(msg)
                }
            }
        })
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_point_shop
    }


    /**
     * Adds the user's point total to the inherited list response. The coupons come from the
     * inherited datas.
     */
    class CouponResponse:TYResponse<CouponDTO>() {
        var point: Int = 0
    }

    inner class TicketAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The activity fills this list directly. Item count and view type both depend on whether
         * it is empty.
         */
        val datas: ArrayList<CouponDTO> by lazy { ArrayList<CouponDTO>() }

        /**
         * Empty-state text and height, in dp. Only setNothingText changes them.
         */
        private var nothingText = "暂无优惠券可用噢~"
        private var nothingHeight = 100

        var mypoint:Int = 0

        /**
         * A positive viewType means a coupon row. The click listeners are attached once per holder
         * and read their data from the tag, so they follow whatever coupon the holder is rebound
         * to.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType > 0) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ticket_point, parent, false);
                val ticketViewHolder = TicketViewHolder(view)
                ticketViewHolder.itemView.tv_coupon_detail.clickWithTrigger {
                    // The tag holds the coupon's detail markup, set in onBindViewHolder. If there
                    // is no tag, no dialog appears.
                    if (it.tag != null) {
                        val dialog = AlertDialog.Builder(it.context)
                        dialog.setTitle("")
                        // From API 24 on, fromHtml needs a flags argument. Older versions only
                        // have the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            dialog.setMessage(Html.fromHtml(it.tag.toString(), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            dialog.setMessage(Html.fromHtml(it.tag.toString()))
                        }
                        dialog.setPositiveButton("确定") { _, _ ->
                        }
                        dialog.show()
                    }
                }

                // Exchanging takes two steps: this click only opens a confirmation, and the
                // request is sent from the positive button.
                ticketViewHolder.itemView.bt_pay.clickWithTrigger {
                    val data = it.tag as CouponDTO;
                    if (data != null) {
                        val dialog = AlertDialog.Builder(this@PointShopActivity)
                        dialog.setTitle("")
                        dialog.setMessage("您将使用${data.point}积分兑换${data.ticket}")
                        dialog.setPositiveButton("确定") { _, _ ->
                            TYService.exchange(data.id, object : Callback<BaseResponse> {
                                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                                    CoreHandler.toast(t.localizedMessage ?: "未知错误")
                                }

                                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                                    val base = response.body()
                                    val resResponse = JSON.parseObject<TYBaseResponse>(base?.data, object:TypeReference<TYBaseResponse>(){})
                                    if (TYService.isResSuccess(this@PointShopActivity, resResponse)) {
                                        // Reloading brings in the lower balance, so coupons the
                                        // user can no longer afford are disabled on rebind.
                                        loadData()
                                        CoreHandler.toast("兑换成功, 请在您的优惠券中查看!")
                                    } else {
                                        val msg = resResponse?.resultMsg ?: "未知错误"
                                        CoreHandler.toast(msg)
                                    }
                                }
                            })
                        }
                        dialog.setNegativeButton("取消", null)
                        dialog.show()
                    }
                }
                return ticketViewHolder
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_nothing, parent, false)
                return TicketViewHolder(view)
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Every row has the same type. Type 0 only occurs while the list is empty, and then it
            // marks the placeholder.
            return if (datas.size > 0) 1 else 0
        }

        override fun getItemCount(): Int {
            // For example, 0 coupons gives 1 placeholder row, and 3 coupons give 3 rows.
            return if (datas.size > 0) datas.size else 1;
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (datas.size > 0) {
                val data = datas[position]
                // Holders are recycled, so the button is re-enabled and relabelled on every bind
                // before the balance check may disable it again.
                holder.itemView.bt_pay.isEnabled = true
                holder.itemView.bt_pay.text = "兑换"
                holder.itemView.bt_pay.tag = data
                holder.itemView.tv_coupon_name.text = data.ticket
                holder.itemView.tv_coupon_detail.text = "详情"
                holder.itemView.tv_coupon_detail.tag = data.detail
                holder.itemView.tv_coupon_point.text = data.point.toString()
                // A cost equal to the balance is still allowed. For example, with a balance of 50
                // a coupon costing 80 is disabled with the shortage label, but one costing 50
                // stays enabled.
                if(mypoint < data.point) {
                    holder.itemView.bt_pay.isEnabled = false
                    holder.itemView.bt_pay.text = "积分不足"
                }
            } else {
                // The stored height is in dp and is converted to pixels on every placeholder bind.
                holder.itemView.tv_nothing.layoutParams.height = ConvertUtils.dp2px(nothingHeight.toFloat())
                holder.itemView.tv_nothing.text = nothingText
            }
        }

        inner class TicketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }

        /**
         * Only updates the fields. The placeholder shows the new values the next time it is bound,
         * because nothing here notifies the adapter.
         */
        fun setNothingText(text: String, height:Int) {
            nothingText = text
            nothingHeight = height
        }

    }
}

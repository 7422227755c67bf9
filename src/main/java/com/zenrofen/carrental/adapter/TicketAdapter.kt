/*
 * Lists coupon tickets in a RecyclerView, or one placeholder row whose text and height can be set
 * when ticketList is empty. Callers fill ticketList directly. Item type, item count and binding
 * each check whether ticketList is empty, so the choice between them stays consistent. Binding
 * puts each ticket's detail string into the tag of the detail text view instead of showing it.
 * Tapping that view through clickWithTrigger opens an AlertDialog that renders the stored string
 * as HTML.
 */
package com.zenrofen.carrental.adapter

import android.app.AlertDialog
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.zenrofen.carrental.R
import com.zenrofen.carrental.model.TicketDTO
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger

class TicketAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val ticketList: ArrayList<TicketDTO> by lazy { ArrayList() }

    private var nothingHeight = 100
    private var nothingText = "暂无优惠券可用噢~"

    /**
     * height is in dp; onBindViewHolder converts it to pixels when the placeholder is bound.
     */
    fun setNothingText(text: String, height: Int) {
        nothingText = text
        nothingHeight = height
    }

    inner class TicketViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        /**
         * A viewType of 0 comes from getItemViewType only when ticketList is empty.
         */
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_nothing, parent, false)
            return TicketViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ticket, parent, false)
            val viewHolderData = TicketViewHolder(view)

            // The listener is attached once per holder and reads the tag at tap time, so a
            // recycled row opens the detail of the ticket it currently shows.
            viewHolderData.itemView.findViewById<TextView>(R.id.tv_coupon_detail).clickWithTrigger { view ->
                if (view.tag != null) {
                    val builder = AlertDialog.Builder(view.context)
                    builder.setTitle("")
                    val s = view.tag.toString()
                    // The two-argument Html.fromHtml exists only from API 24 (N). Older devices
                    // fall back to the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setMessage(Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY))
                    } else {
                        builder.setMessage(Html.fromHtml(s))
                    }
                    // The handler is empty because an AlertDialog button dismisses the dialog on
                    // its own.
                    builder.setPositiveButton("确定") { _, _ -> }
                    builder.show()
                }
            }

            return viewHolderData
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if(ticketList.size > 0) 1 else 0
    }

    override fun getItemCount(): Int {
        // An empty list still counts as one row so the placeholder is shown: 0 tickets gives 1,
        // and 4 tickets gives 4.
        return if (ticketList.size > 0) ticketList.size else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (ticketList.size > 0) {
            val dto = ticketList[position]
            holder.itemView.findViewById<TextView>(R.id.tv_coupon_name).text = dto.ticket
            // This tag is the HTML source the detail dialog reads later.
            holder.itemView.findViewById<TextView>(R.id.tv_coupon_detail).tag = dto.detail
            holder.itemView.findViewById<TextView>(R.id.tv_coupon_date).text = "有效期至：" + ZenrofenUtils.formatDate(dto.expirydate)
            // The amount is converted to an integer first, so any fractional part is not shown.
            holder.itemView.findViewById<TextView>(R.id.tv_coupon_money).text = dto.amount.toInt().toString()
        } else {
            // With the default height of 100, the placeholder is 100 dp converted to pixels.
            holder.itemView.findViewById<TextView>(R.id.tv_nothing).layoutParams.height = SizeUtils.dp2px(nothingHeight.toFloat())
            holder.itemView.findViewById<TextView>(R.id.tv_nothing).text = nothingText
        }
    }
}

/*
 * Fills an order-list row from a ListOrderDTO. It looks up the order state label, joins each city
 * with its place, formats the pickup and return dates with weekday and time, and gets a rental-day
 * count from the start and end dates. It keeps no state, and it tags the row's card with the order
 * id.
 */
package com.zenrofen.carrental.adapter

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.ruffian.library.widget.RTextView
import com.zenrofen.carrental.R
import com.zenrofen.carrental.model.ListOrderDTO
import com.zenrofen.carrental.util.ZenrofenDatas
import com.zenrofen.carrental.util.ZenrofenUtils

class ViewBindToListOrder {
    companion object {
        fun bind(itemView: View, order: ListOrderDTO) {
            // The order id is stored on the card's tag, so a click handler on the card can tell
            // which order the row belongs to.
            itemView.findViewById<CardView>(R.id.tv_order).tag = order.id
            itemView.findViewById<RTextView>(R.id.tv_orderNo).text = order.orderid
            itemView.findViewById<TextView>(R.id.tv_status).text = ZenrofenDatas.getStateName(order.state)
            itemView.findViewById<TextView>(R.id.tv_carinfo).text = order.cartypeinfo
            // City and place are joined with a hyphen, so city "A" and place "B" show as "A-B".
            itemView.findViewById<TextView>(R.id.tv_getplace).text = order.getcity + "-" + order.getplace
            itemView.findViewById<TextView>(R.id.tv_gettime).text = ZenrofenUtils.formatDateWeekTimeCN(order.startdate)
            itemView.findViewById<TextView>(R.id.tv_returnplace).text = order.returncity + "-" + order.returnplace
            itemView.findViewById<TextView>(R.id.tv_returntime).text = ZenrofenUtils.formatDateWeekTimeCN(order.enddate)
            // The day count is derived from both dates, so it follows the same start and end
            // values shown above.
            itemView.findViewById<TextView>(R.id.tv_days).text = ZenrofenUtils.getCarDays(order.startdate, order.enddate)
        }
    }
}

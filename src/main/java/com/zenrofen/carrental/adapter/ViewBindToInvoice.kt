/*
 * Fills an invoice row's text views from an InvoiceDTO. It passes the state and invoice type codes
 * through lookup helpers to get their labels, and shows the other fields mostly as they are. It
 * keeps no state and writes only to the view it is given, so it can be called again on a recycled
 * row.
 */
package com.zenrofen.carrental.adapter

import android.view.View
import android.widget.TextView
import com.zenrofen.carrental.R
import com.zenrofen.carrental.model.InvoiceDTO
import com.zenrofen.carrental.util.ZenrofenDatas

class ViewBindToInvoice {
    companion object {
        fun bind(itemView: View, itemData: InvoiceDTO) {
            itemView.findViewById<TextView>(R.id.tv_orderNo).text = itemData.ordersn
            // state and invoicetype are codes turned into display labels by ZenrofenDatas.
            itemView.findViewById<TextView>(R.id.tv_status).text = ZenrofenDatas.getInvState(itemData.state)
            itemView.findViewById<TextView>(R.id.tv_invname).text = itemData.title
            itemView.findViewById<TextView>(R.id.tv_invtype).text = ZenrofenDatas.getInvType(itemData.invoicetype)
            itemView.findViewById<TextView>(R.id.tv_taxno).text = itemData.taxno
            // amount is whole yuan, so 120 shows as "120元".
            itemView.findViewById<TextView>(R.id.tv_money).text = itemData.amount.toString() + "元"
            itemView.findViewById<TextView>(R.id.tv_email).text = itemData.email
        }
    }
}

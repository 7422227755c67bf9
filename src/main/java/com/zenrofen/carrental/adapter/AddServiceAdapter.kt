/*
 * Lists add-on services as checkable rows and keeps the ids of the chosen ones in selecteds. Every
 * toggle made by the user calls updateHolder.updateOrder. Required services are ordered first and
 * shown with a suffix. Binding adds required services to the selection, and clicks cannot uncheck
 * them. Each row stores its position in a tag, which links a click back to its entry in
 * addservices.
 */
package com.zenrofen.carrental.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.ruffian.library.widget.RCheckBox
import com.zenrofen.carrental.R
import com.zenrofen.carrental.model.AddserviceDTO
import kotlinx.android.synthetic.main.item_addservice.view.*

class AddServiceAdapter(val updateHolder: UpdateServiceHolder) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // setServices appends to this list without clearing it.
    val addservices = ArrayList<AddserviceDTO>()
    // Holds unique service ids. Required ids get in here only when their row is bound.
    val selecteds: ArrayList<String> by lazy {
        ArrayList<String>()
    }

    // Required services are listed first
    fun setServices(services: List<AddserviceDTO>) {
        // With required values 1, 0, 2 the order becomes first, third, second, and input order is
        // kept within each pass.
        services.forEach {
            if (it.required > 0) {
                addservices.add(it)
            }
        }
        services.forEach {
            if (it.required < 1) {
                addservices.add(it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = FeeItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_addservice, parent, false)
        )
        holder.itemView.let {
            // The listener is attached once per holder and reads the position tag set in
            // onBindViewHolder, so a recycled holder acts on the item it currently shows.
            it.findViewById<LinearLayout>(R.id.ll_item).setOnClickListener {
                if (it.tag != null) {
                    val index = it.tag as Int
                    val serv = addservices[index]
                    // Required services cannot be toggled
                    if (serv.required != 1) {
                        // The checkbox is made non-clickable in onBindViewHolder, so tapping the
                        // row is the only way to toggle it.
                        val rcb = it.findViewById<View>(R.id.tv_feename) as RCheckBox
                        rcb.isChecked = !rcb.isChecked
                        updateService(rcb, addservices[index].id)
                    }
                }
            }
        }
        return holder
    }

    private fun updateService(checkbox: RCheckBox, serviceid: String) {
        if (checkbox.isChecked) {
            if (!selecteds.contains(serviceid)) {
                selecteds.add(serviceid)
            }
        } else {
            selecteds.remove(serviceid)
        }
        updateHolder.updateOrder()
    }

    override fun getItemCount(): Int {
        return addservices.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = addservices[position]
        holder.itemView.tv_feename.isClickable = false
        if (item.required == 1) {
            // This makes a required service show as checked on first display, even though no click
            // happens.
            if (!selecteds.contains(item.id)) selecteds.add(item.id)
            holder.itemView.tv_feename.text = item.name + "（必选）"
        } else {
            holder.itemView.tv_feename.text = item.name
        }
        holder.itemView.tv_feename.isChecked = selecteds.contains(item.id)
        holder.itemView.ll_item.tag = position
        if (item.maxqty > 1) {
            // For itemfee 50, maxqty 3 and fee 150 the text is "50 x 3 = 150元". The %.0f format
            // drops decimals by rounding.
            holder.itemView.tv_feemoney.text = String.format("%.0f x %d = %.0f元", item.itemfee, item.maxqty, item.fee)
        } else {
            holder.itemView.tv_feemoney.text = String.format("%.0f元", item.fee)
        }
        holder.itemView.tv_feedetail.text = item.desc
    }

    inner class FeeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface UpdateServiceHolder {
        fun updateOrder()
    }

}

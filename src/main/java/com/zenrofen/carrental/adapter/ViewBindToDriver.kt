/*
 * Copies a driver's name, ID number and mobile number from a DriverDTO into the matching text
 * views of a row. It keeps no state of its own.
 */
package com.zenrofen.carrental.adapter

import android.view.View
import android.widget.TextView
import com.zenrofen.carrental.R
import com.zenrofen.carrental.model.DriverDTO

class ViewBindToDriver {
    companion object {
        fun bind(itemView: View, itemData: DriverDTO) {
            itemView.findViewById<TextView>(R.id.tv_drivername).text = itemData.driver
            itemView.findViewById<TextView>(R.id.tv_psersonid).text = itemData.idno
            itemView.findViewById<TextView>(R.id.tv_mobile).text = itemData.mobile
        }
    }
}

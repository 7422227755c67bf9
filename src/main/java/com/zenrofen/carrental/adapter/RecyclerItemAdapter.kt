/*
 * Base adapter that shows a list of items through subclass hooks, or a single placeholder row when
 * the list is empty. Creating it sets a LinearLayoutManager on the given RecyclerView and installs
 * itself as that view's adapter. Subclasses supply the row layout and the binding. Each bound row
 * keeps its item in the view tag, and the click and long-click listeners read that tag back to
 * call onItemClick and onLongClick. The empty case is decided the same way in getItemViewType,
 * getItemCount and onBindViewHolder: by checking whether datas has any entries.
 */
package com.zenrofen.carrental.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.zenrofen.carrental.R

abstract class RecyclerItemAdapter<T>(parent: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read directly on every bind, so callers change this list and then notify the RecyclerView
     * themselves.
     */
    val datas: ArrayList<T> by lazy { ArrayList() }

    private var owner: RecyclerView = parent

    /**
     * Placeholder height in dp, turned into pixels when the placeholder row is bound.
     */
    private var nothingHeight = 100
    private var nothingText = "空空如也噢~"

    init {
        // Runs during construction, so every subclass is laid out as a vertical linear list
        // without further setup.
        owner.layoutManager = LinearLayoutManager(parent.context)
        owner.adapter = this
    }

    fun setNothingText(text: String) {
        nothingText = text
    }

    inner class RecyclerItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        /**
         * Type 1 is a data row using the subclass layout; type 0 is the placeholder, which gets no
         * listeners.
         */
        if (viewType > 0) {
            val view = LayoutInflater.from(parent.context).inflate(getItemViewId(), parent, false)
            val viewHolderData = RecyclerItemViewHolder(view)

            // The tag is read when the click happens, not when the holder is created, so a
            // recycled row reports the item it currently shows.
            viewHolderData.itemView.setOnClickListener { view ->
                if (view.tag != null) {
                    onItemClick(view, view.tag as T)
                }
            }

            viewHolderData.itemView.setOnLongClickListener { view ->
                if (view.tag != null) {
                    onLongClick(view, view.tag as T)
                }
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire.
                true
            }

            return viewHolderData
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_nothing, parent, false)
            return RecyclerItemViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (datas.size > 0) 1 else 0
    }

    override fun getItemCount(): Int {
        // An empty list still reports one row so the placeholder appears; for example, 0 items
        // gives a count of 1 and 3 items gives 3.
        return if (datas.size > 0) datas.size else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (datas.size > 0) {
            bindViewHolder(holder.itemView, datas[position])
            // Set after binding, and this is the value the click listeners cast back to T.
            holder.itemView.tag = datas[position]
        } else {
            // With the default of 100, the text view is sized to 100 dp converted to pixels for
            // the current screen density.
            holder.itemView.findViewById<TextView>(R.id.tv_nothing).layoutParams.height = SizeUtils.dp2px(nothingHeight.toFloat())
            holder.itemView.findViewById<TextView>(R.id.tv_nothing).text = nothingText
        }
    }

    abstract fun getItemViewId(): Int
    abstract fun bindViewHolder(itemView: View, itemData: T)

    open fun onItemClick(view: View?, itemData: T) {}
    open fun onLongClick(view: View?, itemData: T) {}
}

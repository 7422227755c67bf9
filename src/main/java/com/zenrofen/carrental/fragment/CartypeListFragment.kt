/*
 * Shows the cars found for a rental search as a list, with one row per CarInfoDTO given at
 * construction, or a single placeholder row when that list is empty. The constructor stores the
 * list type, the search and the cars in the fragment arguments, and lazy properties read them back
 * on first use. initListener then attaches a vertical linear layout and the adapter to the
 * recycler view. The adapter picks the row layout and fee text by list type, and tapping a car row
 * opens an order-creation screen with the search and the tapped car.
 */
package com.zenrofen.carrental.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.zenrofen.carrental.R
import com.zenrofen.carrental.activity.CreateOrderFreeActivity
import com.zenrofen.carrental.activity.CreateOrderShortActivity
import com.zenrofen.carrental.base.BaseFragment
import com.zenrofen.carrental.model.CarInfoDTO
import com.zenrofen.carrental.model.SearchInfo
import com.zenrofen.carrental.util.TYImageLoader
import com.zenrofen.carrental.util.ZenrofenDatas
import com.zenrofen.carrental.util.ZenrofenUtils

import kotlinx.android.synthetic.main.fragment_cartype_list.*
import kotlinx.android.synthetic.main.item_car.view.*
import kotlinx.android.synthetic.main.item_nothing.view.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.support.v4.startActivity

class CartypeListFragment(itype:Int = 0, sinfo: SearchInfo = SearchInfo(),sdata:List<CarInfoDTO> = listOf()): BaseFragment() {
    // The values are kept in the arguments, so a fragment that the system recreates through the
    // no-argument constructor keeps them.
    init {
        // The list is copied into an ArrayList because putSerializable takes a Serializable, which
        // the List type does not guarantee.
        arguments = Bundle().apply { putInt("type", itype); putSerializable("search", sinfo); putSerializable("datas", ArrayList(sdata)) }
    }

    companion object {
        const val _Type_Short = 0
        /**
         * Long rows show a daily price like short rows, but tapping them does nothing, because the
         * click handler has no branch for this type.
         */
        const val _Type_Long = 1
        const val _Type_Free = 2

        /**
         * Used when no other placeholder text is set, or when the text set through setNothingText
         * is empty.
         */
        const val _default_nothingText = "当前时间暂无可用车辆，请换其它时间试试~"
    }

    /**
     * Reads the arguments written in init, so requireArguments finds them even after the system
     * recreates the fragment.
     */
    val searchInfo by lazy { requireArguments().getSerializable("search") as SearchInfo }
    private val datas by lazy { requireArguments().getSerializable("datas") as List<CarInfoDTO> }
    private val cartypeAdapter: CartypeAdapter by lazy {
        CartypeAdapter(requireArguments().getInt("type"))
    }

    /**
     * Creates the adapter on first call if needed. Only the next bind of the placeholder row shows
     * the new text, because nothing asks the list to redraw.
     */
    fun setNothingText(text: String) {
        cartypeAdapter.setNothingText(text)
    }

    override fun initView(): View = View.inflate(context, R.layout.fragment_cartype_list,null)

    override fun initListener() {
        super.initListener()
        recycler_cartype.layoutManager = LinearLayoutManager(context)
        recycler_cartype.adapter = cartypeAdapter
    }

    inner class CartypeAdapter(itype:Int) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

        val type = itype

        private var nothingText = _default_nothingText

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
            // A viewType of 0 means the car list is empty, so this holder gets the placeholder
            // layout and no click listener.
            if(viewType == 0) {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_nothing,parent,false)
                return CarsViewHolder(v)
            } else {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_car,parent,false)
                val holder = CarsViewHolder(v)
                // Each holder gets its listener once and reads the car from the view tag on every
                // tap, so the tap follows whatever row the recycled holder shows now.
                holder.itemView.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View?) {
                        val data = v?.tag as CarInfoDTO
                        when(type) {
                            // 长短租  该车型下
                            _Type_Short -> {
                                startActivity<CreateOrderShortActivity>(
                                    "search" to searchInfo,
                                    "car" to data
                                )
                            }
                            _Type_Free -> {
                                startActivity<CreateOrderFreeActivity>(
                                    "search" to searchInfo,
                                    "car" to data
                                )
                            }
                        }
                    }

                })
                return holder
            }
        }

        /**
         * Every position has the same type, 1 when there are cars and 0 when there are none.
         */
        override fun getItemViewType(position: Int): Int = if(datas.size>0) {1}else{ 0}

        /**
         * With 3 cars the list has 3 rows. With none it has 1 row, the placeholder.
         */
        override fun getItemCount(): Int {
            return if(datas.size>0) {
                datas.size
            } else {
                1
            }
        }

        fun setNothingText(text: String) {
            nothingText = text
        }

        override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
            if(datas.size > 0) {
                val data = datas[position]
                TYImageLoader.displayImageByNet(data.cartypephoto,holder.itemView.tv_cartypephoto)
                // Hidden on each bind because holders are reused, and only free-type rows make it
                // visible again.
                holder.itemView.ll_timerange.visibility = View.GONE
                holder.itemView.tv_cartype.text = data.brandType
                holder.itemView.tv_carinfo.text = data.carInfo
                when(type) {
                    _Type_Short -> {
                        // %.0f rounds to whole yuan, so a priceperday of 199.6 shows as "200元/日均".
                        holder.itemView.tv_fee.text = String.format("%.0f元/日均", data.priceperday)
                        holder.itemView.tv_otherinfo.text = ZenrofenDatas.getOtherInfo(data)
                    }
                    _Type_Long -> {
                        holder.itemView.tv_fee.text = String.format("%.0f元/日均", data.priceperday)
                        holder.itemView.tv_otherinfo.text = ZenrofenDatas.getOtherInfo(data)
                    }
                    _Type_Free -> {
                        holder.itemView.ll_timerange.visibility = View.VISIBLE
                        holder.itemView.tv_begin.text = ZenrofenUtils.formatMonthDayCN(data.begindate)
                        holder.itemView.tv_end.text = ZenrofenUtils.formatMonthDayCN(data.enddate)
                        holder.itemView.tv_rentdays.text = "限租"+data.rentdays.toInt()+"天"
                        // Free rows show the total price for the rental rather than a daily
                        // average.
                        holder.itemView.tv_fee.text = String.format("%.0f元", data.total)
                    }
                }
                // Set after the views are filled, and read by the click listener made in
                // onCreateViewHolder.
                holder.itemView.tag = data
            } else {
                // StringUtils.isEmpty treats both null and "" as empty, so either one falls back
                // to the default text.
                holder.itemView.tv_nothing.text = if(StringUtils.isEmpty(nothingText)) {
                    _default_nothingText
                }else {
                    nothingText
                }
            }
        }

        inner class CarsViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    }
}

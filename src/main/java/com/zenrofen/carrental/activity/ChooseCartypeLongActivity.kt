/*
 * Lists the cars available for a search and opens the order screen for the tapped car. initData
 * reads the search from the launching intent into searchInfo, and the click handler passes it on
 * with the tapped car. The inner adapter shows one row per FCarInfoDTO, or a single placeholder
 * row with nothingText when datas is empty.
 */
package com.zenrofen.carrental.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.FCarInfoDTO
import com.zenrofen.carrental.model.SearchInfo
import com.zenrofen.carrental.util.TYImageLoader

import org.jetbrains.anko.startActivity

class ChooseCartypeLongActivity : BaseAppCompatActivity() {
    private val adapterCars by lazy { CarsAdapter() }
    /**
     * initData must set this before any car row is tapped, because the click handler reads it.
     */
    lateinit var searchInfo: SearchInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun getContentViewId(): Int {
        return R.layout.activity_choose_cartype
    }

    override fun initData() {
        super.initData()
        // The cast throws if the intent has no "search" extra or holds another type there.
        searchInfo = this.intent.getSerializableExtra("search") as SearchInfo
    }

    inner class CarsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val datas: ArrayList<FCarInfoDTO> by lazy { ArrayList<FCarInfoDTO>() }
        private var nothingText = "当前时间暂无可用车辆，请换其它时间试试~"
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // viewType 1 means cars exist, and only those rows get a click handler, so tapping the
            // placeholder does nothing.
            if (viewType > 0) {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_car, parent, false)
                val holder = CarsViewHolder(view)
                holder.itemView.setOnClickListener {
                    // onBindViewHolder sets this tag, so a recycled view always carries the DTO it
                    // is currently bound to.
                    val dto = it.tag as FCarInfoDTO
                    startActivity<CreateOrderFreeActivity>(
                        "search" to searchInfo,
                        "car" to dto
                    )
                }
                return holder
            }
            // Placeholder row shown when there are no cars
            return CarsViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_nothing, parent, false)
            )
        }

        override fun getItemViewType(position: Int): Int {
            return if (datas.size > 0) 1 else 0
        }

        override fun getItemCount(): Int {
            // With 3 cars this returns 3, and with none it returns 1 so the placeholder row still
            // appears.
            if (datas.size > 0) return datas.size
            return 1
        }

        fun setNothingText(text: String) {
            // The text is only stored, so a placeholder already on screen shows it the next time
            // it is bound.
            nothingText = text
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (datas.size > 0) {
                val dto = datas[position]
                TYImageLoader.displayImageByNet(
                    dto.cartypephoto,
                    holder.itemView.findViewById<ImageView>(R.id.tv_cartypephoto)
                )
                holder.itemView.findViewById<TextView>(R.id.tv_cartype).text = dto.brandType
                holder.itemView.findViewById<TextView>(R.id.tv_carinfo).text = dto.carInfo
                holder.itemView.tag = dto
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_nothing).text = nothingText
            }
        }

        inner class CarsViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        }

    }
}

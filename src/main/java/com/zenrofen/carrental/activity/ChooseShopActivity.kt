/*
 * Shows the stores of a city passed in by intent, lets the user filter them by text, switch city,
 * and open navigation to a store, and returns the tapped store when a type was passed. onCreate
 * reads the city and type extras, wires the views and calls getShops. getShops replaces allShops
 * with the fetched stores, and filterShops rebuilds showShops from it for the adapter to display.
 * A city picked through request code 1000 is refetched through the same path. Each row keeps its
 * bound StoreDTO in its view tag, so click handlers created once per holder act on whichever store
 * is bound at click time.
 */
package com.zenrofen.carrental.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.CityDTO
import com.zenrofen.carrental.model.StoreDTO
import com.zenrofen.carrental.util.BaiduHandler
import com.zenrofen.carrental.util.ZenrofenDatas
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger
import kotlinx.android.synthetic.main.activity_choose_shop.*
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onFocusChange
import org.jetbrains.anko.startActivityForResult

class ChooseShopActivity : BaseAppCompatActivity() {

    private var city: CityDTO? = null
    /**
     * A value of -1 means no type extra was given; only values above -1 make rows selectable.
     */
    private var type: Int = -1

    /**
     * Holds the last fetched list, while showShops is the filtered subset the adapter reads; both
     * are cleared and refilled in place.
     */
    private val allShops = ArrayList<StoreDTO>()
    private val showShops = ArrayList<StoreDTO>()

    private val adapterShops: ShopAdapter by lazy {
        ShopAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra leaves city null, so tv_city is set to null and getShops receives a null
        // city name.
        city = intent.getSerializableExtra("city") as CityDTO?
        type = intent.getIntExtra("type", -1)

        tv_city.text = city?.city

        recycler_shops.layoutManager = LinearLayoutManager(this)
        recycler_shops.adapter = adapterShops
        recycler_shops.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))

        // Request code 1000 must match the branch in onActivityResult that reloads the stores.
        ll_city.clickWithTrigger {
            startActivityForResult<ChooseCityActivity>(
                1000,
                "type" to 0,
                "choose" to ChooseCityActivity._Choose_City
            )
        }

        // Every edit refilters the already fetched allShops without a new request.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                filterShops(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        et_search.onFocusChange { v, hasFocus ->
            if (hasFocus) {
                bt_close.visibility = View.VISIBLE
            } else {
                bt_close.visibility = View.INVISIBLE
            }
        }

        bt_close.clickWithTrigger {
            // Setting empty text fires afterTextChanged with "", which restores the full list.
            et_search.text = Editable.Factory.getInstance().newEditable("")
            et_search.clearFocus()

            ZenrofenUtils.hintKeyBoard(this)
        }

        // With pull-to-refresh and load-more both disabled, the listener below is not reached by a
        // user pull.
        refresh_shops.setEnableRefresh(false)
        refresh_shops.setEnableLoadMore(false)
        refresh_shops.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getShops(city?.city)
            }
        })

        getShops(city?.city)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_choose_shop;
    }

    private fun getShops(city: String?) {
        ZenrofenDatas.getStores(city, object : ZenrofenDatas.CallBack<List<StoreDTO>?> {
            override fun onResponse(success: Boolean, data: List<StoreDTO>?) {
                // A null list leaves the current lists and display untouched. The success flag is
                // not checked, so any non-null list is used.
                if (data != null) {
                    allShops.clear()
                    allShops.addAll(data)

                    // Resets the filter to empty whatever et_search holds. For example, after a
                    // city change with "abc" typed, all new stores are shown while the box still
                    // reads "abc".
                    filterShops("")
                }
            }
        })
    }

    // Keeps the shops whose name or address contains the search text
    private fun filterShops(search: String) {
        showShops.clear()

        if (StringUtils.isEmpty(search)) {
            showShops.addAll(allShops)
        } else {
            for (dto in allShops) {
                // The match is a case-sensitive substring test through indexOf. For example,
                // "Park" matches the name "Central Park Store" but not "central park". A null or
                // empty name or address never matches.
                val isMatch =
                    (!StringUtils.isEmpty(dto.name) && ((dto.name?.indexOf(search) ?: -1) >= 0))
                            || (!StringUtils.isEmpty(dto.address) && ((dto.address?.indexOf(search)
                        ?: -1) >= 0))

                if (isMatch) {
                    showShops.add(dto)
                }
            }
        }

        // The filtered set can change in any way, so the whole list is rebound.
        adapterShops.notifyDataSetChanged()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                // The returned city replaces the current one and may be null if the reply lacks
                // it.
                1000 -> {
                    // 返回城市
                    city = data?.getSerializableExtra("city") as CityDTO?
                    tv_city.text = city?.city

                    getShops(city?.city)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    inner class ShopAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_shop, parent, false)

            val holder = ShopViewHolder(itemView)

            // Runs once per holder, so the store is read from the tag at click time. The type
            // check skips clicks before the first bind.
            holder.itemView.findViewById<LinearLayout>(R.id.bt_location).clickWithTrigger {
                if (itemView.tag is StoreDTO) {
                    // 定位到当前坐标点的位置……
                    val dto = itemView.tag as StoreDTO

                    val longitude = dto.hlongitude
                    val latitude = dto.hlatitude

                    // Navigation opens only when both coordinates are present; otherwise a toast
                    // is shown.
                    if (longitude != null && latitude != null) {
                        BaiduHandler.dhPopupView(this@ChooseShopActivity, BaiduHandler._LocType_Gaode, longitude, latitude)
                    } else {
                        ToastUtils.showShort("对不起，没有找到当前门店的位置坐标!")
                    }
                }
            }

            // type is read when the holder is created, so rows are selectable only if a
            // non-negative type was passed in.
            if (type > -1) {
                holder.itemView.findViewById<LinearLayout>(R.id.ll_shop).clickWithTrigger {
                    if (itemView.tag is StoreDTO) {
                        val dto = itemView.tag as StoreDTO

                        // The reply carries the original type, the current city and the chosen
                        // store back to the caller.
                        val intent = Intent()
                        intent.putExtra("type", type)
                        intent.putExtra("city", city)
                        intent.putExtra("shop", dto)

                        setResult(Activity.RESULT_OK, intent)

                        finish()
                    }
                }
            }

            return holder
        }

        override fun getItemCount(): Int {
            return showShops.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // position indexes showShops, the same list whose size getItemCount reports.
            val dto = showShops.get(position)

            (holder as ShopViewHolder).updateShopInfo(dto)
        }

        inner class ShopViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            fun updateShopInfo(shopInfo: StoreDTO) {
                itemView.find<TextView>(R.id.tv_shop_name).text = shopInfo.name
                itemView.find<TextView>(R.id.tv_shop_address).text = shopInfo.address
                itemView.find<TextView>(R.id.tv_shop_leader).text = "联系电话：${shopInfo.phone}"
                itemView.find<TextView>(R.id.tv_shop_open).text =
                    "营业时间：${shopInfo.starthour} - ${shopInfo.endhour}"

                // Set last so the click handlers of this reused holder see the store just bound.
                itemView.tag = shopInfo
            }
        }
    }

}

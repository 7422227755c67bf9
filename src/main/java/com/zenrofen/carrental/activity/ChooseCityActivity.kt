/*
 * Lets the user pick a city and sends it back to the calling screen as an activity result.
 * onCreate reads the "type" and "choose" extras and wires two three-column grids, hot cities and
 * other cities. A tap either returns the city at once or, in shop mode, opens ChooseShopActivity
 * with request code 1000. initData shows the located city and loads the city list, which getCities
 * splits between the two adapters; pull-to-refresh reloads it. Every result is set through
 * returnResult, which adds the "type" extra before finishing.
 */
package com.zenrofen.carrental.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.ruffian.library.widget.RTextView
import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.CityDTO
import com.zenrofen.carrental.util.RecyclerItemClickListener
import com.zenrofen.carrental.util.ZenrofenDatas
import com.zenrofen.carrental.util.clickWithTrigger
import kotlinx.android.synthetic.main.activity_choose_city.*
import org.jetbrains.anko.startActivityForResult
import java.io.Serializable

class ChooseCityActivity : BaseAppCompatActivity() {
    /**
     * Read from the "type" extra, defaulting to 0, and passed back in every result and on to the
     * shop screen.
     */
    private var type: Int? = null

    //选择城市,用于获取车辆及租赁信息
    companion object{
        val _Choose_AllCity  = 0//选择城市(含全部)
        val _Choose_City     = 1//选择城市，锁车、还车、预订时使用
        val _Choose_CityShop = 2//选择城市店铺，车列表或车辆管理
    }

    override fun initData() {
        super.initData()
        //定位城市
        ZenrofenDatas.Location(object : ZenrofenDatas.CallBack<String?> {
            override fun onResponse(success: Boolean, data: String?) {
                tv_loclCity.text = data
                tv_loclCity.clickWithTrigger {
                    //定位城市网点
                    ZenrofenDatas.getCity(data, object : ZenrofenDatas.CallBack<CityDTO?> {
                        override fun onResponse(success: Boolean, city: CityDTO?) {
                            // A null city means the located city has no service, so only a toast
                            // is shown and nothing is returned.
                            if (city != null) returnCityShop(city) else ToastUtils.showLong("对不起，当前城市尚未开通服务！")
                        }
                    })
                }
            }
        })
        //获取城市
        getCities()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_choose_city
    }


    /**
     * Only _Choose_CityShop changes what a tap does; any other value returns the city directly.
     */
    private var choose: Int = _Choose_City
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //传入类型
        type = intent.getIntExtra("type", 0)
        choose = intent.getIntExtra("choose",_Choose_City)
        //返回
        bt_back.clickWithTrigger { finish() }
        //全部城市
        bt_all.clickWithTrigger { returnResult(intent) }
        //热门城市列表
        recycler_hotcity.layoutManager = GridLayoutManager(this, 3)
        recycler_hotcity.adapter = hotcityAdapter
        recycler_hotcity.addOnItemTouchListener(RecyclerItemClickListener(this, object :
            RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val data = Intent()
                // The position indexes the adapter's items list, which getCities fills.
                val city = hotcityAdapter.items[position]
                if(choose == _Choose_CityShop){
                    returnCityShop(city)
                }else {
                    // The cast selects the Serializable putExtra overload; the caller reads the
                    // city under "city".
                    data.putExtra("city", city as Serializable)
                    returnResult(data)
                }
            }

            override fun onLongClick(view: View?, position: Int) {
            }
        }))
        //其他城市列表
        recycler_othcity.layoutManager = GridLayoutManager(this, 3)
        recycler_othcity.adapter = othcityAdapter
        recycler_othcity.canScrollVertically(1)
        recycler_othcity.addOnItemTouchListener(RecyclerItemClickListener(this, object :
            RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val data = Intent()
                // Same handling as the hot list, but over the other cities' items.
                val city = othcityAdapter.items[position]
                if(choose == _Choose_CityShop) {
                    returnCityShop(city)
                }else {
                    data.putExtra("city", city as Serializable)
                    returnResult(data)
                }
            }

            override fun onLongClick(view: View?, position: Int) {
            }
        }))
        refresh_cities.setOnRefreshListener {
            getCities()
        }
        // Only pull-down refresh is used, because getCities loads the whole list in one call.
        refresh_cities.setEnableLoadMore(false)
    }

    /**
     * The same lazy instance is bound in onCreate and later filled by getCities.
     */
    private val hotcityAdapter by lazy { CitiesAdapter() }
    private val othcityAdapter by lazy { CitiesAdapter() }

    private fun getCities() {
        ZenrofenDatas.getCities(object : ZenrofenDatas.CallBack<List<CityDTO>> {
            override fun onResponse(success: Boolean, data: List<CityDTO>) {
                // The refresh spinner stops on every response; the success flag is not checked.
                refresh_cities.finishRefresh()
                //清空
                hotcityAdapter.items.clear()
                othcityAdapter.items.clear()
                for(city in data){
                    // A citytype of 0 or 1 goes to the hot grid and 2 or more to the other grid;
                    // for example, citytype 2 goes to the other grid. Both lists are cleared
                    // first, so a refresh does not duplicate entries.
                    if(city.citytype > 1){
                        othcityAdapter.items.add(city)
                    }else {
                        hotcityAdapter.items.add(city)
                    }
                }
                hotcityAdapter.notifyDataSetChanged()
                othcityAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1000 matches returnCityShop, so the shop screen's result intent is passed
        // on, with "type" overwritten. data!! assumes that screen always sets an intent.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            returnResult(data!!)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun returnResult(data: Intent) {
        // Uses the Serializable overload; the value is null if no type was set.
        data.putExtra("type", type as Serializable?)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    inner class CitiesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The adapter owns this list. getCities changes it and then calls notifyDataSetChanged.
         */
        val items by lazy {
            ArrayList<CityDTO>()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_label, parent, false)
            return CitiesViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // The label is looked up again on every bind and shows the city name.
            val tv_label: RTextView = (holder as CitiesViewHolder).itemView.findViewById(R.id.tv_label)
            tv_label.text = item.city
        }

        inner class CitiesViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)
    }

    fun returnCityShop(city:CityDTO){
        // Anko builds the intent with the "type" and "city" extras; the result comes back in
        // onActivityResult under code 1000.
        this.startActivityForResult<ChooseShopActivity>(1000, "type" to type,"city" to city)
    }
}

/*
 * Builds the rental home screen: a banner carousel, a tabbed pager of order fragments, and three
 * lists of free-ride recommendations, recommended car types and welfare applications. Each list is
 * a fragment-owned ArrayList that a network callback refills before notifying its adapter, and the
 * adapter reads that same list for its count and bindings. Banners and welfare load once in
 * initData, while the two recommendation lists load only when a "com.zenrofen.type.recomm"
 * broadcast arrives. The receiver for that broadcast is registered in onCreate and removed in
 * onDestroy. initListener and initData call requireView, so they only work once the layout from
 * initView is attached as the fragment's view.
 */
package com.zenrofen.carrental.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.bgabanner.BGABanner
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.google.android.material.tabs.TabLayout
import com.ruffian.library.widget.RTextView
import com.zenrofen.carrental.R
import com.zenrofen.carrental.activity.ChooseCartypeFreeActivity
import com.zenrofen.carrental.activity.ChooseShopActivity
import com.zenrofen.carrental.activity.WebPageActivity
import com.zenrofen.carrental.activity.WelfareApplyActivity
import com.zenrofen.carrental.base.BaseFragment
import com.zenrofen.carrental.model.CartypeDTO
import com.zenrofen.carrental.model.CityDTO
import com.zenrofen.carrental.model.FCarInfoDTO
import com.zenrofen.carrental.model.PicDTO
import com.zenrofen.carrental.model.WelfareDTO
import com.zenrofen.carrental.util.BroadcastHandler
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.TYImageLoader
import com.zenrofen.carrental.util.ZenrofenDatas
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService
import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragment : BaseFragment() {

    /**
     * The pager takes its page count and titles from this array, so with one title only position 0
     * is ever shown.
     */
    private val tabs = arrayOf("短租")
    /**
     * Held so that onDestroy can remove the same receiver instance that onCreate registered.
     */
    private var recommendReceiver: BroadcastReceiver? = null
    /**
     * Starts as null and is set only inside the getCityElseDefault callback, so the buttons pass
     * null as "city" until a broadcast has resolved a city.
     */
    var localCity: CityDTO? = null

    override fun initView(): View {
        return View.inflate(context, R.layout.fragment_home, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reloads the recommendations whenever the selected pick-up/return data changes
        recommendReceiver = BroadcastHandler.registerReceiver("com.zenrofen.type.recomm", object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Any of these three extras may be null; they are passed on unchanged to both
                // searches below.
                val getcity = intent?.getStringExtra("getcity")
                val returncity = intent?.getStringExtra("returncity")
                val gettime = intent?.getStringExtra("gettime")
                // The refreshes below are called right after this and use the raw getcity string,
                // not the CityDTO this callback resolves.
                ZenrofenDatas.getCityElseDefault(getcity, object : ZenrofenDatas.CallBack<CityDTO> {
                    override fun onResponse(success: Boolean, data: CityDTO?) {
                        localCity = data
                    }
                })
                // The two requests are independent: each clears its own list and shows or hides
                // its own card when its reply arrives.
                refreshFreeRecommends(getcity, returncity, gettime)
                refreshCarTypeRecommends(getcity)
            }
        })
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the fragment.
        BroadcastHandler.removeReceiver(recommendReceiver)
        super.onDestroy()
    }

    override fun initListener() {
        // Each banner item is an ImageView stretched with FIT_XY; the cast expects the PicDTO list
        // that refreshBanners passes to setData.
        requireView().findViewById<BGABanner>(R.id.banner_reserve).setAdapter(object : BGABanner.Adapter<ImageView, PicDTO> {
            override fun fillBannerItem(banner: BGABanner?, itemView: ImageView?, model: PicDTO?, position: Int) {
                itemView?.scaleType = ImageView.ScaleType.FIT_XY
                TYImageLoader.displayImageByNet((model as PicDTO).img, itemView)
            }
        })
        requireView().findViewById<BGABanner>(R.id.banner_reserve).setDelegate(object : BGABanner.Delegate<View, Any> {
            override fun onBannerItemClick(banner: BGABanner?, view: View?, data: Any?, position: Int) {
                // A null item does nothing, and an item with an empty url is skipped on the next
                // line, so that banner is not clickable.
                data?.let { model ->
                    model as PicDTO
                    if (StringUtils.isEmpty(model.url)) return
                    WebPageActivity.start(this@HomeFragment, model.title, model.url)
                }
            }
        })
        requireView().findViewById<RTextView>(R.id.bt_phone).clickWithTrigger {
            ZenrofenUtils.phoneServiceCenter(activity)
        }
        requireView().findViewById<TextView>(R.id.bt_freemore).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the same free-ride list as bt_free.
                requireActivity().startActivity<ChooseCartypeFreeActivity>("city" to localCity, "type" to -1)
            }
        })
        requireView().findViewById<TextView>(R.id.bt_shortmore).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This only broadcasts "click" and does not open a screen.
                BroadcastHandler.sendNotify("com.zenrofen.type.shortmore", "click", null)
            }
        })
        requireView().findViewById<RTextView>(R.id.bt_free).clickWithTrigger {
            requireActivity().startActivity<ChooseCartypeFreeActivity>("city" to localCity, "type" to -1)
        }
        requireView().findViewById<RTextView>(R.id.bt_shop).clickWithTrigger {
            requireActivity().startActivity<ChooseShopActivity>("city" to localCity, "type" to -1)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_welfare).clickWithTrigger {
            // Starting WelfareApplyActivity goes through CoreHandler.loginRunner as a Runnable
            // instead of being called directly.
            CoreHandler.loginRunner(context, Runnable {
                requireActivity().startActivity<WelfareApplyActivity>()
            })
        }
    }

    override fun initData() {
        // The adapter must be set before setupWithViewPager, because TabLayout builds its tabs
        // from the adapter's count and getPageTitle.
        requireView().findViewById<ViewPager>(R.id.vp_reserve).adapter = adapterReserve
        requireView().findViewById<TabLayout>(R.id.tab_reserve).setupWithViewPager(requireView().findViewById(R.id.vp_reserve))
        // Only banners and welfare load here; the recommendation cards keep their layout
        // visibility until the first broadcast triggers a search.
        refreshBanners()
        refreshWelfares()

        // Each RecyclerView gets the lazy adapter that reads its list: free rides in a vertical
        // list, car types in a two-column grid, welfare in a vertical list.
        requireView().findViewById<RecyclerView>(R.id.recycler_hitch).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_hitch).adapter = adapterFreeRecommend
        requireView().findViewById<RecyclerView>(R.id.recycler_carType).layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.recycler_carType).adapter = adapterCarTypeRecommend
        requireView().findViewById<RecyclerView>(R.id.recycler_welfare).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_welfare).adapter = adapterWelfare
    }

    /**
     * Lazy, so childFragmentManager is first read in initData, when the fragment is attached,
     * instead of at construction, where it would throw.
     */
    private val adapterReserve: ReserveViewPagerAdapter by lazy {
        ReserveViewPagerAdapter(childFragmentManager)
    }

    /**
     * The same list instance is passed to setData on every successful refresh.
     */
    private val arrayBanners: ArrayList<PicDTO> by lazy {
        ArrayList<PicDTO>()
    }

    fun refreshBanners() {
        TYService.getBanners(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                activity?.toast(t.localizedMessage ?: "未知错误")
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                // A null body (an HTTP error) parses to null and shows the fallback text.
                val result: TYResponse<PicDTO>? =
                    JSON.parseObject<TYResponse<PicDTO>>(
                        response.body()?.data,
                        object : TypeReference<TYResponse<PicDTO>>() {}
                    )
                // With code "0" but null datas, the old banners are kept and set again; with any
                // other code, a toast shows resultMsg and the carousel is left unchanged.
                if (result?.resultCode == "0") {
                    result?.datas?.let {
                        arrayBanners.clear()
                        arrayBanners.addAll(it)
                    }
                    // view?. skips the update if the reply arrives after the view has been
                    // destroyed.
                    view?.findViewById<BGABanner>(R.id.banner_reserve)?.setData(arrayBanners, null)
                } else {
                    activity?.toast(result?.resultMsg ?: "未知错误")
                }
            }
        })
    }

    /**
     * Created together with HomeFragment and returned by getItem; FragmentPagerAdapter calls
     * getItem only when no fragment is already stored under that page's tag.
     */
    val orderShortFragment = OrderShortFragment()
    val orderLongFragment = OrderLongFragment()
    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page and caps the other pages
     * at STARTED.
     */
    inner class ReserveViewPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            return when (position) {
                // Any position other than 0 maps to orderLongFragment.
                0 -> orderShortFragment
                else -> orderLongFragment
            }
        }

        override fun getCount(): Int {
            return tabs.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabs[position]
        }
    }

    /**
     * The adapters read these lists directly. Retrofit delivers Android callbacks on the main
     * thread, so each change and its notifyDataSetChanged happen on the same thread as the
     * RecyclerView.
     */
    private val arrayFCarList: ArrayList<FCarInfoDTO> by lazy {
        ArrayList<FCarInfoDTO>()
    }
    private val arrayCartypes: ArrayList<CartypeDTO> by lazy {
        ArrayList<CartypeDTO>()
    }
    private val arrayWelfares: ArrayList<WelfareDTO> by lazy {
        ArrayList<WelfareDTO>()
    }
    private val adapterFreeRecommend: FreeRecommendAdapter by lazy {
        FreeRecommendAdapter()
    }
    private val adapterCarTypeRecommend: CarTypeRecommendAdapter by lazy {
        CarTypeRecommendAdapter()
    }
    private val adapterWelfare: WelfareApplyAdapter by lazy {
        WelfareApplyAdapter()
    }

    fun refreshWelfares() {
        // Cleared when the request is sent rather than when the reply arrives; the adapter is
        // notified only in onResponse.
        arrayWelfares.clear()
        TYService.applyList(0, 0, "Y", 0, object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                // Parsing is wrapped in try because casting a null body to BaseResponse throws;
                // the exception is shown as a toast and the adapter is still notified below.
                try {
                    val result: TYResponse<WelfareDTO>? =
                        JSON.parseObject<TYResponse<WelfareDTO>>(
                            (response.body() as BaseResponse).data,
                            object : TypeReference<TYResponse<WelfareDTO>>() {}
                        )
                    // A non-"0" code shows no toast here, unlike refreshBanners, and leaves the
                    // list empty.
                    if (result?.resultCode == "0") {
                        result?.datas?.let {
                            arrayWelfares.addAll(it)
                        }
                    }
                } catch (e: Exception) {
                    activity?.toast(e.localizedMessage ?: "未知错误")
                }
                adapterWelfare.notifyDataSetChanged()
                // Dividers follow the list size: 0 welfares gives SHOW_DIVIDER_NONE and 3 gives
                // SHOW_DIVIDER_MIDDLE.
                if (arrayWelfares.size == 0) {
                    view?.findViewById<LinearLayoutCompat>(R.id.llc_welfare)?.showDividers = LinearLayoutCompat.SHOW_DIVIDER_NONE
                } else {
                    view?.findViewById<LinearLayoutCompat>(R.id.llc_welfare)?.showDividers = LinearLayoutCompat.SHOW_DIVIDER_MIDDLE
                }
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                activity?.toast(t.localizedMessage ?: "未知错误")
            }

        })
    }

    /**
     * Worked case: code "0" with two items shows two rows and makes cv_hitch VISIBLE; code "1", or
     * a null body, clears the list and sets cv_hitch to GONE.
     */
    fun refreshFreeRecommends(getcity: String?, returncity: String?, gettime: String?) {
        TYService.freerideSearch(getcity, returncity, gettime, true, object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                // The list is cleared as each reply arrives, so overlapping refreshes do not add up,
                // and any reply other than a "0" code with data hides the card below.
                arrayFCarList.clear()
                val result: TYResponse<FCarInfoDTO>? =
                    JSON.parseObject<TYResponse<FCarInfoDTO>>(
                        response.body()?.data,
                        object : TypeReference<TYResponse<FCarInfoDTO>>() {}
                    )
                if (result?.resultCode == "0") {
                    result?.datas?.let {
                        arrayFCarList.addAll(it)
                    }
                }
                adapterFreeRecommend.notifyDataSetChanged()
                if (arrayFCarList.size == 0) {
                    view?.findViewById<CardView>(R.id.cv_hitch)?.visibility = View.GONE
                } else {
                    view?.findViewById<CardView>(R.id.cv_hitch)?.visibility = View.VISIBLE
                }
            }

            // A network failure only shows a toast, so the previous rows and card visibility stay
            // as they were.
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                activity?.toast(t.localizedMessage ?: "未知错误")
            }

        })
    }

    /**
     * Same flow as refreshFreeRecommends but keyed only on the pick-up city, and it drives
     * arrayCartypes and cv_carType.
     */
    fun refreshCarTypeRecommends(getcity: String?) {
        TYService.cartypeCommend(getcity, object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                arrayCartypes.clear()
                val result: TYResponse<CartypeDTO>? =
                    JSON.parseObject<TYResponse<CartypeDTO>>(
                        response.body()?.data,
                        object : TypeReference<TYResponse<CartypeDTO>>() {}
                    )
                if (result?.resultCode == "0") {
                    result?.datas?.let {
                        arrayCartypes.addAll(it)
                    }
                }
                adapterCarTypeRecommend.notifyDataSetChanged()
                if (arrayCartypes.size == 0) {
                    view?.findViewById<CardView>(R.id.cv_carType)?.visibility = View.GONE
                } else {
                    view?.findViewById<CardView>(R.id.cv_carType)?.visibility = View.VISIBLE
                }
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                activity?.toast(t.localizedMessage ?: "未知错误")
            }

        })
    }

    /**
     * Holds no data of its own: count and rows come straight from arrayFCarList, so the list must
     * be changed before notifyDataSetChanged is called.
     */
    inner class FreeRecommendAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class HitchRecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recom_free, parent, false)
            return HitchRecommendViewHolder(view)
        }

        override fun getItemCount(): Int {
            return arrayFCarList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val dto = arrayFCarList.get(position)
            // The view found under tv_cartypephoto is passed to the image loader as the target for
            // the car type photo.
            TYImageLoader.displayImageByNet(dto.cartypephoto, holder.itemView.findViewById(R.id.tv_cartypephoto))
            holder.itemView.findViewById<TextView>(R.id.tv_getplace).text = dto.getcity
            holder.itemView.findViewById<TextView>(R.id.tv_gettime).text = ZenrofenUtils.formatDate(dto.begindate)
            holder.itemView.findViewById<TextView>(R.id.tv_returnplace).text = dto.returncity
            holder.itemView.findViewById<TextView>(R.id.tv_returntime).text = ZenrofenUtils.formatDate(dto.enddate)
            // total is converted to Double before formatting, so a total of 300 is shown as "300.0
            // 元".
            holder.itemView.findViewById<TextView>(R.id.tv_totalmoney).text = "${dto.total.toDouble()} 元"
            // Brand and type are joined with no separator.
            holder.itemView.findViewById<TextView>(R.id.tv_cartype).text = "${dto.carbrand}${dto.cartype}"
        }

    }

    /**
     * Backed by arrayCartypes in the same way that FreeRecommendAdapter is backed by
     * arrayFCarList.
     */
    inner class CarTypeRecommendAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class CarTypeRecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recom_cartype, parent, false)
            return CarTypeRecommendViewHolder(view)
        }

        override fun getItemCount(): Int {
            return arrayCartypes.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val dto = arrayCartypes.get(position)
            TYImageLoader.displayImageByNet(dto.cartypephoto, holder.itemView.findViewById(R.id.tv_cartypephoto))
            // Only the type name is shown here, without the brand that the free-ride rows add.
            holder.itemView.findViewById<TextView>(R.id.tv_cartype).text = dto.cartype
        }

    }

    /**
     * Backed by arrayWelfares, which refreshWelfares fills.
     */
    inner class WelfareApplyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class WelfareApplyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_welfare, parent, false)
            return WelfareApplyViewHolder(view)
        }

        override fun getItemCount(): Int {
            return arrayWelfares.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val dto = arrayWelfares.get(position)
            holder.itemView.findViewById<TextView>(R.id.tv_unitname).text = dto.unitname
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = dto.name
            holder.itemView.findViewById<TextView>(R.id.tv_begindate).text = dto.begindate
            // The raw state value is turned into display text by
            // ZenrofenDatas.getWelfareStateName.
            holder.itemView.findViewById<TextView>(R.id.tv_state).text = ZenrofenDatas.getWelfareStateName(dto.state)
            val tvReason = holder.itemView.findViewById<TextView>(R.id.tv_reason)
            tvReason?.text = dto.reason
            val llReason = holder.itemView.findViewById<LinearLayout>(R.id.ll_reason)
            // isEmpty is true for both null and "", so either hides the reason row. Visibility is
            // set in both branches so that a recycled holder does not keep the state of its
            // previous item.
            if (StringUtils.isEmpty(dto.reason)) {
                llReason.visibility = View.GONE
            } else {
                llReason.visibility = View.VISIBLE
            }
        }

    }
}

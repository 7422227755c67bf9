/*
 * Lists welfare applications in a paged RecyclerView that grows through load-more. initData, a
 * pull-to-refresh and a broadcast each set pageID to 1 and call loadWelfares, while load-more
 * calls it with the current pageID. The TYService.applyList callback ends whichever animation is
 * running, clears welfareList for page 1, appends the page's items and advances pageID only when
 * items came back. OrderAdapter is an inner class that reads welfareList directly, so the list
 * plus notifyDataSetChanged is the only link between loading and display. The receiver is handed
 * to BroadcastHandler at construction and removed in onDestroy.
 */
package com.zenrofen.carrental.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseFragment
import com.zenrofen.carrental.model.WelfareDTO
import com.zenrofen.carrental.util.BroadcastHandler
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.ZenrofenDatas
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService
import org.apache.commons.lang3.StringUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WelfareListFragment(type: Int = 0) : BaseFragment() {

    /**
     * Backing list shared with OrderAdapter. It is only changed inside onResponse, and each change
     * is followed by notifyDataSetChanged.
     */
    val welfareList by lazy {
        ArrayList<WelfareDTO>()
    }

    /**
     * Next page to ask for. Example: page 1 returns 10 items, so pageID becomes 2 and the next
     * load-more asks for page 2; if that page is empty, pageID stays 2 and a later load-more asks
     * for page 2 again.
     */
    var pageID: Int = 1

    /**
     * Lazy because OrderAdapter is an inner class and needs this fragment instance.
     */
    val welfareAdapter by lazy {
        OrderAdapter()
    }

    override fun initView(): View {
        return View.inflate(context, R.layout.fragment_welfare_list, null)
    }

    override fun initListener() {
        super.initListener()

        val recyclerWelfare = requireView().findViewById<RecyclerView>(R.id.recycler_welfare)
        recyclerWelfare.layoutManager = LinearLayoutManager(context)
        // Attached once; later data changes reach the list through notifyDataSetChanged.
        recyclerWelfare.adapter = welfareAdapter

        val refService = requireView().findViewById<SmartRefreshLayout>(R.id.refresh_service)
        refService.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Resetting to 1 before loading makes the response clear welfareList instead of
                // appending to it.
                pageID = 1
                loadWelfares()
            }
        })

        refService.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                loadWelfares()
            }
        })

    }

    private var welfareReceiver: BroadcastReceiver? = null

    /**
     * Registered when the object is constructed, before any view exists, and kept until onDestroy.
     * A broadcast with this action reloads from page 1.
     */
    init {
        welfareReceiver = BroadcastHandler.registerReceiver("com.zenrofen.type.order", object : BroadcastReceiver(){
            override fun onReceive(context: Context, intent: Intent) {
                pageID = 1
                loadWelfares()
            }
        })
    }

    override fun onDestroy() {
        BroadcastHandler.removeReceiver(welfareReceiver)
        super.onDestroy()
    }

    override fun initData() {
        pageID = 1
        loadWelfares()
    }

    fun loadWelfares() {
        CoreHandler.loginRunner(context, Runnable {
            // The first three arguments are fixed and passed as they are; only pageID changes
            // between calls.
            TYService.applyList(100, 0, null, pageID, object : Callback<BaseResponse> {
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    // pageID is left unchanged on failure, so the next load-more asks for the same
                    // page.
                    ToastUtils.showLong(t.localizedMessage ?: "未知错误")

                    // The response can arrive after the fragment's view is gone, so the finish
                    // calls only run when the refresh layout is found in the view.
                    if (view?.findViewById<SmartRefreshLayout>(R.id.refresh_service) != null) {
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refresh_service).isRefreshing) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_service)
                                .finishRefresh()
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_service)
                                .finishLoadMore()
                        }
                    }
                }

                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    if (view?.findViewById<SmartRefreshLayout>(R.id.refresh_service) != null) {
                        // The pull that is running is ended: a load-more can also ask for page 1
                        // again, after a first page that failed or came back empty.
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refresh_service).isRefreshing) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_service)
                                .finishRefresh()
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_service)
                                .finishLoadMore()
                        }
                    }

                    val body = response.body()
                    val resp =
                        JSON.parseObject(body?.data, object : TypeReference<TYResponse<WelfareDTO>>() {})
                    if (resp?.resultCode == "0") {
                        // pageID is checked before it is advanced below, so a page-1 response
                        // replaces the list and later pages append to it.
                        if (pageID == 1) {
                            welfareList.clear()
                        }

                        // An empty page adds nothing and does not advance pageID, so scrolling
                        // past the end keeps asking for the same page.
                        if (resp.datas.size > 0) {
                            welfareList.addAll(resp.datas)
                            pageID += 1
                        }

                        // Called even when nothing was added, which also redraws a list that was
                        // just cleared by an empty first page.
                        welfareAdapter.notifyDataSetChanged()

                    } else {
                        ToastUtils.showLong(resp?.resultMsg ?: "未知错误")
                    }
                }
            })
        })
    }


    /**
     * Reads welfareList of the outer fragment and keeps no list of its own.
     */
    inner class OrderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_welfare, parent, false)
            var holder = OrderViewHolder(view)
            holder.itemView.findViewById<LinearLayout>(R.id.ll_welfare).setOnClickListener {
                if (it?.tag != null) {
                    val orderID = it.tag as String
                }
            }
            return holder
        }

        override fun getItemCount(): Int {
            return welfareList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            var welfare = welfareList[position]

            holder.itemView.findViewById<TextView>(R.id.tv_unitname).text = welfare.unitname
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = welfare.name
            holder.itemView.findViewById<TextView>(R.id.tv_begindate).text = welfare.begindate
            holder.itemView.findViewById<TextView>(R.id.tv_state).text = ZenrofenDatas.getWelfareStateName(welfare.state)

            holder.itemView.findViewById<TextView>(R.id.tv_reason).text = welfare.reason
            // StringUtils.isEmpty is true for null and for "", and then the reason row is hidden.
            // Both branches set visibility because holders are reused, and a row hidden for one
            // item would otherwise stay hidden for the next.
            if (StringUtils.isEmpty(welfare.reason)) {
                holder.itemView.findViewById<LinearLayout>(R.id.ll_reason).visibility = View.GONE
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.ll_reason).visibility = View.VISIBLE
            }
        }

        /**
         * Plain holder; each bind looks its views up again through itemView with findViewById.
         */
        inner class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}

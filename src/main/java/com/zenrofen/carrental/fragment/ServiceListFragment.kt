/*
 * Shows a paged list of rental orders, filtered by one of two comma-joined state sets, and opens
 * an order's detail screen when a card is tapped. Paging state lives in pageID and orderList:
 * initData, pull-to-refresh and the order broadcast reset pageID to 1 before calling loadOrders,
 * while load-more keeps the current page. loadOrders ends whichever pull is running, then replaces
 * or extends orderList and redraws OrderAdapter, which reads that same list.
 */
package com.zenrofen.carrental.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ToastUtils
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zenrofen.carrental.R
import com.zenrofen.carrental.activity.ViewOrderActivity
import com.zenrofen.carrental.base.BaseFragment
import com.zenrofen.carrental.model.ListOrderDTO
import com.zenrofen.carrental.util.BroadcastHandler
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.ZenrofenDatas
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * type is only read to seed the arguments; the default 0 selects _States_New.
 */
class ServiceListFragment(type: Int = 0) : BaseFragment() {
    /**
     * Backing list of OrderAdapter; loadOrders clears it only for page 1 and otherwise appends, so
     * it holds every page fetched since the last reset.
     */
    private val orderList: ArrayList<ListOrderDTO> by lazy { ArrayList() }

    /**
     * Next page to request, starting at 1. It advances only after a non-empty page: after pages 1
     * and 2 return orders it is 3, and a load-more that gets an empty page 3 leaves it at 3 to ask
     * again.
     */
    var pageID = 1

    // 订单状态过滤，type 为 1 时查询 _States_Old
    val instates get() = if (requireArguments().getInt("type") == 1) _States_Old else _States_New
    private val orderAdapter by lazy { OrderAdapter() }

    /**
     * Kept so onDestroy can remove the receiver registered in init.
     */
    private val orderReceiver: BroadcastReceiver
    override fun onDestroy() {
        BroadcastHandler.removeReceiver(orderReceiver)
        super.onDestroy()
    }

    init {
        // Only type 1 switches the filter; any other value keeps _States_New. The type is kept in
        // the arguments, so a fragment that the system recreates without arguments keeps it.
        arguments = Bundle().apply { putInt("type", type) }
        // Any broadcast on this action restarts from page 1, so the list is cleared and refetched
        // when the response arrives.
        orderReceiver = BroadcastHandler.registerReceiver("com.zenrofen.type.order", object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                this@ServiceListFragment.pageID = 1
                loadOrders()
            }
        })
    }

    /**
     * Inflated without a parent; initListener looks its views up through requireView, so it needs
     * this view to already be the fragment's view.
     */
    override fun initView(): View {
        return View.inflate(context, R.layout.fragment_service_list, null)
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<RecyclerView>(R.id.recycler_service).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_service).adapter = orderAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_service).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                pageID = 1
                loadOrders()
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_service).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                loadOrders()
            }
        })
    }

    override fun initData() {
        pageID = 1
        loadOrders()
    }


    //加载订单
    fun loadOrders() {
        // The request is built inside the Runnable, so instates and pageID are read when it runs,
        // not when loadOrders is called.
        CoreHandler.loginRunner(context, object : Runnable {
            override fun run() {
                TYService.orderlist(instates, null, pageID, object : Callback<BaseResponse> {
                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        // Network or conversion failures leave pageID and orderList unchanged;
                        // only a toast is shown and the pull is ended.
                        ToastUtils.showLong(t.localizedMessage ?: "未知错误")
                        // view is null once the fragment's view is gone, so the finish is skipped
                        // then.
                        view?.findViewById<SmartRefreshLayout>(R.id.refresh_service)?.let {
                            if (it.isRefreshing) it.finishRefresh() else it.finishLoadMore()
                        }
                    }

                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        view?.findViewById<SmartRefreshLayout>(R.id.refresh_service)?.let {
                            // The pull that is running is ended: a load-more can also ask for page
                            // 1 again, after a first page that failed or came back empty.
                            if (it.isRefreshing) it.finishRefresh() else it.finishLoadMore()
                        }
                        // The orders arrive as a JSON string in the body's data field and are
                        // parsed with a TypeReference so datas is typed as ListOrderDTO.
                        val body = response.body()
                        val res = JSON.parseObject<TYResponse<ListOrderDTO>>(body?.data, object : TypeReference<TYResponse<ListOrderDTO>?>() {})
                        //返回成功
                        if (res?.resultCode == "0") {
                            //刷新新
                            if (pageID == 1) {
                                // A first page replaces the list, so a refresh that returns
                                // nothing leaves it empty.
                                orderList.clear()
                            }
                            if (res.datas.size > 0) {
                                orderList.addAll(res.datas)
                                pageID++
                            }
                            // The whole list is redrawn because the step above may have cleared it
                            // as well as appended.
                            orderAdapter.notifyDataSetChanged()

                        } else {
                            // A null parse result also lands here, since res?.resultCode is then
                            // null, and shows the fallback text.
                            ToastUtils.showLong(res?.resultMsg ?: "未知错误")
                        }
                    }

                })

            }
        })
    }


    inner class OrderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val vh = OrderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_service, parent, false))
            // The listener is set once per holder and reads the tag at click time, so a recycled
            // holder opens the order last bound to it.
            vh.itemView.findViewById<CardView>(R.id.tv_order).setOnClickListener { v ->
                val id = v?.tag as String?
                id?.let {
                    // A card without a String tag does nothing; otherwise its id goes to
                    // ViewOrderActivity as the orderId extra.
                    val intent = Intent(this@ServiceListFragment.context, ViewOrderActivity::class.java)
                    intent.putExtra("orderId", it)
                    startActivity(intent)
                }
            }
            return vh
        }

        override fun getItemCount(): Int {
            return orderList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val dto = orderList[position]
            holder.itemView.apply {
                // Stores the order id for the click listener set in onCreateViewHolder.
                findViewById<CardView>(R.id.tv_order).tag = dto.id
                findViewById<RTextView>(R.id.tv_orderNo).text = dto.orderid
                findViewById<TextView>(R.id.tv_status).text = ZenrofenDatas.getStateName(dto.state)
                findViewById<TextView>(R.id.tv_carinfo).text = dto.cartypeinfo
                // City and place are joined with a hyphen, so getcity A and getplace B show as
                // A-B.
                findViewById<TextView>(R.id.tv_getplace).text = "${dto.getcity}-${dto.getplace}"
                findViewById<TextView>(R.id.tv_gettime).text = ZenrofenUtils.formatDateWeekTimeCN(dto.startdate)
                findViewById<TextView>(R.id.tv_returnplace).text = "${dto.returncity}-${dto.returnplace}"
                findViewById<TextView>(R.id.tv_returntime).text = ZenrofenUtils.formatDateWeekTimeCN(dto.enddate)
                findViewById<TextView>(R.id.tv_days).text = ZenrofenUtils.getCarDays(dto.startdate, dto.enddate)
                findViewById<TextView>(R.id.tv_ordertype).text = ZenrofenDatas.getOrderType(dto.ordertype)
            }
        }
    }

    companion object {
        /**
         * Comma-joined state codes sent as the order list filter; instates picks one of the two.
         */
        const val _States_New = "W,N,P,G,R"
        const val _States_Old = "O,A"
    }
}

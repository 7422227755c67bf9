/*
 * Shows one page of tickets for a given state in a RecyclerView with pull-to-refresh. initData and
 * each pull call loadTickets, which runs the TYService.ticketList request inside a Runnable handed
 * to CoreHandler.loginRunner. The callback ends the refresh animation, parses the body's data
 * string with fastjson and, on result code "0", replaces the adapter's list. pageID is sent as the
 * page number and also decides which SmartRefreshLayout finish call is made.
 */
package com.zenrofen.carrental.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zenrofen.carrental.R
import com.zenrofen.carrental.adapter.TicketAdapter
import com.zenrofen.carrental.base.BaseFragment
import com.zenrofen.carrental.model.TicketDTO
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * state is passed unchanged to TYService.ticketList as the filter for this list. It is kept in the
 * arguments, so a fragment that the system recreates through the no-argument constructor keeps it.
 */
class TicketListFragment(state: String = "0") : BaseFragment() {
    /**
     * One adapter for the fragment's life; each successful response replaces the contents of its
     * ticketList instead of creating a new adapter.
     */
    val ticketAdapter by lazy {
        TicketAdapter()
    }

    var pageID: Int = 1
    /**
     * Read from the arguments on every access. The "0" default only applies if the key is missing,
     * and requireArguments throws if no arguments were set.
     */
    val state: String get() = requireArguments().getString("state", "0")

    init {
        // Inside init, state is the constructor parameter, which shadows the property, so
        // TicketListFragment("2") stores "2" and the getter then returns "2".
        arguments = Bundle().apply { putString("state", state) }
    }

    override fun initView(): View {
        return View.inflate(context, R.layout.fragment_ticket_list, null)
    }

    override fun initListener() {
        super.initListener()

        val reCoupon = requireView().findViewById<RecyclerView>(R.id.recycler_coupon)
        reCoupon.layoutManager = LinearLayoutManager(context)

        val refreshCoupon = requireView().findViewById<SmartRefreshLayout>(R.id.refresh_coupon)
        // A pull reloads with the same state and pageID. No load-more listener is set on this
        // layout.
        refreshCoupon.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                loadTickets()
            }
        })

    }

    override fun initData() {
        loadTickets()
    }

    fun loadTickets() {
        CoreHandler.loginRunner(context, Runnable {
            TYService.ticketList(state, pageID, object : Callback<BaseResponse> {
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    ToastUtils.showLong(t.localizedMessage ?: "未知错误")

                    // A pageID below 2 means a first page, so the pull-to-refresh header is ended;
                    // otherwise the load-more footer is ended. view may be null once the view is
                    // gone, and the calls are then skipped.
                    if (pageID < 2) {
                        view?.findViewById<SmartRefreshLayout>(R.id.refresh_coupon)
                            ?.finishRefresh()
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.refresh_coupon)
                            ?.finishLoadMore()
                    }
                }

                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    if (pageID < 2) {
                        view?.findViewById<SmartRefreshLayout>(R.id.refresh_coupon)
                            ?.finishRefresh()
                    } else {
                        view?.findViewById<SmartRefreshLayout>(R.id.refresh_coupon)
                            ?.finishLoadMore()
                    }

                    val body = response.body()
                    // A null body or data string is still passed to parseObject. resp is handled
                    // as nullable, so a null result fails the "0" check and goes to the toast.
                    val resp =
                        JSON.parseObject(body?.data, object : TypeReference<TYResponse<TicketDTO>>() {})
                    if (resp?.resultCode == "0") {
                        ticketAdapter.ticketList.clear()
                        ticketAdapter.ticketList.addAll(resp.datas)
                        // The adapter is attached here, after the list is filled, rather than in
                        // initListener. Setting it again makes the RecyclerView rebind every row
                        // from the new list.
                        view?.findViewById<RecyclerView>(R.id.recycler_coupon)?.adapter =
                            ticketAdapter
                    } else {
                        ToastUtils.showLong(resp?.resultMsg ?: "未知错误")
                    }

                }
            })
        })
    }
}

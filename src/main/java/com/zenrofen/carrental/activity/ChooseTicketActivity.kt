/*
 * Shows tickets fetched from TYService and lets the user pick one to return to the calling screen.
 * The caller may pass tickets it already holds under _Key_Selected; initData copies them into
 * selectedTickets before the first loadTickets, and each successful reply fills the adapter only
 * with tickets whose id is not among them. Tapping a row puts that ticket under _Key_Ticket in the
 * result Intent and closes the screen. Pull to refresh reruns loadTickets.
 */
package com.zenrofen.carrental.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ToastUtils
import com.zenrofen.carrental.R
import com.zenrofen.carrental.adapter.TicketAdapter
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.TicketDTO
import com.zenrofen.carrental.util.RecyclerItemClickListener
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService
import kotlinx.android.synthetic.main.activity_choose_ticket.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChooseTicketActivity : BaseAppCompatActivity() {

    /**
     * Tickets the caller already holds; filled once in initData and afterwards only read as the
     * exclusion list.
     */
    private val selectedTickets: ArrayList<TicketDTO> by lazy { ArrayList<TicketDTO>() }
    val ticketAdapter: TicketAdapter by lazy { TicketAdapter() }
    /**
     * Decides which indicator the callbacks close: below 2 a refresh, otherwise a load-more;
     * nothing shown changes it from 1.
     */
    var pageID = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recycler_coupon.layoutManager = LinearLayoutManager(this)
        recycler_coupon.
                addOnItemTouchListener(RecyclerItemClickListener(this,object:
            RecyclerItemClickListener.OnItemClickListener{

            override fun onItemClick(view: View, position: Int) {
                // With no tickets the only row is the placeholder, which picks nothing.
                if (ticketAdapter.ticketList.size == 0) return
                val i = Intent()
                // The position indexes ticketList, the same list the adapter shows.
                i.putExtra(_Key_Ticket, ticketAdapter.ticketList.get(position))
                // The caller receives result code 100, not RESULT_OK, so it must check for 100 to
                // read the ticket.
                setResult(100, i)
                finish()
            }

            override fun onLongClick(view: View?, position: Int) {
            }
        }))

        refresh_coupon.setOnRefreshListener {
            loadTickets()
        }
    }

    override fun initData() {
        // The extra is optional: a missing key gives null, selectedTickets stays empty and every
        // fetched ticket is offered.
        val tickets = intent.getSerializableExtra(_Key_Selected) as ArrayList<TicketDTO>?
        if (tickets != null) {
            selectedTickets.clear()
            selectedTickets.addAll(tickets)
        }
        super.initData()
        loadTickets()
    }

    fun loadTickets() {
        // Sends the same fixed arguments on every call, whatever pageID holds; a successful reply
        // replaces the shown list rather than appending to it.
        TYService.ticketList(
            "1", 1, object: Callback<BaseResponse> {
                override fun onFailure(
                    call: Call<BaseResponse>,
                    t: Throwable
                ) {
                    ToastUtils.showLong(t.localizedMessage ?: "未知错误")
                    if (pageID < 2) {
                        refresh_coupon.finishRefresh()
                    } else {
                        refresh_coupon.finishLoadMore()
                    }
                }

                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    // The indicator is closed before parsing, so it stops even when the reply
                    // turns out to be an error.
                    if (pageID < 2) {
                        refresh_coupon.finishRefresh()
                    } else {
                        refresh_coupon.finishLoadMore()
                    }
                    val resp =response.body()
                    // The body carries a JSON string in data that is parsed again into TYResponse;
                    // the safe calls below send a null result to the error branch.
                    val ticketsResponse = JSON.parseObject<TYResponse<TicketDTO>>(
                        resp?.data,
                        object :
                            TypeReference<TYResponse<TicketDTO>>() {
                        }
                    )
                    if (ticketsResponse?.resultCode == "0") {
                        ticketAdapter.ticketList.clear()
                        // only offer tickets that are not already selected
                        ticketsResponse.datas.forEach {
                            // Example: if selectedTickets holds ids 3 and 7 and the reply lists 3,
                            // 5 and 7, only ticket 5 is added.
                            val index = selectedTickets.indexOfFirst { tick ->
                                tick.id == it.id
                            }
                            if (index < 0) {
                                ticketAdapter.ticketList.add(it)
                            }
                        }
                        // Assigned after the list is rebuilt, which makes the RecyclerView bind
                        // the new rows.
                        recycler_coupon.adapter = ticketAdapter
                    } else {
                        ToastUtils.showLong(ticketsResponse?.resultMsg ?: "未知错误")
                    }
                }

            }
        )
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_choose_ticket
    }

    companion object {
        const val _Key_Selected = "selected"
        const val _Key_Ticket = "ticket"
    }
}

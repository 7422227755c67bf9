/*
 * Shows a paged list of past invoices with pull-to-refresh and load-more, both going through
 * loadData. pageID is the state they share: refresh resets it to 1, load-more bumps it before the
 * request, and the callbacks step it back on a failed call, an error result or an empty page. As a
 * result, the next load-more asks for the same page again. The page number also tells the
 * callbacks whether to stop the refresh or the load-more indicator, and whether to replace or
 * append the list.
 */
package com.zenrofen.carrental.activity

import android.os.Bundle
import android.view.View
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ToastUtils
import com.zenrofen.carrental.R
import com.zenrofen.carrental.adapter.RecyclerItemAdapter
import com.zenrofen.carrental.adapter.ViewBindToInvoice
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.InvoiceDTO
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService
import kotlinx.android.synthetic.main.activity_invoice_history.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InvoiceHistoryActivity : BaseAppCompatActivity() {

    /**
     * Page asked for by the latest request, starting at 1; it only stays ahead of the loaded data
     * while a load-more is in flight.
     */
    private var pageID = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        smart_refresh.setOnRefreshListener {
            pageID = 1
            loadData()
        }

        smart_refresh.setOnLoadMoreListener {
            // Raised before the request, so a load-more from page 2 asks for page 3; if that page
            // fails or comes back empty, pageID returns to 2.
            pageID++
            loadData()
        }
    }

    override fun initData() {
        super.initData()
        // The first load uses pageID 1, so it replaces the list and ends the refresh indicator.
        loadData()
    }

    fun loadData() {
        TYService.invoiceList(pageID, object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                ToastUtils.showLong(t.localizedMessage ?: "未知错误")
                // The page number decides which indicator to stop, because anything past page 1
                // was started by load-more, whose page is asked for again next time.
                if (pageID > 1) { smart_refresh.finishLoadMore(); pageID-- }
                else smart_refresh.finishRefresh()
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                // The indicator stops before parsing, so it ends even when the body or result is
                // unusable.
                if (pageID > 1) smart_refresh.finishLoadMore()
                else smart_refresh.finishRefresh()
                // A null body parses to null, which falls through to the error branch with the
                // fallback message.
                val resp = JSON.parseObject(
                    response.body()?.data,
                    object :
                        TypeReference<TYResponse<InvoiceDTO>>() {}
                )
                if (resp?.resultCode == "0") {
                    // Only a page-1 load clears the list; later pages append to what is already
                    // shown.
                    if (pageID < 2) invoiceAdapter.datas.clear()
                    if (resp.datas.size > 0) {
                        invoiceAdapter.datas.addAll(resp.datas)
                        invoiceAdapter.notifyDataSetChanged()
                    } else {
                        // Nothing more on this page, stay on the previous one
                        if (pageID > 1) pageID--
                        invoiceAdapter.notifyDataSetChanged()
                    }
                } else {
                    // An error result on a load-more rolls the page back as well, so the same page
                    // is retried.
                    if (pageID > 1) pageID--
                    ToastUtils.showLong(resp?.resultMsg ?: "未知错误")
                }
            }
        })
    }

    /**
     * Built on first access, which happens inside the first response callback.
     */
    private val invoiceAdapter by lazy {
        val adapter = object : RecyclerItemAdapter<InvoiceDTO>(recycler_invoice) {
            override fun bindViewHolder(itemView: View, itemData: InvoiceDTO) {
                ViewBindToInvoice.bind(itemView, itemData)
            }

            override fun getItemViewId(): Int {
                return R.layout.item_invoice
            }
        }
        adapter.setNothingText("没有发现有开票历史噢!")
        adapter
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_invoice_history
    }

}

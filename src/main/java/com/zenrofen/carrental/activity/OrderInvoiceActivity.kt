/*
 * Shows a paged list of orders that can be invoiced, with pull-to-refresh and load-more. Tapping
 * an order opens InvoiceApplyActivity for a result, and a returned result reloads the list from
 * page 1. pageID is shared by every load. It is reset to 1 by refresh and by results, and advanced
 * only when a page comes back non-empty.
 */
package com.zenrofen.carrental.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zenrofen.carrental.R
import com.zenrofen.carrental.adapter.RecyclerItemAdapter
import com.zenrofen.carrental.adapter.ViewBindToListOrder
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.ListOrderDTO
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService
import org.jetbrains.anko.startActivityForResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderInvoiceActivity : BaseAppCompatActivity() {
    /**
     * Next page to request. Page 1 replaces the list contents on success.
     */
    private var pageID = 1
    /**
     * Lazy, so findViewById runs only after the content view exists, on first use in a load
     * response.
     */
    private val orderAdapter by lazy {
        object : RecyclerItemAdapter<ListOrderDTO>(findViewById<RecyclerView>(R.id.recycler_order)) {
            init {
                setNothingText("没有找到可开发票的订单!")
            }

            override fun getItemViewId(): Int {
                return R.layout.item_service
            }

            override fun bindViewHolder(itemView: View, itemData: ListOrderDTO) {
                ViewBindToListOrder.bind(itemView, itemData)
            }

            /**
             * Request code 1000, with the tapped order passed as the "order" extra.
             */
            override fun onItemClick(view: View?, itemData: ListOrderDTO) {
                startActivityForResult<InvoiceApplyActivity>(
                        1000,
                        "order" to itemData
                )
            }

        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_order_invoice
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<LinearLayout>(R.id.tv_get_rule).clickWithTrigger {
            val intent = Intent(this, WebPageActivity::class.java)
            intent.putExtra("title", "开票规则")
            intent.putExtra("url", "http://wx.rental.example/index.php?m=member&f=invoicerule&publick=tyapp")
            startActivity(intent)
        }

        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnRefreshListener {
            // Resetting to 1 makes the response clear the old list before adding items.
            pageID = 1
            loadData()
        }

        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnLoadMoreListener {
            // pageID already points past the last non-empty page, so this fetches the next one.
            loadData()
        }
    }

    override fun initData() {
        super.initData()
        // First load at startup uses pageID 1.
        loadData()
    }

    fun loadData() {
        TYService.orderlist("O", "N", pageID, object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                ToastUtils.showLong(t.localizedMessage ?: "未知错误")
                // A pageID below 2 means a first-page load, so the refresh indicator is stopped.
                // Otherwise the load-more indicator is stopped.
                if (pageID < 2) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                }
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                // The indicator is stopped before parsing, so it ends even when the server returns
                // an error code.
                if (pageID < 2) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                }
                val model = JSON.parseObject(response.body()?.data, object : TypeReference<TYResponse<ListOrderDTO>>() {})
                if (model?.resultCode == "0") {
                    // Page 1 replaces the list, and later pages append to it.
                    if (pageID == 1) {
                        orderAdapter.datas.clear()
                    }
                    // An empty page leaves pageID unchanged. For example, after two full pages
                    // pageID is 3; if page 3 is empty it stays 3, and the next load-more asks for
                    // page 3 again.
                    if (model.datas.size > 0) {
                        orderAdapter.datas.addAll(model.datas)
                        pageID++
                    }
                    // The whole list is redrawn even when nothing was added.
                    orderAdapter.notifyDataSetChanged()
                } else {
                    ToastUtils.showLong(model?.resultMsg ?: "未知错误")
                }
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the result code is compared here. The reload starts again from page 1.
        if(resultCode==1000) {
            // Starting again from page 1 clears and refetches the list.
            pageID = 1
            loadData()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


}

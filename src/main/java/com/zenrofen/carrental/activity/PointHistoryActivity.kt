/*
 * Lists the user's points records page by page in a pull-to-refresh list. pageID is the shared
 * state. Refresh resets it to 1, and load-more increments it before loadData asks
 * TYService.pointrec for that page. loadData's callbacks roll pageID back when a page fails or
 * comes back empty, so the next load-more asks for the same page again. Page 1 replaces the
 * adapter's rows and later pages append to them.
 */
package com.zenrofen.carrental.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zenrofen.carrental.R
import com.zenrofen.carrental.adapter.RecyclerItemAdapter
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.PointDTO
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService
import kotlinx.android.synthetic.main.activity_point_history.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PointHistoryActivity : BaseAppCompatActivity() {
    /**
     * One-based page number. Values below 2 mean the request came from refresh; higher values mean
     * it came from load-more.
     */
    private var pageID: Int = 1
    /**
     * Built on first access, which happens inside loadData's response after the content view is
     * set, so findViewById can find recycler_invoice.
     */
    private val pointrecAdapter by lazy {
        val adapter = object : RecyclerItemAdapter<PointDTO>(findViewById(R.id.recycler_invoice)) {
                override fun getItemViewId(): Int {
                    return R.layout.item_point
                }

                override fun bindViewHolder(itemView: View, itemData: PointDTO) {
                    itemView.findViewById<TextView>(R.id.tv_srctypename).text =
                        itemData.srctypename
                    // For example, a pointcurr of 20 is shown as "20积分".
                    itemView.findViewById<TextView>(R.id.tv_point).text =
                        itemData.pointcurr.toString() + "积分"
                    itemView.findViewById<TextView>(R.id.tv_time).text = itemData.srcdate
                    itemView.findViewById<TextView>(R.id.tv_detail).text = itemData.detail
                }
            }
        adapter.setNothingText("没有发现有积分明细噢!")
        adapter
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_point_history
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        smart_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Going back to page 1 makes the response clear the old rows instead of appending
                // to them.
                pageID = 1;
                loadData()
            }
        })
        smart_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request. The callbacks undo it if this page cannot be
                // loaded.
                pageID++
                loadData()
            }
        })
    }

    override fun initData() {
        super.initData()
        loadData()
    }

    fun loadData() {
        TYService.pointrec(pageID, object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                ToastUtils.showLong(t.localizedMessage ?: "未知错误")
                // Stops whichever spinner started the request. For example, a failed load-more of
                // page 3 stops the load-more spinner and sets pageID back to 2.
                if (pageID < 2) {
                    smart_refresh.finishRefresh()
                } else {
                    smart_refresh.finishLoadMore()
                    pageID--
                }
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                // The spinner is stopped first, whatever the result, so the list never stays stuck
                // loading.
                if (pageID < 2) {
                    smart_refresh.finishRefresh()
                } else {
                    smart_refresh.finishLoadMore()
                }
                val baseResponse = response.body();
                val result = JSON.parseObject<TYResponse<PointDTO>>(
                    baseResponse?.data,
                    object : TypeReference<TYResponse<PointDTO>>() {})
                if (result?.resultCode == "0") {
                    if (pageID < 2)
                        // Only page 1 clears the list, so refresh replaces the rows while
                        // load-more appends to them.
                        pointrecAdapter.datas.clear()

                    // An empty page beyond the first rolls the number back. For example, if page 4
                    // is empty, pageID returns to 3 and the next load-more asks for page 4 again.
                    if (result.datas.size > 0) {
                        pointrecAdapter.datas.addAll(result.datas)
                    } else if (pageID > 1) {
                        //没有更多数据时回退页码
                        pageID--
                    }
                    pointrecAdapter.notifyDataSetChanged()
                } else {
                    // Applies the same rollback on an error code, so a failed page is retried
                    // rather than skipped.
                    if (pageID > 1) pageID--
                    ToastUtils.showLong(result?.resultMsg ?: "未知错误")
                }
            }

        })
    }
}

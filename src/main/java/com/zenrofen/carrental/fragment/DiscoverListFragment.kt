/*
 * Shows one type's articles as a paged, pull-to-refresh RecyclerView and opens a tapped article in
 * WebPageActivity. loadData sends type and pageID to TYService.articleList. Its callback stops the
 * running indicator, parses the reply's data string into a TYResponse of ArticleDTO, then clears,
 * appends to and redraws the adapter list. pageID is the shared cursor: a pull resets it to 1, and
 * each non-empty successful page moves it on by one.
 */
package com.zenrofen.carrental.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ToastUtils
import com.ruffian.library.widget.RImageView
import com.ruffian.library.widget.RRadioButton
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zenrofen.carrental.R
import com.zenrofen.carrental.activity.WebPageActivity
import com.zenrofen.carrental.adapter.RecyclerItemAdapter
import com.zenrofen.carrental.base.BaseFragment
import com.zenrofen.carrental.model.ArticleDTO
import com.zenrofen.carrental.util.TYImageLoader
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService
import org.apache.commons.lang3.StringUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * type is sent unchanged to TYService.articleList on every load and selects which article list
 * this fragment pages through. It is kept in the arguments, so a fragment that the system
 * recreates through the no-argument constructor keeps it.
 */
class DiscoverListFragment(itype: String = "") : BaseFragment() {
    init {
        arguments = Bundle().apply { putString("type", itype) }
    }

    val type: String get() = requireArguments().getString("type", "")

    /**
     * Next page to request, counting from 1. For example, the first load asks for 1, fills the
     * list and moves to 2, and load-more then asks for 2 and moves to 3. An empty page leaves it
     * unchanged, so the next load-more asks for that same page again.
     */
    var pageID: Int = 1
    /**
     * Built on first use from the view's recycler_discover, so the first access must come after
     * the view exists; initListener makes that first access when it attaches the adapter.
     */
    private val discoverAdapter: RecyclerItemAdapter<ArticleDTO> by lazy {
        object : RecyclerItemAdapter<ArticleDTO>(view!!.findViewById(R.id.recycler_discover)) {
            init {
                setNothingText("")
            }

            override fun getItemViewId(): Int {
                return R.layout.item_discovery
            }

            override fun onItemClick(view: View?, itemData: ArticleDTO) {
                // The article link travels under the extra key url, next to title and content.
                val intent = Intent(this@DiscoverListFragment.context, WebPageActivity::class.java)
                intent.putExtra("title", itemData.title)
                intent.putExtra("content", itemData.content)
                intent.putExtra("url", itemData.link)
                startActivity(intent)
            }

            /**
             * Every field is set on each bind because rows are recycled and would otherwise keep a
             * previous article's values.
             */
            override fun bindViewHolder(itemView: View, itemData: ArticleDTO) {
                itemView.findViewById<TextView>(R.id.tv_title).text = dealText(itemData.title)
                if (!StringUtils.isEmpty(itemData.img)) {
                    // a recycled item view may still be hidden from an item without image
                    itemView.findViewById<RImageView>(R.id.iv_image).visibility = View.VISIBLE
                    TYImageLoader.displayImageByNet(itemData.img, itemView.findViewById<RImageView>(R.id.iv_image))
                } else {
                    itemView.findViewById<RImageView>(R.id.iv_image).visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.tv_create).text = itemData.addedDate
                itemView.findViewById<TextView>(R.id.tv_content).text = itemData.summary
                itemView.findViewById<TextView>(R.id.tv_author).text = itemData.author
                itemView.findViewById<RRadioButton>(R.id.tv_read).text = itemData.views
            }

            /**
             * Drops "&amp;" outright rather than turning it into "&", so "A &amp; B" shows as "A
             * B".
             */
            fun dealText(text: String): String {
                return text.replace("&amp;", "")
            }
        }
    }

    override fun initView(): View? {
        return View.inflate(context, R.layout.fragment_discover_list, null)
    }

    override fun initListener() {
        super.initListener()
        view!!.findViewById<RecyclerView>(R.id.recycler_discover).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recycler_discover).adapter = discoverAdapter
        // A pull restarts at page 1 so the reply replaces the list, while load-more keeps pageID
        // and appends.
        view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnRefreshListener {
            pageID = 1
            loadData()
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnLoadMoreListener {
            loadData()
        }
    }

    override fun initData() {
        loadData()
    }

    /**
     * pageID changes only in the reply handler, after a non-empty page arrives.
     */
    private fun loadData() {
        TYService.articleList(type, pageID, object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                ToastUtils.showLong(t.localizedMessage ?: "未知错误")
                // The indicator of the pull that is running is stopped; the view is gone when the
                // user left the screen before the reply.
                view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.let {
                    if (it.isRefreshing) it.finishRefresh() else it.finishLoadMore()
                }
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                // Indicators are stopped before parsing, so they end even when the reply carries
                // an error code.
                view?.findViewById<SmartRefreshLayout>(R.id.smart_refresh)?.let {
                    if (it.isRefreshing) it.finishRefresh() else it.finishLoadMore()
                }
                val result = response.body()
                // The list arrives as JSON inside the body's data string. With no body, tyResponse
                // stays null and the safe calls below route it to the error toast.
                val tyResponse = JSON.parseObject(result?.data,
                        object : TypeReference<TYResponse<ArticleDTO>>() {})
                // Result code "0" marks success. Any other code, or no parsed reply, shows
                // resultMsg or the fallback text.
                if (tyResponse?.resultCode == "0") {
                    // Page 1 means a first load or a pull, so old rows are dropped, even when page
                    // 1 comes back empty and leaves an empty list.
                    if (pageID < 2) {
                        discoverAdapter.datas.clear()
                    }
                    if (tyResponse.datas.size > 0) {
                        discoverAdapter.datas.addAll(tyResponse.datas)
                        pageID++
                    }
                    discoverAdapter.notifyDataSetChanged()
                } else {
                    ToastUtils.showLong(tyResponse?.resultMsg ?: "未知错误")
                }
            }
        })
    }
}

/*
 * Shows a paged list of the user's traffic-violation records from TYService, with pull-to-refresh
 * and load-more. pageID is shared between the refresh and load-more listeners and the network
 * callbacks. Refresh resets it to 1 and load-more advances it before the request. The callbacks
 * step it back when a page fails or comes back empty. Each reply's data string is parsed with
 * fastjson into a TYResponse of BreakruleDTO. Page 1 replaces the adapter's rows and later pages
 * append to them. Tapping a row opens BreakruleViewActivity with that record, and a RESULT_OK
 * return reloads the current page.
 */
package com.zenrofen.carrental.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ToastUtils
import com.zenrofen.carrental.R
import com.zenrofen.carrental.adapter.RecyclerItemAdapter
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.BreakruleDTO
import com.zenrofen.carrental.util.ZenrofenDatas
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService
import kotlinx.android.synthetic.main.activity_breakrule_list.*
import kotlinx.android.synthetic.main.item_breakrule.view.*
import org.jetbrains.anko.startActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BreakruleListActivity : BaseAppCompatActivity() {

    /**
     * 1-based page number; any value below 2 counts as a refresh, which decides both the
     * smart_refresh finish call and whether the list is cleared.
     */
    private var pageID: Int = 1

    /**
     * Lazy, so recycler_breakrules is looked up only on first use, after the content view is set.
     */
    private val breakRulesAdapter by lazy {
        object : RecyclerItemAdapter<BreakruleDTO>(recycler_breakrules) {
            init {
                setNothingText("没有您的违章记录!")
            }
            override fun bindViewHolder(itemView: View, itemData: BreakruleDTO) {
                itemView.tv_state.text = ZenrofenDatas.getBreakRuleState(itemData.state)
                itemView.tv_type.text = ZenrofenDatas.getBreakRuleType(itemData.type)
                itemView.tv_carno.text = itemData.carno
                itemView.tv_drivername.text = itemData.drivername
                itemView.tv_happentime.text = ZenrofenUtils.formatDateTimeCN(itemData.happentime)
                itemView.tv_happenplace.text = itemData.happenplace
                itemView.tv_reason.text = itemData.reason
                // For example, penaltyfee 200 and penaltypoint 6 show as "200元" and "6分".
                itemView.tv_penaltyfee.text = "${itemData.penaltyfee}元"
                itemView.tv_penaltypoint.text = "${itemData.penaltypoint}分"
            }

            override fun onLongClick(view: View?, itemData: BreakruleDTO) {

            }

            override fun onItemClick(view: View?, itemData: BreakruleDTO) {
                // The "breakrule" key must match the one BreakruleViewActivity reads with
                // getSerializableExtra.
                startActivity<BreakruleViewActivity>(
                        "breakrule" to itemData
                )

            }

            override fun getItemViewId(): Int {
                return R.layout.item_breakrule
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_breakrule_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        smart_refresh.setOnRefreshListener {
            pageID = 1
            loadData()
        }
        smart_refresh.setOnLoadMoreListener {
            // Advanced before the request; an empty or failed page steps it back.
            pageID++
            loadData()
        }
    }

    override fun initData() {
        super.initData()
        loadData()
    }


    fun loadData() {
        TYService.breakruleList(
                this.pageID,
                object : Callback<BaseResponse> {
                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        ToastUtils.showLong(t.localizedMessage ?: "未知错误")
                        // For example, if page 3 fails, load-more is finished and pageID drops
                        // back to 2, so the next load-more asks for page 3 again.
                        if (pageID < 2) {
                            smart_refresh.finishRefresh()
                        } else {
                            smart_refresh.finishLoadMore()
                            pageID--
                        }
                    }

                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        if (pageID < 2) {
                            smart_refresh.finishRefresh()
                        } else {
                            smart_refresh.finishLoadMore()
                        }
                        val result = response.body()
                        // A null tyResponse fails the resultCode check below and lands in the else
                        // branch with the fallback message.
                        val tyResponse = JSON.parseObject(result?.data, object : TypeReference<TYResponse<BreakruleDTO>>() {})
                        if (tyResponse?.resultCode == "0") {
                            if (pageID < 2) {
                                // Clearing only on page 1 makes a refresh replace the list while
                                // later pages append to it.
                                breakRulesAdapter.datas.clear()
                            }
                            if (tyResponse.datas.size > 0) {
                                breakRulesAdapter.datas.addAll(tyResponse.datas)
                            } else if (pageID > 1) {
                                // nothing more to load: stay on the last page that had data
                                pageID--
                            }
                            // Runs in every success case, so a refresh that cleared the list and
                            // got no rows still updates the view.
                            breakRulesAdapter.notifyDataSetChanged()
                        } else {
                            // A rejected page is stepped back just like a failed request, so
                            // load-more retries the same page.
                            if (pageID > 1) pageID--
                            ToastUtils.showLong(tyResponse?.resultMsg ?: "未知错误")
                        }
                    }
                }
        )
    }


    /**
     * Reloads whatever page pageID currently points at.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode== Activity.RESULT_OK){
            loadData()
        }
    }

}

/*
 * Shows a paged list of the user's drivers fetched from TYService and lets the user pick, edit or
 * delete one. Pull-to-refresh and load-more both go through loadData, and the shared pageID
 * decides three things when a response arrives: which indicator to close, whether the list is
 * cleared, and whether the page number is stepped back. With the choose extra, tapping a row or
 * the current-user button returns a driver to the caller and finishes. Otherwise tapping opens
 * CreateDriverActivity, and any RESULT_OK coming back reloads from page 1.
 */
package com.zenrofen.carrental.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.ToastUtils
import com.ruffian.library.widget.RTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zenrofen.carrental.R
import com.zenrofen.carrental.adapter.RecyclerItemAdapter
import com.zenrofen.carrental.adapter.ViewBindToDriver
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.DriverDTO
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYBaseResponse
import com.zenrofen.carrental.web.TYResponse
import com.zenrofen.carrental.web.TYService

import org.jetbrains.anko.startActivityForResult

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DriverActivity : BaseAppCompatActivity() {

    /**
     * Page to request next; 1 means refresh or first load, 2 and above mean load-more. The
     * callbacks read it when the reply arrives, not when the request was sent.
     */
    private var pageID = 1

    /**
     * Built on first access, which happens inside the network callbacks, so findViewById runs
     * after the layout is set.
     */
    private val driverAdapter by lazy {
        object : RecyclerItemAdapter<DriverDTO>(findViewById(R.id.recycler_driver)) {

            init {
                setNothingText("暂时还没有定义其它驾驶人噢!")
            }

            override fun getItemViewId(): Int {
                return R.layout.item_driver
            }

            override fun bindViewHolder(itemView: View, itemData: DriverDTO) {
                ViewBindToDriver.bind(itemView, itemData)
            }

            override fun onItemClick(view: View?, itemData: DriverDTO) {
                // Choose mode returns the tapped driver to the caller; normal mode opens it for
                // editing under request 1000.
                if (intent.hasExtra(_Key_Choose)) {
                    backChoose(itemData)
                } else {
                    startActivityForResult<CreateDriverActivity>(
                        1000,
                        _Key_Driver to itemData
                    )
                }
            }

            /**
             * Deletion only starts from the dialog's positive button; the negative button just
             * closes the dialog.
             */
            override fun onLongClick(view: View?, itemData: DriverDTO) {
                val builder = AlertDialog.Builder(this@DriverActivity)
                builder.setTitle("")
                builder.setMessage("是否删除当前驾驶人?")
                builder.setPositiveButton("确定", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, which: Int) {
                        removeData(itemData)
                    }
                })
                builder.setNegativeButton("取消", null)
                builder.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnRefreshListener {
            pageID = 1
            loadData()
        }
        // The page is raised before the request is sent. loadData steps it back on failure, on an
        // error result or on an empty page, so the number stays on the last page that actually
        // loaded.
        findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnLoadMoreListener {
            pageID++
            loadData()
        }
        findViewById<ImageView>(R.id.toolbar_add).clickWithTrigger {
            startActivityForResult<CreateDriverActivity>(1000)
        }
        // Use the logged-in user as the driver
        findViewById<RTextView>(R.id.bt_current).clickWithTrigger {
            // The driver built here has no id and carries only name, ID number and mobile from the
            // stored user.
            val user = CoreHandler.getUserInfo()
            val driver = DriverDTO()
            driver.driver = user.name
            driver.idno = user.idno
            driver.mobile = user.mobile
            backChoose(driver)
        }
    }

    /**
     * The current-user button is shown only in choose mode. The first load uses pageID 1, so it
     * clears the list and closes the refresh indicator.
     */
    override fun initData() {
        super.initData()
        if (intent.hasExtra(_Key_Choose)) {
            findViewById<RTextView>(R.id.bt_current).visibility = View.VISIBLE
        }
        loadData()
    }

    fun removeData(driver: DriverDTO) {

        // The row is removed locally only when the server answers resultCode "0"; on a network
        // failure or any other code the list stays as it is and a toast is shown.
        TYService.deleteDriver(driver.id, object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                ToastUtils.showLong(t.localizedMessage ?: "未知错误")
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                // The body's data field holds JSON text that is parsed a second time. A missing
                // body or unparseable data leaves result null, which ends in the fallback toast.
                val result = JSON.parseObject<TYBaseResponse>(
                    response.body()?.data,
                    object : TypeReference<TYBaseResponse>() {})

                if (result?.resultCode == "0") {
                    driverAdapter.datas.remove(driver)
                    driverAdapter.notifyDataSetChanged()
                } else {
                    ToastUtils.showLong(result?.resultMsg ?: "未知错误")
                }
            }


        })
    }

    fun loadData() {
        TYService.driverList(pageID, object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                ToastUtils.showLong(t.localizedMessage ?: "未知错误")
                // pageID 1 means the request came from a refresh or the first load, so the refresh
                // indicator is closed; pageID 2 or above means load-more, so the load-more indicator is
                // closed and pageID stepped back, so the next load-more asks for that page again.
                if (pageID < 2) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                    pageID--
                }
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {

                // The indicator is closed on every response, before the result is checked, so it
                // never stays spinning on an error code.
                if (pageID < 2) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
                }

                val result =
                    JSON.parseObject<TYResponse<DriverDTO>>(response.body()?.data,
                        object : TypeReference<TYResponse<DriverDTO>>() {})
                if (result?.resultCode == "0") {
                    // A refresh replaces the whole list: it is cleared first, and page 1's items
                    // are then added.
                    if (pageID < 2)
                        driverAdapter.datas.clear()
                    // An empty load-more page keeps the list as it is; pageID is then stepped back
                    // (never below 1), so after 3 the next load-more asks for 3 again.
                    if (result.datas.size > 0) {
                        driverAdapter.datas.addAll(result.datas)
                    } else if (pageID > 1) {
                        // No more items: step back to the last loaded page
                        pageID--
                    }
                    driverAdapter.notifyDataSetChanged()
                } else {
                    // On load-more, an error result also undoes the increment; for example, a
                    // failed request for page 3 sets pageID back to 2.
                    if (pageID > 1) pageID--
                    ToastUtils.showLong(result?.resultMsg ?: "未知错误")
                }
            }
        })

    }

    /**
     * requestCode is not checked, so any child activity that returns RESULT_OK triggers the
     * reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK return from CreateDriverActivity reloads the list from page 1.
        if (resultCode == Activity.RESULT_OK) {
            pageID = 1
            loadData()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_driver
    }

    companion object {
        const val _Key_Driver = "driver"
        const val _Key_Choose = "choose"
    }

    /**
     * The result code is the literal 100, not RESULT_OK, so callers must test for 100 and read the
     * driver from the "driver" extra.
     */
    private fun backChoose(driver: DriverDTO) {
        val intent = Intent()
        intent.putExtra(_Key_Driver, driver)
        setResult(100, intent)
        finish()
    }
}

/*
 * Shows the signed-in user's profile screen: name, point balance and ticket count, plus shortcuts
 * to related screens. Most actions are handed to CoreHandler.loginRunner, and nothing opens until
 * that calls the Runnable back. loadData fills the labels from the stored user info, then asks
 * TYService for fresh figures. It writes the new point value back to the stored user and caches it
 * in point and ticket. A login broadcast receiver, sign-in results and returns from the shop or
 * profile all route back into loadData.
 */
package com.zenrofen.carrental.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.zenrofen.carrental.R
import com.zenrofen.carrental.activity.AboutActivity
import com.zenrofen.carrental.activity.BreakruleListActivity
import com.zenrofen.carrental.activity.DriverActivity
import com.zenrofen.carrental.activity.InvoiceHistoryActivity
import com.zenrofen.carrental.activity.OrderInvoiceActivity
import com.zenrofen.carrental.activity.PointHistoryActivity
import com.zenrofen.carrental.activity.PointShopActivity
import com.zenrofen.carrental.activity.TicketListActivity
import com.zenrofen.carrental.activity.UserInfoActivity
import com.zenrofen.carrental.activity.WebPageActivity
import com.zenrofen.carrental.base.BaseFragment
import com.zenrofen.carrental.model.UserTickets
import com.zenrofen.carrental.util.BroadcastHandler
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYService

import kotlinx.android.synthetic.main.fragment_me.*

import org.jetbrains.anko.support.v4.startActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 个人中心
 */
class MeFragment : BaseFragment() {

    /**
     * Set by initListener and removed in onDestroyView, so each view has one receiver registered.
     */
    private var loginReceiver: BroadcastReceiver? = null

    override fun initView(): View = View.inflate(context, R.layout.fragment_me, null)

    override fun initListener() {
        // Passes no follow-up, so the call only refreshes the labels; both network callbacks call
        // finishRefresh to stop the spinner.
        rl_refresh.setOnRefreshListener { CoreHandler.loginRunner(context, Runnable { loadData(null) }) }
        bt_pointshop.clickWithTrigger {
            // Refresh the point balance before opening the shop
            CoreHandler.loginRunner(context, Runnable {
                // The shop opens only after a reply with resultCode "0", because only that branch
                // runs the Runnable, so point holds the fresh balance; with a reply point of 120
                // the shop receives 120.
                loadData(Runnable {
                    val intent = Intent(context, PointShopActivity::class.java)
                    intent.putExtra("point", point)
                    // Request code 1000 is matched in onActivityResult to reload on return.
                    startActivityForResult(intent, 1000)
                })
            })
        }
        // The row, avatar and button all share toUserInfo.
        ll_userinfo.clickWithTrigger { toUserInfo() }
        iv_avatar.clickWithTrigger { toUserInfo() }
        bt_userinfo.clickWithTrigger { toUserInfo() }
        bt_breakrules.clickWithTrigger {
            CoreHandler.loginRunner(context, Runnable { startActivity<BreakruleListActivity>() })
        }
        ll_coupon.clickWithTrigger {
            CoreHandler.loginRunner(context, Runnable { startActivity<TicketListActivity>() })
        }
        ll_pointrec.clickWithTrigger {
            CoreHandler.loginRunner(context, Runnable { startActivity<PointHistoryActivity>() })
        }
        bt_ticket.clickWithTrigger {
            CoreHandler.loginRunner(context, Runnable { startActivity<TicketListActivity>() })
        }
        bt_orderinvoice.clickWithTrigger {
            CoreHandler.loginRunner(context, Runnable { startActivity<OrderInvoiceActivity>() })
        }
        bt_invoicehistory.clickWithTrigger {
            CoreHandler.loginRunner(context, Runnable { startActivity<InvoiceHistoryActivity>() })
        }
        bt_otherperson.clickWithTrigger {
            CoreHandler.loginRunner(context, Runnable { startActivity<DriverActivity>() })
        }
        bt_memberbook.clickWithTrigger {
            // Opens without the login gate, passing the page title and address as extras.
            val intent = Intent(context, WebPageActivity::class.java)
            intent.putExtra("title", "会员章程")
            intent.putExtra("url", "http://wx.member-portal.example/index.php?m=member&f=notify&publick=tyapp")
            startActivity(intent)
        }
        lv_about.clickWithTrigger { startActivity<AboutActivity>() }

        // Sign-in broadcasts reload the data, sign-out broadcasts reset the view
        loginReceiver = BroadcastHandler.registerReceiver("com.zenrofen.type.login", object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Any other value, including a missing extra or a null intent, triggers a reload.
                if (intent?.getStringExtra("action") == "signout") {
                    signOut()
                } else {
                    loadData(null)
                }
            }
        })
    }

    override fun initData() {
        super.initData()
        // A signed-out user gets the login flow with no follow-up action; the labels stay as laid
        // out.
        if (CoreHandler.isLoginIn()) {
            loadData(null)
        } else {
            CoreHandler.loginRunner(context, null)
        }
    }

    /**
     * Only the labels are reset; point and ticket keep their last loaded values.
     */
    fun signOut() {
        tv_name.text = "立即登录"
        tv_point.text = "0"
        tv_ticket.text = "0"
    }

    /**
     * Both are cached from the last successful reply, and point is what the shop receives.
     */
    var point = 0
    var ticket = 0

    fun loadData(runnable: Runnable?) {
        // The labels are filled from stored user info first, so they show something before the
        // reply arrives.
        tv_name.text = CoreHandler.getUserInfo()?.name
        tv_point.text = CoreHandler.getUserInfo()?.point.toString()

        TYService.getTickets(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                // A reply that comes after the view is gone has nothing left to show.
                if (view == null) return
                rl_refresh.finishRefresh()
                CoreHandler.toast(t.localizedMessage ?: "未知错误")
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                if (view == null) return
                rl_refresh.finishRefresh()
                // An empty body or unparsable data leaves body null, which falls through to
                // doResultCode.
                val data = response.body()?.data
                val body: UserTickets? = JSON.parseObject(data, object : TypeReference<UserTickets>() {})
                if (body != null && body.resultCode == "0") {
                    val user = CoreHandler.getUserInfo()
                    if (user != null) {
                        // Writing the point back lets the next loadData show it from stored info
                        // at once.
                        user.point = body.point
                        CoreHandler.setUserInfo(user)
                    }
                    point = body.point
                    ticket = body.tickets
                    tv_point.text = body.point.toString()
                    // A reply with point 120 and tickets 3 shows "120" and "3".
                    tv_ticket.text = body.tickets.toString()
                    runnable?.run()
                } else if (ZenrofenUtils.doResultCode(context, body?.resultCode, Runnable { loadData(runnable) })) {
                    CoreHandler.toast(body?.resultMsg ?: "未知错误")
                }
            }
        })
    }

    private fun toUserInfo() {
        CoreHandler.loginRunner(context, Runnable {
            val intent = Intent(context, UserInfoActivity::class.java)
            // Request code 1001 reloads the name and balance on return.
            startActivityForResult(intent, 1001)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returning from the point shop or the profile: reload the balance and the name
        if (requestCode == 1000 || requestCode == 1001) {
            loadData(null)
        }
        // The reload happens whatever resultCode the child returned, including a cancel.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        // initListener registers the receiver again for the next view
        BroadcastHandler.removeReceiver(loginReceiver)
        super.onDestroyView()
    }

}

/*
 * Shows the full details of one violation record, handed over in the "breakrule" intent extra by
 * the list screen. initData reads and casts the extra, then loadData fills each TextView.
 * ZenrofenDatas turns coded state, type and process into text, and ZenrofenUtils formats the
 * dates.
 */
package com.zenrofen.carrental.activity

import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.BreakruleDTO
import com.zenrofen.carrental.util.ZenrofenDatas
import com.zenrofen.carrental.util.ZenrofenUtils
import kotlinx.android.synthetic.main.activity_breakrule_view.*

class BreakruleViewActivity : BaseAppCompatActivity() {

    private var breakrule: BreakruleDTO? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_breakrule_view
    }

    override fun initData() {
        super.initData()
        // The extra must be present and be a BreakruleDTO; the cast to the non-null type throws
        // otherwise.
        breakrule = intent.getSerializableExtra("breakrule") as BreakruleDTO
        loadData(breakrule!!)
    }

    fun loadData(itemData: BreakruleDTO) {
        tv_ordersn.text = itemData.ordersn
        tv_state.text = ZenrofenDatas.getBreakRuleState(itemData.state)
        tv_type.text = ZenrofenDatas.getBreakRuleType(itemData.type)
        tv_process.text = ZenrofenDatas.getBreakRuleProcess(itemData.process)
        tv_carno.text = itemData.carno
        tv_drivername.text = itemData.drivername
        tv_happentime.text = ZenrofenUtils.formatDateTimeCN(itemData.happentime)
        tv_happenplace.text = itemData.happenplace
        tv_reason.text = itemData.reason
        // Units are appended in the same way as in the list rows, for example "200元" and "6分".
        tv_penaltyfee.text = "${itemData.penaltyfee}元"
        tv_penaltypoint.text = "${itemData.penaltypoint}分"
        // Both contact dates use the same formatter as happentime.
        tv_contactdate.text = ZenrofenUtils.formatDateTimeCN(itemData.contactdate)
        tv_contactdate2.text = ZenrofenUtils.formatDateTimeCN(itemData.contactdate2)
    }
}

/*
 * Activity where a user fills in and submits a welfare car-use application, either starting fresh
 * or editing one passed in the launching intent. All screen state lives in the single _welfare
 * object: initData fills it and loadData copies it into the views. The role picker and date
 * pickers write straight back into it. On submit, buildWelfare copies the edited text fields into
 * it, checkWelfare validates it, and TYService.updateApply sends it. A successful reply closes the
 * screen with result code 1000.
 */
package com.zenrofen.carrental.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.ToastUtils
import com.ruffian.library.widget.RCheckBox
import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.model.WelfareDTO
import com.zenrofen.carrental.util.OptionsPickerHelper
import com.zenrofen.carrental.util.ZenrofenDatas
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger
import com.zenrofen.carrental.web.BaseResponse
import com.zenrofen.carrental.web.TYBaseResponse
import com.zenrofen.carrental.web.TYService
import kotlinx.android.synthetic.main.activity_welfare_apply.*
import org.apache.commons.lang3.time.DateUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date

/*
 * 公益用车申请页面
 */
class WelfareApplyActivity : BaseAppCompatActivity() {

    /**
     * Shared by every handler; buildWelfare mutates and returns this same instance, so what is
     * submitted is always this object.
     */
    var _welfare: WelfareDTO = WelfareDTO()

    override fun initData() {
        super.initData()
        // An existing application arrives as a serializable extra under "apply"; otherwise
        // defaults are set: role D, pickup today, return two days later.
        if (intent.hasExtra("apply")) {
            _welfare = (intent.getSerializableExtra("apply")) as WelfareDTO
        } else {
            _welfare.role = "D"
            _welfare.begindate = ZenrofenUtils.formatDate(Date())
            _welfare.enddate = ZenrofenUtils.formatDate(DateUtils.addDays(Date(), 2))
        }
        // Runs after _welfare is settled so the views show either the passed-in values or the
        // defaults.
        loadData()
    }

    // 带入数据
    private fun loadData() {
        tv_role.text = ZenrofenDatas.getWelfareRoleName(_welfare.role)
        tv_unitname.setText(ZenrofenUtils.setEditable(_welfare.unitname))
        tv_name.setText(ZenrofenUtils.setEditable(_welfare.name))
        tv_mobile.setText(ZenrofenUtils.setEditable(_welfare.mobile))
        tv_idno.setText(ZenrofenUtils.setEditable(_welfare.idno))

        tv_begindate.text = _welfare.begindate
        tv_enddate.text = _welfare.enddate
    }

    /**
     * Builds a fresh picker on each call with two labels, doctor (index 0) and nurse (index 1). It
     * preselects index 0 for code D and index 1 for code N.
     */
    fun chooseRole(role: String, listener: OnOptionsSelectListener?) {
        val pvRole: OptionsPickerView<String> = OptionsPickerBuilder(this, listener).build()
        val optionsItems: List<String> = listOf("医生", "护士")
        pvRole.setPicker(optionsItems)
        if (role.equals("D")) pvRole.setSelectOptions(0)
        else if (role.equals("N")) pvRole.setSelectOptions(1)
        else pvRole.setSelectOptions(2)
        pvRole.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bt_apply.clickWithTrigger {
            val welfare = buildWelfare()
            if (checkWelfare(welfare)) {
                // The request is asynchronous; the callbacks below run later, after the click
                // handler has returned.
                TYService.updateApply(welfare, object : Callback<BaseResponse> {
                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        ToastUtils.showLong(t.localizedMessage ?: "未知错误")
                    }

                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        // The body wraps its real payload as a JSON string in data, parsed here
                        // into TYBaseResponse; a missing body or data leaves result null.
                        val baseResponse = response.body() as BaseResponse?
                        val result = JSON.parseObject(
                            baseResponse?.data,
                            object : TypeReference<TYBaseResponse>() {}
                        )
                        // A null result gives false here, so it falls to the error toast with the
                        // default message.
                        if (result?.resultCode.equals("0")) {
                            ToastUtils.showLong("申请已提交，请在[订单-公益用车]中查看结果！")
                            // Result code 1000 tells the launching activity that the application
                            // was submitted.
                            setResult(1000)
                            finish()
                        } else {
                            ToastUtils.showLong(result?.resultMsg ?: "未知错误")
                        }
                    }

                })
            }
        }

        bt_invtype.clickWithTrigger {
            // 传入角色代码（D/N），用于定位当前选中项
            chooseRole(
                _welfare.role ?: "",
                object : OnOptionsSelectListener {
                    // Only options1 matters: index 0 maps to D, any other index to N, matching the
                    // order of labels in chooseRole.
                    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                        if (options1 == 0) {
                            tv_role.text = "医生"
                            _welfare.role = "D"
                        } else {
                            tv_role.text = "护士"
                            _welfare.role = "N"
                        }
                    }

                },
            )
        }

        // The picker opens at the stored pickup time, parsed back from its formatted string.
        tv_begindate.clickWithTrigger {
            val date = ZenrofenUtils.parseDatetime(_welfare.begindate)
            OptionsPickerHelper.chooseDateTime(this, "取车时间", date, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    _welfare.begindate = ZenrofenUtils.formatDate(date)
                    // Choosing a pickup time always resets the return time to two days later,
                    // overwriting any earlier return choice; pickup on day 10 gives return on day
                    // 12.
                    _welfare.enddate = ZenrofenUtils.formatDate(DateUtils.addDays(date, 2))
                    tv_begindate.text = _welfare.begindate
                    tv_enddate.text = _welfare.enddate
                }
            })
        }

        // The return time is changed alone here and leaves the pickup time untouched.
        tv_enddate.clickWithTrigger {
            val date = ZenrofenUtils.parseDatetime(_welfare.enddate)
            OptionsPickerHelper.chooseDateTime(this, "还车时间", date, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    _welfare.enddate = ZenrofenUtils.formatDate(date)
                    tv_enddate.text = _welfare.enddate
                }
            })
        }

        // Opens the rules page that the agreement checkbox asks the user to read.
        tv_welfare_desc.clickWithTrigger {
            val intent = Intent(this, WebPageActivity::class.java)
            intent.putExtra("title", "公益用车说明")
            intent.putExtra("url", "http://wx.welfare-site.example/index.php?m=zuche&f=rule&id=7")
            startActivity(intent)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_welfare_apply
    }

    // 检查信息是否完整
    private fun checkWelfare(welfare: WelfareDTO): Boolean {
        try {
            ZenrofenUtils.verifyNotEmpty(welfare.name, "姓名不能为空!")
            ZenrofenUtils.verifyNotEmpty(welfare.unitname, "用车单位不能为空!")
            ZenrofenUtils.verifyNotEmpty(welfare.mobile, "联系电话不能为空!")
            ZenrofenUtils.verifyNotEmpty(welfare.idno, "身份证号不能为空!")
            val ckbAgree = findViewById<RCheckBox>(R.id.ckbAgree)
            if (!ckbAgree.isChecked()) {
                ToastUtils.showLong("请先仔细阅读《公益用车说明》内容！")
                return false
            }
            return true
        } catch (e: Exception) {
            ToastUtils.showShort(e.message)
            return false
        }
    }

    /**
     * Only the four text fields are read from the views; role and dates are already in _welfare
     * from their pickers.
     */
    private fun buildWelfare(): WelfareDTO {
        _welfare.unitname = tv_unitname.text.toString()
        _welfare.mobile = tv_mobile.text.toString()
        _welfare.idno = tv_idno.text.toString()
        _welfare.name = tv_name.text.toString()
        return _welfare
    }
}

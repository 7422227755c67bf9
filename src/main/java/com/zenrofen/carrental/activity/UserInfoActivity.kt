/*
 * Lets the user edit their profile fields and gender, then sends the edited profile through
 * CoreHandler. A single userInfo object is fetched when the activity is constructed. initData uses
 * it to fill the inputs, and saveData overwrites it field by field before calling updateUserInfo.
 * Gender is shown on tv_Sex as the label "男" or "女", is picked from an options picker, and is
 * stored as "M" or "F".
 */
package com.zenrofen.carrental.activity

import android.app.Activity
import android.os.Bundle

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.blankj.utilcode.util.StringUtils
import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseAppCompatActivity
import com.zenrofen.carrental.util.CoreHandler
import com.zenrofen.carrental.util.ZenrofenUtils
import com.zenrofen.carrental.util.clickWithTrigger

import kotlinx.android.synthetic.main.activity_userinfo.*

class UserInfoActivity : BaseAppCompatActivity() {

    override fun getContentViewId() = R.layout.activity_userinfo

    // This is read once, when the activity object is built and before onCreate runs. saveData
    // mutates this same object rather than building a new one.
    val userInfo = CoreHandler.getUserInfo()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tv_save.clickWithTrigger {
            saveData()
        }

        tv_Sex.setOnClickListener {
            // Picker index 0 sets "男" and any other index sets "女", which matches the order of the
            // list passed to the picker in chooseSex.
            chooseSex(tv_Sex.text.toString(), OnOptionsSelectListener { options1, _, _, _ ->
                if (options1 == 0)
                    tv_Sex.text = "男"
                else
                    tv_Sex.text = "女"
            })
        }
    }

    override fun initData() {
        super.initData()
        etUserName.setText(ZenrofenUtils.setEditable(userInfo.name))
        etMobile.setText(ZenrofenUtils.setEditable(userInfo.mobile))
        etMobile2.setText(ZenrofenUtils.setEditable(userInfo.mobile2))
        etPersonID.setText(ZenrofenUtils.setEditable(userInfo.idno))
        etEMail.setText(ZenrofenUtils.setEditable(userInfo.email))
        etAddress.setText(ZenrofenUtils.setEditable(userInfo.address))
        // An empty gender shows "男", and any value other than exactly "M" shows "女".
        if (StringUtils.isEmpty(userInfo.gender))
            tv_Sex.text = "男"
        else
            tv_Sex.text = if (userInfo.gender == "M") "男" else "女"
    }

    fun saveData() {
        userInfo.name = etUserName.text.toString()
        userInfo.mobile = etMobile.text.toString()
        userInfo.mobile2 = etMobile2.text.toString()
        userInfo.idno = etPersonID.text.toString()
        userInfo.email = etEMail.text.toString()
        userInfo.address = etAddress.text.toString()
        // Only the exact label "男" saves "M"; any other label saves "F".
        userInfo.gender = if(tv_Sex.text == "男") "M" else "F"

        // The callback marks the result OK and finishes, so the launching screen receives
        // RESULT_OK.
        CoreHandler.updateUserInfo(userInfo, Runnable {
            setResult(Activity.RESULT_OK)
            finish()
        })
    }

    internal fun chooseSex(sex: String, listener: OnOptionsSelectListener) {
        val optionsPickerView = OptionsPickerBuilder(this, listener)
            .build<String>()
        optionsPickerView.setPicker(listOf("男", "女"))
        // This preselects the row that matches the current label: "男" is row 0 and any other label
        // is row 1.
        if (sex == "男")
            optionsPickerView.setSelectOptions(0)
        else
            optionsPickerView.setSelectOptions(1)

        optionsPickerView.show()
    }

}

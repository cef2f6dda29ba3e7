/*
 * Shows a phone-change screen whose only wired action sends the typed phone number to the
 * presenter's pCode. The title bar is set up through init with this activity.
 */
package com.prirara.shop.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.prirara.shop.R
import com.prirara.shop.extends_.init
import com.prirara.shop.mvp.baseview.BaseMVPActivity
import com.prirara.shop.mvp.contract.PhoneModifyContract
import com.prirara.shop.mvp.presenter.PhoneModifyPresenterImpl
import kotlinx.android.synthetic.main.activity_phone_modify.*

class PhoneModifyActivity : BaseMVPActivity(), PhoneModifyContract.View {

    companion object {
        fun startThis(context: Context) {
            context.startActivity(Intent(context.applicationContext, PhoneModifyActivity::class.java))
        }
    }

    override val mPresenter by lazy { PhoneModifyPresenterImpl(this) }

    override fun layoutId(): Int = R.layout.activity_phone_modify

    override fun statusBarColorId() = R.color.main_color

    override fun netOverride() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleTb.init(this)
        rtvCode.setOnClickListener {
            // The raw field text goes to pCode with no trimming or check here, even when it is
            // empty.
            mPresenter.pCode(cedtPhone.text.toString())
        }
    }
}

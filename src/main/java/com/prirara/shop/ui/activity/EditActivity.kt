/*
 * Shows an edit screen whose phone row opens PhoneModifyActivity to change the bound phone number.
 * The base activity drives setup through initView, layoutId and statusBarColorId, and the
 * presenter is created lazily on first use.
 */
package com.prirara.shop.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.prirara.shop.R
import com.prirara.shop.extends_.init
import com.prirara.shop.mvp.baseview.BaseMVPActivity
import com.prirara.shop.mvp.contract.EditContract
import com.prirara.shop.mvp.presenter.EditPresenterImpl

import kotlinx.android.synthetic.main.activity_edit.*

/**
 * 编辑页
 */
class EditActivity : BaseMVPActivity(), EditContract.View {

    override val mPresenter by lazy { EditPresenterImpl(this) }

    companion object {

        /*
        *开启当前页面
        *@param context
        */
        fun startThis(context: Context) {
            // The intent is built on the application context, but the caller's context starts it.
            context.startActivity(Intent(context.applicationContext, EditActivity::class.java))
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleTb.init(this)

        llPhone.setOnClickListener {
            //修改绑定手机号
            PhoneModifyActivity.startThis(this)
        }

        llOne.setOnClickListener {
        }
    }

    override fun layoutId(): Int = R.layout.activity_edit
    override fun netOverride() {
    }

    override fun statusBarColorId(): Int = R.color.main_color
}

/*
 * Waste pickup request screen: it shows a receiver address and submits a request for it. The
 * address first comes from the presenter's default-address result. An address-choice event can
 * replace it after the user visits the address list. Both paths go through initV, which stores the
 * id that submit sends. When the submit result comes back through vFarbage, the success screen
 * opens.
 */
package com.prirara.shop.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.dratetix.base.entity.EventBean
import com.prirara.shop.R
import com.prirara.shop.entity.address.AddressItem
import com.prirara.shop.entity.address.DefultAddressBeen
import com.prirara.shop.extends_.init
import com.prirara.shop.mvp.baseview.BaseMVPActivity
import com.prirara.shop.mvp.contract.GarbageContract
import com.prirara.shop.mvp.presenter.GarbagePresenterImpl
import com.menglevip.mengle.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activty_grabage.*

/**
 *      desc:   垃圾页面
 */
class GarbageActivity : BaseMVPActivity(), GarbageContract.View {

    override val mPresenter: GarbagePresenterImpl by lazy { GarbagePresenterImpl(this) }
    // Stays null until an address has been shown; submit does nothing while it is null or empty.
    private var receiverId: String? = null

    override fun layoutId(): Int = R.layout.activty_grabage

    override fun statusBarColorId(): Int = R.color.tran

    override fun netOverride() {}

    override fun onCommonEvent(event: EventBean) {
        when (event.event) {
            EventBean.EVENT_CHOOSE_ADDRESS -> {
                // The payload under this key is cast to AddressItem, so the sender of this event
                // must store that type there.
                initV(event.get("addressBeenbody") as AddressItem)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initV(data: AddressItem) {
        receiverId = data.id.toString()
        nameTv.text = data.consignee
        phoneTv.text = data.phone
        tvAddress.text = data.areaName + data.address
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Registered before any address can be chosen, so the selection event from the address
        // list reaches onCommonEvent.
        registEventBus()
        titleTb.init(this)
        StatusBarUtil.setHeight(this, statusBar)
        rtvSumbit.setOnClickListener {
            if (TextUtils.isEmpty(receiverId)) {
                return@setOnClickListener
            }
            mPresenter.pGarbage(receiverId!!)
        }
        rtvModify.setOnClickListener {
            AddressListActivity.startThis(this@GarbageActivity, 1)
        }
        mPresenter.pDefultAddress()
    }

    override fun vDefultAddress(data: DefultAddressBeen) {
        initV(data.body)
    }

    override fun vFarbage() {
        GarbageSucAcativity.startThis(this)
    }

    companion object {
        fun startThis(context: Context) {
            val intent = Intent(context.applicationContext, GarbageActivity::class.java)
            context.startActivity(intent)
        }
    }
}

/*
 * Builds the settings screen. It wires the title bar, the password-change and about links, and
 * sign-out. It also shows a bound or unbound label depending on whether the stored user info has a
 * non-empty opendId. That label is only set when AppUtil reports a login.
 */
package com.prirara.shop.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.prirara.shop.R
import com.prirara.shop.extends_.init
import com.prirara.shop.mvp.baseview.BaseMVPActivity
import com.prirara.shop.mvp.contract.SetContract
import com.prirara.shop.mvp.presenter.SetPresenterImpl
import com.prirara.shop.util.AppUtil
import kotlinx.android.synthetic.main.activity_set.*

class SetActivity : BaseMVPActivity(), SetContract.View {

    override val mPresenter: SetPresenterImpl by lazy { SetPresenterImpl(this) }

    companion object {
        fun startThis(context: Context) {
            context.startActivity(Intent(context.applicationContext, SetActivity::class.java))
        }
    }

    override fun layoutId(): Int = R.layout.activity_set

    override fun statusBarColorId(): Int = R.color.main_color

    override fun netOverride() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleTb.init(this)
        tvModifyPwsd.setOnClickListener {
            ForgetPwsdActivity.startThis(this)
        }
        // When not logged in, wxStatusTv keeps whatever text the layout gives it.
        if (AppUtil.isLogin()) {
            // Both a null and an empty opendId count as unbound.
            if (AppUtil.getUserInfoBeen().body.opendId != null &&
                    !TextUtils.isEmpty(AppUtil.getUserInfoBeen().body.opendId)) {
                wxStatusTv.text = "已绑定"
            } else {
                wxStatusTv.text = "未绑定"
            }
        }
        rtvSignOut.setOnClickListener {
            // Clears the session through AppUtil before opening LoginActivity with the argument
            // 10; this screen is not finished here.
            AppUtil.signOut()
            LoginActivity.startThis(this, 10)
        }
        about_tv.setOnClickListener {
            AboutActivity.startThis(this)
        }
    }


}

/*
 * Binds a phone number using the openId passed in the launching intent: the user types a phone
 * number, asks the presenter for an SMS code, then submits phone, code and openId. Text watchers
 * on both fields keep the code button and the submit button enabled only while the input is valid.
 * The presenter calls back vCode, which starts a 60-second countdown on the code button driven by
 * a Handler, and vRegister, which opens the main screen and posts a login-success event.
 */
package com.prirara.shop.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import com.dratetix.base.entity.EventBean
import com.dratetix.base.extends_.canClick
import com.prirara.shop.R
import com.prirara.shop.extends_.init
import com.prirara.shop.mvp.baseview.BaseMVPActivity
import com.prirara.shop.mvp.contract.BindPhoneContract
import com.prirara.shop.mvp.presenter.BindPhonePresenterImpl
import com.prirara.shop.util.UserInfoUtils

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_bind_phone.*

import org.greenrobot.eventbus.EventBus

/**
 * 手机绑定页
 */
class BindPhoneActivity : BaseMVPActivity(), BindPhoneContract.View {

    companion object {

        /*
        *开启当前页面
        *@param context
        * @param openId
        */
        fun startThis(context: Context, openId: String) {
            val intent = Intent(context.applicationContext, BindPhoneActivity::class.java)
            // The "openId" key must match the one read in initView.
            intent.putExtra("openId", openId)
            context.startActivity(intent)
        }
    }

    override val mPresenter by lazy { BindPhonePresenterImpl(this) }
    private val handler: Handler by lazy { Handler() }

    private var openId: String? = null

    override fun initView(savedInstanceState: Bundle?) {
        titleTb.init(this)
        super.initView(savedInstanceState)

        openId = intent.getStringExtra("openId")
        // Without an openId no listeners are attached, so neither button reacts, and the openId!!
        // in the submit handler never runs on null.
        if (openId == null) return

        //手机号输入监听
        cedtPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                //获取验证码
                if (TextUtils.equals(rtvCode.text.toString(), "获取验证码")) {
                    rtvCode.isEnabled = UserInfoUtils.isPhoneNumber(p0.toString())
                }
                rtvForgetPwsd.isEnabled = checkEnable()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        //验证码输入监听
        cedtCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                rtvForgetPwsd.isEnabled = checkEnable()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        //获取验证码
        rtvCode.setOnClickListener {
            if (it.canClick()) {
                //收起键盘
                closeKeyBord()
                mPresenter.pCode(cedtPhone.text.toString())
            }
        }

        //绑定登陆
        rtvForgetPwsd.setOnClickListener {
            mPresenter.pRegister(
                cedtPhone.text.toString(),
                cedtCode.text.toString(),
                openId!!
            )
        }

    }

    //验证码发送成功
    override fun vCode() {
        Toasty.normal(this, "验证码获取成功").show()
        // 60 * 1000 ms gives a 60-second countdown, and the button is disabled so it can't be
        // pressed again while counting.
        cutdown(60 * 1000)
        rtvCode.isEnabled = false
    }

    //登录
    override fun vRegister() {
        MainActivity.startThis(this)
        EventBus.getDefault().post(EventBean(EventBean.EVENT_LOGIN_SUC))
    }

    //倒计时
    @SuppressLint("SetTextI18n")
    private fun cutdown(millis: Int) {
        // At zero the idle label comes back, and the button is re-enabled only if the phone
        // currently in the field is valid.
        if (millis <= 0) {
            rtvCode.text = "获取验证码"
            rtvCode.isEnabled = UserInfoUtils.isPhoneNumber(cedtPhone.text.toString())
        } else {
            // Ticks every 100 ms but relabels only on whole seconds, e.g. 60000 shows "60s", 59900
            // through 59100 keep it, 59000 shows "59s".
            if (millis % 1000 == 0) {
                rtvCode.text = "${millis / 1000}s"
            }

            handler.postDelayed({
                cutdown(millis - 100)
            }, 100)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending countdown callbacks so none of them touch the views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The submit button needs a phone passing isPhoneNumber and a code of exactly six characters,
     * so a five-character code keeps it disabled.
     */
    private fun checkEnable(): Boolean =
        UserInfoUtils.isPhoneNumber(cedtPhone.text.toString()) && cedtCode.text.length == 6

    override fun layoutId(): Int = R.layout.activity_bind_phone
    override fun netOverride() {}

    override fun statusBarColorId(): Int = R.color.main_color
}

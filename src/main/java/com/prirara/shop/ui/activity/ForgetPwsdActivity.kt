/*
 * Password reset screen: the user enters a phone number, asks for a verification code, then types
 * the code and a new password twice before submitting. Four text watchers recompute the button
 * states on every edit, and checkEnable decides whether submit is enabled. A code-request success
 * arrives through vCode, which starts a handler-driven countdown that keeps the code button off
 * until it ends. A reset success arrives through vForgetPwsd and opens the login screen.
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

import com.dratetix.base.extends_.canClick
import com.prirara.shop.R
import com.prirara.shop.extends_.init
import com.prirara.shop.mvp.baseview.BaseMVPActivity
import com.prirara.shop.mvp.contract.ForgetPwsdContract
import com.prirara.shop.mvp.presenter.ForgetPwsdPresenterImpl
import com.prirara.shop.util.UserInfoUtils

import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.activity_forget_pwsd.*

/**
 *      desc:   忘记密码
 */
class ForgetPwsdActivity : BaseMVPActivity(), ForgetPwsdContract.View {

    // Created lazily with this activity as its view, so results come back through vCode and
    // vForgetPwsd.
    override val mPresenter: ForgetPwsdPresenterImpl by lazy { ForgetPwsdPresenterImpl(this) }
    // One handler holds every pending countdown step, so onDestroy can cancel them all with a
    // single call.
    private val handler: Handler by lazy { Handler() }

    override fun layoutId(): Int = R.layout.activity_forget_pwsd

    override fun statusBarColorId(): Int = R.color.main_color

    override fun netOverride() {}

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleTb.init(this)
        cedtPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                // Only re-enable the code button when no countdown is running
                if (TextUtils.equals(rtvCode.text.toString(), "获取验证码")) {
                    // The code button follows phone validity only while the label shows the idle
                    // text; during a countdown the label reads like "42s", so typing cannot turn
                    // it back on early.
                    rtvCode.isEnabled = UserInfoUtils.isPhoneNumber(s.toString())
                }
                rtvForgetPwsd.isEnabled = checkEnable()
            }
        })
        cedtPwsd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                rtvForgetPwsd.isEnabled = checkEnable()
            }
        })
        cedtPwsd2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                rtvForgetPwsd.isEnabled = checkEnable()
            }
        })
        cedtCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                rtvForgetPwsd.isEnabled = checkEnable()
            }

        })
        rtvCode.setOnClickListener {
            if (it.canClick()) {
                closeKeyBord()
                mPresenter.pCode(cedtPhone.text.toString())
            }
        }
        rtvForgetPwsd.setOnClickListener {
            if (it.canClick()) {
                closeKeyBord()
                // Only the first password field is sent; the second field only gates the button
                // through checkEnable.
                mPresenter.pForgetPwsd(cedtPhone.text.toString(), cedtCode.text.toString(), cedtPwsd.text.toString())
            }
        }
    }

    override fun vForgetPwsd() {
        LoginActivity.startThis(this, 0)
    }

    @SuppressLint("SetTextI18n")
    override fun vCode() {
        Toasty.normal(this, "验证码获取成功").show()
        // 60 * 1000 = 60000 ms: the label shows 60s first, then 59s after ten 100 ms steps, and so
        // on down to 1s; the step at 0 restores the idle label.
        cutdown(60 * 1000)
        rtvCode.isEnabled = false
    }

    /**
     * Counts down in 100 ms steps, updating the label every full second.
     */
    @SuppressLint("SetTextI18n")
    private fun cutdown(time: Int) {
        if (time <= 0) {
            rtvCode.text = "获取验证码"
            // After the countdown the button is enabled only if the phone field still holds a
            // valid number, since the user may have edited it in the meantime.
            rtvCode.isEnabled = UserInfoUtils.isPhoneNumber(cedtPhone.text.toString())
        } else {
            // Counting down by 100 from a multiple of 1000 lands on a whole second every tenth
            // call; a start value that is not a multiple of 1000 would never update the label.
            if (time % 1000 == 0) {
                rtvCode.text = (time / 1000).toString() + "s"
            }
            handler.postDelayed({
                cutdown(time - 100)
            }, 100)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the queued countdown step so it cannot touch the views of a destroyed activity.
        handler.removeCallbacksAndMessages(null)
    }

    // Submit needs a valid phone, a code of exactly 6 characters, and the two password fields
    // filled in and matching each other.
    private fun checkEnable(): Boolean {
        // TextUtils.equals compares contents, so two empty password fields would match; that is
        // why the first field must also be non-empty.
        return UserInfoUtils.isPhoneNumber(cedtPhone.text.toString())
                && cedtCode.text.length == 6
                && cedtPwsd.text.isNotEmpty()
                && TextUtils.equals(cedtPwsd.text, cedtPwsd2.text)
    }

    companion object {
        fun startThis(context: Context) {
            val intent = Intent(context.applicationContext, ForgetPwsdActivity::class.java)
            context.startActivity(intent)
        }
    }
}

/*
 * Runs the sign-up screen. Text watchers on the phone, password and code fields switch the code
 * button and the submit button (rtvForgetPwsd) on or off, and the two buttons pass the field text
 * to RegisterPresenterImpl. The presenter answers through vCode and vRegister. vCode starts a
 * 60-second countdown on the code button, driven by a shared Handler. vRegister opens the main
 * screen and broadcasts a login event. onDestroy empties the Handler so no countdown step runs
 * after the activity is gone.
 */
package com.prirara.shop.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import com.dratetix.base.entity.EventBean
import com.dratetix.base.extends_.canClick
import com.prirara.shop.R
import com.prirara.shop.extends_.init
import com.prirara.shop.mvp.baseview.BaseMVPActivity
import com.prirara.shop.mvp.contract.RegisterContract
import com.prirara.shop.mvp.presenter.RegisterPresenterImpl
import com.prirara.shop.util.UserInfoUtils
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.activity_register.*
import org.greenrobot.eventbus.EventBus

class RegisterActivity : BaseMVPActivity(), RegisterContract.View {

    override val mPresenter: RegisterPresenterImpl by lazy { RegisterPresenterImpl(this) }

    /**
     * Queues the countdown steps posted by cutdown; onDestroy removes all of them.
     */
    private val handler by lazy { Handler() }

    companion object {
        fun startThis(context: Context) {
            context.startActivity(Intent(context.applicationContext, RegisterActivity::class.java))
        }
    }

    override fun layoutId(): Int = R.layout.activity_register

    override fun statusBarColorId(): Int = R.color.main_color

    override fun netOverride() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleTb.init(this)

        cedtPhone.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // Typing can only re-enable the code button while it shows its idle label. During
                // a countdown the label is a seconds value, so the button stays disabled until
                // cutdown restores the label.
                if (TextUtils.equals(rtvCode.text.toString(), "获取验证码")) {
                    rtvCode.isEnabled = UserInfoUtils.isPhoneNumber(s.toString())
                }
                // The submit button follows checkEnable on every edit of any of the three fields.
                rtvForgetPwsd.isEnabled = checkEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        cedtPwsd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                rtvForgetPwsd.isEnabled = checkEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        cedtCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                rtvForgetPwsd.isEnabled = checkEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        mCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                cedtPwsd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                cedtPwsd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Keeps the cursor at the end of the text after the transformation is swapped.
            cedtPwsd.setSelection(cedtPwsd.text.length)
        }

        rtvCode.setOnClickListener {
            // The request is sent only when canClick allows it, and the keyboard is closed first.
            if (it.canClick()) {
                closeKeyBord()
                mPresenter.pCode(cedtPhone.text.toString())
            }
        }
        rtvForgetPwsd.setOnClickListener {
            mPresenter.pRegister(cedtPhone.text.toString(), cedtPwsd.text.toString(), cedtCode.text.toString())
        }
    }

    override fun vRegister() {
        // MainActivity is opened without finishing this screen, then EVENT_LOGIN_SUC goes to any
        // subscribers on the default EventBus.
        MainActivity.startThis(this)
        EventBus.getDefault().post(EventBean(EventBean.EVENT_LOGIN_SUC))
    }

    override fun vCode() {
        Toasty.normal(this, "验证码获取成功").show()
        // 60 * 1000 ms starts the label at 60s. The button is disabled at once so it cannot be
        // tapped again mid-countdown.
        cutdown(60 * 1000)
        rtvCode.isEnabled = false
    }

    // Counts down in 100 ms steps, refreshing the label on every full second
    private fun cutdown(time: Int) {
        // Example: cutdown(60000) shows 60s, then runs again every 100 ms with 59900, 59800 and so
        // on. The label only changes at 59000 (59s) and on down to 1000 (1s). At 0 it restores the
        // idle label and enables the button only if the phone field still holds a valid number.
        if (time <= 0) {
            rtvCode.text = "获取验证码"
            rtvCode.isEnabled = UserInfoUtils.isPhoneNumber(cedtPhone.text.toString())
        } else {
            if (time % 1000 == 0) {
                rtvCode.text = "${time / 1000}s"
            }
            handler.postDelayed({
                cutdown(time - 100)
            }, 100)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping pending steps here stops cutdown from touching the views of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * True when the phone field passes isPhoneNumber and the code field holds exactly 6
     * characters; the password field is not checked.
     */
    private fun checkEnable(): Boolean {
        return UserInfoUtils.isPhoneNumber(cedtPhone.text.toString()) &&
                cedtCode.length() == 6
    }

}

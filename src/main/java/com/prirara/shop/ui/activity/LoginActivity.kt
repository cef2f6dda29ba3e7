/*
 * Login screen where the user signs in with a phone number and password or asks WeChat to
 * authorize the login. Watchers on both input fields keep the login button enabled only while the
 * phone field holds a valid phone number. The login button passes both fields' raw text to the
 * presenter's pLogin. The view callback vLogin opens the main screen and broadcasts a
 * login-success event on EventBus.
 */
package com.prirara.shop.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import com.dratetix.base.entity.EventBean
import com.dratetix.base.util.LoggerUtils
import com.prirara.shop.R
import com.prirara.shop.extends_.init
import com.prirara.shop.mvp.baseview.BaseMVPActivity
import com.prirara.shop.mvp.contract.LoginContract
import com.prirara.shop.mvp.presenter.LoginPresenterImpl
import com.prirara.shop.util.UserInfoUtils
import com.prirara.shop.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.EventBus

/**
 * description: 登录界面LoginActivity
 */
class LoginActivity : BaseMVPActivity(), LoginContract.View {

    override val mPresenter: LoginPresenterImpl by lazy { LoginPresenterImpl(this) }

    companion object {
        /**
         * The tag is only logged and never put into the intent, so every caller gets the same
         * screen.
         */
        fun startThis(context: Context, tag: Int) {
            val intent = Intent(context.applicationContext, LoginActivity::class.java)
            LoggerUtils.e("lllllllll", "tag->$tag")
            context.startActivity(intent)
        }
    }

    /**
     * The WeChat API object is created on first use, which is the first WeChat button click, and
     * is reused after that; the third argument asks the SDK to check the app signature.
     */
    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, WXEntryActivity.APP_ID, true)
    }

    override fun layoutId(): Int = R.layout.activity_login

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleTb.init(this)
        // A checked box shows the password as plain text, and an unchecked box masks it again.
        mCheckBox.setOnCheckedChangeListener { _, b ->
            if (b) {
                //设置EditText文本为可见的
                cedtPwsd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                //设置EditText文本为隐藏的
                cedtPwsd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            cedtPwsd.setSelection(cedtPwsd.text.length) //将光标移至文字末尾
        }
        cedtPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                rtvLogin.isEnabled = isEnble()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The enabled state depends only on the phone field, so editing the password alone never
        // changes it.
        cedtPwsd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                rtvLogin.isEnabled = isEnble()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        tvRegisterHint.setOnClickListener {
            RegisterActivity.startThis(this)
        }
        tvForgrtpwsdHint.setOnClickListener {
            ForgetPwsdActivity.startThis(this)
        }
        // Both fields go to the presenter exactly as typed; the password is not checked here.
        rtvLogin.setOnClickListener {
            mPresenter.pLogin(cedtPhone.text.toString(), cedtPwsd.text.toString())
        }
        ivWeiXin.setOnClickListener {
            // The app is registered with WeChat again on every click, before the authorization
            // request is sent.
            api.registerApp(WXEntryActivity.APP_ID)
            //请求微信授权登录
            val req: SendAuth.Req = SendAuth.Req()
            // The state value comes back in WeChat's response, so the result handler can recognize
            // this login request.
            req.scope = "snsapi_userinfo"
            req.state = "wx_login"
            api.sendReq(req)
        }
    }

    /**
     * The main screen is started before the event is posted, so any listeners get the event after
     * that start.
     */
    override fun vLogin() {
        MainActivity.startThis(this)
        EventBus.getDefault().post(EventBean(EventBean.EVENT_LOGIN_SUC))
    }

    private fun isEnble(): Boolean {
        return UserInfoUtils.isPhoneNumber(cedtPhone.text.toString())
    }

    /**
     * Left empty, so this screen does nothing extra at that hook.
     */
    override fun netOverride() {
    }

    override fun statusBarColorId(): Int {
        return R.color.main_color
    }
}

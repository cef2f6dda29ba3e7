package com.prirara.shop.wxapi

import android.content.Intent
import android.os.Bundle

import com.dratetix.base.entity.EventBean
import com.prirara.shop.R
import com.prirara.shop.entity.WXUserInfo
import com.prirara.shop.mvp.baseview.BaseMVPActivity
import com.prirara.shop.mvp.contract.WXEntryContract
import com.prirara.shop.mvp.presenter.WXEntryPresenterImpl
import com.prirara.shop.ui.activity.BindPhoneActivity
import com.prirara.shop.ui.activity.MainActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

/**
 * WeChat hands the answer of the login request (sent by LoginActivity) to this screen. With the
 * user's consent the code is exchanged for an access token and openid, and the openid is used to
 * log in to the shop:
 * - logged in: the presenter has stored the login; MainActivity opens and the login event goes out;
 * - code 1050, the WeChat account has no phone bound yet: BindPhoneActivity opens with the openid;
 * - any other failure, or the user cancelled or denied: the screen just closes.
 * The presenter shows the failure messages ("未绑定手机" for 1050, the server's msg otherwise); a
 * request that fails on its way, or WeChat's answer without a token, shows "登录失败".
 */
class WXEntryActivity : BaseMVPActivity(), IWXAPIEventHandler, WXEntryContract.View {

    companion object {
        /**
         * The app's id at the WeChat open platform (the one LoginActivity registers).
         */
        const val APP_ID = "YOUR_WECHAT_APP_ID"

        /**
         * The app's secret at the WeChat open platform, for exchanging the login code.
         */
        const val APP_SECRET = "YOUR_WECHAT_APP_SECRET"

        private const val ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token"

        /**
         * Code of the shop's wxLogin answer for an openid that no account is bound to.
         */
        private const val CODE_NOT_BOUND = 1050
    }

    override val mPresenter: WXEntryPresenterImpl by lazy { WXEntryPresenterImpl(this) }

    private val api: IWXAPI by lazy { WXAPIFactory.createWXAPI(this, APP_ID) }

    override fun layoutId(): Int = R.layout.activity_wx_entry

    override fun statusBarColorId(): Int = R.color.tran

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // An intent that isn't WeChat's answer has nothing for this screen.
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun netOverride() {
    }

    override fun onError() {
        doPrompt("登录失败")
        finish()
    }

    /**
     * WeChat's own requests to the app are not used.
     */
    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Only a granted login carries a code; a cancel (ERR_USER_CANCEL), a denial
        // (ERR_AUTH_DENIED) or any other answer closes the screen.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && !resp.code.isNullOrEmpty()) {
            val params = mutableMapOf(
                    "appid" to APP_ID,
                    "secret" to APP_SECRET,
                    "code" to resp.code,
                    "grant_type" to "authorization_code"
            )
            mPresenter.pAccessToken(ACCESS_TOKEN_URL, params)
        } else {
            finish()
        }
    }

    override fun vAccessToken(accessToken: String, openid: String) {
        mPresenter.pWxLogin(openid)
    }

    /**
     * The presenter has already stored the login (userInfo, token, jsUserInfo) as the password
     * login does.
     */
    override fun vWxLoginSuc() {
        MainActivity.startThis(this)
        EventBus.getDefault().post(EventBean(EventBean.EVENT_LOGIN_SUC))
        finish()
    }

    override fun vWxLoginFail(code: Int, openid: String) {
        // The presenter has shown the message already: "未绑定手机" for 1050, else the server's.
        if (code == CODE_NOT_BOUND) {
            BindPhoneActivity.startThis(this, openid)
        }
        finish()
    }

    /**
     * Not requested by this screen (the login needs the openid only).
     */
    override fun vGetUserInfo(wxUserInfo: WXUserInfo) {
    }
}

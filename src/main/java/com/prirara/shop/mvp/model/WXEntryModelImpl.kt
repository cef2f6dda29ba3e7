/*
 * Drives the WeChat sign-in steps: obtain an access token, fetch the user's profile with that
 * token and openid, and log in to the app by openid. Each request goes to the inherited doNet with
 * the caller's observer.
 */
package com.prirara.shop.mvp.model

import com.dratetix.base.mvp.BaseModelImpl
import com.dratetix.base.net.CommonRtMannager
import com.prirara.shop.mvp.contract.WXEntryContract
import io.reactivex.Observer
import okhttp3.ResponseBody

class WXEntryModelImpl : BaseModelImpl(), WXEntryContract.Model {
    override fun mWxLogin(observer: Observer<ResponseBody>, openid: String) {
        doNet(observer,CommonRtMannager.instance.service.wxLogin(openid))
    }

    /**
     * The profile endpoint address is fixed here, so only the token and openid vary.
     */
    override fun mGetUserInfo(observer: Observer<ResponseBody>,accessToken: String,openid: String) {
        doNet(observer, CommonRtMannager.instance.service
                .wxUserinfo("https://api.weixin.qq.com/sns/userinfo",accessToken,openid))
    }

    /**
     * The caller supplies both the endpoint and its query parameters, which are forwarded
     * unchanged.
     */
    override fun mAccessToken(observer: Observer<ResponseBody>, url: String, parmsMap: Map<String,String>) {
        doNet(observer, CommonRtMannager.instance.service.wxAccessToken(url,parmsMap))
    }

}

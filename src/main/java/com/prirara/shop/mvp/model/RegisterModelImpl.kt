/*
 * Requests an SMS code for a mobile number and registers with mobile, password and code, each
 * forwarded with the caller's observer to the inherited doNet.
 */
package com.prirara.shop.mvp.model

import com.dratetix.base.mvp.BaseModelImpl
import com.dratetix.base.net.CommonRtMannager
import com.prirara.shop.mvp.contract.RegisterContract
import io.reactivex.Observer
import okhttp3.ResponseBody

class RegisterModelImpl : BaseModelImpl(), RegisterContract.Model {

    override fun mCode(observer: Observer<ResponseBody>, mobile: String) {
        doNet(observer, CommonRtMannager.instance.service.getRegisterCode(mobile))
    }

    /**
     * Unlike the phone-binding variant, password is non-null here and no openId is sent.
     */
    override fun mRegister(observer: Observer<ResponseBody>, mobile: String, password: String, code: String) {
        doNet(observer,CommonRtMannager.instance.service.register(mobile,password,code))
    }

}

/*
 * Requests a verification code and registers a phone number against an openId, sending each
 * request through the shared service to the inherited doNet.
 */
package com.prirara.shop.mvp.model

import com.dratetix.base.mvp.BaseModelImpl
import com.dratetix.base.net.CommonRtMannager
import com.prirara.shop.mvp.contract.BindPhoneContract
import io.reactivex.Observer
import okhttp3.ResponseBody

class BindPhoneModelmpl : BaseModelImpl(),BindPhoneContract.Model {

    override fun mCode(observer: Observer<ResponseBody>, mobile: String) {
        doNet(observer, CommonRtMannager.instance.service.getRegisterCode(mobile))
    }

    /**
     * password may be null and is forwarded as it is. openId is added as a fourth argument, unlike
     * the three-argument register call in RegisterModelImpl.
     */
    override fun mRegister(observer: Observer<ResponseBody>, mobile: String, password: String?, code: String, openId: String) {
        doNet(observer,CommonRtMannager.instance.service.register(mobile,password,code,openId))
    }

}

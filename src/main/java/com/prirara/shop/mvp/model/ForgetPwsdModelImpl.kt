/*
 * Handles password reset. One call asks for an SMS code for a number, and the other submits the
 * phone, that code and the new password, each forwarded to the inherited doNet.
 */
package com.prirara.shop.mvp.model

import com.dratetix.base.mvp.BaseModelImpl
import com.dratetix.base.net.CommonRtMannager
import com.prirara.shop.mvp.contract.ForgetPwsdContract
import io.reactivex.Observer
import okhttp3.ResponseBody

class ForgetPwsdModelImpl: BaseModelImpl(),ForgetPwsdContract.Model {
    /**
     * Argument order must match forgetPwd: phone, then smsCode, then password.
     */
    override fun mForgetPwsd(observer: Observer<ResponseBody>, phone: String, smsCode: String, password: String) {
        doNet(observer, CommonRtMannager.instance.service.forgetPwd(phone,smsCode,password))
    }

    /**
     * Uses the same getRegisterCode request as registration.
     */
    override fun mCode(observer: Observer<ResponseBody>, mobile: String) {
        doNet(observer, CommonRtMannager.instance.service.getRegisterCode(mobile))
    }
}

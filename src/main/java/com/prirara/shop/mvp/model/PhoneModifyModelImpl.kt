/*
 * Requests a verification code for a phone number when changing it, using service.code rather than
 * the getRegisterCode request used by the other code-sending models.
 */
package com.prirara.shop.mvp.model

import com.dratetix.base.mvp.BaseModelImpl
import com.dratetix.base.net.CommonRtMannager
import com.prirara.shop.mvp.contract.PhoneModifyContract
import io.reactivex.Observer
import okhttp3.ResponseBody

class PhoneModifyModelImpl : BaseModelImpl(), PhoneModifyContract.Model {

    override fun mCode(observer: Observer<ResponseBody>, phone: String) {
        doNet(observer, CommonRtMannager.instance.service.code(phone))
    }

}

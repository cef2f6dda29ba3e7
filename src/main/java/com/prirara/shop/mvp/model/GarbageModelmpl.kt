/*
 * Loads the default address and submits a request for a given receiver, passing each request and
 * the caller's observer to the inherited doNet.
 */
package com.prirara.shop.mvp.model

import com.dratetix.base.mvp.BaseModelImpl
import com.dratetix.base.net.CommonRtMannager
import com.prirara.shop.mvp.contract.GarbageContract
import io.reactivex.Observer
import okhttp3.ResponseBody

class GarbageModelmpl : BaseModelImpl(), GarbageContract.Model {

    override fun mDefultAddress(observer: Observer<ResponseBody>) {
        doNet(observer,CommonRtMannager.instance.service.getDefault())
    }

    /**
     * receiverId is forwarded unchanged, with no check for an empty value.
     */
    override fun mGarbage(observer: Observer<ResponseBody>, receiverId: String) {
        doNet(observer,CommonRtMannager.instance.service.mGarbage(receiverId))
    }
}

/*
 * Issues the main screen's two argument-free requests, getCurrent and nmTime, each routed with the
 * caller's observer through the inherited doNet.
 */
package com.prirara.shop.mvp.model

import com.dratetix.base.mvp.BaseModelImpl
import com.dratetix.base.net.CommonRtMannager
import com.prirara.shop.mvp.contract.MainContract
import io.reactivex.Observer
import okhttp3.ResponseBody

class MainModelImpl : BaseModelImpl(),MainContract.Model {
    override fun mGetCurrent(observer: Observer<ResponseBody>) {
        doNet(observer, CommonRtMannager.instance.service.getCurrent())
    }

    override fun mNMTime(observer: Observer<ResponseBody>) {
        doNet(observer, CommonRtMannager.instance.service.nmTime())
    }

}

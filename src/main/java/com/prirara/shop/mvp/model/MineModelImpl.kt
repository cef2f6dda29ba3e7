/*
 * Fetches the profile screen's counts with one argument-free request passed to the inherited
 * doNet.
 */
package com.prirara.shop.mvp.model

import com.dratetix.base.mvp.BaseModelImpl
import com.dratetix.base.net.CommonRtMannager
import com.prirara.shop.mvp.contract.MineContract
import io.reactivex.Observer
import okhttp3.ResponseBody

class MineModelImpl : BaseModelImpl(), MineContract.Model {

    override fun mCounts(observer: Observer<ResponseBody>) {
        doNet(observer, CommonRtMannager.instance.service.counts())
    }


}

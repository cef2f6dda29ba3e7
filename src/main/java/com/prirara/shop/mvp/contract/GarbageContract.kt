/*
 * Contract pairing a request by receiverId with a default-address lookup: Model calls pass the raw
 * ResponseBody to an RxJava Observer, and the View gets either a bare signal or a
 * DefultAddressBeen.
 */
package com.prirara.shop.mvp.contract

import com.dratetix.base.mvp.BaseContract
import com.prirara.shop.entity.address.DefultAddressBeen
import io.reactivex.Observer
import okhttp3.ResponseBody

interface GarbageContract {
    interface Model : BaseContract.BaseModel {
        fun mGarbage(observer: Observer<ResponseBody>, receiverId: String)

        fun mDefultAddress(observer: Observer<ResponseBody>)
    }

    interface View : BaseContract.BaseView {
        fun vFarbage()


        fun vDefultAddress(data: DefultAddressBeen)

    }

    interface Presenter : BaseContract.BasePresenter {
        fun pGarbage(receiverId: String)

        fun pDefultAddress()
    }
}

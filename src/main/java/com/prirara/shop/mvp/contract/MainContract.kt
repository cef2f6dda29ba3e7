/*
 * Contract for two fetches that take no arguments, mGetCurrent and mNMTime, each passing the raw
 * ResponseBody to an RxJava Observer; the View receives the typed results as CarStatusBeen and
 * NMBeen, and the Presenter triggers take no arguments.
 */
package com.prirara.shop.mvp.contract

import com.dratetix.base.mvp.BaseContract
import com.prirara.shop.entity.CarStatusBeen
import com.prirara.shop.entity.NMBeen
import io.reactivex.Observer
import okhttp3.ResponseBody

interface MainContract {
    interface Model : BaseContract.BaseModel {
        fun mGetCurrent(observer: Observer<ResponseBody>)

        fun mNMTime(observer: Observer<ResponseBody>)


    }

    interface View : BaseContract.BaseView {
        fun vGetCurrent(carStatusBeen: CarStatusBeen)
        fun vNMTime(nmBeen: NMBeen)


    }

    interface Presenter : BaseContract.BasePresenter {
        fun pGetCurrent()
        fun pNMTime()
    }
}

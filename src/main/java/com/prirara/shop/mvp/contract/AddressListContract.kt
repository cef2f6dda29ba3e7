/*
 * Defines an address-list contract: Model calls pass the raw ResponseBody to a given RxJava
 * Observer, the View receives an AddressBeen or a bare signal, and Presenter methods repeat the
 * Model arguments without the observer.
 */
package com.prirara.shop.mvp.contract

import com.dratetix.base.mvp.BaseContract
import com.prirara.shop.entity.address.AddressBeen
import io.reactivex.Observer
import okhttp3.ResponseBody

interface AddressListContract {
    interface Model : BaseContract.BaseModel {
        fun mAddressList(observer: Observer<ResponseBody>, pageNumber: Int)

        fun mDelete(observer: Observer<ResponseBody>, id: String)

        fun mDefault(observer: Observer<ResponseBody>, id: String)
    }

    interface View : BaseContract.BaseView {
        fun vAddress(addressBeen: AddressBeen)


        /**
         * vDelete and vDefault carry no payload, so they only signal completion.
         */
        fun vDelete();


        fun vDefault();

    }

    interface Presenter : BaseContract.BasePresenter {
        fun pAddress(pageNumber: Int)


        fun pDelete(id: String)

        fun pDefault(id: String)
    }
}

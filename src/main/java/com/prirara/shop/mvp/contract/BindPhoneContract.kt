/*
 * Contract for binding a phone number: the Model requests a code and registers with mobile, code
 * and openId, passing the raw ResponseBody to an RxJava Observer, while View callbacks carry no
 * data.
 */
package com.prirara.shop.mvp.contract

import com.dratetix.base.mvp.BaseContract
import io.reactivex.Observer
import okhttp3.ResponseBody

interface BindPhoneContract {

    interface Model : BaseContract.BaseModel {
        fun mCode(observer: Observer<ResponseBody>, mobile:String)

        /**
         * password defaults to null, and pRegister has no password parameter at all.
         */
        fun mRegister(observer: Observer<ResponseBody>, mobile:String, password: String? = null, code:String, openId:String)
    }

    interface View : BaseContract.BaseView {
        fun vCode()
        //注册
        fun vRegister()
    }


    interface Presenter : BaseContract.BasePresenter {
        fun pCode(mobile:String)

        fun pRegister(mobile:String, code:String, openId:String)
    }

}

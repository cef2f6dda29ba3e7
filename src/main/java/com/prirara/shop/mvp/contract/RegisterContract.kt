/*
 * Contract for phone registration: the Model requests an SMS code and then registers with mobile,
 * password and code, passing each raw ResponseBody to an RxJava Observer; View callbacks signal
 * completion without data.
 */
package com.prirara.shop.mvp.contract

import com.dratetix.base.mvp.BaseContract
import io.reactivex.Observer
import okhttp3.ResponseBody

interface RegisterContract {

    interface Model : BaseContract.BaseModel {
        //code
        fun mCode(observer: Observer<ResponseBody>, mobile:String)
        //注册
        fun mRegister(observer: Observer<ResponseBody>, mobile:String, password:String, code:String)
    }

    interface View : BaseContract.BaseView {
        fun vCode()
        //注册
        fun vRegister()
    }


    interface Presenter : BaseContract.BasePresenter {
        //code
        fun pCode(mobile:String)
        //注册
        fun pRegister(mobile:String, password:String, code:String)
    }

}

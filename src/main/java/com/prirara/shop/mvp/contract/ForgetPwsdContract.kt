/*
 * Contract for password recovery by SMS: the Model requests a code and then submits phone, smsCode
 * and the new password, passing each raw ResponseBody to an RxJava Observer; View callbacks only
 * signal completion.
 */
package com.prirara.shop.mvp.contract

import com.dratetix.base.mvp.BaseContract
import io.reactivex.Observer
import okhttp3.ResponseBody

interface ForgetPwsdContract {

    interface Model : BaseContract.BaseModel {
        //code
        fun mCode(observer: Observer<ResponseBody>, mobile:String)
        //找回密码
        fun mForgetPwsd(observer: Observer<ResponseBody>, phone:String, smsCode:String, password:String)
    }

    interface View : BaseContract.BaseView {
        fun vCode()
        //找回密码
        fun vForgetPwsd()
    }


    interface Presenter : BaseContract.BasePresenter {
        //code
        fun pCode(mobile:String)
        //找回密码
        fun pForgetPwsd(phone:String, smsCode:String, password:String)
    }

}

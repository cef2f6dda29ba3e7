/*
 * Contract for requesting a verification code for a phone; the View declares no callbacks of its
 * own, so it has only the BaseContract.BaseView methods.
 */
package com.prirara.shop.mvp.contract

import com.dratetix.base.mvp.BaseContract
import io.reactivex.Observer
import okhttp3.ResponseBody

interface PhoneModifyContract {

    interface Model : BaseContract.BaseModel {
        //获取验证码
        fun mCode(observer: Observer<ResponseBody>, phone:String)
    }

    interface View : BaseContract.BaseView {


    }


    interface Presenter : BaseContract.BasePresenter {
        //获取验证码
        fun pCode(phone:String)

    }

}

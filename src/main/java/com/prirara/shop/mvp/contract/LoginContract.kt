/*
 * Contract for username and password login: the Model sends the credentials and passes the raw
 * ResponseBody to an RxJava Observer, and vLogin takes no data, so it only marks completion.
 */
package com.prirara.shop.mvp.contract

import com.dratetix.base.mvp.BaseContract
import io.reactivex.Observer
import okhttp3.ResponseBody

interface LoginContract {

    interface Model : BaseContract.BaseModel {
        //登陆
        fun mLogin(observer: Observer<ResponseBody>, username: String, password: String)


    }

    interface View : BaseContract.BaseView {

        //登陆
        fun vLogin()

    }


    interface Presenter : BaseContract.BasePresenter {

        //登陆
        fun pLogin(username: String, password: String)
    }

}

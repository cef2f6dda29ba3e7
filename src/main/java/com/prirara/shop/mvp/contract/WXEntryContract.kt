/*
 * Contract for an openid-based login: the Model fetches an access token from a url the caller
 * gives, with a parameter map, fetches user info by accessToken and openid, and logs in by openid,
 * passing each raw ResponseBody to an RxJava Observer.
 */
package com.prirara.shop.mvp.contract

import com.dratetix.base.mvp.BaseContract
import com.prirara.shop.entity.WXUserInfo
import io.reactivex.Observer
import okhttp3.ResponseBody

interface WXEntryContract {

    interface Model : BaseContract.BaseModel {
        fun mWxLogin(observer: Observer<ResponseBody>,  openid:String)

        /**
         * The caller supplies url rather than it being fixed here, and parmsMap holds only String
         * keys and values.
         */
        fun mAccessToken(observer: Observer<ResponseBody>,  url:String, parmsMap:Map<String,String>)

        fun mGetUserInfo(observer: Observer<ResponseBody>,  accessToken:String, openid: String)
    }

    interface View : BaseContract.BaseView {
        fun vWxLoginSuc()
        /**
         * The failure callback returns the openid together with the Int code.
         */
        fun vWxLoginFail(code: Int, openid: String)
        fun vAccessToken(accessToken:String, openid:String)
        fun vGetUserInfo(wxUserInfo: WXUserInfo)
    }

    interface Presenter : BaseContract.BasePresenter {
        fun pWxLogin( openid:String)

        fun pAccessToken(  url:String, parmsMap:Map<String,String>)

        fun pGetUserInfo( accessToken:String, openid: String)
    }

}

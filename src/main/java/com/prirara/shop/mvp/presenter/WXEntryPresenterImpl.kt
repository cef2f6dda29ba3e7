/*
 * Runs the WeChat sign-in steps for a view and reports each result back to it. pAccessToken calls
 * a caller-supplied URL and passes the returned access_token and openid to the view. pGetUserInfo
 * fetches a WeChat profile with those two values. pWxLogin signs in to the shop backend by openid
 * and saves the user entity, the token and the raw "body" JSON in shared preferences. Each method
 * builds its own observer and hands it to the lazily created model, which sends the request.
 */
package com.prirara.shop.mvp.presenter

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dratetix.base.entity.UserInfoBeen
import com.dratetix.base.mvp.BasePresentImpl
import com.dratetix.base.util.LoggerUtils
import com.dratetix.base.util.NullStringToEmptyAdapterFactory
import com.dratetix.base.util.SharedPrefUtil
import com.prirara.shop.entity.WXUserInfo
import com.prirara.shop.mvp.contract.WXEntryContract
import com.prirara.shop.mvp.model.WXEntryModelImpl
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import org.json.JSONObject

class WXEntryPresenterImpl(view: WXEntryContract.View) :
        BasePresentImpl<WXEntryContract.View, WXEntryContract.Model>(view), WXEntryContract.Presenter {

    /**
     * The model is created on first use and shared by all three requests.
     */
    override val mModel: WXEntryContract.Model by lazy {
        WXEntryModelImpl()
    }

    override fun pWxLogin(openid: String) {

        val observer = object : CommonObserver() {
            override fun onHandleSuccess(jsonStr: String) {
                // A Gson with NullStringToEmptyAdapterFactory is built on each success;
                // pGetUserInfo parses with a plain Gson instead.
                val userInfoEntity = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create().fromJson(jsonStr, UserInfoBeen::class.java)
                SharedPrefUtil.open(SharedPrefUtil.NAME).putEntity("userInfo", userInfoEntity)
                SharedPrefUtil.open(SharedPrefUtil.NAME).putString("token", userInfoEntity.body.token)

                val jsRet = JSONObject(jsonStr)
                // The "body" object is also kept as a raw JSON string beside the parsed entity;
                // getString throws if "body" is missing.
                SharedPrefUtil.open(SharedPrefUtil.NAME).putString("jsUserInfo", jsRet.getString("body"))

                view.vWxLoginSuc()
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {
                val jsRet = JSONObject(jsonStr)
                val code = jsRet.getInt("code")
                // Only code 1050 gets the fixed prompt; any other code shows the server's "msg".
                // Either way vWxLoginFail then receives the code and the openid.
                if (code == 1050) {
                    view.doPrompt("未绑定手机")
                } else {
                    view.doPrompt(jsRet.getString("msg"))
                }
                view.vWxLoginFail(code, openid)
            }
        }

        // The observer is complete before the request starts, so no callback is lost.
        mModel.mWxLogin(observer, openid)

    }

    override fun pGetUserInfo(accessToken: String, openid: String) {

        val observer: Observer<ResponseBody> = object : Observer<ResponseBody> {
            override fun onError(e: Throwable) {
                view.onError()
            }

            //返回结果回调
            override fun onNext(t: ResponseBody) {
                // string() consumes the body, which can be read only once.
                var jsonStr = t.string()
                LoggerUtils.e("WXEntryPresenterImpl", "onNext->" + jsonStr)

                // An empty body only shows a prompt: neither onError nor vGetUserInfo is called.
                if (TextUtils.isEmpty(jsonStr)) {
                    view.doPrompt("数据错误")
                    return
                }

                val userInfo = Gson().fromJson(jsonStr, WXUserInfo::class.java)
                view.vGetUserInfo(userInfo)
            }

            // onComplete and onSubscribe do nothing, and no Disposable is kept, so this request
            // cannot be cancelled here.
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }
        }
        mModel.mGetUserInfo(observer, accessToken, openid)
    }

    override fun pAccessToken(url: String, parmsMap: Map<String, String>) {

        val observer: Observer<ResponseBody> = object : Observer<ResponseBody> {
            override fun onError(e: Throwable) {
                view.onError()
            }

            //返回结果回调
            override fun onNext(t: ResponseBody) {
                var jsonStr = t.string()
                // The response carries the access token, so its body is not logged
                LoggerUtils.e("WXEntryPresenterImpl", "onNext")

                if (TextUtils.isEmpty(jsonStr)) {
                    view.doPrompt("数据错误")
                    return
                }

                // An answer without access_token or openid (WeChat's error answer) fails like the
                // request itself.
                val res = JSONObject(jsonStr)
                // For example, a body holding only an error code lacks both keys and ends in
                // onError, not vAccessToken.
                if (!res.has("access_token") || !res.has("openid")) {
                    view.onError()
                    return
                }
                view.vAccessToken(res.getString("access_token"), res.getString("openid"))
            }

            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }
        }
        // The URL and parameters come entirely from the caller.
        mModel.mAccessToken(observer, url, parmsMap)
    }

}

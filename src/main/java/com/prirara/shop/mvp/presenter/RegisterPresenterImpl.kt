/*
 * Handles registration and verification-code requests. Each method builds a CommonObserver and
 * passes it to the model, whose callbacks then drive the view. When registration succeeds, the
 * response JSON is parsed into UserInfoBeen, the user info and token are saved to shared
 * preferences, and only then is vRegister called. Any failure just shows the message through
 * doPrompt.
 */
package com.prirara.shop.mvp.presenter

import com.google.gson.GsonBuilder
import com.dratetix.base.entity.UserInfoBeen
import com.dratetix.base.mvp.BasePresentImpl
import com.dratetix.base.util.NullStringToEmptyAdapterFactory
import com.dratetix.base.util.SharedPrefUtil
import com.prirara.shop.mvp.contract.RegisterContract
import com.prirara.shop.mvp.model.RegisterModelImpl

class RegisterPresenterImpl(view : RegisterContract.View) : BasePresentImpl<RegisterContract.View,RegisterContract.Model>(view),RegisterContract.Presenter{

    /**
     * Built on first access, so the model exists only once pRegister or pCode is first called.
     */
    override val mModel: RegisterContract.Model by lazy {
        RegisterModelImpl()
    }

    override fun pRegister(mobile: String, password: String, code: String) {
        val observer: BasePresentImpl<RegisterContract.View, RegisterContract.Model>.CommonObserver = object : BasePresentImpl<RegisterContract.View, RegisterContract.Model>.CommonObserver() {
            override fun onHandleSuccess(jsonStr: String) {
                val userInfoBeen = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create().fromJson(jsonStr, UserInfoBeen::class.java)
                // Both values go into the same preferences file, with the whole entity under
                // "userInfo" and body.token copied separately under "token". They are written
                // before vRegister, so the view already finds them stored.
                SharedPrefUtil.open(SharedPrefUtil.NAME).putEntity("userInfo",userInfoBeen)
                SharedPrefUtil.open(SharedPrefUtil.NAME).putString("token",userInfoBeen.body.token)
                view.vRegister()
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {
                view.doPrompt(failedMessage)
            }
        }
        // The observer carries the result back, so this call only starts the request.
        mModel.mRegister(observer, mobile, password, code)
    }

    override fun pCode(mobile: String) {
        val observer: CommonObserver = object : CommonObserver() {
            override fun onHandleSuccess(jsonStr: String) {
                view.vCode()
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {
                view.doPrompt(failedMessage)
            }
        }
        mModel.mCode(observer,mobile)
    }
}

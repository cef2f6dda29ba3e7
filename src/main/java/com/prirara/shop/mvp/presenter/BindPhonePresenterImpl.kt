/*
 * Binds a mobile number to an account: pCode asks the lazily created model for a verification
 * code, and pRegister submits the mobile, code and opendId. A successful register parses the JSON
 * into UserInfoBeen and stores it and its token in shared preferences before the view is told.
 * Either request shows the model's failedMessage through doPrompt on failure.
 */
package com.prirara.shop.mvp.presenter

import com.google.gson.GsonBuilder
import com.dratetix.base.entity.UserInfoBeen
import com.dratetix.base.mvp.BasePresentImpl
import com.dratetix.base.util.NullStringToEmptyAdapterFactory
import com.dratetix.base.util.SharedPrefUtil
import com.prirara.shop.mvp.contract.BindPhoneContract
import com.prirara.shop.mvp.model.BindPhoneModelmpl

class BindPhonePresenterImpl(view: BindPhoneContract.View) : BasePresentImpl<BindPhoneContract.View, BindPhoneContract.Model>(view), BindPhoneContract.Presenter {

    override fun pRegister(mobile: String, code: String, opendId: String) {
        val mObserver = object : CommonObserver() {
            override fun onHandleSuccess(jsonStr: String) {
                val mRootBeen = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create().fromJson(jsonStr, UserInfoBeen::class.java)
                SharedPrefUtil.open(SharedPrefUtil.NAME).putEntity("userInfo", mRootBeen)
                // The token is saved after userInfo and before vRegister, so the view can read
                // both once notified; a null body makes !! throw here, leaving userInfo saved but
                // no token and no vRegister.
                SharedPrefUtil.open(SharedPrefUtil.NAME).putString("token", mRootBeen.body!!.token)
                view.vRegister()
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {
                view.doPrompt(failedMessage)
            }
        }
        // The second argument is always null here, and opendId is passed last.
        mModel.mRegister(mObserver, mobile, null, code, opendId)
    }

    override fun pCode(mobile: String) {
        val mObserver = object : CommonObserver() {
            override fun onHandleSuccess(jsonStr: String) {
                view.vCode()
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {
                view.doPrompt(failedMessage)
            }
        }
        mModel.mCode(mObserver, mobile)
    }

    /**
     * The model is created lazily on first access.
     */
    override val mModel: BindPhoneContract.Model by lazy { BindPhoneModelmpl() }
}

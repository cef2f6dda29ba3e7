/*
 * Handles a password reset: pCode asks the lazily created model to send a code to a mobile number,
 * and pForgetPwsd submits the phone, smsCode and new password. Neither reads the response body;
 * success only notifies the view, and failure shows failedMessage through doPrompt.
 */
package com.prirara.shop.mvp.presenter

import com.dratetix.base.mvp.BasePresentImpl
import com.prirara.shop.mvp.contract.ForgetPwsdContract
import com.prirara.shop.mvp.model.ForgetPwsdModelImpl

class ForgetPwsdPresenterImpl(view: ForgetPwsdContract.View) : BasePresentImpl<ForgetPwsdContract.View, ForgetPwsdContract.Model>(view), ForgetPwsdContract.Presenter {

    override fun pForgetPwsd(phone: String, smsCode: String, password: String) {
        val mObserver = object : CommonObserver() {
            override fun onHandleSuccess(jsonStr: String) {
                view.vForgetPwsd()
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {
                view.doPrompt(failedMessage)
            }
        }
        // The three values go to the model as given; nothing here checks them.
        mModel.mForgetPwsd(mObserver, phone, smsCode, password)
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
     * Created on the first read of mModel.
     */
    override val mModel: ForgetPwsdContract.Model by lazy { ForgetPwsdModelImpl() }
}

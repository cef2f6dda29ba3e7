/*
 * Presenter for the phone-change screen: it passes a code request for a given phone number to
 * PhoneModifyModelImpl.
 */
package com.prirara.shop.mvp.presenter

import com.dratetix.base.mvp.BasePresentImpl
import com.prirara.shop.mvp.contract.PhoneModifyContract
import com.prirara.shop.mvp.model.PhoneModifyModelImpl

class PhoneModifyPresenterImpl(view: PhoneModifyContract.View) :
        BasePresentImpl<PhoneModifyContract.View, PhoneModifyContract.Model>(view),
        PhoneModifyContract.Presenter {

    override val mModel: PhoneModifyContract.Model by lazy { PhoneModifyModelImpl() }

    /**
     * Both callbacks are empty, so this call never reports success or failure back to the view.
     */
    override fun pCode(phone: String) {
        mModel.mCode(object : CommonObserver() {
            override fun onHandleSuccess(jsonStr: String) {
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {
            }
        }, phone)
    }

}

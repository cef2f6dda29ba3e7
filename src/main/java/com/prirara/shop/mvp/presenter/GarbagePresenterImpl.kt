/*
 * Presenter that asks the model for a default address and for a garbage request, and reports each
 * result to the view. Each method passes an anonymous CommonObserver to the model. On success, the
 * first method parses the JSON before calling the view. The second only signals the view. Both
 * failure callbacks have empty bodies, so the view gets no call on error.
 */
package com.prirara.shop.mvp.presenter

import com.google.gson.GsonBuilder
import com.dratetix.base.mvp.BasePresentImpl
import com.dratetix.base.util.NullStringToEmptyAdapterFactory
import com.prirara.shop.entity.address.DefultAddressBeen
import com.prirara.shop.mvp.contract.GarbageContract
import com.prirara.shop.mvp.model.GarbageModelmpl

class GarbagePresenterImpl constructor(view: GarbageContract.View) : BasePresentImpl<GarbageContract.View, GarbageContract.Model>(view), GarbageContract.Presenter {
    override fun pDefultAddress() {
        mModel.mDefultAddress(object : CommonObserver() {

            override fun onHandleSuccess(jsonStr: String) {
                // A new Gson is built on every success with NullStringToEmptyAdapterFactory
                // registered, then the whole response is mapped to DefultAddressBeen.
                var been: DefultAddressBeen = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create().fromJson(jsonStr, DefultAddressBeen::class.java)

                view.vDefultAddress(been)
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {
            }
        })
    }

    override fun pGarbage(receiverId: String) {
        mModel.mGarbage(object : CommonObserver() {

            override fun onHandleSuccess(jsonStr: String) {
                // The response text is not read; reaching the success callback is enough to call
                // vFarbage.
                view.vFarbage()
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {
            }
        }, receiverId)
    }

    /**
     * Built on first access and reused after that.
     */
    override val mModel: GarbageContract.Model by lazy {
        GarbageModelmpl()
    }

}

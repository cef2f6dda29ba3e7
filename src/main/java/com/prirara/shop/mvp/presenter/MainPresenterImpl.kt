/*
 * Fetches the current car status and the NM time, and hands each one, parsed, to the view. Both
 * methods follow the same steps. They pass an anonymous CommonObserver to the model. They parse
 * the success JSON with a Gson that registers NullStringToEmptyAdapterFactory, into CarStatusBeen
 * or NMBeen. Then they call the matching view method. The failure callbacks are empty, so the view
 * hears nothing on error.
 */
package com.prirara.shop.mvp.presenter

import com.google.gson.GsonBuilder
import com.dratetix.base.mvp.BasePresentImpl
import com.dratetix.base.util.NullStringToEmptyAdapterFactory
import com.prirara.shop.entity.CarStatusBeen
import com.prirara.shop.entity.NMBeen
import com.prirara.shop.mvp.contract.MainContract
import com.prirara.shop.mvp.model.MainModelImpl

class MainPresenterImpl constructor(view: MainContract.View) : BasePresentImpl<MainContract.View, MainContract.Model>(view), MainContract.Presenter {
    override fun pGetCurrent() {
        mModel.mGetCurrent(object : CommonObserver(){
            override fun onHandleSuccess(jsonStr: String) {
                var been:CarStatusBeen=GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create().fromJson(jsonStr,CarStatusBeen::class.java)

                view.vGetCurrent(been)
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {


            }
        })
    }

    override fun pNMTime() {
        mModel.mNMTime(object : CommonObserver(){
            override fun onHandleSuccess(jsonStr: String) {
                // A fresh Gson is built per response, as in pGetCurrent, but it targets NMBeen.
                var been:NMBeen=GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create().fromJson(jsonStr,NMBeen::class.java)

                view.vNMTime(been)
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {


            }
        })
    }

    /**
     * The main model is created lazily on first use and shared by both requests.
     */
    override val mModel: MainContract.Model by lazy {
        MainModelImpl()
    }
}

/*
 * Presenter for the address list screen: each call builds a one-off CommonObserver, hands it and
 * its argument to the lazily created model, and reports success to the view. Only the list request
 * reads the response, parsing it into AddressBeen. Setting a default and deleting just notify the
 * view.
 */
package com.prirara.shop.mvp.presenter

import com.google.gson.GsonBuilder
import com.dratetix.base.mvp.BasePresentImpl
import com.dratetix.base.util.NullStringToEmptyAdapterFactory
import com.prirara.shop.entity.address.AddressBeen
import com.prirara.shop.mvp.contract.AddressListContract
import com.prirara.shop.mvp.model.AddressListModelImpl

class AddressListPresenterImpl(view: AddressListContract.View) : BasePresentImpl<AddressListContract.View, AddressListContract.Model>(view), AddressListContract.Presenter {

    override fun pAddress(pageNumber: Int) {
        val mObserver = object : CommonObserver() {
            override fun onHandleSuccess(jsonStr: String) {
                // A new Gson is built for every response, with NullStringToEmptyAdapterFactory
                // registered, and the whole JSON body is mapped to AddressBeen before it reaches
                // vAddress.
                view.vAddress(GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create().fromJson(jsonStr, AddressBeen::class.java))
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {

            }
        }
        // pageNumber is forwarded unchanged; nothing here checks its range.
        mModel.mAddressList(mObserver, pageNumber)
    }

    override fun pDefault(id: String) {
        val mObserver = object : CommonObserver() {
            override fun onHandleSuccess(jsonStr: String) {
                // The response body is not read; success alone triggers vDefault.
                view.vDefault()
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {
            }
        }
        mModel.mDefault(mObserver, id)
    }

    override fun pDelete(id: String) {
        val mObserver = object : CommonObserver() {
            override fun onHandleSuccess(jsonStr: String) {
                view.vDelete()
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {

            }
        }
        mModel.mDelete(mObserver, id)
    }

    /**
     * Created on first access, so the model exists only once a request or the base class reads
     * mModel.
     */
    override val mModel: AddressListContract.Model by lazy { AddressListModelImpl() }
}

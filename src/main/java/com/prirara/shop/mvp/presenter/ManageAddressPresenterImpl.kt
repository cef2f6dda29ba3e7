/*
 * Presenter for the address-editing screen: it sends label loading, address creation and address
 * update requests to ManageAddressModelImpl and turns each successful response into a view
 * callback. Label JSON is parsed into TagBeen and passed to vLable. Adding and updating an address
 * both end in vAdd.
 */
package com.prirara.shop.mvp.presenter

import com.google.gson.GsonBuilder
import com.dratetix.base.mvp.BasePresentImpl
import com.dratetix.base.util.NullStringToEmptyAdapterFactory
import com.prirara.shop.entity.TagBeen
import com.prirara.shop.mvp.contract.ManageAddressContract
import com.prirara.shop.mvp.model.ManageAddressModelImpl

class ManageAddressPresenterImpl(view: ManageAddressContract.View) :
        BasePresentImpl<ManageAddressContract.View, ManageAddressContract.Model>(view),
        ManageAddressContract.Presenter {

    /**
     * The model is created lazily, so it is only built when the first request is made.
     */
    override val mModel: ManageAddressContract.Model by lazy { ManageAddressModelImpl() }

    /**
     * A new Gson instance with NullStringToEmptyAdapterFactory registered is built for each
     * successful response, and the whole body is mapped to TagBeen; a failed request calls nothing
     * on the view.
     */
    override fun pGetLable() {
        mModel.mGetLable(object : CommonObserver() {
            override fun onHandleSuccess(jsonStr: String) {
                //加载数据
                view.vLable(GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create().fromJson(jsonStr, TagBeen::class.java))
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {
            }
        })
    }

    /**
     * Takes the same fields as pAdd plus the address id, and passes them to mUpdate after the
     * observer in the same order. Success reuses vAdd, so the view gets the same callback for an
     * update as for a new address.
     */
    override fun pUpdate(id: String, consignee: String, phone: String, address: String, areaId: String, isDefault: Boolean, labelName: String?, labelId: Int?) {
        mModel.mUpdate(object : CommonObserver() {
            override fun onHandleSuccess(jsonStr: String) {
                view.vAdd()
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {
            }
        }, id, consignee, phone, address, areaId, isDefault, labelName, labelId)
    }

    /**
     * labelName and labelId may be null and are passed on unchanged. The response body is ignored
     * on success.
     */
    override fun pAdd(consignee: String, phone: String, address: String, areaId: String, isDefault: Boolean, labelName: String?, labelId: Int?) {
        mModel.mAdd(object : CommonObserver() {
            override fun onHandleSuccess(jsonStr: String) {
                view.vAdd()
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {
            }
        }, consignee, phone, address, areaId, isDefault, labelName, labelId)
    }

}

/*
 * Contract for creating and editing an address and for loading address labels. Model calls send
 * the address fields and pass the raw ResponseBody to an RxJava Observer, and Presenter methods
 * repeat the same parameter lists without the observer. Add and update only signal completion,
 * while the label fetch returns a TagBeen.
 */
package com.prirara.shop.mvp.contract

import com.dratetix.base.mvp.BaseContract
import com.prirara.shop.entity.TagBeen
import io.reactivex.Observer
import okhttp3.ResponseBody

interface ManageAddressContract {

    interface Model : BaseContract.BaseModel {

        /**
         * labelName and labelId are nullable, so an address can be sent with no label.
         */
        fun mAdd(observer: Observer<ResponseBody>,
                 consignee: String,
                 phone: String,
                 address: String,
                 areaId: String,
                 isDefault: Boolean,
                 labelName: String?,
                 labelId: Int?)

        /**
         * Takes the same fields as mAdd, plus the id of the address being changed.
         */
        fun mUpdate(observer: Observer<ResponseBody>, id: String, consignee: String,
                    phone: String,address: String,areaId: String, isDefault: Boolean,
                    labelName: String?,
                    labelId: Int?)

        fun mGetLable(observer: Observer<ResponseBody>)
    }

    interface View : BaseContract.BaseView {
        fun vAdd()
        fun vUpdate()
        fun vLable(tabBeen: TagBeen)
    }


    interface Presenter : BaseContract.BasePresenter {

        fun pAdd(consignee: String,
                 phone: String,
                 address: String,
                 areaId: String,
                 isDefault: Boolean,
                 labelName: String?,
                 labelId: Int?)

        fun pUpdate(id: String, consignee: String,
                    phone: String,address: String,areaId: String, isDefault: Boolean,
                    labelName: String?,
                    labelId: Int?)

        fun pGetLable()

    }

}

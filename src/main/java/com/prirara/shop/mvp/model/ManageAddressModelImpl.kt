/*
 * Fetches the available address labels, and saves a new address or updates an existing one. Each
 * request goes through the shared service with the caller's observer to the inherited doNet.
 */
package com.prirara.shop.mvp.model

import com.dratetix.base.mvp.BaseModelImpl
import com.dratetix.base.net.CommonRtMannager
import com.prirara.shop.mvp.contract.ManageAddressContract
import io.reactivex.Observer
import okhttp3.ResponseBody

class ManageAddressModelImpl : BaseModelImpl(),ManageAddressContract.Model {

    override fun mGetLable(observer: Observer<ResponseBody>) {
        doNet(observer, CommonRtMannager.instance.service.getLable())
    }

    /**
     * Takes the same fields as mAdd plus a leading id that picks the address to change. labelName
     * and labelId may be null and are forwarded as they are.
     */
    override fun mUpdate(observer: Observer<ResponseBody>, id: String, consignee: String, phone: String, address: String, areaId: String, isDefault: Boolean, labelName: String?, labelId: Int?) {
        doNet(observer,CommonRtMannager.instance.service.updateAddress(id,consignee,phone,address,areaId,isDefault,labelName,labelId))
    }

    /**
     * Argument order must match saveAddress exactly, because several fields share the String type
     * and a swap would still compile.
     */
    override fun mAdd(observer: Observer<ResponseBody>, consignee: String, phone: String, address: String, areaId: String, isDefault: Boolean, labelName: String?, labelId: Int?) {
        doNet(observer,CommonRtMannager.instance.service.saveAddress(consignee,phone,address,areaId,isDefault,labelName,labelId))
    }
}

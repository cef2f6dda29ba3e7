/*
 * Forwards the address-list screen's actions to the shared network service: delete an address,
 * mark one as default, and fetch a page of addresses. Each call hands the caller's observer and
 * the request to the inherited doNet, and no state is kept between calls.
 */
package com.prirara.shop.mvp.model

import com.dratetix.base.mvp.BaseModelImpl
import com.dratetix.base.net.CommonRtMannager
import com.prirara.shop.mvp.contract.AddressListContract
import io.reactivex.Observer
import okhttp3.ResponseBody

class AddressListModelImpl : BaseModelImpl(), AddressListContract.Model {
    override fun mDelete(observer: Observer<ResponseBody>, id: String) {
        doNet(observer, CommonRtMannager.instance.service.delete(id))
    }

    override fun mDefault(observer: Observer<ResponseBody>, id: String) {
        doNet(observer, CommonRtMannager.instance.service.default_(id))
    }

    override fun mAddressList(observer: Observer<ResponseBody>, pageNumber: Int) {
        // pageNumber is passed through unchecked, so the paging range is left to the caller and
        // the server.
        doNet(observer, CommonRtMannager.instance.service.addressList(pageNumber))
    }

}

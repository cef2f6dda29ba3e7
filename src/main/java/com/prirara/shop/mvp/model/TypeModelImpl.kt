/*
 * Loads the root categories, pages through a category's list, and adds an item to the cart, each
 * sent through the shared service to the inherited doNet.
 */
package com.prirara.shop.mvp.model

import com.dratetix.base.mvp.BaseModelImpl
import com.dratetix.base.net.CommonRtMannager
import com.prirara.shop.mvp.contract.TypeContract
import io.reactivex.Observer
import okhttp3.ResponseBody

class TypeModelImpl: BaseModelImpl(), TypeContract.Model {
    /**
     * id is a String here, while mList takes an Int id, so callers must convert between the two.
     */
    override fun mAddCar(observer: Observer<ResponseBody>, id: String) {
        doNet(observer, CommonRtMannager.instance.service.addCar(id))
    }

    /**
     * Both id and pageNumber are forwarded unchecked.
     */
    override fun mList(observer: Observer<ResponseBody>, id: Int, pageNumber: Int) {
        doNet(observer,CommonRtMannager.instance.service.list(id,pageNumber))
    }

    override fun mRoot(observer: Observer<ResponseBody>) {
        doNet(observer, CommonRtMannager.instance.service.root())
    }
}

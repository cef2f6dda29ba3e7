/*
 * Presenter for SetContract that only supplies a lazily built SetModelImpl and adds no methods of
 * its own.
 */
package com.prirara.shop.mvp.presenter

import com.dratetix.base.mvp.BasePresentImpl
import com.prirara.shop.mvp.contract.SetContract
import com.prirara.shop.mvp.model.SetModelImpl

class SetPresenterImpl (view: SetContract.View) : BasePresentImpl<SetContract.View,SetContract.Model>(view), SetContract.Presenter {

    override val mModel: SetContract.Model by lazy {
        SetModelImpl()
    }


}

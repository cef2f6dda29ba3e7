/*
 * Links the edit view to an EditModelImpl, created on first access, and declares no requests of
 * its own.
 */
package com.prirara.shop.mvp.presenter

import com.dratetix.base.mvp.BasePresentImpl
import com.prirara.shop.mvp.contract.EditContract
import com.prirara.shop.mvp.model.EditModelImpl

class EditPresenterImpl(view: EditContract.View) : BasePresentImpl<EditContract.View, EditContract.Model>(view), EditContract.Presenter {

    override val mModel: EditContract.Model by lazy { EditModelImpl() }
}

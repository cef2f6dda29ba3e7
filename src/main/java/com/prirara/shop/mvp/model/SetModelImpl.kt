package com.prirara.shop.mvp.model

import com.dratetix.base.mvp.BaseModelImpl
import com.prirara.shop.mvp.contract.SetContract

/**
 * Model for the settings screen that adds nothing beyond BaseModelImpl.
 */
class SetModelImpl : BaseModelImpl(), SetContract.Model {

}

/*
 * Model for the edit screen that adds no requests of its own beyond what BaseModelImpl provides.
 */
package com.prirara.shop.mvp.model

import com.dratetix.base.mvp.BaseModelImpl
import com.prirara.shop.mvp.contract.EditContract

class EditModelImpl:BaseModelImpl(),EditContract.Model {
}

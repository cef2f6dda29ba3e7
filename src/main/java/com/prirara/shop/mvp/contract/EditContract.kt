/*
 * Declares empty Model, View and Presenter roles that extend the BaseContract bases and add no
 * methods.
 */
package com.prirara.shop.mvp.contract

import com.dratetix.base.mvp.BaseContract

interface EditContract {

    interface Model : BaseContract.BaseModel {
    }

    interface View : BaseContract.BaseView {

    }


    interface Presenter : BaseContract.BasePresenter {

    }

}

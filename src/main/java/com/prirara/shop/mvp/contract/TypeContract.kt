/*
 * Contract with three calls: a root fetch, a paged list by Int id, and mAddCar by String id. Model
 * calls pass the raw ResponseBody to an RxJava Observer, and the View gets a TypeBeen, a
 * TypeGoodsBeen or a bare signal.
 */
package com.prirara.shop.mvp.contract

import com.dratetix.base.mvp.BaseContract
import com.prirara.shop.entity.type.TypeBeen
import com.prirara.shop.entity.type.TypeGoodsBeen
import io.reactivex.Observer
import okhttp3.ResponseBody

interface TypeContract {
    interface Model : BaseContract.BaseModel {
        fun mAddCar(observer: Observer<ResponseBody>, id:String)
        /**
         * The id here is an Int, while mAddCar takes its id as a String.
         */
        fun mList(observer: Observer<ResponseBody>, id:Int, pageNumber:Int)
        fun mRoot(observer: Observer<ResponseBody>)
    }

    interface View : BaseContract.BaseView {
        fun vAddCar()
        fun vList(typeGoodsBeen: TypeGoodsBeen)
        fun vRoot(typeBeen: TypeBeen)
    }

    interface Presenter : BaseContract.BasePresenter {
        fun pAddCar(id:String)
        fun pList(id:Int, pageNumber:Int)
        fun pRoot()
    }
}

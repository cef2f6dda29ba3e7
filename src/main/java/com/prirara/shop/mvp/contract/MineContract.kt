/*
 * Contract for a single statistics fetch: mCounts passes the raw ResponseBody to an RxJava
 * Observer, and the View receives the result as CountsBeen.
 */
package com.prirara.shop.mvp.contract

import com.dratetix.base.mvp.BaseContract
import com.prirara.shop.entity.mine.CountsBeen
import io.reactivex.Observer
import okhttp3.ResponseBody

/**
 * 我的
 */
interface MineContract {

    interface Model : BaseContract.BaseModel {
        //获取统计数量
        fun mCounts(observer: Observer<ResponseBody>)
    }

    interface View : BaseContract.BaseView {
        //获取统计数量
        fun vCounts(countsBeen: CountsBeen)
    }


    interface Presenter : BaseContract.BasePresenter {
        //获取统计数量
        fun pCounts()
    }

}

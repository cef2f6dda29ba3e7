/*
 * Declares the shared MVP contracts. The view shows loading, empty, error, content and login
 * states, prompts and refresh ends. The presenter can detach. The model runs network observables
 * and image uploads, and each result goes as a raw ResponseBody to an Observer.
 */
package com.dratetix.base.mvp

import com.dratetix.base.entity.ImgBeen
import io.reactivex.Observable
import io.reactivex.Observer
import okhttp3.ResponseBody

interface BaseContract {
    interface BaseView {

        fun showLoading()

        fun showEmpty()

        fun hideLoadingView()

        fun showNetWork()

        fun shoError()

        fun showContent()

        fun notLogged()

        fun onError()

        fun showLoadDialog(msg: String, delayTime: Long = 1000)

        fun doPrompt(msg: String)

        fun stopRefresh(refreshSuccess: Boolean, hasMoreData: Boolean = true)

    }

    interface BasePresenter {
        fun detachView()
    }

    interface BaseModel {

        /**
         * The caller builds the Observable and the model only subscribes it with the given
         * observer.
         */
        fun doNet(observer: Observer<ResponseBody>, observable: Observable<ResponseBody>)

        fun upLoadImgs(observer: Observer<ResponseBody>, imgList: MutableList<ImgBeen>)

        fun upLoadImg(observer: Observer<ResponseBody>, path: String)
    }
}

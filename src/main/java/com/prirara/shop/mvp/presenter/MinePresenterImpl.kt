/*
 * Presenter for the profile screen: it asks MineModelImpl for counts and hands the parsed
 * CountsBeen to the view through vCounts.
 */
package com.prirara.shop.mvp.presenter

import com.google.gson.GsonBuilder
import com.dratetix.base.mvp.BasePresentImpl
import com.dratetix.base.util.NullStringToEmptyAdapterFactory
import com.prirara.shop.entity.mine.CountsBeen
import com.prirara.shop.mvp.contract.MineContract
import com.prirara.shop.mvp.model.MineModelImpl

class MinePresenterImpl(view: MineContract.View) :
        BasePresentImpl<MineContract.View, MineContract.Model>(view),
        MineContract.Presenter {

    override val mModel: MineContract.Model by lazy { MineModelImpl() }

    /**
     * Each success builds a Gson with NullStringToEmptyAdapterFactory registered and maps the
     * whole JSON body to CountsBeen. A failed request calls nothing on the view.
     */
    override fun pCounts() {
        mModel.mCounts(object : CommonObserver() {
            override fun onHandleSuccess(jsonStr: String) {
                //加载数据
                view.vCounts(GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create().fromJson(jsonStr, CountsBeen::class.java))
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {
            }
        })
    }

}

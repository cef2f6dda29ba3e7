/*
 * Handles three requests through TypeModelImpl, each with its own CommonObserver: root type data,
 * a goods list for an id and page, and pAddCar. For root and list, a successful body is parsed
 * with Gson and NullStringToEmptyAdapterFactory into TypeBeen or TypeGoodsBeen and handed straight
 * to the view. The list and add failures show the message; the add failure also checks the
 * response code to signal a missing login.
 */
package com.prirara.shop.mvp.presenter

import com.google.gson.GsonBuilder
import com.dratetix.base.mvp.BasePresentImpl
import com.dratetix.base.util.NullStringToEmptyAdapterFactory
import com.prirara.shop.entity.type.TypeBeen
import com.prirara.shop.entity.type.TypeGoodsBeen
import com.prirara.shop.mvp.contract.TypeContract
import com.prirara.shop.mvp.model.TypeModelImpl
import org.json.JSONObject

class TypePresenterImpl(view : TypeContract.View) : BasePresentImpl<TypeContract.View,TypeContract.Model>(view), TypeContract.Presenter {

    override val mModel : TypeContract.Model by lazy {
        TypeModelImpl()
    }

    override fun pRoot() {
        val observer = object : CommonObserver() {
            override fun onHandleSuccess(jsonStr: String) {
                val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create().fromJson(jsonStr, TypeBeen::class.java)
                view.vRoot(bean)
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {

            }

        }
        mModel.mRoot(observer)

    }

    override fun pList(id: Int, pageNumber: Int) {
        val observer = object : CommonObserver() {

            override fun onHandleSuccess(jsonStr: String) {
                val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create().fromJson(jsonStr, TypeGoodsBeen::class.java)
                view.vList(bean)
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {
                view.doPrompt(failedMessage)
                // Of all the failure handlers here, only a failed page load also calls
                // stopRefresh, with both flags false.
                view.stopRefresh(false, false)
            }
        }
        // id and pageNumber are passed through unchanged, and no page state is kept here, so the
        // caller chooses which page comes next.
        mModel.mList(observer,id,pageNumber)
    }

    override fun pAddCar(id: String) {
        val observer = object : CommonObserver() {
            override fun onHandleSuccess(jsonStr: String) {
                view.vAddCar()
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {
                view.doPrompt(failedMessage)
                // code 1010 means the user is not logged in
                if(JSONObject(jsonStr).getInt("code") == 1010){
                    view.notLogged()
                }
            }
        }
        // Here the id is a String, while pList takes an Int id.
        mModel.mAddCar(observer,id)
    }

}

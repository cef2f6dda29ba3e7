/*
 * Logs a user in through the model and stores the result before telling the view. On success the
 * JSON is parsed into UserInfoBeen. The entity, its token and the raw body text are each written
 * to the SharedPrefUtil store opened by NAME. Only after those writes does vLogin run. On failure
 * the failure message is passed to doPrompt.
 */
package com.prirara.shop.mvp.presenter

import com.google.gson.GsonBuilder
import com.dratetix.base.entity.UserInfoBeen
import com.dratetix.base.mvp.BasePresentImpl
import com.dratetix.base.util.NullStringToEmptyAdapterFactory
import com.dratetix.base.util.SharedPrefUtil
import com.prirara.shop.mvp.contract.LoginContract
import com.prirara.shop.mvp.model.LoginModelImpl
import org.json.JSONObject

class LoginPresenterImpl constructor(view: LoginContract.View) : BasePresentImpl<LoginContract.View,LoginContract.Model>(view), LoginContract.Presenter {
    override fun pLogin(username: String, password: String) {

        mModel.mLogin(object : CommonObserver(){
            override fun onHandleSuccess(jsonStr: String) {
                // Gson with the null-string factory maps the full response to UserInfoBeen.
                var been:UserInfoBeen=GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create().fromJson(jsonStr,UserInfoBeen::class.java)
                SharedPrefUtil.open(SharedPrefUtil.NAME).putEntity("userInfo",been)
                SharedPrefUtil.open(SharedPrefUtil.NAME).putString("token",been.body.token)
                // The response is parsed a second time with JSONObject so the body can be stored
                // as raw JSON text. getString throws JSONException if there is no body key.
                val jsonObject = JSONObject(jsonStr)
                SharedPrefUtil.open(SharedPrefUtil.NAME).putString("jsUserInfo",jsonObject.getString("body"))
                // Runs after all three writes, so the view can read the stored values.
                view.vLogin()
            }

            override fun onHandleFailed(jsonStr: String, failedMessage: String) {
                // Here, unlike the other presenters in these files, a failure reaches the user as
                // a prompt.
                view.doPrompt(failedMessage)
            }
        },username, password)
    }

    /**
     * The login model is created on first access and kept.
     */
    override val mModel: LoginContract.Model by lazy {
        LoginModelImpl()
    }
}

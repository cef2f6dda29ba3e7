/*
 * Sends the username and password login request through the shared service to the inherited doNet.
 */
package com.prirara.shop.mvp.model

import com.dratetix.base.mvp.BaseModelImpl
import com.dratetix.base.net.CommonRtMannager
import com.prirara.shop.mvp.contract.LoginContract
import io.reactivex.Observer
import okhttp3.ResponseBody

class LoginModelImpl : BaseModelImpl(), LoginContract.Model {

    /**
     * The credentials go to the service in the order username, then password.
     */
    override fun mLogin(observer: Observer<ResponseBody>, username: String, password: String) {
        doNet(observer,CommonRtMannager.instance.service.login(username,password))
    }

}

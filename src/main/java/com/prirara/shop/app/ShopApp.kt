/*
 * Application entry point that sets up the app's services on start. It points the API and image
 * network managers at default base addresses and lets DomainLauncher swap both at runtime. It also
 * installs a Logger adapter that prints nothing, initialises shared preferences and starts the X5
 * WebView environment. Whichever of the defaults or the domain callback ran last decides where
 * requests go.
 */
package com.prirara.shop.app

import android.support.multidex.MultiDexApplication

import com.ins.domain.launcher.DomainLauncher
import com.dratetix.base.net.CommonRtMannager
import com.dratetix.base.net.ImgRtMannager
import com.dratetix.base.util.SharedPrefUtil
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.tencent.smtt.sdk.QbSdk

class ShopApp : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        // Defaults are set before the launcher callback is registered, so requests have a base
        // address even if no domain is ever picked; a later callback overrides them.
        initSetting()
        initLauncher()
        initLoggerConfig()
        SharedPrefUtil.init(applicationContext)
        initX5WebView()
    }

    //初始化设置
    private fun initSetting() {
        CommonRtMannager.init("http://203.0.113.8:8088/shop/api/")
        ImgRtMannager.init("http://203.0.113.8:5888/")
    }

    private fun initLauncher(){
        DomainLauncher.getInstance()
                .setSettingChangeCallback(object : DomainLauncher.SettingChangeCallback{
            override fun onDomainChange(domain: String?) {
                CommonRtMannager.init("http://$domain/shop/api/")
            }

            override fun onDomainResChange(domainRes: String?) {
                // Unlike the API base, the image base has no path after the host.
                ImgRtMannager.init("http://$domainRes/")
            }

        })
        DomainLauncher.getInstance()
                .addDomain("192.168.1.253:8080", "（开发服务器-张三）")
                .addDomain("192.168.1.123:8081", "(开发服务器-李四)")
                .addDomain("192.168.1.110:8188", "(110测试服务器)")//测试服
                .addDomain("192.168.1.41:8081", "(前端-王五)")//前端
                .addDomain("203.0.113.8:8088", "(正式服务器)")//正
                .addDomain("192.168.1.31:8080", "(赵六)")

    }

    /**
     * logger初始化配置
     */
    private fun initLoggerConfig() {
        val formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // (Optional) Whether to show thread info or not.
                .methodCount(0)         // (Optional) How many method line to show.
                .methodOffset(10)        // (Optional) Hides internal method calls up to offset.
                .tag("Shop")   // (Optional) Global tag for every log.
                .build()
        //禁用Logger
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy){
            // Returning false for every priority and tag means this adapter never prints, so the
            // format strategy above has no visible effect.
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })
    }

    /**
     * 初始化X5 WebView
     */
    private fun initX5WebView() {
        QbSdk.initX5Environment(applicationContext, object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(p0: Boolean) {
            }

            override fun onCoreInitFinished() {
            }

        })
    }
}

/*
 * Shows a shop web page in an X5 web view and acts as the JavaScript bridge's callback target. The
 * page URL comes from the "url" fragment argument and is loaded once, only after the view exists
 * and the fragment is visible to the user. NativeInterface is registered with the web view as
 * "AndroidNative", so page scripts reach the JSCallBack overrides here through it. Links that
 * AppUtil.dealWithUrl rewrites open in a separate WebX5Activity, and the back key first steps back
 * through the web history.
 */
package com.prirara.shop.ui.fragment

import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.ikidou.fragmentBackHandler.FragmentBackHandler
import com.dratetix.base.entity.EventBean
import com.dratetix.base.util.LoggerUtils
import com.prirara.shop.JSCallBack
import com.prirara.shop.NativeInterface
import com.prirara.shop.R
import com.prirara.shop.entity.CarStatusTwoBeen
import com.prirara.shop.ui.activity.LoginActivity
import com.prirara.shop.ui.activity.MainActivity
import com.prirara.shop.ui.activity.WebX5Activity
import com.prirara.shop.util.AppUtil
import com.prirara.shop.widget.X5WebView
import com.menglevip.mengle.utils.StatusBarUtil
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import kotlinx.android.synthetic.main.fragment_web_shop.*

import org.greenrobot.eventbus.EventBus

class ShopFragment : Fragment(), FragmentBackHandler, JSCallBack {

    /**
     * Set in onViewCreated. Together with userVisibleHint and hasLoadData, it gates the one-time
     * page load.
     */
    private var isViewPrepare = false

    /**
     * Becomes true after the first load, so later visibility changes do not load the page again.
     */
    private var hasLoadData = false

    /**
     * Created on first use, which is the registration in onViewCreated. It is built with this
     * fragment as its callback.
     */
    private val nativeInterface by lazy { NativeInterface(this) }

    /**
     * Stays empty until lazyLoadDataIfPrepared reads the argument. onBackPressed compares the
     * current page against it.
     */
    private var url:String = ""

    companion object {
        fun newInstance(url: String): X5WebFragment {
            val fragment = X5WebFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * js调用app代码实现
     *
     */
    override fun getUserInfo(): String {
        return AppUtil.getUserInfo()
    }

    override fun weixinPayment(params: String) {
        super.weixinPayment(params)
    }

    override fun refreshWebView() {
        // Reloads whatever page is currently shown, which is not necessarily the starting url.
        mX5WebView.reload()
    }

    override fun getDistance() {
        super.getDistance()
    }

    override fun selectNativeShoppingCart() {
        // Opens MainActivity, then posts the cart event on the default EventBus for its
        // subscribers.
        MainActivity.startThis(context!!)
        EventBus.getDefault().post(EventBean(EventBean.EVENT_TO_SHAOPCAR))
    }

    override fun popToRootViewController() {
        super.popToRootViewController()
    }

    override fun showLogin() {
        // Starts the login screen with request code 11.
        LoginActivity.startThis(this.context!!, 11)
    }

    override fun rubbishDelete() {
        super.rubbishDelete()
    }

    override fun nightMarket() {
        super.nightMarket()
    }

    override fun selectHomePage() {
        EventBus.getDefault().post(EventBean(EventBean.EVENT_TO_HOME))
        MainActivity.startThis(context!!)
    }

    override fun deviceBack(isBack: Boolean) {
        super.deviceBack(isBack)
    }

    /**
     * 修改购物车数量
     * @param carStatusTwoBeen CarStatusTwoBeen
     */
    override fun changeCartNumber(carStatusTwoBeen: CarStatusTwoBeen) {
        super.changeCartNumber(carStatusTwoBeen)
    }

    /**
     * 商品分类页面跳转
     * @param parms String
     */
    override fun lookClassify(parms: String) {
        super.lookClassify(parms)
    }

    override fun goBack() {
        // Finishes the hosting activity, not just this fragment.
        activity!!.finish()
    }

    override fun goBack(url: String) {
        super.goBack(url)
    }

    override fun alipayPayment(params: String) {
        super.alipayPayment(params)
    }

    /**
     * @param code String
     */
    override fun transferAlipayPaymentJS(code: String) {
        super.transferAlipayPaymentJS(code)
    }

    /**
     * 是否拦截
     * @return Boolean  false:不拦截自己处理，true:拦截
     */
    override fun onBackPressed(): Boolean {
        // Steps the web view back one page, then reads its url. It returns true (back handled
        // here) while that url differs from the starting url, and false once they match, so the
        // back press falls through to the host.
        mX5WebView.goBack()
        return mX5WebView.url != url
    }

    /**
     * 可见时加载网页数据
     * @param isVisibleToUser Boolean
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Pagers can call this before the view exists. The isViewPrepare check inside the loader
        // covers that case.
        if (isVisibleToUser) {
            lazyLoadDataIfPrepared()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_shop, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sizes the status-bar placeholder view to the device's status bar.
        StatusBarUtil.setHeight(context!!,mineStatusBar)
        isViewPrepare = true
        initHardwareAccelerate()
        mX5WebView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(p0: WebView?, url: String?): Boolean {
                // A non-null result opens that URL in a new WebX5Activity and returns true, so
                // this web view does not navigate. A null result returns false and the page loads
                // here as usual.
                val dealtUrl=AppUtil.dealWithUrl(url)
                if(dealtUrl != null){
                    WebX5Activity.startThis(context!!,dealtUrl)
                    return true
                } else {
                    return false
                }
            }
            override fun onPageFinished(p0: WebView?, p1: String?) {
                super.onPageFinished(p0, p1)
            }
        })
        mX5WebView.setWebChromeClient(object : WebChromeClient() {

            override fun onJsAlert(p0: WebView?, p1: String?, p2: String?, p3: JsResult?): Boolean {
                return super.onJsAlert(p0, p1, p2, p3);
            }
        })
        // Page scripts call the bridge methods through the name "AndroidNative".
        mX5WebView.addJavascriptInterface(nativeInterface,"AndroidNative")
        // Covers a fragment that is already visible when its view is created.
        lazyLoadDataIfPrepared()
    }

    /**
     * 加载网页数据
     */
    private fun lazyLoadDataIfPrepared() {
        // All three conditions must hold. For example, if the hint turns true before the view
        // exists, nothing loads until onViewCreated calls this again.
        if (userVisibleHint && isViewPrepare&&!hasLoadData) {
            // The !! throws if the "url" argument is absent.
            url =  arguments?.getString("url")!!
            mX5WebView.loadUrl(url)
            mX5WebView.addJavascriptInterface(nativeInterface,"AndroidNative")
            hasLoadData = true
        }
    }

    /**
     * 硬件加速
     */
    private fun initHardwareAccelerate() {
        try {
            // Sets the flag on the whole hosting window, not only on this web view. Any exception
            // is printed and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                activity
                    ?.window
                    ?.setFlags(
                        android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    override fun onResume() {
        // On every resume, this calls the page's viewDidAppear function. Its return value is only
        // logged.
        mX5WebView.evaluateJavascript("javascript:viewDidAppear()", object : ValueCallback<String> {
            override fun onReceiveValue(value: String?) {
                LoggerUtils.e("LSQ", "LSQ")
            }
        })
        super.onResume()
        LoggerUtils.e("LSQ","LSQ------")
    }

    override fun onDestroy() {
        if (mX5WebView != null) {
            // Releases the web view before the fragment is destroyed.
            mX5WebView.destroy()
        }
        super.onDestroy()
    }
}

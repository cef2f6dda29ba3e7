package com.prirara.shop

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

import com.dratetix.base.util.LoggerUtils
import com.google.gson.Gson
import com.prirara.shop.entity.CarStatusTwoBeen

import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * The object a web page sees as "AndroidNative". Each method has the name of the JSCallBack method
 * it hands on to.
 *
 * The page calls these on the WebView's bridge thread, but the callbacks touch views and start
 * screens, so each call is posted to the main thread. A string the page leaves out arrives as
 * null and is handed on as "". getUserInfo has to answer the page at once:
 * it is run on the main thread too and its value waited for.
 */
class NativeInterface(private val callback: JSCallBack) {

    companion object {
        private const val TAG = "NativeInterface"

        /**
         * How long getUserInfo waits for the main thread before answering with an empty string.
         */
        private const val USER_INFO_TIMEOUT_MS = 3000L
    }

    private val handler: Handler = Handler(Looper.getMainLooper())

    private fun post(action: () -> Unit) {
        handler.post { action() }
    }

    @JavascriptInterface
    fun getUserInfo(): String {
        // Already on the main thread (e.g. called from app code): answer directly, waiting for
        // the main thread here would block it for good.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return callback.getUserInfo()
        }
        val task = FutureTask<String> { callback.getUserInfo() }
        handler.post(task)
        return try {
            task.get(USER_INFO_TIMEOUT_MS, TimeUnit.MILLISECONDS) ?: ""
        } catch (e: Exception) {
            task.cancel(false)
            LoggerUtils.e(TAG, "getUserInfo->${e.message}")
            ""
        }
    }

    @JavascriptInterface
    fun refreshWebView() = post { callback.refreshWebView() }

    @JavascriptInterface
    fun selectNativeShoppingCart() = post { callback.selectNativeShoppingCart() }

    @JavascriptInterface
    fun showLogin() = post { callback.showLogin() }

    @JavascriptInterface
    fun selectHomePage() = post { callback.selectHomePage() }

    @JavascriptInterface
    fun goBack() = post { callback.goBack() }

    @JavascriptInterface
    fun goBack(url: String?) = post { callback.goBack(url ?: "") }

    @JavascriptInterface
    fun weixinPayment(params: String?) = post { callback.weixinPayment(params ?: "") }

    @JavascriptInterface
    fun alipayPayment(params: String?) = post { callback.alipayPayment(params ?: "") }

    @JavascriptInterface
    fun transferAlipayPaymentJS(code: String?) = post { callback.transferAlipayPaymentJS(code ?: "") }

    @JavascriptInterface
    fun getDistance() = post { callback.getDistance() }

    @JavascriptInterface
    fun popToRootViewController() = post { callback.popToRootViewController() }

    @JavascriptInterface
    fun rubbishDelete() = post { callback.rubbishDelete() }

    @JavascriptInterface
    fun nightMarket() = post { callback.nightMarket() }

    @JavascriptInterface
    fun deviceBack(isBack: Boolean) = post { callback.deviceBack(isBack) }

    /**
     * @param json the change as JSON, {"status":1,"quntity":2}; an answer that can't be read is
     * logged and dropped.
     */
    @JavascriptInterface
    fun changeCartNumber(json: String?) {
        if (json.isNullOrEmpty()) return
        val bean: CarStatusTwoBeen? = try {
            Gson().fromJson(json, CarStatusTwoBeen::class.java)
        } catch (e: Exception) {
            LoggerUtils.e(TAG, "changeCartNumber->${e.message}")
            null
        }
        if (bean != null) {
            post { callback.changeCartNumber(bean) }
        }
    }

    @JavascriptInterface
    fun lookClassify(parms: String?) = post { callback.lookClassify(parms ?: "") }
}

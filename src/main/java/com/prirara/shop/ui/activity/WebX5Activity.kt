/*
 * Hosts a Tencent X5 web page, taken from the "url" extra, and acts as the native side of that
 * page. The page calls this activity through NativeInterface, exposed as "AndroidNative", and the
 * activity replies by running page JavaScript functions. An Alipay payment runs on a worker
 * thread, and its result comes back through mHandler to transferAlipayPaymentJS. A WeChat payment
 * is sent through IWXAPI, and its success comes back as an EventBus event. Navigation requests
 * post EventBus events and open MainActivity, and distance requests get location permission before
 * starting a one-shot AMap fix.
 */
package com.prirara.shop.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.dratetix.base.entity.EventBean
import com.dratetix.base.ui.BaseActivity
import com.dratetix.base.util.LoggerUtils
import com.prirara.shop.JSCallBack
import com.prirara.shop.NativeInterface
import com.prirara.shop.R
import com.prirara.shop.entity.CarStatusTwoBeen
import com.prirara.shop.ui.dialog.LoadingDialog
import com.prirara.shop.util.AppUtil
import com.prirara.shop.util.PayResult
import com.prirara.shop.util.PerUtils
import com.prirara.shop.widget.X5WebView
import com.prirara.shop.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.yanzhenjie.permission.AndPermission
import es.dmoral.toasty.Toasty
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class WebX5Activity : BaseActivity(), AMapLocationListener,
    JSCallBack {

    companion object {
        /**
         * The raw url goes in the "url" extra, which initView reads and passes through
         * AppUtil.dealWithUrl. shouldOverrideUrlLoading also calls this, so each followed link
         * opens in its own new instance.
         */
        fun startThis(context: Context, url: String) {
            val intent = Intent(context.applicationContext, WebX5Activity::class.java)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    /**
     * payV2 waits until the Alipay flow ends, so it runs on a new thread. Its result map is sent
     * as message what = 1 to mHandler, which hands it back on the main thread.
     */
    override fun alipayPayment(params: String) {
        LoggerUtils.e("LLSSQQ", "PARMS->" + params)
        val runnable = Runnable {
            val alipay = PayTask(this)
            val result: Map<String, String> = alipay.payV2(params, true)
            val msg = Message()
            msg.what = 1
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        Thread(runnable).start()
    }

    override fun transferAlipayPaymentJS(code: String) {

    }

    /**
     * Events arrive only after registEventBus in initView. EVENT_PAY_SUC, posted for example by
     * popToRootViewController, closes every registered instance. EVENT_PAY_WX_SUC tells the page
     * that the WeChat payment succeeded, with argument 0.
     */
    override fun onCommonEvent(event: EventBean) {
        when (event.event) {
            EventBean.EVENT_PAY_SUC -> {
                finish()
            }
            EventBean.EVENT_PAY_WX_SUC -> {
                findViewById<X5WebView>(R.id.mX5WebView).loadUrl("javascript:transferWxpayPaymentJS(0)")
            }
        }
    }

    private val nativeInterface: NativeInterface by lazy {
        NativeInterface(this)
    }

    /**
     * Set by the page through deviceBack, and read in onBackPressed to decide whether back also
     * returns to MainActivity.
     */
    private var isBackTag: Boolean = false
    /**
     * Counts onResume calls so that the first display does not trigger viewDidAppear.
     */
    private var resumeCount: Int = 0
    /**
     * Keeps the raw extra so that webRefresh can run it through dealWithUrl again.
     */
    private var url: String? = null
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog()
    }

    /**
     * 消息队列
     */
    private val handler: Handler by lazy {
        // Bound to the main looper, so refreshWebView touches the WebView on the main thread
        // whatever thread calls it.
        Handler(Looper.getMainLooper())
    }

    override fun statusBarColorId(): Int {
        return R.color.main_color
    }

    override fun layoutId(): Int {
        return R.layout.activity_web_x5
    }

    override fun initView(savedInstanceState: Bundle?) {
        registEventBus()
        // Every navigation inside this page is cancelled, because the method returns true. If
        // dealWithUrl accepts the link, the unprocessed url opens in a new instance, which
        // processes it again. A null result simply drops the link.
        findViewById<X5WebView>(R.id.mX5WebView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val dealtUrl = AppUtil.dealWithUrl(url)
                if (dealtUrl != null) {
                    LoggerUtils.e("LLSSQQ", "URL->" + dealtUrl)
                    //打开新窗口进行跳转
                    startThis(this@WebX5Activity, url.toString())
                }
                return true
            }

            override fun onPageStarted(webView: WebView?, s: String?, bitmap: Bitmap?) {
                val cookieManager = CookieManager.getInstance()
                super.onPageStarted(webView, s, bitmap)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                //网页加载完成，回调
                view?.loadUrl("javascript:transferUserInfoToJS(" + AppUtil.getUserInfo() + ")")
                val cookieManager = CookieManager.getInstance()
                super.onPageFinished(view, url)
            }
        }
        findViewById<X5WebView>(R.id.mX5WebView).webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                webView: WebView?,
                s: String?,
                s1: String?,
                jsResult: JsResult?
            ): Boolean {
                return super.onJsAlert(webView, s, s1, jsResult)
            }

            override fun onProgressChanged(webView: WebView?, i: Int) {
                // Progress 100 hides the loading dialog, and any lower value shows it. isResumed
                // is passed to dismissThis.
                if (i == 100) {
                    loadingDialog.dismissThis(loadingDialog.isResumed)
                } else {
                    loadingDialog.showThis(supportFragmentManager, LoadingDialog::class.java.simpleName)
                }
                super.onProgressChanged(webView, i)
            }
        }
        // NativeInterface is built with this activity as its JSCallBack, so the page's calls on
        // AndroidNative reach the overrides below.
        findViewById<X5WebView>(R.id.mX5WebView).addJavascriptInterface(nativeInterface, "AndroidNative")
        url = intent.getStringExtra("url")
        // This local value shadows the field, so the field keeps the raw extra. A null result
        // leaves the page blank.
        val url = AppUtil.dealWithUrl(url)
        if (url != null) {
            findViewById<X5WebView>(R.id.mX5WebView).loadUrl(url)
        }
    }

    /**
     * The caller gets AppUtil.getUserInfo() directly. The page is also sent
     * transferUserInfoToJS(1), and its reply is not read.
     */
    override fun getUserInfo(): String {
        findViewById<X5WebView>(R.id.mX5WebView).evaluateJavascript("javascript:transferUserInfoToJS(1)", { value ->
        })
        return AppUtil.getUserInfo()
    }

    override fun goBack() {
        LoggerUtils.e("LLSSQQ", "goBack")
        finish()
    }

    /**
     * The url argument is only logged. This instance is not finished; it posts EVENT_ORDER_BACK
     * and brings up MainActivity.
     */
    override fun goBack(url: String) {
        LoggerUtils.e("LLSSQQ", "url->" + url)
        EventBus.getDefault().post(EventBean(EventBean.EVENT_ORDER_BACK))
        MainActivity.startThis(this)
    }

    override fun showLogin() {
        LoginActivity.startThis(this, 13)
    }

    override fun refreshWebView() {
        LoggerUtils.e("LLSSQQ", "refreshWebView")
        handler.post { webRefresh() }
    }

    /**
     * Cookies and cache are cleared before the reload so that the reloaded page starts without the
     * old session.
     */
    private fun webRefresh() {
        LoggerUtils.e("X5WebFragment", "webRefresh->" + Thread.currentThread().name)
        clearCookies()
        findViewById<X5WebView>(R.id.mX5WebView).clearWebViewCache()
        val url = AppUtil.dealWithUrl(url)
        if (url != null) {
            findViewById<X5WebView>(R.id.mX5WebView).loadUrl(url)
        }
    }

    override fun deviceBack(isBack: Boolean) {
        isBackTag = isBack
    }

    override fun onBackPressed() {
        // When the page has set the flag, back first posts EVENT_ORDER_BACK and opens
        // MainActivity. Default handling then still finishes this activity.
        if (isBackTag) {
            EventBus.getDefault().post(EventBean(EventBean.EVENT_ORDER_BACK))
            MainActivity.startThis(this)
        }
        super.onBackPressed()
    }

    /**
     * The sync manager is started before the removals and synced after them, so that the emptied
     * cookie store is written out.
     */
    fun clearCookies() {
        val syncManager = CookieSyncManager.createInstance(this)
        syncManager.startSync()
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.removeAllCookie()
        cookieManager.removeSessionCookie()
        syncManager.sync()
    }

    override fun selectNativeShoppingCart() {
        MainActivity.startThis(this)
        EventBus.getDefault().post(EventBean(EventBean.EVENT_TO_SHAOPCAR))
    }

    override fun selectHomePage() {
        EventBus.getDefault().post(EventBean(EventBean.EVENT_TO_HOME))
        MainActivity.startThis(this)
    }

    override fun changeCartNumber(carStatusTwoBeen: CarStatusTwoBeen) {
        val eventBean = EventBean(EventBean.EVENT_CAR_NUM)
        // Receivers read the cart state under the key "carStatusTwoBeen".
        eventBean.put("carStatusTwoBeen", carStatusTwoBeen)
        EventBus.getDefault().post(eventBean)
    }

    override fun popToRootViewController() {
        // Every registered instance finishes on this event, this one included, while MainActivity
        // comes to the front.
        EventBus.getDefault().post(EventBean(EventBean.EVENT_PAY_SUC))
        MainActivity.startThis(this)
    }

    /**
     * params must be a JSON object holding appid, partnerid, prepayid, package, noncestr,
     * timestamp and sign. Bad JSON or a missing key throws a JSONException, which is caught and
     * logged, so no request is sent and the page hears nothing. Success later arrives as
     * EVENT_PAY_WX_SUC.
     */
    override fun weixinPayment(params: String) {
        LoggerUtils.e("LLSSQQ", "weixinPayment->" + params)
        try {
            api.registerApp(WXEntryActivity.APP_ID)
            val req = PayReq()
            val json = JSONObject(params)
            req.appId = json.getString("appid")
            req.partnerId = json.getString("partnerid")
            req.prepayId = json.getString("prepayid")
            req.packageValue = json.getString("package")
            req.nonceStr = json.getString("noncestr")
            req.timeStamp = json.getString("timestamp")
            req.sign = json.getString("sign")
            api.sendReq(req)
        } catch (e: Exception) {
            e.printStackTrace()
            LoggerUtils.e("weixinPayment", "微信支付异常->" + e.message)
        }
    }

    /**
     * Created on the first weixinPayment call, using the same APP_ID that weixinPayment registers.
     */
    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, WXEntryActivity.APP_ID)
    }

    override fun onResume() {
        super.onResume()
        // For example, coming back from LoginActivity makes resumeCount 1 or more, so
        // viewDidAppear runs. The very first resume, with the count at 0, skips it.
        if (resumeCount != 0) {
            findViewById<X5WebView>(R.id.mX5WebView).evaluateJavascript("javascript:viewDidAppear()") {
                LoggerUtils.e("WebX5Activity", "viewDidAppear")
            }
        }
        resumeCount++
    }

    override fun onDestroy() {
        // The WebView is destroyed first. Queued Alipay messages are then dropped, and the
        // location client is released.
        if (findViewById<X5WebView>(R.id.mX5WebView) != null) {
            findViewById<X5WebView>(R.id.mX5WebView).destroy()
        }
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        locationClient?.onDestroy()
    }

    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null) {
                // Message code 1 is the only one handled, and obj is the map from payV2.
                // resultStatus goes into the JavaScript call without quotes.
                if (msg.what == 1) {
                    @Suppress("UNCHECKED_CAST")
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    val resultInfo = payResult.result
                    LoggerUtils.e("LLSSQQ", "resultInfo->" + resultInfo)
                    val resultStatus = payResult.resultStatus
                    LoggerUtils.e("LLSSQQ", "resultStatus->" + resultStatus)
                    findViewById<X5WebView>(R.id.mX5WebView).loadUrl("javascript:transferAlipayPaymentJS(" + resultStatus + ")")
                }
            }
        }
    }

    override fun getDistance() {
        // Denial shows an error toast. Permission given starts a fresh location request.
        AndPermission.with(this)
                .runtime()
                .permission(PerUtils.PER_LOCAL)
                .onDenied {
                    Toasty.error(this, "权限获取失败！", Toast.LENGTH_SHORT).show()
                }
                .onGranted {
                    initLocal()
                }
                .start()
    }

    // the last location client started, released when another starts or the screen is destroyed
    private var locationClient: AMapLocationClient? = null

    private fun initLocal() {
        // Any earlier client is destroyed before a new one is made, so repeated calls leave only
        // one active.
        locationClient?.onDestroy()
        val mAMapLocationClient = AMapLocationClient(applicationContext)
        locationClient = mAMapLocationClient
        //设置定位监听
        mAMapLocationClient.setLocationListener(this)
        val option = AMapLocationClientOption()
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // Asks for a single fix, with address data, no cached location and a 20000 ms (20 s)
        // network timeout.
        option.isOnceLocation = true
        option.isOnceLocationLatest = true
        option.isNeedAddress = true
        option.httpTimeOut = 20000
        option.isLocationCacheEnable = false
        //初始化定位
        mAMapLocationClient.setLocationOption(option)
        //启动定位
        mAMapLocationClient.stopLocation()
        mAMapLocationClient.startLocation()
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // errorCode 0 means success, and longitude is passed before latitude to setDistance. A
        // null location or any other code shows an error toast instead.
        if (amapLocation != null && amapLocation.errorCode == 0) {
            findViewById<X5WebView>(R.id.mX5WebView).evaluateJavascript("javascript:setDistance(" + amapLocation.longitude + "," + amapLocation.latitude + ")") {
                LoggerUtils.e("LLSSQQ", "p0-> " + it)
            }
        } else {
            Toasty.error(this, "定位失败！", Toast.LENGTH_SHORT).show()
        }
    }
}

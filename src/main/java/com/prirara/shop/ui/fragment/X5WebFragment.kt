/*
 * Hosts a Tencent SDK web view that shows one shop page and bridges it to the native app; the
 * page's url comes in through newInstance under the "url" key. The page loads once, lazily, when
 * the fragment is both visible and has its view. Later showings, login, payment and order events
 * reload it after clearing cookies and the web cache. Page script calls the JSCallBack methods
 * through the "AndroidNative" interface, and most of them answer by posting EventBean events or
 * opening native activities, while native results go back by evaluating script such as
 * viewDidAppear and setDistance. EventBus, posted work and the location client are released in
 * onDestroy, and the web view in onDestroyView.
 */
package com.prirara.shop.ui.fragment

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.github.ikidou.fragmentBackHandler.FragmentBackHandler
import com.dratetix.base.entity.EventBean
import com.dratetix.base.util.LoggerUtils
import com.prirara.shop.JSCallBack
import com.prirara.shop.NativeInterface
import com.prirara.shop.R
import com.prirara.shop.entity.CarStatusTwoBeen
import com.prirara.shop.ui.activity.GarbageActivity
import com.prirara.shop.ui.activity.LoginActivity
import com.prirara.shop.ui.activity.MainActivity
import com.prirara.shop.ui.activity.WebX5Activity
import com.prirara.shop.ui.dialog.LoadingDialog
import com.prirara.shop.util.AppUtil
import com.prirara.shop.util.PerUtils
import com.prirara.shop.widget.X5WebView
import com.menglevip.mengle.utils.StatusBarUtil
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import es.dmoral.toasty.Toasty
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class X5WebFragment : Fragment(), AMapLocationListener, FragmentBackHandler,
    JSCallBack {

    /**
     * Counts the times the fragment became visible; at zero the first showing is left to the lazy
     * load rather than a refresh.
     */
    private var visibleCount = 0
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog()
    }

    /**
     * Set false by onReceivedError and read in onPageFinished, so a finished load posts the
     * home-finish event only when no error came during it.
     */
    private var mIsLoadSuccess = true

    /**
     * isViewPrepare and hasLoadData, with the user visible hint, gate lazyLoadDataIfPrepared;
     * hasLoadData is only ever set to true, so the first load happens at most once per fragment
     * instance.
     */
    private var isViewPrepare = false
    private var hasLoadData = false
    private val nativeInterface: NativeInterface by lazy { NativeInterface(this) }
    /**
     * Filled from the arguments on the first load and used afterwards as the start page for
     * refreshes and for the back check.
     */
    private var url: String = ""

    // support-fragment 28 has no requireView()
    private fun requireView(): View = view!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_web_x5, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // a view made again keeps the one registration, which onDestroy ends
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        StatusBarUtil.setHeight(context!!, requireView().findViewById<View>(R.id.mineStatusBar))
        // Marks the view ready before lazyLoadDataIfPrepared runs at the end of this method.
        isViewPrepare = true
        initHardwareAccelerate()

        requireView().findViewById<X5WebView>(R.id.mX5WebView).webViewClient = object : WebViewClient() {
            // Both branches return true, so the web view never follows a link through this
            // overload itself; only a url that AppUtil.dealWithUrl accepts opens a new
            // WebX5Activity, which gets the raw url rather than the dealt one.
            override fun shouldOverrideUrlLoading(p0: WebView?, p1: String?): Boolean {
                val dealWithUrl = AppUtil.dealWithUrl(p1)
                return if (dealWithUrl != null) {
                    LoggerUtils.e("LLSSQQ", "URL->${dealWithUrl}")
                    WebX5Activity.startThis(context!!, "$p1")
                    true
                } else {
                    true
                }
            }

            override fun shouldOverrideUrlLoading(p0: WebView?, p1: WebResourceRequest?): Boolean {
                // a shop link opens in a new page (through the url override), whose load sends the
                // session as a cookie
                p1?.let {
                    AppUtil.dealWithUrl(it.url.toString())?.let { page ->
                        CookieManager.getInstance().setCookie(page, "SESSION=${AppUtil.getToken()}")
                    }
                }
                return super.shouldOverrideUrlLoading(p0, p1)
            }

            override fun onPageFinished(p0: WebView?, p1: String?) {
                if (mIsLoadSuccess) {
                    EventBus.getDefault().post(EventBean(EventBean.EVENT_HOME_FINISH))
                }
                // an error counts for the load it came in, not for the next one
                mIsLoadSuccess = true
                super.onPageFinished(p0, p1)
            }

            override fun onReceivedError(p0: WebView?, p1: WebResourceRequest?, p2: WebResourceError?) {
                super.onReceivedError(p0, p1, p2)
                mIsLoadSuccess = false
            }
        }

        requireView().findViewById<X5WebView>(R.id.mX5WebView).webChromeClient = object : WebChromeClient() {

            // Each update below 100 asks the loading dialog to show, and 100 dismisses it, passing
            // whether the dialog is resumed.
            override fun onProgressChanged(p0: WebView?, p1: Int) {
                if (p1 == 100) {
                    loadingDialog.dismissThis(loadingDialog.isResumed())
                } else {
                    loadingDialog.showThis(childFragmentManager, LoadingDialog::class.java.simpleName)
                }
                super.onProgressChanged(p0, p1)
            }
        }
        // "AndroidNative" is the name page script uses to reach the JSCallBack methods below;
        // lazyLoadDataIfPrepared adds it again under the same name.
        requireView().findViewById<X5WebView>(R.id.mX5WebView).addJavascriptInterface(nativeInterface, "AndroidNative")

        // Runs the first load if the fragment is already visible; otherwise setUserVisibleHint
        // triggers it once it becomes visible.
        lazyLoadDataIfPrepared()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Example: the first showing sees visibleCount 0, skips this block and leaves the page
            // to the lazy load; the second sees 1, so it posts a reload and tells the page
            // viewDidAppear.
            if (visibleCount != 0) {
                // Posted rather than called, so the reload runs on the main looper after this
                // callback returns.
                handler.post {
                    webRefresh()
                }
                requireView().findViewById<X5WebView>(R.id.mX5WebView).evaluateJavascript("javascript:viewDidAppear()", object : ValueCallback<String> {
                    override fun onReceiveValue(p0: String?) {
                        LoggerUtils.e("LLSSQQQ", "p0-> $p0")
                    }

                })
                LoggerUtils.e("LSQ", "setUserVisibleHint")
            }
            visibleCount++
            lazyLoadDataIfPrepared()
        }
    }

    companion object {
        /**
         * Stores the start url under "url", the key lazyLoadDataIfPrepared reads back.
         */
        fun newInstance(url: String): X5WebFragment {
            val fragment = X5WebFragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun lazyLoadDataIfPrepared() {
        if (userVisibleHint && isViewPrepare && !hasLoadData) {
            // The !! throws when the fragment was built without newInstance and so has no url
            // argument.
            url = arguments?.getString("url")!!
            // A url that AppUtil.dealWithUrl turns into null is not loaded, yet hasLoadData still
            // becomes true, so no later call retries it.
            AppUtil.dealWithUrl(url)?.let {
                requireView().findViewById<X5WebView>(R.id.mX5WebView).loadUrl(it)
            }
            requireView().findViewById<X5WebView>(R.id.mX5WebView).addJavascriptInterface(nativeInterface, "AndroidNative")
            hasLoadData = true
        }
    }

    private fun initHardwareAccelerate() {
        try {
            // Below API level 11 the flag is not set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                activity?.let {
                    it.window?.let { window ->
                        window.setFlags(
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // A failure setting the flag is only printed; the page still loads without it.
            e.printStackTrace()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LoggerUtils.e("LSQ", "onHiddenChanged")
    }

    override fun onDestroyView() {
        // the view is already gone by the time the fragment is destroyed, so the web view goes here
        view?.findViewById<X5WebView>(R.id.mX5WebView)?.destroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the registration made in onViewCreated; pending posted refreshes are dropped as
        // well, since webRefresh needs the view, and the current location client is released.
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
        locationClient?.onDestroy()
    }

    override fun deviceBack(isBack: Boolean) {
        // Passes straight to the JSCallBack default.
        super.deviceBack(isBack)
    }


    private fun clear() {
        // Turns off caching for later loads, deletes the WebView databases, clears history and
        // form data, and deletes the app cache directory.
        val webView: WebView = requireView().findViewById<X5WebView>(R.id.mX5WebView)
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        context?.deleteDatabase("WebView.db")
        context?.deleteDatabase("WebViewCache.db")
        requireView().findViewById<X5WebView>(R.id.mX5WebView).clearHistory()
        requireView().findViewById<X5WebView>(R.id.mX5WebView).clearFormData()
        val appCacheDir: File? = context?.cacheDir
        appCacheDir?.delete()
    }

    override fun rubbishDelete() {
        // Opens the native GarbageActivity at the page's request.
        GarbageActivity.startThis(context!!)
    }


    override fun onBackPressed(): Boolean {

        // After stepping the web history back, the result compares the view's url with the dealt
        // start url: equal gives false, leaving the back press to the host, and any other page
        // gives true.
        requireView().findViewById<X5WebView>(R.id.mX5WebView).goBack()

        return !TextUtils.equals(requireView().findViewById<X5WebView>(R.id.mX5WebView).url, AppUtil.dealWithUrl(url))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCommonEvent(event: EventBean) {
        // goBack(url) and popToRootViewController post EVENT_ORDER_BACK and EVENT_PAY_SUC, which
        // this fragment also receives here, so those page calls end in a reload of this page;
        // EVENT_TO_NM, posted by nightMarket, does nothing here.
        when (event.event) {
            EventBean.EVENT_TO_NM -> {

            }
            EventBean.EVENT_LOGIN_SUC -> {
                refreshWebView()
            }
            EventBean.EVENT_PAY_SUC -> {
                refreshWebView()
            }
            EventBean.EVENT_ORDER_BACK -> {
                refreshWebView()
            }
            else -> {
            }
        }
    }

    override fun refreshWebView() {
        // Posted to the main looper, so a caller on any thread reaches the web view on the main
        // thread.
        handler.post {
            webRefresh()
        }
    }

    private fun webRefresh() {
        LoggerUtils.e("X5WebFragment", "webRefresh->${Thread.currentThread().name}")
        // Clearing every cookie also drops the SESSION cookie set in shouldOverrideUrlLoading
        // before the start page loads again.
        clearCookies()
        requireView().findViewById<X5WebView>(R.id.mX5WebView).clearWebViewCache()
        AppUtil.dealWithUrl(url)?.let {
            requireView().findViewById<X5WebView>(R.id.mX5WebView).loadUrl(it)
        }
    }

    //跳转原生购物车
    override fun selectNativeShoppingCart() {
        // Opens MainActivity first and then posts the cart event, the reverse of the order in
        // selectHomePage.
        MainActivity.startThis(context!!)
        EventBus.getDefault().post(EventBean(EventBean.EVENT_TO_SHAOPCAR))
    }

    //跳转原生主页
    override fun selectHomePage() {
        EventBus.getDefault().post(EventBean(EventBean.EVENT_TO_HOME))
        MainActivity.startThis(context!!)
    }

    //返回Https页
    override fun goBack(url: String) {
        // The url argument is not used; the reload comes from this fragment's own handling of
        // EVENT_ORDER_BACK.
        EventBus.getDefault().post(EventBean(EventBean.EVENT_ORDER_BACK))
        MainActivity.startThis(context!!)
    }

    //返回Https页
    override fun goBack() {
        activity!!.onBackPressed()
    }

    //跳转原生主页 返回根视图
    override fun popToRootViewController() {
        EventBus.getDefault().post(EventBean(EventBean.EVENT_PAY_SUC))
        MainActivity.startThis(context!!)
    }

    //获取用户信息
    override fun getUserInfo(): String {
        return AppUtil.getUserInfo()
    }

    /**
     * 跳转登录
     */
    override fun showLogin() {
        LoginActivity.startThis(context!!, 14)
    }

    /**
     * 进入夜市
     */
    override fun nightMarket() {
        EventBus.getDefault().post(EventBean(EventBean.EVENT_TO_NM))
    }

    /**
     * 购物车数量
     */
    override fun changeCartNumber(carStatusTwoBeen: CarStatusTwoBeen) {
        // The cart data travels in the event under the key "carStatusTwoBeen", which subscribers
        // read back.
        EventBus.getDefault().post(EventBean(EventBean.EVENT_CAR_NUM).apply { put("carStatusTwoBeen", carStatusTwoBeen) })
    }

    /**
     *  H5调起微信支付
     */

    override fun weixinPayment(params: String) {
        // The payment calls pass through to the JSCallBack defaults unchanged.
        super.weixinPayment(params)
    }

    /**
     *  H5调起支付宝支付
     */
    override fun alipayPayment(params: String) {

        super.alipayPayment(params)
    }

    /**
     * 支付结束回调
     */
    override fun transferAlipayPaymentJS(code: String) {
        super.transferAlipayPaymentJS(code)

    }

    /**
     * 分类查看
     */
    override fun lookClassify(parms: String) {

        // The page's argument is passed on untouched in the event under the key "parms".
        EventBus.getDefault().post(EventBean(EventBean.EVENT_HOME_FRUITS).apply { put("parms", parms) })
    }

    fun clearCookies() {
        // The sync manager is created and started first, cookies are accepted, all cookies
        // including session ones are removed, and sync pushes the change to storage.
        val mCookieSyncManager: CookieSyncManager = CookieSyncManager.createInstance(context)
        mCookieSyncManager.startSync()
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.removeAllCookie()
        cookieManager.removeSessionCookie()
        mCookieSyncManager.sync()
    }

    //客户端获取距离
    override fun getDistance() {
        // Location starts only after the runtime permissions in PerUtils.PER_LOCAL are granted; a
        // denial shows an error toast and the page gets no distance.
        AndPermission.with(context).runtime().permission(PerUtils.PER_LOCAL)
            .onDenied(Action<List<String>?> {
                Toasty.error(context!!, "权限获取失败！", Toast.LENGTH_SHORT).show()
            }).onGranted(Action<List<String>?> {
                initLocal()
            }).start()
    }

    // the last location client started, released when another starts or the fragment is destroyed
    private var locationClient: AMapLocationClient? = null

    private fun initLocal() {
        // A new request destroys the previous client first, so at most one client is alive and
        // onDestroy releases the current one.
        locationClient?.onDestroy()
        // The application context is used, so the client holds no reference to the activity.
        val mLocationClient = AMapLocationClient(context!!.applicationContext);
        locationClient = mLocationClient
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        val mLocationOption = AMapLocationClientOption()
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        //设置只定位一次
        mLocationOption.setOnceLocation(true)
        //单次定位取最新结果
        mLocationOption.setOnceLocationLatest(true)
        //设置返回地址信息
        mLocationOption.setNeedAddress(true)
        //请求超时时间，单位是毫秒
        mLocationOption.setHttpTimeOut(20000)
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false)
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        mLocationClient.stopLocation()
        //开始定位
        mLocationClient.startLocation()
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // a result that comes after the page's view is gone has nowhere to go
        val webView = view?.findViewById<X5WebView>(R.id.mX5WebView) ?: return
        // Only error code 0 sends a result, and setDistance receives longitude first, then
        // latitude; a non-zero code or a null location shows the failure toast instead.
        amapLocation?.let { aMapLocation ->
            if (aMapLocation.errorCode == 0) {
                LoggerUtils.e("LLSSQQ", "维度->${aMapLocation.latitude}")
                LoggerUtils.e("LLSSQQ", "经度->${aMapLocation.longitude}")
                webView.evaluateJavascript("javascript:setDistance(${aMapLocation.longitude},${aMapLocation.latitude})", object : ValueCallback<String> {
                    override fun onReceiveValue(p0: String?) {
                        LoggerUtils.e("LLSSQQ", "p0-> $p0")
                    }

                })
            } else {
                Toasty.error(context!!, "定位失败！", Toast.LENGTH_SHORT).show()
            }
        } ?: Toasty.error(context!!, "定位失败！", Toast.LENGTH_SHORT).show()

    }

}

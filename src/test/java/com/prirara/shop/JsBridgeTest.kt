/*
 * Checks the AndroidNative JavaScript interface in both places that host it: a tab page inside
 * MainActivity and a standalone WebX5Activity detail page. Each bridge method is called directly
 * on the NativeInterface object. The main looper is then idled, so posted UI work runs before the
 * asserts read started activities, tab selection, the cart badge, or the WebView's last loaded URL
 * and evaluated script. The third test follows getDistance through the location permission request
 * to a fix that the page receives as a setDistance call.
 */
package com.prirara.shop

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.dratetix.base.util.SharedPrefUtil
import com.prirara.shop.ui.activity.MainActivity
import com.prirara.shop.ui.activity.WebX5Activity
import com.prirara.shop.ui.fragment.X5WebFragment
import com.prirara.shop.widget.X5WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    private val server = ShopMockServer()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = server.shutdown()

    /**
     * Runs every task already queued on the main looper; bridge calls post their effects there, so
     * without it the asserts would see the old state.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Pops the next started activity and gives its package-relative class name, such as
     * .ui.activity.MainActivity, or null when nothing was started.
     */
    private fun started(): String? = shadowOf(app).nextStartedActivity?.component?.shortClassName

    private fun bridge(web: WebView) = shadowOf(web).getJavascriptInterface("AndroidNative") as NativeInterface

    private fun detailPage(): Pair<WebX5Activity, WebView> {
        val intent = Intent(app, WebX5Activity::class.java).putExtra("url", "shophttp://shop.test/shop/order")
        val page = Robolectric.buildActivity(WebX5Activity::class.java, intent).setup().get()
        return page to page.findViewById<X5WebView>(R.id.mX5WebView).view as WebView
    }

    @Test
    fun tabPageCallsReachMainScreen() {
        // 3 is the starting badge count that the later cart changes add to and subtract from.
        server.answers["cart/get_current"] = ShopMockServer.ok("3")
        server.answers["setting/getNightMarketTime"] =
                ShopMockServer.ok("""{"seconds":600,"startTime":"18:00","endTime":"23:00"}""")
        SharedPrefUtil.open(SharedPrefUtil.NAME).putString("jsUserInfo", """{"token":"t1"}""")
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = ctl.get()
        // Pager fragments get tags ending in their position, so :2 is the third page, the tab
        // hosting the bridge here.
        val tab = main.supportFragmentManager.fragments.first { it.tag!!.endsWith(":2") } as X5WebFragment
        val web = tab.view!!.findViewById<X5WebView>(R.id.mX5WebView).view as WebView
        val js = bridge(web)
        val badge = main.findViewById<TextView>(R.id.carHintTv)
        assertTrue(waitFor { badge.text.toString() == "3" })
        fun selected(id: Int) = main.findViewById<View>(id).isSelected

        assertEquals("""{"token":"t1"}""", js.getUserInfo())
        // Status 1 adds quntity (3 + 2 = 5), status 2 subtracts it (5 - 1 = 4), and a 0 count
        // hides the badge.
        js.changeCartNumber("""{"status":1,"quntity":2}""")
        idle()
        assertEquals("5", badge.text.toString())
        js.changeCartNumber("""{"status":2,"quntity":1}""")
        idle()
        assertEquals("4", badge.text.toString())
        js.changeCartNumber("""{"status":0,"quntity":0}""")
        idle()
        assertEquals(View.INVISIBLE, badge.visibility)

        js.selectNativeShoppingCart(); idle()
        // The relaunch targets MainActivity, whose launch mode is asserted to be singleTask, so
        // the running screen is expected to switch to rb4 rather than stack a copy.
        assertEquals(".ui.activity.MainActivity", started()); assertTrue(selected(R.id.rb4))
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.packageManager.getActivityInfo(main.componentName, 0).launchMode)
        js.selectHomePage(); idle()
        assertEquals(".ui.activity.MainActivity", started()); assertTrue(selected(R.id.rb3))
        js.lookClassify("1"); idle()
        assertTrue(selected(R.id.rb1))
        // nightMarket asks the server for the market time before switching, so rb2 is awaited
        // rather than idled for.
        js.nightMarket()
        assertTrue(waitFor { selected(R.id.rb2) })
        assertTrue("setting/getNightMarketTime" in server.paths())
        js.showLogin(); idle()
        assertEquals(".ui.activity.LoginActivity", started())
        js.rubbishDelete(); idle()
        assertEquals(".ui.activity.GarbageActivity", started())
        // Blanking the page first makes lastLoadedUrl show only the reload that follows.
        web.loadUrl("about:blank")
        js.refreshWebView(); idle()
        // The tab reloads its own start page, the mock server's shop root.
        assertEquals("http://203.0.113.10:8088/shop/", shadowOf(web).lastLoadedUrl)
        web.loadUrl("about:blank")
        // goBack with a URL both restarts MainActivity and reloads the tab's start page.
        js.goBack("http://shop.test/x"); idle()
        assertEquals(".ui.activity.MainActivity", started())
        assertEquals("http://203.0.113.10:8088/shop/", shadowOf(web).lastLoadedUrl)
        js.popToRootViewController(); idle()
        assertEquals(".ui.activity.MainActivity", started())
        // goBack with no URL on a tab acts like back at the root and shows the exit-hint toast.
        js.goBack(); idle()
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())

        // A fix reaches the page as setDistance(longitude,latitude), longitude first.
        tab.onLocationChanged(AMapLocation("gps").apply { longitude = 114.3; latitude = 30.5 })
        assertEquals("javascript:setDistance(114.3,30.5)", shadowOf(web).lastEvaluatedJavascript)
        // A fix with an error code shows the failure toast instead of calling the page.
        tab.onLocationChanged(AMapLocation("gps").apply { errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION })
        assertEquals("定位失败！", ShadowToast.getTextOfLatestToast())
        // a fix that comes after the screen is gone is dropped
        ctl.pause().stop().destroy()
        // No assert follows; the test only requires that this call not throw after destroy.
        tab.onLocationChanged(AMapLocation("gps").apply { longitude = 1.0; latitude = 2.0 })
    }

    @Test
    fun detailPageCallsReachWebX5Activity() {
        // getUserInfo hands back the stored jsUserInfo text unchanged.
        SharedPrefUtil.open(SharedPrefUtil.NAME).putString("jsUserInfo", """{"token":"t2"}""")
        val (page, web) = detailPage()
        val js = bridge(web)
        assertEquals("""{"token":"t2"}""", js.getUserInfo())
        // Loading the detail page has already pushed transferUserInfoToJS(1) into it.
        assertEquals("javascript:transferUserInfoToJS(1)", shadowOf(web).lastEvaluatedJavascript)
        js.showLogin(); idle()
        assertEquals(".ui.activity.LoginActivity", started())
        js.selectNativeShoppingCart(); idle()
        assertEquals(".ui.activity.MainActivity", started())
        js.selectHomePage(); idle()
        assertEquals(".ui.activity.MainActivity", started())
        js.goBack("http://shop.test/x"); idle()
        assertEquals(".ui.activity.MainActivity", started())
        web.loadUrl("about:blank")
        js.refreshWebView(); idle()
        assertEquals("http://shop.test/shop/order", shadowOf(web).lastLoadedUrl)
        // After deviceBack(true), the next back press starts MainActivity and finishes the page.
        js.deviceBack(true); idle()
        page.onBackPressed()
        assertEquals(".ui.activity.MainActivity", started())
        assertTrue(page.isFinishing)

        val (page2, web2) = detailPage()
        bridge(web2).popToRootViewController(); idle()
        assertEquals(".ui.activity.MainActivity", started())
        assertTrue(page2.isFinishing)
        val (page3, web3) = detailPage()
        // On a detail page, goBack with no URL only finishes the page and starts nothing.
        bridge(web3).goBack(); idle()
        assertNull(started())
        assertTrue(page3.isFinishing)
    }

    @Test
    fun getDistanceAsksLocationPermissionThenSendsTheFixToThePage() {
        val (page, web) = detailPage()
        val js = bridge(web)
        // Without the location permission, this first call only opens the permission library's
        // request screen, which must ask for fine location.
        js.getDistance()
        assertTrue(waitFor { shadowOf(app).peekNextStartedActivity() != null })
        val ask = shadowOf(app).nextStartedActivity
        assertTrue(ask.component!!.className.startsWith("com.yanzhenjie.permission"))
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in ask.getStringArrayExtra("KEY_PERMISSIONS")!!)

        // Both fine and coarse location are granted before the call is repeated.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        js.getDistance()
        // the AMap client starts its location thread; the location itself can't be had here
        assertTrue(waitFor { Thread.getAllStackTraces().keys.any { it.name == "amapLocManagerThread" } })
        // With permission already held, no request screen is started.
        assertNull(shadowOf(app).nextStartedActivity)
        page.onLocationChanged(AMapLocation("gps").apply { longitude = 120.1; latitude = 30.2 })
        assertEquals("javascript:setDistance(120.1,30.2)", shadowOf(web).lastEvaluatedJavascript)
        page.onLocationChanged(AMapLocation("gps").apply { errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION })
        assertEquals("定位失败！", ShadowToast.getTextOfLatestToast())
        // A failed fix only toasts, and the page stays open.
        assertFalse(page.isFinishing)
    }
}

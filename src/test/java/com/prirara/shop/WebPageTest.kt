/*
 * Exercises the shop's web pages under Robolectric: the main activity's web tabs, the links they
 * open as new WebX5Activity pages, the loading dialog and the URL conversion in
 * AppUtil.dealWithUrl. Tabs are picked from the fragment manager by the end of their tag, and each
 * tab's X5 view falls back to a system WebView whose shadow records loaded URLs and evaluated
 * script. Before an action, pages are blanked with about:blank, so a later lastLoadedUrl shows
 * whether the action loaded them again. WebView client callbacks are called directly through the
 * shadows, as the engine would call them.
 */
package com.prirara.shop

import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import com.dratetix.base.entity.EventBean
import com.dratetix.base.util.SharedPrefUtil
import com.prirara.shop.ui.activity.MainActivity
import com.prirara.shop.ui.activity.WebX5Activity
import com.prirara.shop.ui.dialog.LoadingDialog
import com.prirara.shop.util.AppUtil
import com.prirara.shop.widget.X5WebView
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    /**
     * Creating the server points both API managers at it, so any request the screens send goes to
     * it.
     */
    private val server = ShopMockServer()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = server.shutdown()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun webTabsLoadWhenFirstShownAndReloadOnEventsAndWhenShownAgain() {
        // setup() resumes MainActivity, so the default tab is shown and loads at once.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.supportFragmentManager.fragments
        // Which tab holds which page follows from the URLs asserted below, not from the tags.
        val home = tabs.first { it.tag!!.endsWith(":2") }.web()
        val cart = tabs.first { it.tag!!.endsWith(":3") }.web()
        assertEquals("http://203.0.113.10:8088/shop/", shadowOf(home).lastLoadedUrl)
        // A tab that was never shown has loaded nothing yet.
        assertNull(shadowOf(cart).lastLoadedUrl)

        // rb4 shows the cart tab; idling runs the load that showing it posts.
        main.findViewById<TextView>(R.id.rb4).performClick()
        idle()
        assertEquals("http://203.0.113.10:8088/shop/cart/list", shadowOf(cart).lastLoadedUrl)

        home.loadUrl("about:blank")
        main.findViewById<TextView>(R.id.rb3).performClick()
        idle()
        assertEquals("http://203.0.113.10:8088/shop/", shadowOf(home).lastLoadedUrl)
        // Showing a tab again both reloads its URL and evaluates viewDidAppear, and the evaluation
        // comes last.
        assertEquals("javascript:viewDidAppear()", shadowOf(home).lastEvaluatedJavascript)

        // login, pay and order events reload every page that was shown
        for (event in listOf(16752900, 16752902, 16752903)) {
            // Both pages are blanked, so each must be reloaded by the event.
            home.loadUrl("about:blank")
            cart.loadUrl("about:blank")
            // Subscribers run their reloads from the main looper, which the next idle() drains.
            EventBus.getDefault().post(EventBean(event))
            idle()
            assertEquals("http://203.0.113.10:8088/shop/", shadowOf(home).lastLoadedUrl)
            assertEquals("http://203.0.113.10:8088/shop/cart/list", shadowOf(cart).lastLoadedUrl)
        }
    }

    @Test
    fun linksOpenNewPagesAndTheLoadingDialogFollowsTheProgress() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tab = main.supportFragmentManager.fragments.first { it.tag!!.endsWith(":2") }
        val client = shadowOf(tab.web()).webViewClient
        // A non-shop link is reported as handled, yet starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(tab.web(), "https://elsewhere.test/x"))
        assertNull(shadowOf(app).nextStartedActivity)
        // A shophttp link opens a new WebX5Activity and passes the raw URL, scheme included, as
        // the url extra.
        assertTrue(client.shouldOverrideUrlLoading(tab.web(), "shophttp://shop.test/shop/product/7"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WebX5Activity::class.java.name, intent.component!!.className)
        assertEquals("shophttp://shop.test/shop/product/7", intent.getStringExtra("url"))
        val chrome = shadowOf(tab.web()).webChromeClient
        // Progress below 100 shows a LoadingDialog as a child fragment of the tab; progress 100
        // removes it.
        chrome.onProgressChanged(tab.web(), 40)
        idle()
        assertTrue(tab.childFragmentManager.fragments.single() is LoadingDialog)
        chrome.onProgressChanged(tab.web(), 100)
        idle()
        assertTrue(tab.childFragmentManager.fragments.isEmpty())

        // the page opened: its URL, the loading dialog, the user info at the end, its own links
        SharedPrefUtil.open(SharedPrefUtil.NAME).putString("jsUserInfo", """{"token":"t1"}""")
        // The page reads jsUserInfo only when it finishes loading, so the value is stored
        // beforehand.
        val page = Robolectric.buildActivity(WebX5Activity::class.java, intent).setup().get()
        val web = page.findViewById<X5WebView>(R.id.mX5WebView).view as WebView
        // The shophttp scheme is turned into http before loading.
        assertEquals("http://shop.test/shop/product/7", shadowOf(web).lastLoadedUrl)
        shadowOf(web).webChromeClient.onProgressChanged(web, 10)
        idle()
        // In an activity the dialog goes into the activity's own fragment manager.
        assertTrue(page.supportFragmentManager.fragments.single() is LoadingDialog)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        idle()
        assertTrue(page.supportFragmentManager.fragments.isEmpty())
        // Finishing the load hands the stored user info to the page, inlined as the function's
        // argument.
        shadowOf(web).webViewClient.onPageFinished(web, "http://shop.test/shop/product/7")
        assertEquals("""javascript:transferUserInfoToJS({"token":"t1"})""", shadowOf(web).lastLoadedUrl)
        // The opened page handles its own shop links the same way.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "shophttp://shop.test/shop/cart"))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(WebX5Activity::class.java.name, next.component!!.className)
        assertEquals("shophttp://shop.test/shop/cart", next.getStringExtra("url"))

        // a link handed over as a request opens the same way, and the page it loads gets the session
        SharedPrefUtil.open(SharedPrefUtil.NAME).putString("token", "tk1")
        // The WebResourceRequest overload opens the link like the String one.
        assertTrue(client.shouldOverrideUrlLoading(tab.web(), webRequest("shophttp://shop.test/shop/order")))
        assertEquals("shophttp://shop.test/shop/order", shadowOf(app).nextStartedActivity.getStringExtra("url"))
        // The session cookie for the target URL is built from the stored token before the new page
        // loads.
        assertEquals("SESSION=tk1", CookieManager.getInstance().getCookie("http://shop.test/shop/order"))
    }

    @Test
    fun dealWithUrlTurnsShopLinksIntoHttpAndRejectsOthers() {
        // Only the scheme changes; host, port, path and query are kept.
        assertEquals("http://h.test:8088/shop/a?b=1", AppUtil.dealWithUrl("shophttp://h.test:8088/shop/a?b=1"))
        // Plain http and https, other schemes, a shophttp URL without //, the empty string and
        // null all give null.
        for (other in listOf("http://h.test/", "https://h.test/", "tel:10086", "shophttp:/x", "", null)) {
            // The input is the assertion message, so a failure names it.
            assertNull(other, AppUtil.dealWithUrl(other))
        }
    }
}

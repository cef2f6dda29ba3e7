/*
 * Tests MainActivity's five bottom tabs against ShopMockServer. It covers which ViewPager page and
 * tab button each tap selects, the two-press exit with its two-second window, back stepping
 * through a web tab's history, and the night-market dialog shown while the market is closed. It
 * also covers the newbie guide that appears after the first page load without errors. The activity
 * is set up lazily on first use of main, so a test can set server answers before anything is
 * fetched. tearDown destroys the activity and then stops the server.
 */
package com.prirara.shop

import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.widget.TextView
import cn.iwgang.countdownview.CountdownView
import com.prirara.shop.ShopMockServer.Companion.ok
import com.prirara.shop.ui.activity.MainActivity
import com.prirara.shop.ui.dialog.NMHintDialog
import com.prirara.shop.ui.fragment.X5WebFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainTabsTest {
    private val server = ShopMockServer()
    /**
     * The controller is kept so tearDown can drive the activity through pause, stop and destroy.
     */
    private val ctl = Robolectric.buildActivity(MainActivity::class.java)
    /**
     * lazy delays setup until a test first touches main, after nm has set its answer.
     */
    private val main: MainActivity by lazy { ctl.setup().get() }
    private val tabs = listOf(R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5)

    @After
    fun tearDown() {
        ctl.pause().stop().destroy()
        server.shutdown()
    }

    /**
     * seconds is what the server reports: 0 lets the tab open, while -3 shows the closed dialog
     * counting down about 3000 ms.
     */
    private fun nm(seconds: Int) {
        server.answers["setting/getNightMarketTime"] =
                ok("""{"seconds":$seconds,"startTime":"18:00","endTime":"23:30"}""")
    }

    private fun tap(id: Int) = main.findViewById<View>(id).performClick()

    /** The page shown and which tab buttons are selected. */
    private fun shown(): Pair<Int, List<Boolean>> =
            main.findViewById<ViewPager>(R.id.mUnScrollViewPager).currentItem to
                    tabs.map { main.findViewById<View>(it).isSelected }

    /**
     * The expected shown() for page i; only(2) is 2 to [false, false, true, false, false].
     */
    private fun only(i: Int) = i to tabs.indices.map { it == i }

    /**
     * Looks the dialog up by its simple class name, the tag it is shown under; null once it is
     * dismissed.
     */
    private fun dialog() =
            main.supportFragmentManager.findFragmentByTag(NMHintDialog::class.java.simpleName) as NMHintDialog?

    @Test
    fun eachTabSelectsItsPageAndButton_secondBackWithinTwoSecondsLeaves() {
        nm(0)
        // Page 2 and rb3 are selected at start.
        assertEquals(only(2), shown())
        // rb2 is left out because it waits on the server before switching.
        for (i in listOf(0, 3, 4, 2)) {
            tap(tabs[i])
            assertEquals(only(i), shown())
        }
        tap(R.id.rb2)
        assertTrue(waitFor { shown() == only(1) })
        assertTrue("setting/getNightMarketTime" in server.paths())

        main.onBackPressed()
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // Sleeps past the two-second window, so the next back press counts as a first press and
        // shows a second toast.
        Thread.sleep(2100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals(2, ShadowToast.shownToastCount())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun backOnAWebTabGoesBackInThePageBeforeTheExitHint() {
        val system = main.supportFragmentManager.fragments.first { it.tag!!.endsWith(":2") }.web()
        // Three history entries let back step twice within the page.
        for (page in listOf("", "a", "b")) shadowOf(system).pushEntryToHistory("http://203.0.113.10:8088/shop/$page")

        // Back goes back in the page while history remains (b, then a, then the root) and shows no
        // toast until the root is reached.
        main.onBackPressed()
        assertEquals("http://203.0.113.10:8088/shop/a", system.url)
        assertEquals(0, ShadowToast.shownToastCount())
        main.onBackPressed()
        assertEquals("http://203.0.113.10:8088/shop/", system.url)
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun nightMarketClosed_dialogShowsWindowAndCountsDown_walkOpensCategories() {
        // A negative time means closed; the countdown is compared with a 1000 ms tolerance for
        // time already spent.
        nm(-3)
        tap(R.id.rb2)
        assertTrue(waitFor { dialog()?.view != null })
        assertEquals(only(2), shown())
        val view = dialog()!!.view!!
        assertEquals("夜市将在18:00-23:30限时开放哦，距离夜市开放还有",
                view.findViewById<TextView>(R.id.tvContent).text.toString())
        assertEquals(3000.0, view.findViewById<CountdownView>(R.id.mCountdownView).remainTime.toDouble(), 1000.0)
        // Running the looper 4 s lets the roughly 3 s countdown end, which dismisses the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertNull(dialog())

        tap(R.id.rb2)
        assertTrue(waitFor { dialog()?.view != null })
        // tvWalk dismisses the dialog and switches to page 0, the categories.
        dialog()!!.view!!.findViewById<View>(R.id.tvWalk).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(dialog())
        assertEquals(only(0), shown())
    }

    @Test
    fun guideShowsItsThreePagesOnceAfterTheFirstWebPageFinished() {
        val system = main.supportFragmentManager.fragments.first { it is X5WebFragment }.web()
        val client = shadowOf(system).webViewClient
        val content = main.findViewById<ViewGroup>(android.R.id.content)
        // The guide is found by its tag inside the content frame; null while it is not showing.
        fun guide(): ViewGroup? = content.findViewWithTag("NewbieGuide:guide1")
        fun shows(text: String) = ArrayList<View>().also {
            guide()?.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT)
        }.isNotEmpty()
        assertNull(guide())

        // a load that met an error shows no guide; the next load that finishes well does
        client.onReceivedError(system, webRequest("http://shop/a.png"), object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        // This finish follows an error, so no guide may appear.
        client.onPageFinished(system, "http://shop/")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(guide())
        // The first load to finish without an error shows the guide.
        client.onPageFinished(system, "http://shop/")
        shadowOf(Looper.getMainLooper()).idle()
        // Each click on the guide moves to its next page; after the third click, it is removed.
        for (text in listOf("点这里看分类", "购物车在这里", "个人中心在这里")) {
            assertTrue(text, shows(text))
            guide()!!.performClick()
        }
        assertNull(guide())
        // A later finish does not bring the guide back.
        client.onPageFinished(system, "http://shop/")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(guide())
    }
}

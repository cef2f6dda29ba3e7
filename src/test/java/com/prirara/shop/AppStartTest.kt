/*
 * Follows a cold start. FirstActivity finishes at once and opens SplashActivity, which finishes
 * after one second of looper time and opens MainActivity. MainActivity then requests the cart
 * count and shows it on the badge, with rb3 selected and the pager on item 2.
 */
package com.prirara.shop

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.prirara.shop.app.ShopApp
import com.prirara.shop.ui.activity.FirstActivity
import com.prirara.shop.ui.activity.MainActivity
import com.prirara.shop.ui.activity.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val server = ShopMockServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun startsThroughSplashToMainWithHomeTabAndCartBadge() {
        // Robolectric creates the manifest's application class, so ShopApp's setup runs before any
        // activity.
        assertTrue(RuntimeEnvironment.getApplication() is ShopApp)
        server.answers["cart/get_current"] = ShopMockServer.ok("3")
        val first = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        assertTrue(first.isFinishing)
        val splash = startedBy(first, SplashActivity::class.java)
        // The splash moves on within this delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(splash.isFinishing)
        val main = startedBy(splash, MainActivity::class.java)
        val badge = main.findViewById<TextView>(R.id.carHintTv)
        // The badge becomes visible only once the count answer is handled.
        assertTrue(waitFor { badge.visibility == View.VISIBLE })
        assertEquals("3", badge.text.toString())
        assertTrue(main.findViewById<View>(R.id.rb3).isSelected)
        assertEquals(2, main.findViewById<android.support.v4.view.ViewPager>(R.id.mUnScrollViewPager).currentItem)
        assertTrue("cart/get_current" in server.paths())
    }
}

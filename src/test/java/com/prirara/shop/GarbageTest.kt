/*
 * Drives the rubbish-pickup flow against ShopMockServer with a logged-in user. In the first test,
 * the flow starts from the home web page's JavaScript bridge. The user swaps the default address
 * for one picked from the address list, submits, and leaves the success screen back to
 * MainActivity. The second test checks that submit sends nothing when the server reports no
 * default address. Each test first sets server.answers per API path, then reads the recorded
 * requests back to check the form body and the session cookie.
 */
package com.prirara.shop

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.dratetix.base.util.SharedPrefUtil
import com.prirara.shop.ShopMockServer.Companion.fail
import com.prirara.shop.ShopMockServer.Companion.ok
import com.prirara.shop.ui.activity.*
import com.prirara.shop.ui.fragment.X5WebFragment
import com.prirara.shop.widget.X5WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GarbageTest {
    private val server = ShopMockServer()

    @Before
    fun logIn() = SharedPrefUtil.open(SharedPrefUtil.NAME).putString("token", "tk1")

    @After
    fun tearDown() = server.shutdown()

    /**
     * One receiver row as JSON. Only id 1 has isDefault true, and the phone ends in the id, so
     * address(2) gives phone 13800138002.
     */
    private fun address(id: Int) = """{"id":$id,"consignee":"收$id","areaName":"浙江省杭州市西湖区","address":"路$id",
        "phone":"1380013800$id","isDefault":${id == 1},"labelId":null,"labelName":null,"areaId":"330106"}"""

    /**
     * A getter, so each use shadows the application afresh.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * Expected values join area and street with no space, as in 浙江省杭州市西湖区路1, so tvAddress must
     * hold them already joined.
     */
    private fun shown(g: GarbageActivity) = listOf(R.id.nameTv, R.id.phoneTv, R.id.tvAddress)
            .joinToString(" ") { g.findViewById<TextView>(it).text }

    @Test
    fun pickupFromTheWebPageWithAPickedAddressLeadsBackToMain() {
        server.answers["member/receiver/getDefault"] = ok(address(1))
        server.answers["member/receiver/list"] = ok("[${address(1)},${address(2)}]")
        server.answers["member/submitRubbish"] = ok("""{"id":1,"receiverId":2}""")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Index 1 takes the second X5WebFragment in the manager, the page this test uses as home.
        val home = main.supportFragmentManager.fragments.filterIsInstance<X5WebFragment>()[1]
        val web = home.view!!.findViewById<X5WebView>(R.id.mX5WebView).view as WebView
        // Drops the launches made during setup, so the next start found is the one the bridge
        // causes.
        app.clearNextStartedActivities()
        // The bridge is called on a separate thread and joined, as a page's JavaScript reaches an
        // interface off the main thread.
        Thread { (shadowOf(web).getJavascriptInterface("AndroidNative") as NativeInterface).rubbishDelete() }.apply { start(); join() }
        // The result is discarded; the call only lets work queued by the bridge run before the
        // launch is looked up.
        waitFor { true }
        val garbage = startedBy(main, GarbageActivity::class.java)
        assertTrue(waitFor { shown(garbage) == "收1 13800138001 浙江省杭州市西湖区路1" })

        garbage.findViewById<View>(R.id.rtvModify).performClick()
        val pick = startedBy(garbage, AddressListActivity::class.java)
        // The picker must be opened with flag 1; the row tap below then finishes it and the choice
        // shows on the garbage screen.
        assertEquals(1, pick.intent.getIntExtra("flag", 0))
        val rows = pick.findViewById<android.support.v7.widget.RecyclerView>(R.id.mRecyclerView)
        // Measuring and laying out by hand gives the RecyclerView room to bind rows; without it,
        // childCount stays 0.
        assertTrue(waitFor { rows.apply { measure(0, 0); layout(0, 0, 1080, 4000) }.childCount == 2 })
        // Child 1 is address(2), so the screen must now read 收2.
        rows.getChildAt(1).performClick()
        assertTrue(pick.isFinishing)
        assertEquals("收2 13800138002 浙江省杭州市西湖区路2", shown(garbage))

        garbage.findViewById<View>(R.id.rtvSumbit).performClick()
        assertTrue(waitFor { app.peekNextStartedActivity() != null })
        // The picked receiver, 2, is sent rather than the default 1.
        assertEquals("receiverId=2", server.request("member/submitRubbish").body.readUtf8())
        assertEquals("SESSION=tk1", server.request("member/submitRubbish").getHeader("Cookie"))
        val done = startedBy(garbage, GarbageSucAcativity::class.java)
        done.findViewById<View>(R.id.mTextView).performClick()
        done.onBackPressed()
        assertTrue(done.isFinishing)
        // Two MainActivity starts are queued, one from the text tap and one from back.
        repeat(2) { assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component!!.className) }
    }

    @Test
    fun withoutAnAddressSubmitDoesNothing() {
        // With no default address, the screen holds nothing to submit.
        server.answers["member/receiver/getDefault"] = fail(1001, "暂无默认地址")
        val garbage = Robolectric.buildActivity(GarbageActivity::class.java).setup().get()
        assertTrue(waitFor { "member/receiver/getDefault" in server.paths() })
        garbage.findViewById<View>(R.id.rtvSumbit).performClick()
        waitFor { true }
        // The tap must not reach the server or open the success screen.
        assertFalse("member/submitRubbish" in server.paths())
        assertNull(shadowOf(garbage).nextStartedActivity)
    }
}

/*
 * Tests the mine tab of MainActivity before and after a login: the order-count badges, the user's
 * name and phone, and which screen or web page each entry opens. It also tests the
 * customer-service call dialog. openMineTab sets up the shared controller main, taps rb5 and keeps
 * the MineFragemt, and every view lookup goes through it. tap catches a start made through either
 * the application or the activity: it returns the application's next started activity, or the
 * activity's when the application has none.
 */
package com.prirara.shop

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.prirara.shop.ShopMockServer.Companion.fail
import com.prirara.shop.ShopMockServer.Companion.ok
import com.prirara.shop.ui.activity.*
import com.prirara.shop.ui.fragment.MineFragemt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val server = ShopMockServer()
    private val main = Robolectric.buildActivity(MainActivity::class.java)
    /**
     * Set by openMineTab; v and tap throw if it has not run.
     */
    private lateinit var mine: MineFragemt

    @After
    fun tearDown() = server.shutdown()

    private fun v(id: Int): View = mine.view!!.findViewById(id)

    private fun tap(id: Int): Intent {
        v(id).performClick()
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: shadowOf(main.get()).nextStartedActivity
    }

    private fun openMineTab() {
        main.setup().get().findViewById<View>(R.id.rb5).performClick()
        mine = main.get().supportFragmentManager.fragments.first { it is MineFragemt } as MineFragemt
    }

    /**
     * Reads the five badge texts in this order; a hidden badge reads as -.
     */
    private fun badges() = listOf(R.id.waitPatHintTv, R.id.paidHintTv, R.id.waitSendHintTv, R.id.sendHintTv, R.id.finishHintTv)
            .map { (v(it) as TextView).run { if (visibility == View.VISIBLE) text.toString() else "-" } }

    /**
     * counts(2) should read 2, -, 3, 1, 4, with the zero pendingShipmentOrderCount hiding the
     * second badge.
     */
    private fun counts(pay: Int) = ok("""{"pendingPaymentOrderCount":$pay,"pendingShipmentOrderCount":0,
        "shippedOrderCount":3,"waitEvaluateCount":1,"afterSalesCount":4}""")

    @Test
    fun countsUserAndEntriesFollowTheLogin() {
        // The not-logged-in failure leaves every badge hidden and the login link shown, with its
        // message as a toast.
        server.answers["member/counts"] = fail(1010, "未登录")
        openMineTab()
        assertTrue(waitFor { "member/counts" in server.paths() })
        assertEquals(listOf("-", "-", "-", "-", "-"), badges())
        assertEquals(View.VISIBLE to View.GONE, v(R.id.loginTv).visibility to v(R.id.tvName).visibility)
        // While logged out, each of these entries opens LoginActivity.
        for (id in listOf(R.id.tvCheckAllOrder, R.id.clWaitPay, R.id.clRefund, R.id.llCollection, R.id.llAddress, R.id.loginTv))
            assertEquals(LoginActivity::class.java.name, tap(id).component!!.className)
        assertEquals("未登录", ShadowToast.getTextOfLatestToast())

        // logging in (login screen -> event 16752900) shows the user and fetches the counts with the session
        server.answers["member/counts"] = counts(2)
        server.answers["member/login"] = ok("""{"userInfo":{"name":"演示用户","mobile":"13800138000",
            "lockDate":null,"gender":null,"birth":null,"address":null,"zipCode":null},"token":"tk1"}""")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.cedtPhone).setText("13800138000")
        login.findViewById<EditText>(R.id.cedtPwsd).setText("123456")
        login.findViewById<View>(R.id.rtvLogin).performClick()
        // a count asked before the login may still be on its way: wait for the one with the session
        assertTrue(waitFor { server.requests.any { "member/counts" in it.path && it.getHeader("Cookie") == "SESSION=tk1" } })
        // Badges fill in only when the counts answer with the session arrives.
        assertTrue(waitFor { badges()[0] == "2" })
        assertEquals(listOf("2", "-", "3", "1", "4"), badges())
        assertEquals(View.GONE, v(R.id.loginTv).visibility)
        assertEquals("演示用户 138****8000", "${(v(R.id.tvName) as TextView).text} ${(v(R.id.tvPhone) as TextView).text}")

        server.answers["member/counts"] = counts(0)
        // Pausing and resuming refetches the counts; a zero pendingPaymentOrderCount hides the
        // first badge.
        main.pause().resume()
        assertTrue(waitFor { badges()[0] == "-" })

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        // Each entry opens a web page whose URL ends with the given text; \Q..\E makes ?, & and =
        // match literally.
        mapOf(R.id.tvCheckAllOrder to "order/list", R.id.clWaitPay to "list?status=PENDING_PAYMENT&hasExpired=false",
                R.id.clWaitSend to "status=PENDING_SHIPMENT&hasExpired=false", R.id.clWaitCollect to "status=SHIPPED",
                R.id.clWaitEvaluate to "status=RECEIVED", R.id.clRefund to "aftersales/list",
                R.id.llCollection to "product_favorite/list").forEach { (id, page) ->
            val intent = tap(id)
            assertEquals(WebX5Activity::class.java.name, intent.component!!.className)
            assertTrue(intent.getStringExtra("url")!!.matches(Regex("shophttp://.+/shop/member/.*\\Q$page\\E")))
        }
        // These entries open native screens rather than web pages.
        mapOf(R.id.llAddress to AddressListActivity::class.java, R.id.llSet to SetActivity::class.java,
                R.id.ivEdit to EditActivity::class.java).forEach { (id, type) ->
            assertEquals(type.name, tap(id).component!!.className)
        }
    }

    @Test
    fun customerServiceDialsTheNumberShownOnceCallingIsAllowed() {
        openMineTab()
        v(R.id.llService).performClick()
        // The result is discarded; the call only lets the dialog's show run before the lookup
        // below.
        waitFor { true }
        // The dialog lives in the fragment's child manager under the tag CustomPhoneDialog.
        val dialog = mine.childFragmentManager.findFragmentByTag("CustomPhoneDialog")!!
        val number = dialog.view!!.findViewById<TextView>(R.id.contentTv).text
        // CALL_PHONE is granted before the tap, so the permission check passes without a request
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        dialog.view!!.findViewById<View>(R.id.sureRtv).performClick()
        assertTrue(waitFor { shadowOf(main.get()).peekNextStartedActivity() != null })   // AndPermission checks off the main thread
        val dial = shadowOf(main.get()).nextStartedActivity
        // Either a dial or a call intent passes.
        assertTrue(dial.action == Intent.ACTION_DIAL || dial.action == Intent.ACTION_CALL)
        // The number dialled must be the one the dialog showed, as a tel: URI.
        assertEquals("tel:$number", dial.data.toString())
    }
}

/*
 * Checks the settings and profile screens against a ShopMockServer after a login through the real
 * LoginActivity, so AppUtil holds a token and user info. logIn plants the login answer with a
 * chosen open id, which lets the binding label on SetActivity be checked for a bound account, a
 * signed-out state and an unbound account. Started activities are read from the application's
 * shadow in start order. The second test follows the edit screen into phone modification and
 * checks the code request that the server records, including the session cookie built from the
 * login token.
 */
package com.prirara.shop

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.prirara.shop.ui.activity.*
import com.prirara.shop.util.AppUtil
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Made per test instance, so each test gets a fresh server, and both API managers point at it
     * before any screen sends a request.
     */
    private val server = ShopMockServer()

    @After
    fun tearDown() = server.shutdown()

    /**
     * Takes the oldest start not yet read; each call consumes one, so checks must follow the order
     * in which the clicks started screens.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className

    private fun logIn(openId: String) {
        // The opendId field is what AppUtil.getUserInfoBeen later exposes; passing an empty openId
        // gives the unbound case.
        server.answers["member/login"] = ShopMockServer.ok(
                """{"userInfo":{"id":1,"mobile":"13800138000","name":null,"lockDate":null,"gender":null,"birth":null,"address":null,"zipCode":null},"token":"tok1","opendId":"$openId"}""")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.cedtPhone).setText("13800138000")
        login.findViewById<EditText>(R.id.cedtPwsd).setText("123456")
        login.findViewById<View>(R.id.rtvLogin).performClick()
        // The login answer arrives on another thread, so the main looper is driven until AppUtil
        // reports a login or 5 s pass.
        assertTrue(waitFor { AppUtil.isLogin() })
        // Drops whatever screen the login opened, so started() sees only starts caused by the
        // settings clicks.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
    }

    /**
     * A new SetActivity is built on each call, so the label reflects the user info stored at that
     * moment.
     */
    private fun wxStatus() = Robolectric.buildActivity(SetActivity::class.java).setup().get()
            .findViewById<TextView>(R.id.wxStatusTv).text.toString()

    @Test
    fun settingsShowWeChatBindingOpenPagesAndSignOut() {
        logIn("o_demo_openid_1")
        assertEquals("已绑定", wxStatus())
        val set = Robolectric.buildActivity(SetActivity::class.java).setup().get()
        set.findViewById<View>(R.id.tvModifyPwsd).performClick()
        assertEquals(ForgetPwsdActivity::class.java.name, started())
        set.findViewById<View>(R.id.about_tv).performClick()
        assertEquals(AboutActivity::class.java.name, started())
        set.findViewById<View>(R.id.rtvSignOut).performClick()
        assertEquals(LoginActivity::class.java.name, started())
        // Signing out clears the login flag, the stored user info string and the open id.
        assertFalse(AppUtil.isLogin())
        assertEquals("", AppUtil.getUserInfo())
        assertEquals("", AppUtil.getUserInfoBeen().body.opendId)
        assertEquals("未绑定", wxStatus())
        // A second login with an empty open id shows that the label follows the stored id, not the
        // logged-in state alone.
        logIn("")
        assertEquals("未绑定", wxStatus())
    }

    @Test
    fun editOpensPhoneModifyWhichAsksUpdateCode() {
        logIn("")
        val edit = Robolectric.buildActivity(EditActivity::class.java).setup().get()
        edit.findViewById<View>(R.id.llPhone).performClick()
        // startedBy fails unless the started class is PhoneModifyActivity, then builds it from
        // that Intent.
        val modify = startedBy(edit, PhoneModifyActivity::class.java)
        modify.findViewById<EditText>(R.id.cedtPhone).setText("13500135000")
        modify.findViewById<View>(R.id.rtvCode).performClick()
        // The code request goes out asynchronously, so the test waits until the server has
        // recorded its path.
        assertTrue(waitFor { server.paths().contains("member/sms/getUpdatePhoneCode") })
        val request = server.request("member/sms/getUpdatePhoneCode")
        assertEquals("/shop/api/member/sms/getUpdatePhoneCode?phone=13500135000", request.path)
        // The token tok1 from the login answer comes back as the SESSION cookie.
        assertEquals("SESSION=tok1", request.getHeader("Cookie"))
    }
}

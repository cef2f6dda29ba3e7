/*
 * Covers LoginActivity. The first test is a successful login started from the mine tab; the second
 * covers the phone check, the server's error toast and the password show/hide box. The first test
 * follows the result past the login screen. The token and the raw response go into shared prefs,
 * and MainActivity is started again. The mine tab swaps its login link for the user's name and
 * masked phone, and the visible web tab reloads the page it had, now fetching with the new
 * session.
 */
package com.prirara.shop

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dratetix.base.util.SharedPrefUtil
import com.prirara.shop.ui.activity.*
import com.prirara.shop.ui.fragment.X5WebFragment
import com.prirara.shop.util.AppUtil
import com.prirara.shop.widget.X5WebView
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = ShopMockServer()
    /**
     * The login answer; it must be stored unchanged as jsUserInfo, and its token stored as token.
     */
    private val body = """{"userInfo":{"id":1,"username":"13800138000","mobile":"13800138000","name":"演示用户"},"token":"tok1","opendId":""}"""

    @After
    fun tearDown() = server.shutdown()

    private fun type(a: android.app.Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)

    @Test
    fun loginStoresUserOpensMainAndRefreshesMineAndWebTabs() {
        server.answers["member/login"] = ShopMockServer.ok(body)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // userVisibleHint picks the web tab currently on screen.
        val home = main.supportFragmentManager.fragments.filterIsInstance<X5WebFragment>().first { it.userVisibleHint }
        val web = home.view!!.findViewById<X5WebView>(R.id.mX5WebView).view as android.webkit.WebView
        // The first page is kept, so that after blanking, its reload after login can be detected.
        val page = shadowOf(web).lastLoadedUrl
        assertTrue(page.startsWith("http://"))
        web.loadUrl("about:blank")
        main.findViewById<View>(R.id.rb5).performClick()
        val loginTv = main.findViewById<View>(R.id.loginTv)
        assertEquals(View.VISIBLE, loginTv.visibility)
        loginTv.performClick()
        // Tapping the login link must start LoginActivity from MainActivity.
        val login = startedBy(main, LoginActivity::class.java)
        type(login, R.id.cedtPhone, "13800138000")
        type(login, R.id.cedtPwsd, "123456")
        login.findViewById<View>(R.id.rtvLogin).performClick()

        assertTrue(waitFor { main.findViewById<View>(R.id.tvName).visibility == View.VISIBLE })
        server.request("member/login").let {
            assertEquals("/shop/api/member/login", it.path)
            // Credentials go as a form body, with the phone sent as username.
            assertEquals("username=13800138000&password=123456", it.body.readUtf8())
        }
        val prefs = SharedPrefUtil.open(SharedPrefUtil.NAME)
        assertEquals("tok1", prefs.getString("token"))
        assertEquals(body, prefs.getString("jsUserInfo"))
        assertEquals("13800138000", AppUtil.getUserInfoBeen().body.userInfo.mobile)
        // A successful login starts MainActivity again.
        assertEquals(MainActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        // the login event (16752900): the mine tab shows the user, the web tab reloads its page
        assertEquals(View.GONE, loginTv.visibility)
        assertEquals("演示用户", main.findViewById<TextView>(R.id.tvName).text.toString())
        // The middle four digits of the stored mobile are masked.
        assertEquals("138****8000", main.findViewById<TextView>(R.id.tvPhone).text.toString())
        assertTrue(waitFor { shadowOf(web).lastLoadedUrl == page })
        // A counts request carrying SESSION=tok1 shows the mine tab refetched after login, not
        // before.
        assertTrue(waitFor { server.requests.any { it.path.endsWith("member/counts") && it.getHeader("Cookie") == "SESSION=tok1" } })
    }

    @Test
    fun wrongPhoneKeepsLoginOffFailureShowsServerMessageAndPasswordToggles() {
        server.answers["member/login"] = ShopMockServer.fail(1001, "密码错误")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val button = login.findViewById<View>(R.id.rtvLogin)
        type(login, R.id.cedtPwsd, "123456")
        // Empty, ten digits, and eleven digits starting with 12 each leave the button disabled;
        // the message argument names the failing input.
        for (wrong in listOf("", "1380013800", "12800138000")) {
            type(login, R.id.cedtPhone, wrong)
            assertFalse(wrong, button.isEnabled)
        }
        type(login, R.id.cedtPhone, "13800138000")
        assertTrue(button.isEnabled)
        button.performClick()
        // The server's error message is shown as the toast text.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "密码错误" })
        // A failed login stores no token and starts no screen.
        assertEquals("", AppUtil.getToken())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        val pwsd = login.findViewById<EditText>(R.id.cedtPwsd)
        val show = login.findViewById<CheckBox>(R.id.mCheckBox)
        // Ticking the box reveals the password and keeps the cursor at the end: index 6 after six
        // typed characters.
        show.performClick()
        assertTrue(pwsd.transformationMethod is HideReturnsTransformationMethod)
        assertEquals(6, pwsd.selectionEnd)
        show.performClick()
        // Unticking hides the password again.
        assertTrue(pwsd.transformationMethod is PasswordTransformationMethod)
    }
}

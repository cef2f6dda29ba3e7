/*
 * Walks the account screens against ShopMockServer: registering, resetting a forgotten password
 * and binding a phone to an openId. Each flow goes through askCode, which checks the phone
 * validation on the code button, starts the 60-second countdown and reads the SMS request. Submit
 * buttons turn on only once the six-character code and the password rules hold. Each test then
 * checks the form body sent, the stored token and the next activity started.
 */
package com.prirara.shop

import android.app.Activity
import android.content.Intent
import android.os.Looper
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val server = ShopMockServer()
    /**
     * A successful login answer; its "tok3" is what AppUtil.getToken() must return after register
     * or bind.
     */
    private val user = ShopMockServer.ok("""{"userInfo":{"id":3,"mobile":"13700137000","name":null,"lockDate":null,"gender":null,"birth":null,"address":null,"zipCode":null},"token":"tok3","opendId":""}""")

    @After
    fun tearDown() = server.shutdown()

    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)

    /**
     * nextStartedActivity consumes the intent, so each call returns the next one not yet read.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** A wrong phone keeps the code button off; a valid one turns it on; a tap asks the code. */
    private fun askCode(a: Activity, phone: String): TextView {
        val code = a.findViewById<TextView>(R.id.rtvCode)
        // Ten digits and a number starting with 2 are both refused.
        for (wrong in listOf("1370013700", "23700137000")) {
            type(a, R.id.cedtPhone, wrong)
            assertFalse(code.isEnabled)
        }
        type(a, R.id.cedtPhone, phone)
        assertTrue(code.isEnabled)
        code.performClick()
        // The text changes only after the tap is handled, so this polls until the first countdown
        // tick shows.
        assertTrue(waitFor { code.text.toString() == "60s" })
        assertFalse(code.isEnabled)
        assertEquals("phone=$phone", server.request("sms/getRegisterCode").body.readUtf8())
        return code
    }

    @Test
    fun registerCountsDownAndLogsInWithSixCharCode() {
        server.answers["member/register/submit"] = user
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tvRegisterHint).performClick()
        val reg = startedBy(login, RegisterActivity::class.java)
        val code = askCode(reg, "13700137000")
        // Thirty seconds of looper time leave 30 of the 60 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("30s", code.text.toString())
        val submit = reg.findViewById<View>(R.id.rtvForgetPwsd)
        // Five characters keep submit off; six turn it on.
        type(reg, R.id.cedtCode, "12345")
        assertFalse(submit.isEnabled)
        type(reg, R.id.cedtCode, "123456")
        assertTrue(submit.isEnabled)
        type(reg, R.id.cedtPwsd, "abcdef")
        submit.performClick()
        // Waits until the register answer is handled, which stores the token.
        assertTrue(waitFor { AppUtil.getToken() == "tok3" })
        assertEquals("mobile=13700137000&password=abcdef&code=123456",
                server.request("member/register/submit").body.readUtf8())
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        // The countdown keeps running after the next screen starts; another 30 seconds ends it,
        // restoring the label and enabling the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("获取验证码", code.text.toString())
        assertTrue(code.isEnabled)
    }

    @Test
    fun forgotPasswordNeedsMatchingPasswordsThenOpensLogin() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tvForgrtpwsdHint).performClick()
        val forget = startedBy(login, ForgetPwsdActivity::class.java)
        askCode(forget, "13900139000")
        val reset = forget.findViewById<View>(R.id.rtvForgetPwsd)
        type(forget, R.id.cedtCode, "654321")
        type(forget, R.id.cedtPwsd, "newpw1")
        // Mismatched passwords keep reset off even with a valid code.
        type(forget, R.id.cedtPwsd2, "newpw2")
        assertFalse(reset.isEnabled)
        type(forget, R.id.cedtPwsd2, "newpw1")
        assertTrue(reset.isEnabled)
        reset.performClick()
        assertTrue(waitFor { server.paths().contains("member/password/forgetPwd") })
        assertEquals("phone=13900139000&smsCode=654321&password=newpw1",
                server.request("member/password/forgetPwd").body.readUtf8())
        // The login screen starts only after the server answers, so this peeks without consuming
        // until it appears.
        assertTrue(waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null })
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun bindPhoneRegistersWithOpenIdAndLogsIn() {
        server.answers["member/register/submit"] = user
        // The openId from the intent is sent as wxOpenId, and this body has no password field.
        val intent = Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity::class.java).putExtra("openId", "o_wx_9")
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java, intent).setup().get()
        askCode(bind, "13700137000")
        val submit = bind.findViewById<View>(R.id.rtvForgetPwsd)
        type(bind, R.id.cedtCode, "12345")
        assertFalse(submit.isEnabled)
        type(bind, R.id.cedtCode, "123456")
        submit.performClick()
        assertTrue(waitFor { AppUtil.getToken() == "tok3" })
        assertEquals("mobile=13700137000&code=123456&wxOpenId=o_wx_9",
                server.request("member/register/submit").body.readUtf8())
        assertEquals(MainActivity::class.java.name, started().component!!.className)
    }
}

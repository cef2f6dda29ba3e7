/*
 * Runs the WeChat login flow from the entry activity with WeChat not installed. Answers are built
 * as the Intents WeChat's app would send, signed with the SDK's checksum, and fed to
 * WXEntryActivity. A granted answer makes it start the access-token request, which grantedEntry
 * holds on a replaced io scheduler, so the tests call vAccessToken or the presenter themselves
 * with chosen values. The shop's login call then reaches ShopMockServer, and the tests check the
 * stored token and user info, the started screen, the posted EventBean codes and the toasts. The
 * test registers itself on the default EventBus only inside the first test, and tearDown
 * unregisters it.
 */
package com.prirara.shop

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dratetix.base.entity.EventBean
import com.prirara.shop.mvp.presenter.WXEntryPresenterImpl
import com.prirara.shop.ui.activity.*
import com.prirara.shop.util.AppUtil
import com.prirara.shop.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicInteger

/**
 * WXEntryActivity gets the Intent WeChat's app sends back. The access-token request (WeChat's fixed
 * https URL) is held unrun on the io scheduler; its answer is handed on through vAccessToken.
 */
@RunWith(RobolectricTestRunner::class)
class WeChatLoginTest {
    private val server = ShopMockServer()
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Filled by on() only while the test is registered on EventBus; the first test expects exactly
     * one event.
     */
    private val events = ArrayList<Int>()

    @Subscribe
    fun on(event: EventBean) {
        events.add(event.event)
    }

    @After
    fun tearDown() {
        // Also clears a scheduler handler that grantedEntry left in place if it failed before its
        // own reset.
        RxJavaPlugins.reset()
        // The default EventBus outlives the test, so a registered instance would otherwise keep
        // receiving posts.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        server.shutdown()
    }

    private fun wechatAnswer(errCode: Int, code: String?): Intent {
        val resp = SendAuth.Resp()
        resp.errCode = errCode
        resp.code = code
        resp.state = "wx_login"
        val extras = Bundle()
        // Writes the SendAuth.Resp fields under the SDK's own keys, so the entry activity parses
        // them as an auth response.
        resp.toBundle(extras)
        val content = "weixin://sendresp?appid=${WXEntryActivity.APP_ID}"
        val version = 638058496 // the SDK's _mmessage_sdkVersion
        // The token key and the checksum over content, version and package let the SDK accept the
        // Intent and pass the response on to the activity.
        return Intent(app, WXEntryActivity::class.java).putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"))
    }

    /** WeChat answers with a code: the screen asks the access token (held unrun) and stays. */
    private fun grantedEntry(): WXEntryActivity {
        // Counts tasks handed to the io scheduler instead of running them.
        val held = AtomicInteger()
        // Schedulers.from wraps this executor, which only counts, so the access-token request is
        // queued but never sent.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from { held.incrementAndGet() } }
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, wechatAnswer(0, "CODE1")).setup().get()
        // Restored right after creation, so later io work such as the shop login runs normally.
        RxJavaPlugins.reset()
        // Exactly one io task, the access-token request, was handed over.
        assertEquals(1, held.get())
        // The entry stays open while it waits for the token answer.
        assertFalse(entry.isFinishing)
        return entry
    }

    @Test
    fun weChatButtonSendsAuthAndBoundOpenIdLogsIn() {
        // WeChat is not installed under Robolectric: the SDK refuses the request, the app shows nothing
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.ivWeiXin).performClick()
        // The SDK logs the refusal under its own tag, while the app shows no toast and starts no
        // screen.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq failed") })
        assertNull(ShadowToast.getLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        // a cancelled authorization only closes the entry screen
        val cancel = Robolectric.buildActivity(WXEntryActivity::class.java, wechatAnswer(-2, null)).setup().get()
        assertTrue(cancel.isFinishing)

        server.answers["member/wxLogin"] = ShopMockServer.ok("""{"userInfo":{"id":1,"mobile":"13800138000","name":null,"lockDate":null,"gender":null,"birth":null,"address":null,"zipCode":null},"token":"tokw","opendId":"o_demo_openid_1"}""")
        // Registered only after the cancel, so events holds only what the granted flow posts.
        EventBus.getDefault().register(this)
        val entry = grantedEntry()
        // Calls the view callback directly with the token and open id that the held request would
        // have delivered.
        entry.vAccessToken("ACCESS", "o_demo_openid_1")
        assertTrue(waitFor { entry.isFinishing })
        // The open id goes to the shop server as a query parameter.
        assertEquals("/shop/api/member/wxLogin?openId=o_demo_openid_1", server.request("member/wxLogin").path)
        assertEquals("tokw", AppUtil.getToken())
        assertEquals("o_demo_openid_1", AppUtil.getUserInfoBeen().body.opendId)
        assertTrue(AppUtil.getUserInfo().contains("\"token\":\"tokw\""))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(listOf(16752900), events)
    }

    @Test
    fun tokenAnswerWithoutTokenOrAFailedRequestClosesWithAHint() {
        // A body with no access_token, served as is rather than wrapped by ok.
        server.answers["sns/oauth2/access_token"] = """{"errcode":40029,"errmsg":"invalid code"}"""
        // Binds a free port and closes it when use ends, so connecting there is refused.
        val closed = java.net.ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/" }
        // Two cases, an answer without a token and a refused connection, must end the same way.
        for (url in listOf(server.server.url("/sns/oauth2/access_token").toString(), closed)) {
            val entry = grantedEntry()
            // A new presenter sends the token request straight to the given URL instead of
            // WeChat's fixed one.
            WXEntryPresenterImpl(entry).pAccessToken(url, mapOf("code" to "CODE1"))
            // The URL is the assertion message, so a failure names its case.
            assertTrue(url, waitFor { entry.isFinishing })
            assertEquals("登录失败", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun unboundOpenIdShowsHintAndOpensBindPhone() {
        // A failed wxLogin answer with code 1050 must lead to the unbound path checked below.
        server.answers["member/wxLogin"] = ShopMockServer.fail(1050, "该微信未绑定手机号")
        val entry = grantedEntry()
        entry.vAccessToken("ACCESS", "o_new_1")
        assertTrue(waitFor { entry.isFinishing })
        assertEquals("未绑定手机", ShadowToast.getTextOfLatestToast())
        // No token is stored when the login fails.
        assertEquals("", AppUtil.getToken())
        // startedBy reads the application's starts first, then the entry's own.
        val bind = startedBy(entry, BindPhoneActivity::class.java)
        assertEquals("o_new_1", bind.intent.getStringExtra("openId"))
    }
}

/*
 * Drives the shop's two payment bridges through a page opened in WebX5Activity under Robolectric.
 * The page's JavaScript interface, registered as AndroidNative, is fetched from the shadow
 * WebView, and its weixinPayment and alipayPayment methods are called as the page's script would
 * call them. For WeChat, a fake installed WeChat package lets the SDK send the pay request as an
 * activity start. Answer Intents fed to WXPayEntryActivity then show which result codes reach the
 * page as a javascript: URL. For Alipay the test relies on the SDK's early repeated-request
 * answer, so it checks only how the status reaches the page.
 */
package com.prirara.shop

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.webkit.WebView
import com.prirara.shop.ui.activity.WebX5Activity
import com.prirara.shop.widget.X5WebView
import com.prirara.shop.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.tencent.mm.opensdk.channel.a.a as WxChecksum

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    /**
     * The Robolectric application: its shadow records started activities, and its package manager
     * holds the fake WeChat install.
     */
    private val app = RuntimeEnvironment.getApplication()

    private fun page(): WebView {
        val intent = Intent(app, WebX5Activity::class.java).putExtra("url", "shophttp://shop.test/shop/pay")
        // setup() runs create, start and resume, so the web view and its JavaScript interface
        // exist before page() returns.
        val page = Robolectric.buildActivity(WebX5Activity::class.java, intent).setup().get()
        // The X5 widget's view is a system WebView here, so ShadowWebView can report its loaded
        // URLs and registered interfaces.
        return page.findViewById<X5WebView>(R.id.mX5WebView).view as WebView
    }

    private fun js(web: WebView) = shadowOf(web).getJavascriptInterface("AndroidNative") as NativeInterface

    /** The WeChat app as the SDK checks it: its certificate and pay entry. */
    private fun installWeChat() {
        // The SDK's expected signature is read by reflection, so the installed package passes the
        // SDK's certificate check without the test holding the value.
        val cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(cert))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply {
                    // The SDK reads this metadata to choose the pay entry activity, and the first
                    // test expects the request to target exactly com.tencent.mm.PayEntry.
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry")
                }
            }
        })
    }

    /** WeChat's answer to the pay request, as its app hands it to WXPayEntryActivity. */
    private fun payAnswer(errCode: Int): Intent {
        val extras = Bundle()
        // toBundle writes the response in the SDK's own keys, so WXPayEntryActivity parses a real
        // PayResp carrying the given errCode.
        PayResp().apply { this.errCode = errCode; prepayId = "wx_prepay_1" }.toBundle(extras)
        val content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
        return Intent(app, WXPayEntryActivity::class.java).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x26000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", WxChecksum.a(content, 0x26000000, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX)
    }

    @Test
    fun weixinPaymentSendsThePayReqAndAPaidAnswerReachesThePage() {
        installWeChat()
        val web = page()
        js(web).weixinPayment("""{"appid":"YOUR_WECHAT_APP_ID","partnerid":"1900000109","prepayid":"wx_prepay_1",
            "package":"Sign=WXPay","noncestr":"n1","timestamp":"1700000000","sign":"S1"}""")
        // Runs whatever the bridge posted to the main thread before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        val req = shadowOf(app).nextStartedActivity
        // nextStartedActivity is null if the SDK started nothing, so the !! fails here when WeChat
        // is not seen as installed.
        assertEquals("com.tencent.mm/com.tencent.mm.PayEntry", req.component!!.flattenToString())
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, req.getIntExtra("_wxapi_command_type", 0))
        // Each request field travels as its own _wxapi_payreq_ extra; the JSON key package arrives
        // as packagevalue.
        assertEquals(listOf("YOUR_WECHAT_APP_ID", "1900000109", "wx_prepay_1", "Sign=WXPay", "n1", "1700000000", "S1"),
                listOf("appid", "partnerid", "prepayid", "packagevalue", "noncestr", "timestamp", "sign")
                        .map { req.getStringExtra("_wxapi_payreq_$it") })

        web.loadUrl("about:blank")
        // errCode -2 is a cancel: the entry closes, and the page must keep about:blank.
        val cancelled = Robolectric.buildActivity(WXPayEntryActivity::class.java, payAnswer(-2)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cancelled.isFinishing)
        assertEquals("about:blank", shadowOf(web).lastLoadedUrl)
        val paid = Robolectric.buildActivity(WXPayEntryActivity::class.java, payAnswer(0)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(paid.isFinishing)
        // Only errCode 0 reaches the page, passed as the argument of transferWxpayPaymentJS.
        assertEquals("javascript:transferWxpayPaymentJS(0)", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun alipayPaymentHandsPayV2ResultStatusToThePage() {
        val web = page()
        // waitFor below watches for lastLoadedUrl to leave about:blank, so the page is blanked
        // before paying.
        web.loadUrl("about:blank")
        // Without the Alipay app the SDK can't pay here. Robolectric's clock starts near 0, and
        // payV2 within 3 s of the last call (at 0) answers "5000" (repeated request) at once,
        // before it would go to Alipay's servers.
        assertTrue(SystemClock.elapsedRealtime() < 3000)
        // payV2 runs off the main thread, and its answer comes back through the main looper, which
        // waitFor keeps idling.
        js(web).alipayPayment("app_id=2021000000000000&biz_content=%7B%7D&sign=S1")
        assertTrue(waitFor { shadowOf(web).lastLoadedUrl != "about:blank" })
        // The resultStatus string is placed unquoted, so the page gets it as a number.
        assertEquals("javascript:transferAlipayPaymentJS(5000)", shadowOf(web).lastLoadedUrl)
    }
}

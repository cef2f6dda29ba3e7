package com.prirara.shop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v4.app.Fragment
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.dratetix.base.net.CommonRtMannager
import com.dratetix.base.net.ImgRtMannager
import com.prirara.shop.widget.X5WebView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A MockWebServer that answers each path (without the /shop/api/ prefix and the query) with the
 * JSON in [answers], in the server's {"status","code","msg","body"} shape, and keeps every request.
 * Both API managers are pointed at it before any request.
 */
class ShopMockServer : Dispatcher() {
    val answers = HashMap<String, String>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    val server = MockWebServer()

    init {
        server.dispatcher = this
        server.start()
        CommonRtMannager.init(server.url("/shop/api/").toString())
        ImgRtMannager.init(server.url("/").toString())
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests.add(request)
        val path = request.path.substringBefore('?').removePrefix("/shop/api/").removePrefix("/")
        val body = answers[path] ?: ok("null")
        return MockResponse().setBody(body)
    }

    fun paths(): List<String> = requests.map { it.path.substringBefore('?').removePrefix("/shop/api/") }

    fun request(path: String): RecordedRequest = requests.last { it.path.substringBefore('?').endsWith(path) }

    override fun shutdown() {
        // MockWebServer calls this again from its own thread while it stops
        if (Looper.myLooper() != Looper.getMainLooper()) return
        // answers still waiting for the main looper hold their connections: read them, then close
        // the idle connections that the app's client keeps alive, so the server stops at once
        shadowOf(Looper.getMainLooper()).idle()
        CommonRtMannager.okHttpClient.connectionPool().evictAll()
        try {
            server.shutdown()
        } catch (e: java.io.IOException) {
            // a call the screen never read still holds its socket; the server is closed all the same
        }
    }

    companion object {
        fun ok(body: String) = """{"status":true,"code":200,"msg":"ok","body":$body}"""
        fun fail(code: Int, msg: String) = """{"status":false,"code":$code,"msg":"$msg","body":null}"""
    }
}

/** Runs the main looper until [done] holds (requests answer on other threads) or 5 s pass. */
fun waitFor(done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(10)
    }
    return done()
}

/** The system WebView that a web tab's X5 view falls back to. */
fun Fragment.web() = view!!.findViewById<X5WebView>(R.id.mX5WebView).view as WebView

/** A main-frame GET of [url], as the WebView hands it to its client. */
fun webRequest(url: String) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = HashMap<String, String>()
}

/** The activity that [from] started last, created and resumed. */
fun <T : Activity> startedBy(from: Activity, type: Class<T>): T {
    val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ?: shadowOf(from).nextStartedActivity
    require(intent.component?.className == type.name) { "started ${intent.component}" }
    return Robolectric.buildActivity(type, intent).setup().get()
}

/*
 * Drives BaseModelImpl.doNet and CommonObserver through a real presenter against ShopMockServer.
 * The BaseView is a dynamic proxy that writes the name of each method called into a shared log.
 * The success and failure handlers append to the same log, so every check reads events in arrival
 * order through next(). The tests cover how each answer code is routed, that work is subscribed
 * off the main thread and delivered on it, that detachView cancels pending streams, and how image
 * uploads become multipart file parts.
 */
package com.dratetix.base

import android.os.Looper
import com.dratetix.base.entity.ImgBeen
import com.dratetix.base.mvp.*
import com.dratetix.base.net.CommonRtMannager
import com.prirara.shop.ShopMockServer
import com.prirara.shop.ShopMockServer.Companion.fail
import com.prirara.shop.ShopMockServer.Companion.ok
import com.prirara.shop.waitFor
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import okhttp3.ResponseBody
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import java.io.File
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class MvpTest {
    private val server = ShopMockServer()
    private val log = ArrayList<String>()
    /**
     * Every view call is recorded by name only and returns null, whatever its arguments.
     * Expectations such as "notLogged" or "onError" therefore show which BaseView method the
     * observer chose.
     */
    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(BaseContract.BaseView::class.java)) { _, m, _ ->
        log.add(m.name); null } as BaseContract.BaseView

    /**
     * Inner so its observer can append to the test's log; the model is made public so tests can
     * call the upload methods on it directly.
     */
    inner class Presenter : BasePresentImpl<BaseContract.BaseView, BaseModelImpl>(view) {
        public override val mModel = BaseModelImpl()
        fun observer() = object : CommonObserver() {
            // Records whether the callback ran on the main looper, so the "main=true" prefix in
            // expectations checks the delivery thread.
            override fun onHandleSuccess(jsonStr: String) = log.add("ok main=${Looper.myLooper() == Looper.getMainLooper()} $jsonStr").let {}
            override fun onHandleFailed(jsonStr: String, failedMessage: String) = log.add("failed $failedMessage").let {}
        }
        fun net(o: Observable<ResponseBody>) = mModel.doNet(observer(), o)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun body(s: String) = ResponseBody.create(null, s)

    /**
     * Asserts that some event arrives while waitFor polls, then removes and returns the oldest
     * one, so repeated calls read events one by one in order.
     */
    private fun next(): String = log.also { assertTrue(waitFor { it.isNotEmpty() }) }.removeAt(0)

    @Test
    fun commonObserverRoutesEachCodeOnTheMainThread() {
        val p = Presenter()
        // Expected routing: a success reaches onHandleSuccess with the whole answer, codes 1005
        // and 1010 both end in the view's notLogged, and 1001 reaches onHandleFailed with the
        // server's message.
        for ((answer, seen) in listOf(ok("1") to "ok main=true ${ok("1")}", fail(1005, "x") to "notLogged",
                fail(1010, "未登录") to "notLogged", fail(1001, "密码错误") to "failed 密码错误")) {
            server.answers["member/counts"] = answer
            p.net(CommonRtMannager.instance.service.counts())
            assertEquals(seen, next())
        }
        assertEquals(List(4) { "member/counts" }, server.paths())
        // Bodies that are not the expected JSON object, an HTML page or a bare array, both end in
        // view.onError rather than in either handler.
        p.observer().onNext(body("<html>"))
        p.observer().onNext(body("[1]"))
        assertEquals(listOf("onError", "onError"), log)
        log.clear()
        // A transport failure also ends in view.onError.
        p.net(Observable.error(java.io.IOException()))
        assertEquals("onError", next())
    }

    @Test
    fun doNetSubscribesOnIoAndDetachViewDropsPendingAnswers() {
        val p = Presenter()
        // The callable runs on the subscribing thread, so its name inside the answer shows that
        // doNet subscribes on an RxJava io worker, while the result still arrives on the main
        // thread.
        p.net(Observable.fromCallable { body(ok("\"${Thread.currentThread().name}\"")) })
        assertTrue(next().matches(Regex("ok main=true .*RxCachedThreadScheduler.*")))
        val pending = PublishSubject.create<ResponseBody>()
        p.net(pending)
        // Waits for the subscription to reach the subject before detaching; otherwise there would
        // be nothing to cancel.
        assertTrue(waitFor { pending.hasObservers() })
        p.detachView()
        assertTrue(waitFor { !pending.hasObservers() })
        // After detaching, new requests still run and are delivered.
        p.net(Observable.just(body(ok("2"))))
        assertEquals("ok main=true ${ok("2")}", next())
    }

    @Test
    fun uploadsSendLocalImagesAsFileParts() {
        val (a, b) = listOf("a.png", "b.jpg").map { File(RuntimeEnvironment.getApplication().cacheDir, it).apply { writeText(it) } }
        val p = Presenter()
        // Only entries flagged as local (second ImgBeen argument true) are sent; the server path
        // in the middle is skipped, so one request carries a.png and b.jpg.
        p.mModel.upLoadImgs(p.observer(), mutableListOf(ImgBeen(a.path, true), ImgBeen("upload/x.png"), ImgBeen(b.path, true)))
        next()
        p.mModel.upLoadImg(p.observer(), b.path)
        next()
        // Dot-all mode; captures each file part's filename and its content, which sits between the
        // blank header line and the next CRLF. Each file's content equals its own name.
        val files = Regex("(?s)name=\"file\"; filename=\"(.+?)\".*?\r\n\r\n(.*?)\r\n")
        assertEquals(listOf("/upload/images a.png=a.png b.jpg=b.jpg", "/upload/images b.jpg=b.jpg"), server.requests.map { r ->
            val s = r.body.readUtf8()
            // Every upload also carries a "path" form field whose value is "image".
            assertTrue(s, "name=\"path\"\r\n" in s && "\r\n\r\nimage\r\n" in s)
            r.path + files.findAll(s).joinToString("") { " ${it.groupValues[1]}=${it.groupValues[2]}" }
        })
    }
}

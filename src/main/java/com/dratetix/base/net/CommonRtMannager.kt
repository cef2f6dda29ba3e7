package com.dratetix.base.net

import com.dratetix.base.api.ApiService
import com.dratetix.base.util.SharedPrefUtil
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit client of the shop API.
 *
 * CommonRtMannager.init(baseUrl) sets the base URL and may be called again at any time (the
 * domain switcher does): the next CommonRtMannager.instance.service call builds its ApiService
 * on the new URL. Every request carries the stored login token as the cookie SESSION=<token>
 * (see [SessionCookieInterceptor]). Responses stay raw ResponseBody, so no converter is added.
 */
class CommonRtMannager private constructor() {

    companion object {
        val instance: CommonRtMannager by lazy { CommonRtMannager() }

        /**
         * OkHttp client shared with ImgRtMannager: one connection pool, the same timeouts and the
         * same session cookie.
         */
        internal val okHttpClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(SessionCookieInterceptor())
                    .build()
        }

        private val holder = ServiceHolder("CommonRtMannager")

        /**
         * Points the API at baseUrl, e.g. "http://host:8088/shop/api/". A missing trailing slash is
         * added.
         */
        fun init(baseUrl: String) {
            holder.setBaseUrl(baseUrl)
        }

        internal fun baseUrl(): String? = holder.baseUrl()
    }

    /**
     * The API on the base URL of the last init call. Throws IllegalStateException before init.
     */
    val service: ApiService
        get() = holder.service()
}

/**
 * Builds the ApiService for the current base URL, once per URL. Thread safe: init may run on any
 * thread while requests are being made on the io scheduler.
 */
internal class ServiceHolder(private val owner: String) {
    private var baseUrl: String? = null
    private var service: ApiService? = null

    @Synchronized
    fun setBaseUrl(url: String) {
        val normalized = if (url.endsWith("/")) url else "$url/"
        if (normalized != baseUrl) {
            baseUrl = normalized
            service = null
        }
    }

    @Synchronized
    fun baseUrl(): String? = baseUrl

    @Synchronized
    fun service(): ApiService {
        service?.let { return it }
        val url = baseUrl ?: throw IllegalStateException("$owner.init(baseUrl) must be called first")
        val created = Retrofit.Builder()
                .baseUrl(url)
                .client(CommonRtMannager.okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
        service = created
        return created
    }
}

/**
 * Adds "Cookie: SESSION=<token>" when a login token is stored (SharedPrefUtil file NAME, key
 * "token", written by the login, register and WeChat presenters). A request that already carries
 * cookies keeps them and gets the session appended. Before SharedPrefUtil.init, or with no token,
 * the request goes out unchanged.
 */
internal class SessionCookieInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = storedToken()
        if (token.isNullOrEmpty()) return chain.proceed(request)
        val session = "SESSION=$token"
        val existing = request.header("Cookie")
        val cookie = if (existing.isNullOrEmpty()) session else "$existing; $session"
        return chain.proceed(request.newBuilder().header("Cookie", cookie).build())
    }

    private fun storedToken(): String? {
        return try {
            SharedPrefUtil.open(SharedPrefUtil.NAME).getString("token")
        } catch (e: NullPointerException) {
            // SharedPrefUtil.init has not run yet: no token can be stored.
            null
        }
    }
}

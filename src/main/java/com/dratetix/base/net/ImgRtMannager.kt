package com.dratetix.base.net

import com.dratetix.base.api.ApiService

/**
 * Retrofit client of the image server (uploads). Same rules as CommonRtMannager: init(baseUrl)
 * may be called again and the next getService() call uses the new URL; requests share
 * CommonRtMannager's OkHttp client, so they carry the session cookie and the same timeouts.
 */
class ImgRtMannager private constructor() {

    companion object {
        private val sInstance: ImgRtMannager by lazy { ImgRtMannager() }

        private val holder = ServiceHolder("ImgRtMannager")

        /**
         * Points uploads at baseUrl, e.g. "http://host:5888/". A missing trailing slash is added.
         */
        fun init(baseUrl: String) {
            holder.setBaseUrl(baseUrl)
        }

        fun getInstance(): ImgRtMannager = sInstance

        internal fun baseUrl(): String? = holder.baseUrl()
    }

    /**
     * The API on the base URL of the last init call. Throws IllegalStateException before init.
     */
    fun getService(): ApiService = holder.service()
}

package com.prirara.shop.widget

import android.content.Context
import android.util.AttributeSet

import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

/**
 * The X5 WebView the shop's pages run in, with JavaScript (and the DOM storage the pages keep
 * their state in) turned on.
 */
class X5WebView : WebView {

    constructor(context: Context) : super(context) {
        initSettings()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initSettings()
    }

    private fun initSettings() {
        val webSettings = settings ?: return
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(false)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
    }

    /**
     * Drops the cached pages and resources, the back history and saved form data, so the next
     * load fetches the page anew.
     */
    fun clearWebViewCache() {
        clearCache(true)
        clearHistory()
        clearFormData()
    }
}

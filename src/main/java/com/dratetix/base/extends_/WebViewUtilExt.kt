/*
 * Applies one fixed WebView setup. It turns on JavaScript, DOM storage and database storage, and
 * uses the default cache mode with the app cache in the app's cache dir. File access is allowed,
 * but file-URL cross access is off. It sets a wide viewport with overview mode, 200% text zoom and
 * single-column layout.
 */
package com.dratetix.base.extends_

import android.annotation.SuppressLint
import android.os.Build
import android.support.annotation.RequiresApi
import android.webkit.WebSettings
import android.webkit.WebView

/**
 * 用做WebView的配置加载
 */
@SuppressLint("SetJavaScriptEnabled")
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
fun WebView.initWebSetting() {
    this.settings.apply {
        //支持js函数调用
        javaScriptEnabled = true
        //设置可以访问文件权限
        allowFileAccess = true
        allowFileAccessFromFileURLs = false
        allowUniversalAccessFromFileURLs = false
        //设置缓存权限
        setAppCacheEnabled(true)
        databaseEnabled = true
        domStorageEnabled = true
        cacheMode = WebSettings.LOAD_DEFAULT
        setAppCachePath(context.cacheDir.absolutePath)
        //自适应屏幕
        useWideViewPort = true
        loadWithOverviewMode = true
        // textZoom is a percentage, so 200 doubles the text size.
        textZoom = 200
        //适应内容大小
        layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            allowFileAccessFromFileURLs = false
    }
}

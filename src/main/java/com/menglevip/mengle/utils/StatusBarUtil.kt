package com.menglevip.mengle.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * For screens drawing under a transparent status bar: a placeholder view at the top is made as tall
 * as the status bar, so the content starts below it.
 */
object StatusBarUtil {

    /**
     * Height of the status bar in pixels, read from the system's status_bar_height dimension; 0
     * when the system has none.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }

    /**
     * Makes view exactly as tall as the status bar, keeping its width. A null view (a layout
     * without the placeholder) is left alone.
     */
    @JvmStatic
    fun setHeight(context: Context, view: View?) {
        if (view == null) return
        val height = getStatusBarHeight(context)
        val params = view.layoutParams
        if (params == null) {
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        } else {
            params.height = height
            view.layoutParams = params
        }
    }
}

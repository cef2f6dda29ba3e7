package com.dratetix.base.util

import android.content.res.Resources

/**
 * dp/px conversions on the screen density of the system resources, so no Context is needed.
 * Results are rounded to the nearest pixel.
 */
object DensityUtil {

    fun dp2px(dp: Int): Int = dp2px(dp.toFloat())

    fun dp2px(dp: Float): Int {
        val density = Resources.getSystem().displayMetrics.density
        return (dp * density + if (dp >= 0) 0.5f else -0.5f).toInt()
    }

    fun px2dp(px: Int): Int {
        val density = Resources.getSystem().displayMetrics.density
        return (px / density + if (px >= 0) 0.5f else -0.5f).toInt()
    }

    fun sp2px(sp: Float): Int {
        val scaledDensity = Resources.getSystem().displayMetrics.scaledDensity
        return (sp * scaledDensity + 0.5f).toInt()
    }
}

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
}

package com.prirara.shop.util

import android.Manifest

/**
 * Runtime permission groups asked for through AndPermission.
 */
object PerUtils {

    /**
     * Location, for the distance the web pages ask for. As an array it is taken by
     * AndPermission's runtime().permission(String[]...) as one group.
     */
    @JvmField
    val PER_LOCAL: Array<String> = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    )
}

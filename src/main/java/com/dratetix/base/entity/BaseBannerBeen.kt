/*
 * Immutable pair of a banner image path and a local-file flag.
 */
package com.dratetix.base.entity

data class BaseBannerBeen(
    val imgPath: String = "",
    val isLocal: Boolean = false
)

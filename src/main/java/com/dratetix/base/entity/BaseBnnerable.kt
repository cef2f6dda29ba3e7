/*
 * Lets any implementing type hand out its own banner value.
 */
package com.dratetix.base.entity

interface BaseBnnerable {
    fun getBannerBeen(): BaseBannerBeen
}

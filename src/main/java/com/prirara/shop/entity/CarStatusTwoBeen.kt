package com.prirara.shop.entity

import java.io.Serializable

/**
 * A change of the cart badge, as sent by the web pages ({"status":1,"quntity":2}) or built
 * natively after adding a product.
 *
 * status 0 clears the count, 1 adds quntity and 2 subtracts it; other values are ignored by the
 * receiver. The field name quntity is the one the web pages send.
 */
data class CarStatusTwoBeen(
    var status: Int = 0,
    var quntity: Int = 0
) : Serializable

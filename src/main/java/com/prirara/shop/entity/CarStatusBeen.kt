package com.prirara.shop.entity

/**
 * Answer of cart/get_current: body is the number of items in the cart. Every field has a default,
 * so an answer without a body reads as an empty cart.
 */
data class CarStatusBeen(
    var status: Boolean = false,
    var code: Int = 0,
    var msg: String = "",
    var body: Int = 0
)

/*
 * Response envelope whose body is a single address entry instead of a list.
 */
package com.prirara.shop.entity.address

data class DefultAddressBeen(
    var status: Boolean = false,
    var code: Int = 0,
    var msg: String = "",
    var body: AddressItem = AddressItem()
)

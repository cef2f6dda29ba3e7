/*
 * Response envelope with a status, a code, a message and a list of address entries.
 */
package com.prirara.shop.entity.address

data class AddressBeen(
    var status: Boolean = false,
    var code: Int = 0,
    var msg: String = "",
    var body: List<AddressItem> = emptyList()
)

package com.prirara.shop.entity

/**
 * Answer of the address label list; body defaults to empty.
 */
data class TagBeen(
    var status: Boolean = false,
    var code: Int = 0,
    var msg: String = "",
    var body: List<Body> = emptyList()
) {
    /**
     * One label (家, 公司, 学校...); id is what an address stores as labelId.
     */
    data class Body(
        var id: Int = 0,
        var labelName: String = ""
    )
}

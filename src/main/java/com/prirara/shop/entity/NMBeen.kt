package com.prirara.shop.entity

/**
 * Answer of the night-market opening time. Every field has a default, so a missing body reads
 * as zero seconds with empty times.
 */
data class NMBeen(
    var status: Boolean = false,
    var code: Int = 0,
    var msg: String = "",
    var body: Body = Body()
) {
    data class Body(
        /**
         * Zero or more: the market is open, seconds left until it closes. Negative: it is closed,
         * and the absolute value is the number of seconds until it opens.
         */
        var seconds: Long = 0L,
        /**
         * Opening time, as shown to the user (e.g. "18:00").
         */
        var startTime: String = "",
        /**
         * Closing time, as shown to the user (e.g. "23:00").
         */
        var endTime: String = ""
    )
}

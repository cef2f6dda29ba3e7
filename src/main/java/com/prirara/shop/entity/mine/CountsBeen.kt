/*
 * Wraps per-state order counts in a response envelope of status, code and msg; every field has a
 * default, so an unfilled instance reads as zero counts.
 */
package com.prirara.shop.entity.mine

data class CountsBeen(
    var status: Boolean = false,
    var code: Int = 0,
    var msg: String = "",
    var body: Body = Body()
) {
    /**
     * Each count defaults to zero when absent.
     */
    data class Body(

        /**
         * 待付款订单数量
         */
        var pendingPaymentOrderCount: Int = 0,

        /**
         * 待发货订单数量
         */
        var pendingShipmentOrderCount: Int = 0,

        /**
         * 已发货订单数量
         */
        var shippedOrderCount: Int = 0,

        /**
         * 待评价订单数量
         */
        var waitEvaluateCount: Int = 0,

        /**
         * 售后订单数量
         */
        var afterSalesCount: Int = 0,

        )
}

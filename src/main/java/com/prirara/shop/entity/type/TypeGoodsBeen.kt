/*
 * Plain data types that model a goods listing: a response envelope holding a list of items, each
 * item carrying its own images. Every property is a var with a default, so Kotlin also generates a
 * no-argument constructor for each class, and every instance is mutable.
 */
package com.prirara.shop.entity.type

/**
 * Status, code and msg sit beside body, and body defaults to an empty list, so a default instance
 * has no items.
 */
data class TypeGoodsBeen(
    var status: Boolean = false,
    var code: Int = 0,
    var msg: String = "",
    var body: List<Body> = listOf()
) {
    /**
     * One item; cost, weight, memo and keyword are Any?, so callers must cast them, while caption
     * and unit may be null.
     */
    data class Body(
        var id: Int = 0,
        var sn: String = "",
        var name: String = "",
        var caption: String? = "",
        var type: String = "",
        var price: Double = 0.0,
        var cost: Any? = Any(),
        var marketPrice: Double = 0.0,
        var maxCommission: Int = 0,
        var unit: String? = "",
        var weight: Any? = Any(),
        var isMarketable: Boolean = false,
        var isList: Boolean = false,
        var isTop: Boolean = false,
        var isDelivery: Boolean = false,
        var isActive: Boolean = false,
        var introduction: String = "",
        var memo: Any? = Any(),
        var keyword: Any? = Any(),
        var score: Int = 0,
        var totalScore: Int = 0,
        var scoreCount: Int = 0,
        var weekHits: Int = 0,
        var monthHits: Int = 0,
        var hits: Int = 0,
        var weekSales: Int = 0,
        var monthSales: Int = 0,
        var sales: Int = 0,
        var weekHitsDate: Long = 0L,
        var monthHitsDate: Long = 0L,
        var weekSalesDate: Long = 0L,
        var monthSalesDate: Long = 0L,
        var productImages: List<ProductImage> = listOf()
    ) {
        /**
         * The image's four size strings default to empty, and order defaults to 0.
         */
        data class ProductImage(
            var source: String = "",
            var large: String = "",
            var medium: String = "",
            var thumbnail: String = "",
            var order: Int = 0
        )
    }
}

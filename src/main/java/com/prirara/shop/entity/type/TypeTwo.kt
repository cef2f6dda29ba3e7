/*
 * Holds a record with timestamps, order, two rates, a tree path, grade and parent, plus untyped
 * related data; every property has a default, so it can be built with no arguments.
 */
package com.prirara.shop.entity.type

import com.dratetix.base.entity.BaseSelectBean

/**
 * The untyped relation fields default to a non-null Any() object rather than null.
 */
data class TypeTwo(
    var id: Int = 0,
    var createdDate: Long = 0,
    var lastModifiedDate: Long = 0,
    var version: Int = 0,
    var order: Int = 0,
    var name: String = "",
    var generalRate: Int = 0,
    var selfRate: Int = 0,
    var treePath: String = "",
    var grade: Int = 0,
    var parent: TypeParent = TypeParent(),
    var products: Any? = Any(),
    var brands: Any? = Any(),
    var promotions: Any? = Any(),
    var parameters: Any? = Any(),
    var attributes: Any? = Any(),
    var specifications: Any? = Any(),
    var stores: Any? = Any(),
    var categoryApplications: Any? = Any(),
) : BaseSelectBean() {
}

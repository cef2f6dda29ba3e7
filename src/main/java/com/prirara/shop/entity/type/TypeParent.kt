/*
 * Mutable record of ids, timestamps, rates, a tree path and grade; every property has a default,
 * so a no-argument constructor exists.
 */
package com.prirara.shop.entity.type

data class TypeParent(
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
    var products: Any? = Any(),
    var brands: Any? = Any(),
    var promotions: Any? = Any(),
    var parameters: Any? = Any(),
    var attributes: Any? = Any(),
    var specifications: Any? = Any(),
    var stores: Any? = Any(),
    var categoryApplications: Any? = Any()
)

package com.prirara.shop.entity.type

import com.dratetix.base.entity.BaseSelectBean

/**
 * @Description: 分类列表
 */
data class TypeOne(
    var id: Int = 0,
    var name: String = "",
    var generalRate: Int = 0,
    var selfRate: Int = 0,
    var treePath: String = "",
    var grade: Int = 0,
    var children: List<TypeTwo> = ArrayList(),
    var products: Any? = Any(),
    var brands: Any? = Any(),
    var promotions: Any? = Any(),
    var parameters: Any? = Any(),
    var attributes: Any? = Any(),
    var specifications: Any? = Any(),
    var stores: Any? = Any(),
    var categoryApplications: Any? = Any()
) : BaseSelectBean()

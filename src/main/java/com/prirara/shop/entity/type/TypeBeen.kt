/*
 * Holds a two-level category response and prepares each level for display; getTypeOne marks the
 * first top-level entry selected, and getTypeTwo builds a child list headed by a synthetic 全部
 * entry.
 */
package com.prirara.shop.entity.type

import com.dratetix.base.util.LoggerUtils
import com.dratetix.base.util.SelectHelper

data class TypeBeen(
    var status: Boolean = false,
    var code: Int = 0,
    var msg: String = "",
    var body: List<TypeOne> = emptyList()
) {
    fun getTypeOne(): List<TypeOne> {
        if (body.isNotEmpty()) {
            // This changes the stored entry, so later reads of body also see it selected.
            body[0].isSelect = true
        }
        return body
    }

    fun getTypeTwo(typeOneId: Int): List<TypeTwo>? {
        body.forEach {
            LoggerUtils.e("TypeFragment", "itemid->" + it.id)
            if (it.id == typeOneId) {
                if (it.children.isNotEmpty()) {
                    val newTypeTwo = arrayListOf<TypeTwo>()
                    //添加一个全部
                    var typeTwo = TypeTwo()
                    typeTwo.id = typeOneId
                    typeTwo.name = "全部"
                    newTypeTwo.add(typeTwo)

                    newTypeTwo.addAll(it.children)

                    // 全部 is selected only when SelectHelper.getSelectBean returns null for the
                    // list.
                    newTypeTwo[0].isSelect = SelectHelper.getSelectBean(newTypeTwo) == null

                    return newTypeTwo
                }
            }
        }
        // Reached when no entry matches typeOneId or the match has no children.
        return null
    }
}

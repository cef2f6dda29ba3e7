package com.dratetix.base.util

import com.dratetix.base.entity.BaseSelectBean

object SelectHelper {

    /**
     * 全选或全不选 selectBeans 集合中的 item 对象
     *
     * @param selectBeans 集合
     * @param select      全选或全不选的状态
     */
    fun <T : BaseSelectBean> selectAllSelectBeans(selectBeans: List<T>, select: Boolean) {
        // Items are changed in place; the list itself is left untouched.
        if (selectBeans.isEmpty()) return
        for (selectBean in selectBeans) {
            selectBean.isSelect = select
        }
    }

    /**
     * 集合中的 item 对象是否全部选中
     *
     * @param selectBeans 集合
     */
    fun <T : BaseSelectBean> isSelectAll(selectBeans: List<T>): Boolean {
        // An empty list counts as not all selected.
        if (selectBeans.isEmpty()) return false
        for (selectBean in selectBeans) {
            if (!selectBean.isSelect) return false
        }
        return true
    }

    /**
     * 获取已选中 item 对象的集合
     *
     * @param selectBeans 集合
     */
    fun <T : BaseSelectBean> getSelectBeans(selectBeans: List<T>): ArrayList<T> {
        // Always returns a new list, empty when nothing is selected, never null.
        val selects: ArrayList<T> = ArrayList<T>()
        if (selectBeans.isEmpty()) return selects
        for (selectBean in selectBeans) {
            if (selectBean.isSelect) {
                selects.add(selectBean)
            }
        }
        return selects
    }

    /**
     * 获取第一个已选中 item 对象
     *
     * @param selectBeans 集合
     */
    fun <T : BaseSelectBean> getSelectBean(selectBeans: List<T>): T? {
        if (selectBeans.isEmpty()) return null
        // Returns the first selected item in list order, or null if none is selected.
        for (selectBean in selectBeans) {
            if (selectBean.isSelect) {
                return selectBean
            }
        }
        return null
    }
}

package com.dratetix.base.adapter

/**
 * 不同的条目加载的布局
 */
interface MultipleType<T> {
    /**
     * 获取条目类型
     *
     * @param item 当前item信息
     * @param position 条目位置
     * @return 条目Layout的ID
     */
    fun getLayoutId(item: T, position: Int): Int
}

package com.dratetix.base.adapter

/**
 * 长按事件监听
 */
interface OnItemLongClickListener {
    /**
     * 长按事件
     */
    fun onItemLongClick(obj: Any?, position: Int): Boolean
}

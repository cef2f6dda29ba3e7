/*
 * Callback for a tap on an adapter row, given the row's item and position.
 */
package com.dratetix.base.adapter

interface OnItenClickListener {
    /**
     * 点击事件
     */
    fun onItemClick(obj: Any?, position: Int)
}

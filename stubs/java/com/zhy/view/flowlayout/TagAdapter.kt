// Stand-in for the flow-layout library's TagAdapter (com.zhy.view.flowlayout.TagAdapter): gives a TagFlowLayout
// one view per item of the list; notifyDataChanged() makes the layout rebuild its tags from the list as it is now.
package com.zhy.view.flowlayout

import android.view.View

abstract class TagAdapter<T>(private val datas: List<T>) {

    /** Set by the TagFlowLayout this adapter is attached to. */
    internal var onDataChanged: (() -> Unit)? = null

    open fun getCount(): Int = datas.size

    open fun getItem(position: Int): T = datas[position]

    abstract fun getView(parent: FlowLayout, position: Int, t: T): View

    fun notifyDataChanged() {
        onDataChanged?.invoke()
    }
}

// Stand-in for the flow-layout library's TagFlowLayout (com.zhy.view.flowlayout.TagFlowLayout): a FlowLayout whose
// children come from a TagAdapter; tapping a tag toggles its selection (shown through isSelected and, for Checkable
// views, setChecked), then the OnTagClickListener is told.
package com.zhy.view.flowlayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

open class TagFlowLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FlowLayout(context, attrs, defStyleAttr) {

    fun interface OnTagClickListener {
        /** Called after the tap has toggled the tag's selection; the result is not used for selection. */
        fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean
    }

    private val selected = LinkedHashSet<Int>()
    private var tagClickListener: OnTagClickListener? = null

    /**
     * How many tags may be selected at once; -1 (the default) means no limit. With 1, tapping another tag moves
     * the selection to it; with a larger limit, taps that would exceed it are ignored.
     */
    var maxSelectCount: Int = -1

    var adapter: TagAdapter<*>? = null
        set(value) {
            field?.onDataChanged = null
            field = value
            value?.onDataChanged = { rebuild() }
            rebuild()
        }

    /** Positions of the selected tags. */
    val selectedList: Set<Int> get() = LinkedHashSet(selected)

    fun setOnTagClickListener(listener: OnTagClickListener?) {
        tagClickListener = listener
    }

    private fun rebuild() {
        removeAllViews()
        selected.clear()
        @Suppress("UNCHECKED_CAST")
        val a = adapter as TagAdapter<Any?>? ?: return
        for (position in 0 until a.getCount()) {
            val view = a.getView(this, position, a.getItem(position))
            addView(view)
            setTagState(view, false)
            view.isClickable = true
            view.setOnClickListener { v -> onTagTapped(v, position) }
        }
    }

    private fun onTagTapped(view: View, position: Int) {
        if (position in selected) {
            selected.remove(position)
            setTagState(view, false)
        } else if (maxSelectCount == 1 && selected.isNotEmpty()) {
            for (p in selected) getChildAt(p)?.let { setTagState(it, false) }
            selected.clear()
            selected.add(position)
            setTagState(view, true)
        } else if (maxSelectCount < 0 || selected.size < maxSelectCount) {
            selected.add(position)
            setTagState(view, true)
        }
        tagClickListener?.onTagClick(view, position, this)
    }

    private fun setTagState(view: View, on: Boolean) {
        view.isSelected = on
        if (view is Checkable) view.isChecked = on
    }
}

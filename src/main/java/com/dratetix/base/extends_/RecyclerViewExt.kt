/*
 * Sends filter text to the RecyclerView's adapter if it implements Filterable, and otherwise does
 * nothing.
 */
package com.dratetix.base.extends_

import android.support.v7.widget.RecyclerView
import android.widget.Filterable

fun RecyclerView.setFilterText(filterText: String) {
    // Copied to a local val so the `is` check can smart-cast it.
    val adapter = adapter
    if (adapter is Filterable) {
        adapter.filter.filter(filterText)
    }
}

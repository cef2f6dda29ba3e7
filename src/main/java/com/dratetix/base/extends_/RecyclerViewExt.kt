package com.dratetix.base.extends_

import android.support.v7.widget.RecyclerView
import android.widget.Filterable

fun RecyclerView.setFilterText(filterText: String) {
    val adapter = adapter
    // Adapters that do not implement Filterable are ignored without error.
    if (adapter is Filterable) {
        val filter = adapter.filter
        // Android's Filter runs filtering asynchronously and publishes results later.
        filter.filter(filterText)
    }
}

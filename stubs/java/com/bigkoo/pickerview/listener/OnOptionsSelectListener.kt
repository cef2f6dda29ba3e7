// Stand-in for the picker-view library's options listener
// (com.bigkoo.pickerview.listener.OnOptionsSelectListener): called on confirm with the three chosen indexes.
package com.bigkoo.pickerview.listener

import android.view.View

fun interface OnOptionsSelectListener {
    /** v is the confirm button that was tapped. */
    fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
}

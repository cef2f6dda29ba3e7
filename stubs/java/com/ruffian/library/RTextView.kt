// Stand-in for the RTextView widget library (com.ruffian.library.RTextView): a plain TextView,
// inflatable from XML; backgrounds and colours come from the standard android: attributes.
package com.ruffian.library

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

open class RTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr)

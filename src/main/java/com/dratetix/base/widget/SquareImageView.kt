package com.dratetix.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * ImageView whose height always equals its measured width, e.g. the cells of PicturesLayout.
 */
class SquareImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}

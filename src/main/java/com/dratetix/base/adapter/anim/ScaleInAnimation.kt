/*
 * Builds a grow-in for a view as two animators, one per axis, each scaling from `from` (default
 * 0.5, half size) up to full size.
 */
package com.dratetix.base.adapter.anim

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

/**
 * description : 放大动画
 *
 */
class ScaleInAnimation @JvmOverloads constructor(val from: Float =
                                                             .5f) :
    BaseAnimation {
    override fun getAnimators(view: View): Array<Animator> {
        val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", from, 1f)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", from, 1f)
        return arrayOf(scaleX, scaleY)
    }
}

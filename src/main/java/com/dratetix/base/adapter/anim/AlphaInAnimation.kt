/*
 * Builds a fade-in for a view: one animator that takes its alpha from `from` (default 0, fully
 * transparent) to fully opaque.
 */
package com.dratetix.base.adapter.anim

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

/**
 * description :加载动画，透明度变化
 *
 */
class AlphaInAnimation @JvmOverloads constructor(val from: Float =
                                                             0f) :
    BaseAnimation {
    override fun getAnimators(view: View): Array<Animator> {
        return arrayOf<Animator>(ObjectAnimator.ofFloat(view, "alpha", from, 1f))
    }
}

/*
 * Mirrors the left slide: translationX runs from the root view's width (e.g. 1080) to 0, so the
 * view enters from the right.
 */
package com.dratetix.base.adapter.anim

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

class SlideInRightAnimation : BaseAnimation {
    override fun getAnimators(view: View): Array<Animator> {
        return arrayOf<Animator>(
            ObjectAnimator.ofFloat(
                view, "translationX", view.rootView.width.toFloat(), 0f
            )
        )
    }
}

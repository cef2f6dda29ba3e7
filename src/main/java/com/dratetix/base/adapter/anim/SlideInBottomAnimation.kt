/*
 * Slides a view up into place: translationY runs from the view's measured height to 0, so a
 * 120-pixel-tall item goes 120 → 0; an unmeasured view has height 0 and does not move.
 */
package com.dratetix.base.adapter.anim

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

/**
 * description : 底部传入动画
 *
 */
class SlideInBottomAnimation : BaseAnimation {
    override fun getAnimators(view: View): Array<Animator> {
        return arrayOf<Animator>(
            ObjectAnimator.ofFloat(
                view,
                "translationY",
                view.measuredHeight.toFloat(),
                0f
            )
        )
    }
}

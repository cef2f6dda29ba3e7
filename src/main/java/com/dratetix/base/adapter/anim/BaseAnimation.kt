/*
 * Contract for item animations: given a view, return the animators that play its entrance.
 */
package com.dratetix.base.adapter.anim

import android.animation.Animator
import android.view.View

interface BaseAnimation {
    fun getAnimators(view: View): Array<Animator>
}

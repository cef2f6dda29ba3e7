/*
 * Resizes an activity's content view to follow the visible window height, so an on-screen keyboard
 * shrinks it. assistActivity builds an instance that registers a global-layout listener on the
 * first child of android.R.id.content and lives on only through that listener. Each layout pass
 * compares the visible frame height with the last one and, on change, sets that child's height and
 * requests a new layout.
 */
package com.dratetix.base.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

class AndroidBug5497Workaround(activity: Activity) {

    companion object {
        fun assistActivity(activity: Activity) {
            AndroidBug5497Workaround(activity)
        }
    }

    private lateinit var mChildOfContent: View

    private var usableHeightPrevious: Int = 0

    private lateinit var frameLayoutParams: FrameLayout.LayoutParams

    init {
        // Requires setContentView to have run: getChildAt(0) must exist, and its layout params
        // must be FrameLayout params or the cast throws.
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        mChildOfContent = content.getChildAt(0)

        mChildOfContent.viewTreeObserver.addOnGlobalLayoutListener { this.possiblyResizeChildOfContent() }
        frameLayoutParams = mChildOfContent.getLayoutParams() as FrameLayout.LayoutParams
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow != usableHeightPrevious) {
            val usableHeightSansKeyboard = mChildOfContent.rootView.height
            val heightDifference = usableHeightSansKeyboard - usableHeightNow
            // With root 2000 and visible 1200, the difference 800 exceeds 500 and gives 1245; both
            // branches reduce to usableHeightNow + 45.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + 45
            } else {
                frameLayoutParams.height = usableHeightNow + 45
            }
            mChildOfContent.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        mChildOfContent.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }

}

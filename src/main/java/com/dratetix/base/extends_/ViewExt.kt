/*
 * View helpers: a click debounce and dp-based margins. The debounce keeps the last accepted click
 * time in a view tag.
 */
package com.dratetix.base.extends_

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dratetix.base.util.DensityUtil
import com.dratetix.lib_base.R

/**
 * 防抖动，两次点击的间隔需超过间隔时间
 *
 * @param spaceTime 间隔时间，默认一秒
 * @return 是否允许点击
 */
fun View.canClick(spaceTime: Int = 1000): Boolean {
    // With no tag yet the last time reads as 0, so the first click always passes.
    val lastClickTime = getTag(R.id.tag_double_click)?.toString()?.toLong() ?: 0L
    val currentTime = System.currentTimeMillis()
    // With 1000 ms, clicks at t and t+800 give true then false. Rejected clicks leave the tag at
    // t, so a click at t+1001 passes.
    return if (currentTime - lastClickTime > spaceTime) {
        setTag(R.id.tag_double_click, currentTime)
        true
    } else {
        false
    }
}


fun View.setMargin(context: Context, left: Int, top: Int, right: Int, bottom: Int) {
    // The cast throws if layoutParams is not MarginLayoutParams. Each value goes through
    // DensityUtil.dp2px first.
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.setMargins(DensityUtil.dp2px(left), DensityUtil.dp2px(top), DensityUtil.dp2px(right), DensityUtil.dp2px(bottom))
    // Makes the new margins take effect on the next layout pass.
    this.requestLayout()
}

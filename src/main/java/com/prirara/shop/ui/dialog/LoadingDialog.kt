/*
 * Centered loading indicator that starts the loading_anim frame animation as soon as its view is
 * built; it takes no arguments and handles no events.
 */
package com.prirara.shop.ui.dialog

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dratetix.base.ui.common.BaseCenterDialog
import com.prirara.shop.R

class LoadingDialog : BaseCenterDialog() {
    override fun setViewId(): Int = R.layout.dialog_load_ing
    override fun isHalfTp(): Boolean =true
    private var animationDrawable: AnimationDrawable? = null
    override fun initView(view: View) {
        val loadingIv = view.findViewById<ImageView>(R.id.loadingIv)
        loadingIv.setImageResource(R.drawable.loading_anim)
        // The drawable is kept in a field after the nullable cast; if the image has no drawable,
        // start is simply skipped.
        animationDrawable = loadingIv.drawable as AnimationDrawable?
        animationDrawable?.start()
    }

    override fun initEvent(view: View) {
    }

    override fun initBundle(bundle: Bundle) {
    }
}

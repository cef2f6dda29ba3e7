/*
 * Centre dialog on dialog_hint whose content text and cancel and sure buttons are filled and wired
 * only by the HintDialogInit given to setInit.
 */
package com.dratetix.base.ui.common

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dratetix.lib_base.R
import com.ruffian.library.RTextView

@SuppressLint("ValidFragment")
class HintDialog : BaseCenterDialog() {

    override fun setViewId(): Int = R.layout.dialog_hint

    override fun initBundle(bundle: Bundle) {
    }

    private var init: HintDialogInit? = null

    override fun initView(view: View) {
        // If setInit has not been called before initView runs, the ?. call skips setup and the
        // views keep the layout's defaults.
        init?.initView(
                view.findViewById(R.id.contentTv),
                view.findViewById(R.id.cancelRtv),
                view.findViewById(R.id.sureRtv)
        )
    }

    fun setInit(init: HintDialogInit) {
        this.init = init
    }

    override fun initEvent(view: View) {

    }

    abstract class HintDialogInit {
        abstract fun initView(contentTv: TextView, leftTv: RTextView, rightTv: RTextView)
    }
}

/*
 * Centre dialog on dialog_sure that passes its title, content, cancel and ok views to the
 * HintDialogInit required by the constructor, which does all text and click setup; setDialogWith
 * returns 0.85 instead of the inherited 0.7.
 */
package com.dratetix.base.ui.common

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dratetix.lib_base.R

@SuppressLint("ValidFragment")
class HintDialog2(private val init: HintDialogInit) : BaseCenterDialog() {

    override fun setViewId(): Int = R.layout.dialog_sure

    override fun initBundle(bundle: Bundle) {
    }

    override fun initView(view: View) {
        init.initView(
                view.findViewById(R.id.titleTv),
                view.findViewById(R.id.contentTv),
                view.findViewById(R.id.cancelTv),
                view.findViewById(R.id.okTv)
        )
    }

    override fun initEvent(view: View) {

    }

    abstract class HintDialogInit {
        abstract fun initView(titleTv: TextView, contentTv: TextView, leftTv: TextView, rightTv: TextView)
    }

    override fun setDialogWith(): Float = 0.85f
}
